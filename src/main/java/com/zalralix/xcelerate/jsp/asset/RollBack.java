/*
 * Asset-specific rollback tag: it resolves the objecttype attribute to an asset type and sets that
 * type's asset class name before the framework rollback runs; an unknown type is only logged.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetType;

public class RollBack extends com.zalralix.framework.jsp.object.RollBack
{
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		AssetType which = null;
	
		if( (which=AssetType.Load(ics,getObjecttype())) != null )
		{
            setClassname(which.getAssetClass().getName());
		}
		else
		{
			ics.LogMsg("error: unable to load asset type information for "+getObjecttype()+
					", in asset:rollback tag " +
					" pagename:" + ics.GetVar("pagename"));
		}
		return super.doEndTag(ics, bDebug);
	}
	
	public void setType(String sType)
	{
		setObjecttype(sType);
	}

}
