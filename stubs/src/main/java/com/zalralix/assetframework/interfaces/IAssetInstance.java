// Stand-in for the maker's asset framework IAssetInstance: an asset instance known by its id.
package com.zalralix.assetframework.interfaces;

public interface IAssetInstance
{
	/** the asset's id as text; null while the instance is new */
	public String getAssetID();
}
