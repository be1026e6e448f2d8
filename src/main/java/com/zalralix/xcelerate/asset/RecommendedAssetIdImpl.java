/*
 * Holds an asset id together with a confidence, rating and reason, all set once in the constructor
 * and returned unchanged by the getters. No range checks are made.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.data.RecommendedAssetId;

/**
 * A default implementation of RecommendedAssetId.
 */
public class RecommendedAssetIdImpl extends AssetIdImpl implements RecommendedAssetId {
	private static final long serialVersionUID = 7707682949129586795L;
	private int confidence;

	private int rating;

	/**
	 * Holds the rationale argument given to the constructor.
	 */
	private String reason;

	public RecommendedAssetIdImpl(String assetType, long assetId, int confidence, int rating, String rationale) {
		super(assetType, assetId);
		this.confidence = confidence;
		this.rating = rating;
		this.reason = rationale;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.RecommendedAssetId#getConfidencePercentage()
	 */
	public int getConfidencePercentage() {
		// Returned as given to the constructor; nothing limits it to 0 to 100.
		return this.confidence;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.RecommendedAssetId#getRating()
	 */
	public int getRating() {
		return this.rating;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.RecommendedAssetId#getReason()
	 */
	public String getReason() {
		return this.reason;
	}

}
