package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Table-return-only class that can be interrogated for publish status of 
 * the specified job.
 * 
 */

public class SessionTableFactory
{
	/**
	 * object name that the one copy of the object is stored under 
	 */

	private static final String NAME = "_SESSIONTABLE_";

	/**
	 * private
	 */

	private SessionTableFactory()
	{
	}

	/**
	 * Create (or fetch) the ISessionTable object stored in the context
	 * 
	 * @param ics context we are functioning in
	 * @return ISessionTable object we make
	 * @throws AssetException if there is some kind of database or other error
	 */

	public static ISessionTable make(ICS ics) throws AssetException
	{
		Object o = ics.GetObj(NAME);
		// The constructor may throw AssetException; then nothing is stored and the next call tries
		// again. A slot holding another type is replaced.
		if ((o == null) || !(o instanceof ISessionTable)) {
			o = new com.zalralix.xcelerate.publish.SessionTable(ics); 
			ics.SetObj(NAME,o);
		}
		return (ISessionTable) o;
	}
}
