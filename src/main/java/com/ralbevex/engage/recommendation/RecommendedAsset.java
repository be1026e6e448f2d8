package com.ralbevex.engage.recommendation;

import com.ralbevex.assetapi.data.AssetId;

/**
 * Represents an asset with corresponding ranking
 * 
 *
 */
public class RecommendedAsset {
	
	private AssetId assetId;
	private int rating;
	
	/**
	 * Immutable pair. Rating is a plain int, so a missing rating cannot be told apart from zero.
	 */
	public RecommendedAsset(AssetId assetId, int rating){
		this.assetId=assetId;
		this.rating=rating;
	}
	
	public AssetId getAssetId(){
		return this.assetId;
	}
	
	/**
	 * gets rating.
	 * @return the rating
	 */
	public int getRating(){
		return this.rating;
	}
	
}
