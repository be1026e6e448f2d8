// Stand-in for the flex-asset engine's flex family managers. The flex-asset engine is not rebuilt and this
// stand-in holds no flex family: every lookup finds none (null, or a list with no rows).
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.listobject.ListObject;

public class FlexTypeManagerFactory
{
	private static IList noRows(String columns)
	{
		ListObject list = new ListObject();
		list.setColumns(columns);
		return list.getList();
	}

	public static IFlexAssetTypeManager getFlexAssetTypeManager(ICS ics)
	{
		return new IFlexAssetTypeManager()
		{
			public String getTemplateType(String assetType)
			{
				return null;
			}

			public IList getAllOfAttrType(String attrType)
			{
				return noRows("assettype,grouptype");
			}
		};
	}

	public static IFlexGroupTypeManager getFlexGroupTypeManager(ICS ics)
	{
		return new IFlexGroupTypeManager()
		{
			public IList getAllOfAttrType(String attrType)
			{
				return noRows("assettype");
			}
		};
	}

	public static IFlexFilterTypeManager getFlexFilterTypeManager(ICS ics)
	{
		return new IFlexFilterTypeManager()
		{
			public String getAttributeType(String filterType)
			{
				return null;
			}
		};
	}
}
