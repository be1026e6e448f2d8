/*
 * Builds a new Approvals object on every call and does not cache it in the ICS object pool.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.publish.Approvals;

public class ApprovalsFactory {
	private ApprovalsFactory() { }

	static public IApprovals make(ICS ics) {
		return new Approvals();
	}
}
