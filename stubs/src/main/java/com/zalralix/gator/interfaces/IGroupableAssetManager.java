// Stand-in for the flex-asset engine's manager of asset types that have flex parents.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.basic.interfaces.AssetException;

public interface IGroupableAssetManager
{
	/** The parents of the listed assets, the parent id in column assetid. */
	IList getParentIdentifiers(AssetList assets) throws AssetException;
}
