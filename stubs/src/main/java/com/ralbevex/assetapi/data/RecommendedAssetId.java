// Stand-in for the maker's asset API RecommendedAssetId: an AssetId with the recommendation's confidence, rating and reason; the project's RecommendedAssetIdImpl implements it.
package com.ralbevex.assetapi.data;

public interface RecommendedAssetId extends AssetId {

	int getConfidencePercentage();

	int getRating();

	String getReason();
}
