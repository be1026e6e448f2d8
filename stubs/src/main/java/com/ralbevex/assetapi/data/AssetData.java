// Stand-in for the maker's asset API AssetData: one asset's attribute values, associations and parents as read by
// AssetDataManager.
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;

import java.util.List;

public interface AssetData {

	AssetId getAssetId();

	AssetTypeDef getAssetTypeDef();

	/** The attribute of that name, or null when the asset has no such attribute. */
	AttributeData getAttributeData(String name);

	/** As getAttributeData(name); the flag (immediate attributes only) changes nothing for assets without inherited ones. */
	AttributeData getAttributeData(String name, boolean immediateOnly);

	List<AttributeData> getAttributeData();

	List<String> getAttributeNames();

	List<String> getAssociationNames();

	List<AssetId> getAssociatedAssets(String associationName);

	List<AssetId> getParents() throws AssetAccessException;

	List<AssetId> getImmediateParents();
}
