// Stand-in for the maker's mda interface DimensionableAssetManager: relatives, dimensions and parents of dimensionable assets; the project's DimensionableAssetManagerImpl implements it.
package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.DimensionableAssetInstance.DimensionParentRelationship;

import java.util.Collection;
import java.util.List;

public interface DimensionableAssetManager {

	Collection<AssetId> getRelatives(AssetId asset, DimensionFilterInstance filter);

	Collection<Dimension> getDimensionsForAsset(AssetId asset);

	void resetParent(AssetId asset, DimensionParentRelationship oldParent, DimensionParentRelationship newParent);

	Collection<DimensionParentRelationship> getParents(AssetId asset);

	DimensionParentRelationship getParent(AssetId asset, String group);

	List<DimensionableAssetInstance> loadDimensionableAssets(Collection<AssetId> ids);
}
