// Stand-in for the maker's asset API SimpleQuery: the assets of one type (and subtype) that meet a condition, with the
// attributes to read (null for all).
package com.ralbevex.assetapi.query;

import java.util.List;

public class SimpleQuery implements Query {

	private final String assetType;
	private final String subtype;
	private final Condition condition;
	private final List<String> attributeNames;
	private QueryProperties properties = new QueryProperties();

	public SimpleQuery(String assetType, String subtype) {
		this(assetType, subtype, null, null);
	}

	public SimpleQuery(String assetType, String subtype, Condition condition, List<String> attributeNames) {
		this.assetType = assetType;
		this.subtype = subtype;
		this.condition = condition;
		this.attributeNames = attributeNames;
	}

	public String getAssetType() {
		return assetType;
	}

	public String getSubtype() {
		return subtype;
	}

	public Condition getCondition() {
		return condition;
	}

	public List<String> getAttributeNames() {
		return attributeNames;
	}

	public QueryProperties getProperties() {
		return properties;
	}

	public void setProperties(QueryProperties properties) {
		this.properties = properties;
	}
}
