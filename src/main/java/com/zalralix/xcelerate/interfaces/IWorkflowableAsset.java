package com.zalralix.xcelerate.interfaces;

/**
 * Interface for describing objects that can be assigned through
 * workflows, and these assets have the extra hinting of being
 * Xcelerate assets.  As a result, this looks like a
 * IWorkflowableObject except it will also add in the assetID and
 * assetType.
 */

public interface IWorkflowableAsset extends IWorkflowableObject
{
	/**
	 * @return the asset type of the asset
	 */
	public String getAssetType();

	/**
	 * @return the asset id of the asset
	 */
	public Long getAssetID();
}
