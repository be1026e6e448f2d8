package com.zalralix.xcelerate.interfaces;

/**
 * Getters only; the values are fixed when ApprovalFactory builds the approval.
 */
public interface IApproval {
	String getAssetType();
	Long getAssetID();
	Integer getAssetVersion();
	String getAssetDate();
	boolean getAssetVoided();

	/**
	 * 
	 * @return the dependencies collected for this approval
	 */
	IApprovalDependencies getDependencies();
}
