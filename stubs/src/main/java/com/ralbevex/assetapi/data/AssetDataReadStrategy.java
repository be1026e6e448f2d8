// Stand-in for the maker's asset API AssetDataReadStrategy: makes asset data from stored assets or from a loaded asset object.
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.zalralix.framework.interfaces.IAbstractObject;

import java.util.List;

public interface AssetDataReadStrategy {

	Iterable<MutableAssetData> read(List<AssetId> ids) throws AssetAccessException;

	MutableAssetData read(IAbstractObject asset, AssetId id) throws AssetAccessException;
}
