// Stand-in for the maker's mda interface DimensionFilterInstance: picks, among related assets, those of the preferred dimensions; the project's AbstractDimensionFilterInstance and its subclasses implement it.
package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public interface DimensionFilterInstance {

	void init(DimensionSetInstance set);

	void setDimensonPreference(List<Dimension> desiredDimensions);

	Collection<AssetId> filterAssets(Collection<AssetId> assets);

	Iterator<DimensionableAssetInstance> filterAssets(Iterator<DimensionableAssetInstance> assets);
}
