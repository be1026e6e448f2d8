package com.ralbevex.engage.recommendation;

import com.ralbevex.assetapi.data.AssetId;

/**
 * 
 * represents static list based on fixed list of assets
 *
 */
public class StaticList extends RecommendationList {

	private AssetId listId;
	private String assoc;
	
	public StaticList(AssetId listId, String assoc){
		// Holds only references: listId and assoc identify the list asset and its association. No
		// assets are stored here.
		super(ListTypeEnum.STATIC);
		this.listId = listId;
		this.assoc = assoc;
	}
	
	/**
	 * get the association Name
	 * @return association name
	 */
	public String getAssociationName(){
		return this.assoc;
	}
	/**
	 * 
	 * @return the list id
	 */
	public AssetId getListId(){
		
		return this.listId;
	}
}
