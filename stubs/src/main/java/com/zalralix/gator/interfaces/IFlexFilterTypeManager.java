// Stand-in for the flex-asset engine's manager of the flex filter asset types of all flex families.
package com.zalralix.gator.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IFlexFilterTypeManager
{
	/** The attribute asset type of the filter type's flex family. */
	String getAttributeType(String filterType) throws AssetException;
}
