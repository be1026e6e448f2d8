// Stand-in for the engage engine's rating tree: the assets to rate (assettype, assetid) and, by parent
// asset type, their parents (parentid, assetid).
package com.zalralix.gator.commercecontext;

import COM.FutureTense.Interfaces.IList;

import java.util.LinkedHashMap;
import java.util.Map;

public class RatingTree
{
	private final IList assets;
	private final Map parents = new LinkedHashMap();

	public RatingTree(IList assets)
	{
		this.assets = assets;
	}

	public void addParents(String parentType, IList parentList)
	{
		parents.put(parentType, parentList);
	}

	/** The parent lists (parentid, assetid) by parent asset type. */
	Map getParents()
	{
		return parents;
	}
}
