package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.PubSessionManager;

/**
 * Singleton that allows modules to weigh in with information about their progress for a
 * given file so it can be used for informative UI messaging.
 * 
 */

public class PubSessionManagerFactory
{
	/** object name that the one copy of the object is stored under */
	
	private static final String NAME = "_PUBSESSION_";

	/**
	 * private
	 */
	
	private PubSessionManagerFactory()
	{
	}

	/**
	 * Make a PubSessionManager
	 *
	 * @param ics context we are interacting in
	 * @return the PubSessionManager from the context
	 * @throws AssetException should not
	 */
	
	public static IPubSessionManager make(ICS ics) throws AssetException
	{
		// One session manager per context, so every module reports progress into the same object.
		// A slot of another type is replaced.
		Object o = ics.GetObj(NAME);
		if ((o == null) || !(o instanceof IPubSessionManager)) {
			o = new PubSessionManager(ics);
			ics.SetObj(NAME,o);
		}
		return (IPubSessionManager) o;
	}
}
