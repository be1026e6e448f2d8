// Stand-in for the maker's asset API AssetAssociationDef: a named association from an asset type to child assets; the project's AssetAssociationDefImpl implements it.
package com.ralbevex.assetapi.def;

import java.util.List;

public interface AssetAssociationDef {

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	List<String> getLegalChildAssetTypes();

	void setLegalChildAssetTypes(List<String> types);

	List<String> getSubTypes();

	void setSubTypes(List<String> subtypes);

	boolean isMultiple();

	void setMultiple(boolean multiple);
}
