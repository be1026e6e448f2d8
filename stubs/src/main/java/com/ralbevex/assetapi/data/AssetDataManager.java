// Stand-in for the maker's asset API AssetDataManager: reads, searches, makes, writes and deletes asset data.
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.query.Query;

import java.util.List;

/**
 * AssetDataManagerImpl implements these calls over the ICS database's rows.
 */
public interface AssetDataManager {

	Iterable<AssetData> read(List<AssetId> ids) throws AssetAccessException;

	Iterable<AssetData> read(Query query) throws AssetAccessException;

	AssetData readAttributes(AssetId id, List<String> attributeNames) throws AssetAccessException;

	Iterable<MutableAssetData> readForUpdate(List<AssetId> ids) throws AssetAccessException;

	MutableAssetData newAssetData(String assetType, String subtype) throws AssetAccessException;

	void insert(List<AssetData> assets) throws AssetAccessException;

	void update(List<AssetData> assets, boolean overwrite) throws AssetAccessException;

	void delete(List<AssetId> ids) throws AssetAccessException;
}
