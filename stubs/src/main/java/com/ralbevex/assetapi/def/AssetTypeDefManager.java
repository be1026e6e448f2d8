// Stand-in for the maker's asset API AssetTypeDefManager: finds asset type definitions.
package com.ralbevex.assetapi.def;

import com.ralbevex.assetapi.common.AssetAccessException;

public interface AssetTypeDefManager {

	AssetTypeDef findByName(String assetType, String subtype) throws AssetAccessException;
}
