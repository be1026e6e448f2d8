/*
 * Asset-specific untrack tag: the type attribute is stored as arg1 and resolved to an asset type
 * whose class name is set before the framework untrack tag runs; an unknown type is only logged.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetType;

public class Untrack extends com.zalralix.framework.jsp.object.Untrack
{
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		AssetType which = null;
	
		if( (which=AssetType.Load(ics,getArg1())) != null )
		{
           setClassname(which.getAssetClass().getName());
		}
		else
		{
			ics.LogMsg("error: unable to load asset type information for "+getArg1()+
					", in asset:untrack tag " +
					" pagename:" + ics.GetVar("pagename"));
		}
		return super.doEndTag(ics, bDebug);
	}
	
	public void setType(String sType)
	{
		setArg1(sType);
	}
}
