// Stand-in for the maker's asset API AssetTypeDef: the definition of an asset type (and subtype): its attributes,
// named associations, parent definitions and properties.
package com.ralbevex.assetapi.def;

import java.util.List;

public interface AssetTypeDef {

	String getName();

	String getSubtype();

	String getDescription();

	List<AttributeDef> getAttributeDefs();

	/** The attribute of that name among the metadata attributes (meta true) or the others (meta false), or null. */
	AttributeDef getAttributeDef(String name, boolean meta);

	List<AssetAssociationDef> getAssociations();

	List<AttributeDef> getParentDefs();

	AssetTypeDefProperties getProperties();
}
