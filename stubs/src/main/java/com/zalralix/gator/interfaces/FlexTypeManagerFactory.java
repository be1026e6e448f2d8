// Stand-in for the flex-asset engine's flex family managers. The flex-asset engine is not rebuilt and the
// flex family tables (which attribute, definition and parent types belong to which flex type) are not
// kept: every family lookup fails with AssetException, as AssetUtil's do.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public class FlexTypeManagerFactory
{
	private static AssetException unknown(String assetType)
	{
		return new AssetException("The flex family of " + assetType + " is not known");
	}

	public static IFlexAssetTypeManager getFlexAssetTypeManager(ICS ics)
	{
		return new IFlexAssetTypeManager()
		{
			public String getTemplateType(String assetType) throws AssetException
			{
				throw unknown(assetType);
			}

			public IList getAllOfAttrType(String attrType) throws AssetException
			{
				throw unknown(attrType);
			}
		};
	}

	public static IFlexGroupTypeManager getFlexGroupTypeManager(ICS ics)
	{
		return new IFlexGroupTypeManager()
		{
			public IList getAllOfAttrType(String attrType) throws AssetException
			{
				throw unknown(attrType);
			}
		};
	}

	public static IFlexFilterTypeManager getFlexFilterTypeManager(ICS ics)
	{
		return new IFlexFilterTypeManager()
		{
			public String getAttributeType(String filterType) throws AssetException
			{
				throw unknown(filterType);
			}
		};
	}
}
