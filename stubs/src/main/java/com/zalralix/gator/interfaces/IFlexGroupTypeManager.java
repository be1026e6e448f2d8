// Stand-in for the flex-asset engine's manager of the flex parent asset types of all flex families.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IFlexGroupTypeManager
{
	/** The flex parent asset types using the attribute type, column assettype. */
	IList getAllOfAttrType(String attrType) throws AssetException;
}
