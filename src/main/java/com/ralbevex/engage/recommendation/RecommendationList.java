package com.ralbevex.engage.recommendation;

import com.ralbevex.assetapi.data.AssetId;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Represents a recommendation list<br>.
 * Could be different types (see {@link ListTypeEnum}
 * 
 *
 */
public abstract class RecommendationList {
	
	/**
	 * Set once by the subclass constructor and never changed.
	 */
	private ListTypeEnum type;
	private Map<AssetId, Integer> ratings;
	
	public RecommendationList(ListTypeEnum type){
		
		this.type = type;
		// Starts empty and is never replaced. getRatingOverrides returns this live map, so callers
		// add overrides by writing into it.
		this.ratings = new HashMap<AssetId, Integer>();
	}
	
	/**
	 * the type of the list: static, dynamic, template based, relation based
	 * @return ListTypeEnum
	 */
	public ListTypeEnum getType(){
		
		return this.type;
	}
	
	/**
	 * gets the rating overrides for assets in this list
	 * 
	 * @return a map having:
	 * 							<ul>
	 *								<li>key: the asset whose rating is overridden</li>
	 *								<li>value: the rating of that asset in this list</li>
	 *							</ul>								
	 */
	public  Map<AssetId, Integer> getRatingOverrides(){
		
		return ratings;
	}
	
}
