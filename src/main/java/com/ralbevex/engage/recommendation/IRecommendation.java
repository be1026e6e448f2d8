package com.ralbevex.engage.recommendation;

import java.util.List;

/**
 * 
 * <p>
 * An recommendation consist of set of segmentation rules.<br>
 * Each rules consists of a segmentation criteria as identifier and a
 * recommendation list.<br>
 * This list of recommended assets.<br>
 * the list could be one of the following:
 * <ul>
 * <li>static<br>
 * = list of manually added assets</li>
 * <li>dynamic query<br>
 * = executed on search engine</li>
 * <li>template based<br>
 * = action template/page treated as a recommended action. The result of the action
 * used as a recommended asset list.<br>
 * The 'assets' of those list could be nor CS engine assets.</li>
 * <li>relations based<br>
 * = asset association could be used as a recommended asset list</li>
 * </ul>
 * </p>
 * 
 *
 */
public interface IRecommendation {

	/**
	 * get asset object id. <br>
	 * Could be used to verify the type of an asset instance
	 * 
	 * @return recommended asset id
	 */
	public Long getObjectId();

	/**
	 * gets the recommendation type: personal, social, item based
	 * 
	 * @return enum
	 */
	public RecommendationTypeEnum getType();

	/**
	 * gets the name of the recommendation
	 * 
	 * @return recommendation name
	 */
	public String getName();

	/**
	 * sets the name of the recommendation
	 * 
	 * @param name
	 *            recommendation name
	 */
	public void setName(String name);

	/**
	 * gets asset level which the recommendation applies.
	 * 
	 * @return asset level enum
	 */
	public AssetLevelEnum getAssetLevel();

	/**
	 * sets asset level which the recommendation applies
	 * 
	 * @param levelEnum
	 *            the asset level enum
	 */
	public void setAssetLevel(AssetLevelEnum levelEnum);

	/**
	 * gets the default rating of the recommendation
	 * 
	 * @return the default rating
	 */
	public int getDefaultRating();

	/**
	 * gets the sort specification for default order of assets in
	 * recommendation.<br>
	 * Identifier is {@link AssetSort}
	 * 
	 * @return the list of sort specifications
	 */
	public List<AssetSort> getSortSpecification();

	/**
	 * gets the list of recommendation segmentation rules
	 * 
	 * @return the list of rules
	 */
	public List<RecommendationRule> getRules();

	/**
	 * gets the default list which should be applied if all rules not apply.
	 * 
	 * @return the list
	 */
	public RecommendationList getDefaultList();

	/**
	 * sets a recommendations list<br>
	 * 
	 * @param list
	 *            recommendation list
	 */
	public void setDefaultList(RecommendationList list);

}
