/*
 * Returns the IActiveList kept in the ICS object pool under a fixed key. On first use it builds an
 * ActiveList and stores it there, so later calls on the same ICS share one instance.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.activelist.ActiveList;

/**
 * Factory Class to get (or create) a IActiveList object
 */
public class ActiveListFactory {

	private static final String ACTIVELISTNAME = "_ACTIVELIST_";
	
	private ActiveListFactory() { }

	public static IActiveList make(ICS ics) throws AssetException {
		Object instance = ics.GetObj(ACTIVELISTNAME);
		// If the key holds an object of some other type, it is replaced rather than cast.
		if(instance==null || !(instance instanceof IActiveList)) {
			instance = new ActiveList(ics);
			ics.SetObj(ACTIVELISTNAME,instance);
		}
		return (IActiveList)instance;
	}
}
