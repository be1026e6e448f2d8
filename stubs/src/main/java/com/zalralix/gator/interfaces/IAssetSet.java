// Stand-in for the flex-asset engine's asset set: a set of flex assets whose attribute values are read.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

public interface IAssetSet
{
	/** Makes the set hold just the one asset. */
	void setSingleAsset(String assetType, String assetId);

	/**
	 * The values of the named attribute (of attribute type attrType) for the set's asset number
	 * assetIndex (from 1): the value rows, with the attribute's name in column name.
	 */
	IList getAttributeValues(int assetIndex, String attrType, String attrName);
}
