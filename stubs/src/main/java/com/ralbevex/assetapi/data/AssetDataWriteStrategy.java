// Stand-in for the maker's asset API AssetDataWriteStrategy: sets a loaded asset object's fields from asset data.
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.zalralix.framework.interfaces.IAbstractObject;

public interface AssetDataWriteStrategy {

	void populateInstance(IAbstractObject asset, AssetData data, boolean onlyChanged, boolean keepDefaults) throws AssetAccessException;
}
