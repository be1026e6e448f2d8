/*
 * Gets or creates the IAliasManager for an ICS. The AliasManager is cached in the object pool
 * under a fixed key, so repeated calls return the same instance.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.AliasManager;

/**
* Creates an AliasManager object
*/
public class AliasManagerFactory {

	private static final String NAME = "_ALIASMANAGER_";

	private AliasManagerFactory() { }
	
	public static IAliasManager make(ICS ics) throws AssetException {
		Object instance = ics.GetObj(NAME);
		// If the slot is empty or holds an object of the wrong type, a new AliasManager is built
		// and stored.
		if(instance==null || !(instance instanceof IAliasManager)) {
			instance = new AliasManager(ics);
			ics.SetObj(NAME,instance);
		}
		
		return (IAliasManager)instance;
	}
}
