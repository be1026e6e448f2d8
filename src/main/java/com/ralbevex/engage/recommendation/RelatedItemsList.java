package com.ralbevex.engage.recommendation;

/**
 * 
 * represents related items static list<br>
 * the list is generated through association definition
 *
 */
public class RelatedItemsList extends RecommendationList {

	private String assoc;
	
	public RelatedItemsList(String assoc){
		// Holds only the association name; the assets come from that association, not from this
		// list.
		super(ListTypeEnum.RELATED_ITEMS);
		
		this.assoc=assoc;
	}
	
	/**
	 * association name 
	 * @return the association name
	 */
	public String getAssociationName(){
		
		return assoc;
	}
	
	
	
}
