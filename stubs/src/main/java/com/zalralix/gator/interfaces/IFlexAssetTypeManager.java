// Stand-in for the flex-asset engine's manager of the flex asset types of all flex families.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IFlexAssetTypeManager
{
	/** The flex definition asset type of the flex asset type. */
	String getTemplateType(String assetType) throws AssetException;

	/** The flex asset types using the attribute type, columns assettype and grouptype. */
	IList getAllOfAttrType(String attrType) throws AssetException;
}
