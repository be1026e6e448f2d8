package com.ralbevex.engage.recommendation;

/**
 * 
 * Represents a recommendation rule.<br>
 * A rule consists of a segment identifier object and a recommended assets list
 * identifier (see {@link RecommendationList} object
 *
 */
public class RecommendationRule {

	/**
	 * The segment is referenced by id, not held; resolving it takes ISegmentManager.readById. Both
	 * values are stored as given, null included.
	 */
	private Long segmentId;
	private RecommendationList list;

	public RecommendationRule(Long segmentId,
			RecommendationList recommendationList) {
		this.segmentId = segmentId;
		this.list = recommendationList;
	}

	/**
	 * gets the segment id which applies for this rule
	 * 
	 * @return id of segment
	 */
	public Long getSegmentId() {

		return segmentId;
	}

	/**
	 * get the list of recommendation assets which should be used if the
	 * segmentation rule matches.
	 * 
	 * @return see {@link RecommendationList} object
	 */
	public RecommendationList getRecommendationList() {

		return this.list;
	}

}
