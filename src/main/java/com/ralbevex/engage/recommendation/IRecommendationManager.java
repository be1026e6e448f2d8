package com.ralbevex.engage.recommendation;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.engage.EngageException;

import java.util.List;
import java.util.Locale;

/**
 * 
 * Manages recommendation objects and allows to retrieve them. <!-- Identifier
 * is {@link IRecommendation} -->
 * 
 * 
 */
public interface IRecommendationManager {

	/**
	 * read {@link IRecommendation} from the repository by its name
	 * 
	 * @param recommendationName
	 *            the name of the recommendation
	 * @return the recommendation assets
	 * @throws EngageException
	 */
	public IRecommendation readByName(String recommendationName)
			throws EngageException;

	/**
	 * read a list {@link IRecommendation}
	 * 
	 * @param names
	 *            list of names to be retrieved
	 * @return the recommendation assets
	 * @throws EngageException
	 */
	public List<IRecommendation> readByNames(List<String> names)
			throws EngageException;

	/**
	 * read {@link IRecommendation} from the repository by its object id
	 * 
	 * @param recommendationId
	 *            the id of the recommendation
	 * @return the recommendation asset
	 * @throws EngageException
	 */
	public IRecommendation readById(Long recommendationId)
			throws EngageException;

	/**
	 * read {@link IRecommendation} from the repository by its object ids
	 * 
	 * @param recommendationIds
	 *            the list of ids
	 * @return the list of recommendations assets
	 * @throws EngageException
	 */
	public List<IRecommendation> readByIds(List<Long> recommendationIds)
			throws EngageException;

	/**
	 * creates an empty {@link IRecommendation}
	 * 
	 * @param name
	 *            the recommendation name
	 * @return an new created recommendation if name not already in use
	 * @throws EngageException
	 */
	public IRecommendation create(String name) throws EngageException;

	/**
	 * creates an list of empty {@link IRecommendation}s
	 * 
	 * @param names
	 *            the recommendation names
	 * @return the list of recommendations
	 * @throws EngageException
	 */
	public List<IRecommendation> create(List<String> names)
			throws EngageException;

	/**
	 * delete {@link IRecommendation}
	 * 
	 * @param recommendationId
	 *            the id of recommendation to be deleted
	 * @throws EngageException
	 */
	public void delete(Long recommendationId) throws EngageException;

	/**
	 * delete list of {@link IRecommendation}
	 * 
	 * @param recommendationIds
	 *            the list of id to be deleted
	 * @throws EngageException
	 */
	public void delete(List<Long> recommendationIds) throws EngageException;

	/**
	 * update {@link IRecommendation} in the repository
	 * 
	 * @param recommendation
	 *            the recommendation
	 * @throws EngageException
	 */
	public void update(IRecommendation recommendation) throws EngageException;
	
	/**
	 * update a list of {@link IRecommendation} in the repository
	 * 
	 * @param recommendations the list of recommendations to be updated
	 * @throws EngageException
	 */
	public void update(List<IRecommendation> recommendations) throws EngageException;

	/**
	 * executes a recommendation<br>
	 * rank and sort order will be calculated. <br>
	 * result size will be the maximum of values count and resultsNum
	 * 
	 * @param recommendationName
	 *            the recommendation name
	 * @param itemIds
	 *            reference points. E.g., where in Applications, in Recently
	 *            Viewed, in Favorites
	 * @param minValueNum
	 *            minimum number of results returned despite of quality.
	 * @param resultsNum
	 *            maximum number to results.<br>
	 *            Result could be smaller if only a smaller list matches the
	 *            specified rules. <br>
	 *            Exception would be if minValueNum > resultsNum.<br>
	 *            In this case minValueNum will be used.
	 * @param locale
	 *            defines language to be used for a recommendation
	 * @param defaultIfNoRules
	 *            if true the default list would be returned if no rules define
	 *            in the recommendation
	 * @return list of asset including their ranks
	 * @throws EngageException
	 */
	public List<RecommendedAsset> getRecommendations(
			String recommendationName, List<AssetId> itemIds, int minValueNum,
			int resultsNum, Locale locale, boolean defaultIfNoRules)
			throws EngageException;

}
