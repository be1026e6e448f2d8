package com.ralbevex.engage.recommendation;

/**
 * represents dynamic list based on query<br>
 * e.g. for database - SQL query<br>
 * for LDAP - LDAP query 
 * 
 *
 */
public class DynamicQueryList extends RecommendationList{
	
	private String query;
	
	public DynamicQueryList(String query){
		// Type is fixed to DYNAMIC_QUERY; the query text is stored as given, unparsed.
		super(ListTypeEnum.DYNAMIC_QUERY);
		this.query = query;
	}

	public String getQuery() {
	
		return query;
	}
}
