// Stand-in for the flex-asset engine's flex asset instance. The flex-asset engine that loads these is not
// rebuilt; the instance gives its attribute and parent lists.
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

public abstract class BaseFlexInstance
{
	/** The attribute values, one row each, the attribute id in column assetid. */
	public abstract IList getAllAttributes();

	/** The parents, one row each, the parent id in column assetid. */
	public abstract IList getParentAssetIDs();
}
