/*
 * Builds an IApproval that takes over the dependency collector gathered so far in the ICS. It then
 * clears that collector from the pool, so dependencies collected afterwards go to a new collector
 * and not to this approval.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.publish.Approval;

/**
 * Factory class to get/create an IApproval object
 */
public class ApprovalFactory {
	private ApprovalFactory() { }

	static public IApproval make(
	        ICS ics, 
			String assetType,
			Long assetID,
			Integer assetVersion,
			String assetDate,
			boolean isVoided) {
		IApproval rval=null;
		// make must run before clear, or the approval would receive a new collector with none of
		// the gathered dependencies.
		rval = new Approval(
			assetType,
			assetID,
			assetVersion,
			assetDate,
			isVoided,
			ApprovalDependenciesFactory.make(ics));
		// After this call, the approval is the only holder of the collector just passed to it.
		ApprovalDependenciesFactory.clear(ics);
		return rval;
	}
	
	static public IApproval make(ICS ics,IAsset asset) {
		IApproval rval=null;
		rval = new Approval(ics,asset,ApprovalDependenciesFactory.make(ics));
		ApprovalDependenciesFactory.clear(ics);
	
		return rval;
	}
}
