/*
 * Tag that gathers a batch of asset objects named by a prefix and hands them to Asset.callSaveAll
 * with the asset type's storage name. The type is loaded first, then the count is read, then the
 * objects are collected; a failure in either of the first two steps sets an error code, logs, and
 * returns through the base end tag without saving.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class SaveAll extends Base
{
	private String m_sType;
	private String m_sPrefix;
	
	public SaveAll()
	{
		super();
		m_sType = null;
		m_sPrefix = null;
	}

    public void release()
    {
        m_sType = null;
        m_sPrefix = null;
        super.release();
    };

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
        Class which = null;
		AssetType type;
		
		if( (type=AssetType.Load(ics,m_sType)) != null )
			which = type.getAssetClass();
		else {
			ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
			ics.LogMsg("error: asset type " + m_sType + " could not be loaded for SaveAll" +
					" pagename:" + ics.GetVar("pagename"));
			return super.doEndTag(ics, bDebug);
		}
		int total = 0;
		try {
			// Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric
			// Total variable, so both cases land in the catch.
			total = Integer.parseInt(ics.GetVar(m_sPrefix+"Total"));
		} catch(NumberFormatException nfe) {
			ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE);
			ics.LogMsg("error: " + m_sPrefix +
					"Total variable containing number of assets to save is required for SaveAll" +
					" pagename:" + ics.GetVar("pagename"));
			return super.doEndTag(ics, bDebug);
		}
		IAsset[] assets = new IAsset[total];
		// Example: prefix "a" with aTotal=3 collects objects a0, a1 and a2, in that order.
		for(int i=0; i < total; i++) {
			assets[i] = (IAsset) ics.GetObj(m_sPrefix+i);
		}
		com.zalralix.xcelerate.asset.Asset.callSaveAll(ics, type.getStorageName(), assets, false);
        return super.doEndTag(ics, bDebug);
	}

    public void setType(String sType)
	{
		m_sType = sType;
	}
	
    public void setPrefix(String sPrefix)
	{
		m_sPrefix = sPrefix;
	}
}
