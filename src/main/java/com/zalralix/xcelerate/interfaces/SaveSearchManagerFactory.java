package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Class that makes ISaveSearchManager objects
 * 
 */

public class SaveSearchManagerFactory
{
	private static final String SAVESEARCHMANAGERNAME = "_SAVESEARCHMANAGER_" ;
	
	private SaveSearchManagerFactory()
	{
	}
	
	/**
	 * Make (or fetch) an ISaveSearchManager object
	 * 
	 * @param ics ICS context we are running in
	 * @return ISaveSearchManager object (a SaveSearchManager)
	 * @throws AssetException should not
	 */
	
	public static ISaveSearchManager make(ICS ics) throws AssetException
	{
		ISaveSearchManager rval = null;
		Object o = ics.GetObj(SAVESEARCHMANAGERNAME);
		
		// Reuses a stored ISaveSearchManager. A missing or wrong-typed slot gets a new
		// SaveSearchManager, which is stored so later calls share it.
		if ((o != null) && (o instanceof ISaveSearchManager)) {
			rval = (ISaveSearchManager) o ;
		}
		else
		{
			rval = new com.zalralix.xcelerate.savesearch.SaveSearchManager(ics);
			ics.SetObj(SAVESEARCHMANAGERNAME,rval);
		}
		
		return (rval);
	}
}
