/*
 * Gets or creates the IExternalClientsManager for an ICS and caches an ExternalClientsManager in
 * the object pool, so later calls share it.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.externalclients.ExternalClientsManager;

/**
 * Creates an ExternalClientsManager object
 */
public class ExternalClientsManagerFactory {

	private static final String EXTERNALCLIENTS = "_EXTERNALCLIENTS_";

	private ExternalClientsManagerFactory() {
	}
	public static IExternalClientsManager make(ICS ics)
		throws AssetException {
		Object x = ics.GetObj(EXTERNALCLIENTS);
		// An empty slot or an object of another type leads to a new manager being stored and
		// returned.
		if (x == null || !(x instanceof IExternalClientsManager)) {
			IExternalClientsManager rval = new ExternalClientsManager(ics);
			ics.SetObj(EXTERNALCLIENTS, rval);
			return rval;
		}
		return (IExternalClientsManager) x;
	}
}
