/*
 * Gets or creates the IApprovedAssets object for an ICS and caches an ApprovedAssets instance
 * under a fixed pool key.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.ApprovedAssets;

/**
 * Factory to create an IApprovedAssets object.
 */
public class ApprovedAssetsFactory {
	private static final String icsObjectName = "_APPROVEDASSETSMGR_";
	
	private ApprovedAssetsFactory() { }

	public static IApprovedAssets make(ICS ics) throws AssetException {
		Object x = ics.GetObj(icsObjectName);
		// A missing entry, or one of the wrong type, causes a new instance to be built, stored and
		// returned directly.
		if (x==null || !(x instanceof IApprovedAssets)) {
			IApprovedAssets rval = new ApprovedAssets(ics);
			ics.SetObj(icsObjectName,rval);
			return rval;
		}
		return (IApprovedAssets)x;
	}
}
