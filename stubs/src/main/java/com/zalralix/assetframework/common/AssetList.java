// Stand-in for the maker's asset framework AssetList: a list of asset ids (column "assetid") handed to the asset managers.
package com.zalralix.assetframework.common;

import com.zalralix.basic.common.SingleStringList;

public class AssetList extends SingleStringList
{
	/** a list of rowCount ids, filled with setRow */
	public AssetList(int rowCount)
	{
		super(rowCount, "assetid");
	}
}
