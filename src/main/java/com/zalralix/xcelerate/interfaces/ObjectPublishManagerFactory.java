package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.common.ObjectPublishManager;

/**
 * Interface to class that will load and keep one instance of an OPM
 * 
 */

public class ObjectPublishManagerFactory
{
	/**
	 * Name of the OPM
	 */

	private static final String objectName = "_OPM_";
    
	/**
	 * private
	 */
	
	private ObjectPublishManagerFactory()
	{
	}
	
	/**
	 * Create (or fetch) a OPM.  Name reflects uniqueness.
	 */
	
	public static IObjectPublishManager make(ICS ics)
	{
		Object o = ics.GetObj(objectName);
		
		// Anything else under this name is replaced, so every later caller in the context gets
		// this same manager.
		if ((o == null) || !(o instanceof IObjectPublishManager)) {
			o = new ObjectPublishManager(ics);
			ics.SetObj(objectName,o);
		}
		return ((IObjectPublishManager) o);
	}
}
