package com.ralbevex.engage.recommendation;

/**
 * 
 * The following types are supported:
 * <ul>
 * <li>personal - based on history/visitor item views or other visitor
 * activities</li>
 * <li>item based - based on the similarity of items</li>
 * <li>social - based on the actions of peer visitors</li>
 * </ul>
 *
 */
public enum RecommendationTypeEnum {
	
	/**
	 * getName yields the lower-case form, for example "itembased" for ITEM_BASED, not the constant
	 * name.
	 */
	PERSONAL("personal"), ITEM_BASED("itembased"), SOCIAL("social");
	
	private String name;
	private RecommendationTypeEnum(String name){
		
		this.name = name;
	}
	
	public String getName(){
		
		return name;
	}
}
