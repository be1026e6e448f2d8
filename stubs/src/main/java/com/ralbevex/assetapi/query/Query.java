// Stand-in for the maker's asset API Query: a search for assets of one type, read by AssetDataManager.read(Query).
package com.ralbevex.assetapi.query;

import java.util.List;

public interface Query {

	String getAssetType();

	String getSubtype();

	Condition getCondition();

	List<String> getAttributeNames();

	QueryProperties getProperties();
}
