/*
 * Gets or creates the IAssocNamedManager for an ICS. It caches an AssocNamedManager in the object
 * pool under a fixed key, so later calls share it.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.association.AssocNamedManager;

/**
 * Creates an AssocNamedManager object
 */
public class AssocNamedManagerFactory
{
	private static final String ASSOCNAMEDMANAGERNAME = "_ASSOCNAMEDMANAGER_";

	private AssocNamedManagerFactory() { }
	
	public static IAssocNamedManager make(ICS ics) throws AssetException {
		Object x = ics.GetObj(ASSOCNAMEDMANAGERNAME);
		// A new manager is stored and returned at once; otherwise the pooled object is cast and
		// returned.
		if (x==null || !(x instanceof IAssocNamedManager)) {
			IAssocNamedManager rval = new AssocNamedManager(ics);
			ics.SetObj(ASSOCNAMEDMANAGERNAME,rval);
			return rval;
		}
		return (IAssocNamedManager)x;
	}
}
