/*
 * Gets or creates the IDistributionList for an ICS and caches a DistributionList instance in the
 * object pool under a fixed key.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.DistributionList;

/**
 * Distribution list factory
 */
public class DistributionListFactory {
	
	private static final String icsObjectName = "_DISTRIBUTIONLISTMGR_";

	private DistributionListFactory() { }

	public static IDistributionList make(ICS ics) throws AssetException {
		Object x = ics.GetObj(icsObjectName);
		// An empty slot or an object of another type leads to a new list being built and pooled.
		if (x==null || !(x instanceof IDistributionList)) {
			IDistributionList rval = new DistributionList(ics);
			ics.SetObj(icsObjectName,rval);
			return rval;
		}
		return (IDistributionList)x;
	}
}
