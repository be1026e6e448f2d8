// Stand-in for the maker's asset framework IAssetTypeManager: finds the manager of an asset type.
package com.zalralix.assetframework.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IAssetTypeManager
{
	public IAssetManager locateAssetManager(String assetType) throws AssetException;
}
