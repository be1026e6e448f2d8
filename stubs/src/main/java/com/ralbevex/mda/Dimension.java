// Stand-in for the maker's multi-dimensional-asset interface Dimension: a dimension asset (a locale, say) with its group; the project's DimensionAssetInstance implements it.
package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

public interface Dimension {

	AssetId getId();

	void setId(AssetId id);

	String getName();

	String getGroup();
}
