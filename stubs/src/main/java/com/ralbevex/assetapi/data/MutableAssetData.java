// Stand-in for the maker's asset API MutableAssetData: an AssetData that may be changed before AssetDataManager
// writes it back.
package com.ralbevex.assetapi.data;

import java.util.List;

public interface MutableAssetData extends AssetData {

	void setAssetId(AssetId id);

	void setAssociation(String associationName, List<AssetId> assets);

	void setParents(List<AssetId> parents);
}
