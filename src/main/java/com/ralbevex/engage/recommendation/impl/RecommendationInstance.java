/*
 * Reads a recommendation asset's stored columns as typed values, falling back to defaults when a
 * column is missing or unmatched. Rules are kept in three linked views: allRules holds the rule
 * for every segment, rules is derived lazily from it with segment 0 removed, and defaultList is
 * the segment-0 rule's recommendation list. getAllRules merges these back together, so defaultList
 * must be captured from allRules before allRules is rebuilt from rules.
 */
package com.ralbevex.engage.recommendation.impl;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.engage.impl.EngageAssetInstance;
import com.ralbevex.engage.recommendation.AssetLevelEnum;
import com.ralbevex.engage.recommendation.AssetSort;
import com.ralbevex.engage.recommendation.IRecommendation;
import com.ralbevex.engage.recommendation.RecommendationList;
import com.ralbevex.engage.recommendation.RecommendationRule;
import com.ralbevex.engage.recommendation.RecommendationTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class RecommendationInstance extends EngageAssetInstance implements
		IRecommendation {

	public final static String ATTR_SORT = "eg_sort";

	public final static String ATTR_RULES = "eg_rules";

	public final static String ATTR_RATINGS = "ratings";

	public final static String COLUMN_TYPE = "eg_type"; // column name
	
	public final static String COLUMN_ASSETLEVEL = "eg_assetlevel";
	
	public final static String COLUMN_DEFAULTRATING = "eg_defaultrating";

	/**
	 * Used by getDefaultRating when the eg_defaultrating column does not parse as an int.
	 */
	public final static int DEFAULT_RATING = 50;

	/**
	 * The setter stores the caller's list reference, so the caller and this object share one list.
	 */
	private List<AssetSort> specs = new ArrayList<AssetSort>();

	private List<RecommendationRule> allRules = new ArrayList<RecommendationRule>();

	/**
	 * Null until getRules first runs; no method here resets it to null afterwards.
	 */
	private List<RecommendationRule> rules;

	/**
	 * Filled from the segment-0 rule on the first getDefaultList call, or set directly.
	 */
	private RecommendationList defaultList;

	public RecommendationInstance(ICS cs, String typeName) {
		super(cs, typeName);
	}

	public AssetLevelEnum getAssetLevel() {
		String assetLevelString = get(COLUMN_ASSETLEVEL);
		AssetLevelEnum assetLevel = null;
		if (AssetLevelEnum.CHILDREN.getName().equals(assetLevelString)) {
			assetLevel = AssetLevelEnum.CHILDREN;
		} else if (AssetLevelEnum.PARENTS.getName().equals(assetLevelString)) {
			assetLevel = AssetLevelEnum.PARENTS;
		} else if(AssetLevelEnum.PARENTS_AND_CHILDREN.getName().equals(assetLevelString)) {
			assetLevel = AssetLevelEnum.PARENTS_AND_CHILDREN;
		} else {
			// Missing or unknown values end up here, so this method never returns null.
			assetLevel = AssetLevelEnum.INTACT;
		}
		return assetLevel;
	}
	
	/**
	 * Stores the enum name that getAssetLevel matches back; a null level throws
	 * NullPointerException.
	 */
	public void setAssetLevel(AssetLevelEnum assetLevel){
		set(COLUMN_ASSETLEVEL,assetLevel.getName());
	}

	public int getDefaultRating() {
		String defaultRatingString = get(COLUMN_DEFAULTRATING);
		int defaultRating = DEFAULT_RATING;
		try {
			// parseInt(null) also throws NumberFormatException, so "75" gives 75, while a missing
			// column or "abc" gives 50.
			defaultRating = Integer.parseInt(defaultRatingString);
		}
		catch (NumberFormatException e) {
			// missing or invalid value: keep the default rating
		}
		return defaultRating;
	}

	public Long getObjectId() {
		return getId().getId();
	}

	public List<AssetSort> getSortSpecification() {
		return specs;
	}

	public void setSortSpecification(List<AssetSort> specs) {
		this.specs = specs;
	}

	/**
	 * Example: with cached rules for segments 3 and 5 and a default list, allRules becomes [3, 5],
	 * then the default is appended as [3, 5, 0].
	 */
	public List<RecommendationRule> getAllRules() {
		// allow for objects that are live before they are reloaded
		if (null != rules) {
			// Read the default list from the segment-0 rule before allRules is replaced.
			getDefaultList();
			// Copies rules so that appending the segment-0 rule below leaves the rules list itself
			// unchanged.
			allRules = new ArrayList<RecommendationRule>(rules);
		}
		if (null != defaultList) {
			// overwrite or append the defaultList
			boolean replaced = false;
			for (int i = 0; i < allRules.size(); i++) {
				// Only the first segment-0 rule is replaced; any later segment-0 duplicate is
				// kept.
				if (allRules.get(i).getSegmentId() == 0) {
					allRules.set(i,new RecommendationRule(Long.valueOf(0), defaultList));
					replaced = true;
					break;
				}
			}
			// After a rebuild from rules no segment-0 rule is present, so the default rule is
			// appended at the end.
			if (! replaced){
				allRules.add(new RecommendationRule(Long.valueOf(0), defaultList));
			}
		}
		return allRules;
	}

	/**
	 * Leaves rules and defaultList as they are; if getRules has already run, the next getAllRules
	 * rebuilds allRules from that cached list instead.
	 */
	public void setAllRules(List<RecommendationRule> rules) {
		this.allRules = rules;
	}

	public List<RecommendationRule> getRules() {
		// Derived once, so later changes to allRules do not refresh it.
		if (null == rules) {
			this.rules = new ArrayList<RecommendationRule>();
			for (RecommendationRule rule : allRules) {
				if (rule.getSegmentId() != 0) {
					this.rules.add(rule);
				}
			}
		}
		return this.rules;
	}

	public RecommendationTypeEnum getType() {
		String typeString = get(COLUMN_TYPE);
		RecommendationTypeEnum type = null;
		if (RecommendationTypeEnum.ITEM_BASED.getName().equals(typeString)) {
			type = RecommendationTypeEnum.ITEM_BASED;
		} else if (RecommendationTypeEnum.SOCIAL.getName().equals(typeString)) {
			type = RecommendationTypeEnum.SOCIAL;
		} else {
			// Any value other than the item-based or social names, including null, maps to
			// PERSONAL.
			type = RecommendationTypeEnum.PERSONAL;
		}
		return type;
	}

	public RecommendationList getDefaultList() {
		// the default list is the one of the rule for segment 0
		if(null == this.defaultList) {
			for (RecommendationRule rule : allRules) {
				if (rule.getSegmentId() == 0) {
					this.defaultList = rule.getRecommendationList();
					break;
				}
			}
		}
		return this.defaultList;
	}

	/**
	 * A list set here replaces the segment-0 rule's list on the next getAllRules call.
	 */
	public void setDefaultList(RecommendationList defaultList) {
		this.defaultList = defaultList;
	}

}
