package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IApproval;
import com.zalralix.xcelerate.interfaces.IApprovalDependencies;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Implementation of a simple approval object.
 */
public class Approval implements IApproval {
	/**
	 * Identity is assetID alone. hashCode and equals ignore type, version, date and voided state,
	 * so two approvals of one asset at different versions are equal and collapse to one in a set.
	 */
	private String assetType = null;

	private Long assetID = null;

	private Integer assetVersion = null;

	private String assetDate = null;

	private boolean assetVoided = false;

	private IApprovalDependencies deps = null;

	public Approval(final String assetType, final Long assetID, final Integer assetVersion, final String assetDate, final boolean isVoided,
			final IApprovalDependencies deps) {
		this.assetType = assetType;
		this.assetID = assetID;
		this.assetVersion = assetVersion;
		this.assetDate = assetDate;
		this.assetVoided = isVoided;
		this.deps = deps;
	}

	public Approval(final ICS ics, final IAsset myAsset, final IApprovalDependencies deps) {
		this.assetType = myAsset.getAssetType(ics).getStorageName();
		this.assetID = myAsset.GetObjectId();
		this.assetVersion = myAsset.GetObjectVersion();
		// The date is kept as the raw updateddate string.
		this.assetDate = myAsset.Get("updateddate");
		// Voided only when the status field is exactly VO.
		this.assetVoided = myAsset.Get("status").equals("VO");
		this.deps = deps;
	}

	/**
	 * Get the asset type for this approval object.
	 * 
	 * @return The asset type for this approval object.
	 */
	public String getAssetType() {
		return assetType;
	}

	/**
	 * Get the asset id for this approval object.
	 * 
	 * @return The asset id for this approval object.
	 */
	public Long getAssetID() {
		return assetID;
	}

	/**
	 * Get the asset version for this approval object.
	 * 
	 * @return The asset version for this approval object.
	 */
	public Integer getAssetVersion() {
		return assetVersion;
	}

	/**
	 * Get the asset date for this approval object.
	 * 
	 * @return The asset date for this approval object.
	 */
	public String getAssetDate() {
		return assetDate;
	}

	/**
	 * Inspect whether this asset was voided.
	 * 
	 * @return True if this asset was voided.
	 */
	public boolean getAssetVoided() {
		return assetVoided;
	}

	/**
	 * Get the dependency object for this approval object.
	 * 
	 * @return The dependency information for this approval object.
	 */
	public IApprovalDependencies getDependencies() {
		return deps;
	}

	/**
	 * Compute a hash code for this object.
	 * 
	 * @return A hash code for this object that is assetID.hashCode().
	 */
	public int hashCode() {
		return assetID.hashCode();
	}

	/**
	 * Check if two objects are equal.
	 * 
	 * @return True if and only if the other object is an IApproval and their
	 * asset ids match.
	 */
	public boolean equals(final Object o) {
		// Accepts any IApproval implementation and compares only its getAssetID.
		if ((o != null) && (o instanceof IApproval)) {
			IApproval a = (IApproval) o;
			return assetID.equals(a.getAssetID());
		}
		return false;
	}
}
