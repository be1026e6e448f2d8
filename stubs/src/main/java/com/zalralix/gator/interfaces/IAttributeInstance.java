// Stand-in for the flex-asset engine's attribute instance: the attribute's data type, its value method
// (single or multiple) and the asset type of asset-valued attributes.
package com.zalralix.gator.interfaces;

public interface IAttributeInstance
{
	int getType();

	int getValueMethod();

	String getAssetType();
}
