// Stand-in for the maker's asset API properties of an asset type definition (whether the type is a flex asset).
package com.ralbevex.assetapi.def;

public class AssetTypeDefProperties {

	private final boolean flexAsset;

	public AssetTypeDefProperties(boolean flexAsset) {
		this.flexAsset = flexAsset;
	}

	public boolean getIsFlexAsset() {
		return flexAsset;
	}
}
