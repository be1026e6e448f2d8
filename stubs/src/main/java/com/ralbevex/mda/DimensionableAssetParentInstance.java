// Stand-in for the maker's mda interface DimensionableAssetParentInstance: an asset that can be a dimension parent; the project's Asset and DimensionableAssetParentInstancePlaceholder implement it.
package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

public interface DimensionableAssetParentInstance {

	AssetId getId();
}
