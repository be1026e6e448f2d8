package com.zalralix.xcelerate.publish;

/**
 * The queue item used in the reassessment queue.
 */
public class QueueItem {

	private String assetType;
	private Long assetID;

	/**
	 * Creates a new QueueItem with assettype and asset key.
	 *
	 * @param assetType the type of asset.
	 * @param assetID the asset id.
	 */
	public QueueItem(String assetType, Long assetID) {
		this.assetType = assetType;
		this.assetID = assetID;
	}

	/**
	 * Returns the type of asset.
	 *
	 * @return the asset type
	 */
	public String getAssetType() {
		return assetType;
	}

	/**
	 * Returns the primary asset id.
	 *
	 * @return assetID.
     */
	public Long getAssetID() {
		return assetID;
	}

	/**
	 * Hash and equality use assetID only, so items with the same id but different types count as
	 * one. A null assetID makes both methods throw NullPointerException.
	 */
	@Override
	public int hashCode() {
		return assetID.hashCode();
	}


	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QueueItem)) return false;
		QueueItem q = (QueueItem) o;
		return q.assetID.equals(assetID);
	}

}
