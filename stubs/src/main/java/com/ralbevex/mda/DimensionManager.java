// Stand-in for the maker's mda interface DimensionManager: loads dimensions by id or name; the project's DimensionAssetManager implements it.
package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Collection;
import java.util.List;

public interface DimensionManager {

	List<Dimension> loadDimensions(Collection<AssetId> ids);

	Dimension loadDimension(String name);

	Dimension loadDimension(long id);
}
