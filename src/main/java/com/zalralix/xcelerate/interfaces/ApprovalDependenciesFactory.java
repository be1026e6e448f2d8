/*
 * Keeps one IApprovalDependencies collector per ICS in the object pool. make builds a new one when
 * none is stored, and clear empties the slot. ApprovalFactory calls clear after it hands the
 * collector to an Approval.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.publish.ApprovalDependencies;

/**
 * Creates an ApprovalDependencies object or finds an existing one
 */
public class ApprovalDependenciesFactory {
	private static final String icsObjectName =
		"_APPROVALDEPENDENCIESCOLLECTOR_";
	
	private ApprovalDependenciesFactory() { }

	public static IApprovalDependencies make(ICS ics) {
		Object x = ics.GetObj(icsObjectName);
		if (x==null || !(x instanceof IApprovalDependencies)) {
			IApprovalDependencies rval = new ApprovalDependencies();
			ics.SetObj(icsObjectName,rval);
			return rval;
		}
		return (IApprovalDependencies)x;
	}

	/**
	 * Storing null makes the next make call build a new collector instead of returning the one an
	 * Approval already holds.
	 */
	public static void clear(ICS ics) {
		ics.SetObj(icsObjectName,null);
	}
}
