/*
 * Gets or creates the IExternalClientsConfigManager for an ICS. An ExternalClientsConfigManager is
 * cached in the object pool under a fixed key, so repeated calls within the same ICS share one
 * instance.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.externalclients.ExternalClientsConfigManager;

/**
 * ExternalClientsConfigManagerFactory
 * Returns an instance of an ExternalClientsConfigManager.
 */
public class ExternalClientsConfigManagerFactory {
	private static final String EXTERNALCLIENTSCONFIGMANAGERNAME =
		"_EXTERNALCLIENTSCONFIGMANAGER_";

	private ExternalClientsConfigManagerFactory() {
	}

	public static IExternalClientsConfigManager make(ICS ics)
		throws AssetException {
		
		Object x = ics.GetObj(EXTERNALCLIENTSCONFIGMANAGERNAME);
		// If nothing is pooled, or the pooled object is not an IExternalClientsConfigManager, a
		// new manager is built, stored and returned at once. Otherwise the existing object is cast
		// and returned.
		if (x == null || !(x instanceof IExternalClientsConfigManager)) {
			IExternalClientsConfigManager rval =
				new ExternalClientsConfigManager(ics);
			ics.SetObj(EXTERNALCLIENTSCONFIGMANAGERNAME, rval);
			return rval;
		}
		return (IExternalClientsConfigManager) x;
	}
}
