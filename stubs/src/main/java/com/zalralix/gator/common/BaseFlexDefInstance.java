// Stand-in for the flex-asset engine's definition instance (flex definitions and parent definitions).
// The flex-asset engine that loads these is not rebuilt; the instance gives its attributes and parent
// definitions with their flags.
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

public abstract class BaseFlexDefInstance
{
	/** The attributes, one row each, the attribute id in column assetid. */
	public abstract IList getAttributeList();

	/** The parent definitions, one row each, the id in column assetid. */
	public abstract IList getParentGroupTemplates();

	public abstract int getAttributeOrdinal(String attributeId);

	public abstract boolean getAttributeRequired(String attributeId);

	public abstract boolean getParentGroupMultiple(String parentDefId);

	public abstract boolean getParentGroupRequired(String parentDefId);
}
