/*
 * Routes association tag commands through the generic ObjectDispatcher, setting CLASS to the
 * Association class name on vIn.copy() before each call. Most handlers make only that change. List
 * also turns an asset-type name given as TYPE into that type's id and filters on the parentid
 * field.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.Association;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class AssociationDispatcher extends ObjectDispatcher
{

	public static String Create(ICS ics, FTValList vIn)
	{
		String result = null;
		FTValList list = vIn.copy();
		list.setValString("CLASS", Association.class.getName());
		result = ObjectDispatcher.Create(ics, list);
		return result;
	}

	public static String Deinstall(ICS ics, FTValList vIn)
	{
		String result = null;
		FTValList list = vIn.copy();
		list.setValString("CLASS", Association.class.getName());
		result = ObjectDispatcher.Deinstall(ics, list);
		return result;
	}

	public static String Install(ICS ics, FTValList vIn)
	{
		String result = null;
		FTValList list = vIn.copy();
		list.setValString("CLASS", Association.class.getName());
		result = ObjectDispatcher.Install(ics, list);
		return result;
	}

	public static String List(ICS ics, FTValList vIn)
	{
		String result = null;
		FTValList list = vIn.copy();
		list.setValString("CLASS", Association.class.getName());
		// TYPE is mapped to the asset type's id: for TYPE=Article whose loaded AssetType gives id
		// 42, the list gets FIELD=parentid and VALUE=42. Without TYPE, the caller's FIELD and
		// VALUE reach ObjectDispatcher.List as they were.
		if(list.getValString("TYPE") != null)
		{
			AssetType assettype = AssetType.Load(ics, "assettype", list.getValString("TYPE"));
			// When no asset type loads for TYPE, the error is logged, XcelErrorCode.NOT_ASSET_TYPE
			// is set and null is returned without running the list.
			if(assettype == null)
			{
				ics.LogMsg((new StringBuilder()).append("error: unable to load asset type information for ").append(list.getValString("TYPE")).append(", in tag ").append(vIn.getValString("_TAGNAME")).toString());
				ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
				return null;
			}
			String sId = assettype.Get("id");
			list.setValString("FIELD", "parentid");
			list.setValString("VALUE", sId);
		}
		result = ObjectDispatcher.List(ics, list);
		return result;
	}

	public static String Load(ICS ics, FTValList vIn)
	{
		String result = null;
		FTValList list = vIn.copy();
		list.setValString("CLASS", Association.class.getName());
		result = ObjectDispatcher.Load(ics, list);
		return result;
	}
}
