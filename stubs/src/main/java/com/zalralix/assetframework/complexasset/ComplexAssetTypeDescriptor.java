// Stand-in for the maker's asset framework ComplexAssetTypeDescriptor: the descriptor of an asset type run by an asset manager, naming that manager's class.
package com.zalralix.assetframework.complexasset;

import com.zalralix.xcelerate.asset.AssetTypeDescriptor;

public class ComplexAssetTypeDescriptor extends AssetTypeDescriptor
{
	private static final long serialVersionUID = 1L;

	private final String complexAssetClass;

	public ComplexAssetTypeDescriptor(String assetType, String complexAssetClass)
	{
		super(assetType);
		this.complexAssetClass = complexAssetClass;
	}

	/** the class name of the type's asset manager */
	public String getComplexAssetClass()
	{
		return complexAssetClass;
	}
}
