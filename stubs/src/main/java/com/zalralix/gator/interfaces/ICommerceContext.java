// Stand-in for the engage engine's commerce context: the visitor, the segments the visitor is in,
// recommendations and asset ratings for the visitor.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.commercecontext.RatingTree;

import java.util.List;
import java.util.Map;

public interface ICommerceContext
{
	void logIn(String visitorId) throws AssetException;

	/** The visitor's segments, the segment id in column assetid. */
	IList getEffectiveSegments() throws AssetException;

	/** Puts the visitor in the segments of the comma-separated names. */
	void setupEffectiveSegmentNames(String names) throws AssetException;

	void setupEffectiveSegmentNames(List<String> names) throws AssetException;

	/**
	 * The assets the named recommendation gives the visitor, columns assettype, assetid, confidence and
	 * rating, leaving out the assets of exclude and giving at most maxCount; the reason for each
	 * asset goes to rationale under type:id.
	 */
	IList getRecommendations(String recommendationName, IList exclude, int defaultRating, int maxCount,
		String assetType, boolean includeSegments, int minRating, String listName, IList segments,
		Map<String, StringBuilder> rationale) throws AssetException;

	/** The rating the visitor gives the asset of the tree, the reason appended to reason. */
	int calculateRating(RatingTree tree, String assetType, String assetId, int defaultRating,
		StringBuilder reason) throws AssetException;
}
