package com.ralbevex.engage.recommendation;

import com.ralbevex.assetapi.data.AssetId;

/**
 * represents static list only built once instead
 * of dynamic list
 *
 */
public class StaticQueryList extends RecommendationList {

	private AssetId listId;
	private String assoc;
	private String query;
	
	public StaticQueryList(String query,AssetId listId, String assoc){
		// Unlike DynamicQueryList, the query is kept alongside the listId of its stored result,
		// which is built once rather than on every request.
		super(ListTypeEnum.STATIC_QUERY);
		this.query = query;
		this.listId = listId;
		this.assoc = assoc;
	}
	
	/**
	 * get the query which in turn generates the list 
	 * @return the query String
	 */
	public String getQuery(){
		return this.query;
	}
	/**
	 * get the association Name
	 * @return the name
	 */
	public String getAssociationName(){
		return this.assoc;
	}
	/**
	 * get the list id
	 * @return the list id
	 */
	public AssetId getListId(){
		
		return this.listId;
	}
}
