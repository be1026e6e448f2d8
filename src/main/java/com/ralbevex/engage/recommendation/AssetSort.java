/*
 * Holds one sort key for recommendations: attribute type, attribute name and direction, set only
 * in the constructor and read through getters.
 */
package com.ralbevex.engage.recommendation;

/**
 * represents asset sorting specification used in
 * {@link IRecommendation}
 *
 */
public class AssetSort {
	
	private String attrType;
	private String attributeName;
	private SortDirection dir;
	
	public AssetSort(String attrType, String attributeName, SortDirection dir){
		this.attrType = attrType;
		this.attributeName = attributeName;
		this.dir = dir;
	}
	
	public String getAttributeType(){
		return attrType;
	}
	
	public String getAttributeName(){
		return attributeName;
	}
	
	public SortDirection getDir(){
		return dir;
	}
}
