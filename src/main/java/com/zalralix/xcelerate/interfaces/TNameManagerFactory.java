package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.TNameManager;

/**
 * Interface wrapper that enables callers to interact with the TNameManager
 * 
 */

public class TNameManagerFactory
{
	/**
	 * The name of the TName manager is "_TNAMEMGR_"
	 */
	
	private static final String TNAMEMANAGER = "_TNAMEMGR_";
    
	/**
	 * private
	 */
	
	private TNameManagerFactory()
	{
	}
	
	/**
	 * Make the TNameManager
	 * 
	 * @param ics context we are running in
	 * @return the TNameManager
	 * @throws AssetException if anything goes wrong
	 */
	
	public static ITNameManager make(ICS ics) throws AssetException
   {
		Object obj = ics.GetObj(TNAMEMANAGER);
		// One TNameManager per ICS context. An empty slot or one of another type gets a new
		// manager; constructor failures store nothing.
		if ((obj == null) || !(obj instanceof ITNameManager)) {
			obj = new TNameManager(ics);
			ics.SetObj(TNAMEMANAGER, obj);
		}
		return ((ITNameManager) obj);
	}
}
