/*
 * Holds one asset id and its type for the remove-item output.
 */
package com.zalralix.xcelerate.util;

class _AssetId
{
	public String id;
	public String type;

	_AssetId (String id, String assettype)
	{
		this.id = id;
		this.type = assettype;
	}
}
