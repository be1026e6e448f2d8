package com.ralbevex.insite.utils;

/**
 * What an in-site check-in sends: the asset, the check-in comment and whether the asset stays
 * checked out.
 */
public class CheckinData {

	private long assetId;
	private String assetType;
	private String comment;
	private boolean keepCheckedOut;

	public long getAssetId() {
		return assetId;
	}

	public void setAssetId(long assetId) {
		this.assetId = assetId;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean getKeepCheckedOut() {
		return keepCheckedOut;
	}

	public void setKeepCheckedOut(boolean keepCheckedOut) {
		this.keepCheckedOut = keepCheckedOut;
	}
}
