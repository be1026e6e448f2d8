package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

/***********************************************************************************
*Void an asset
*
***********************************************************************************/
public class Void  extends Base {

	/** name of object to be voided */
	private String m_sName;
	
public Void()
{
	super();
	m_sName = null;
};

public void release() 
{
	m_sName = null;
	super.release();
};

/**
 * Voids the named in-memory asset. If there is no such object, the tag only logs and records the
 * error code; nothing is voided.
 */
protected int doEndTag(ICS ics, boolean bDebug) throws Exception 
{
	// try to get the asset 
	IAsset asset = (IAsset)ics.GetObj(m_sName);
	if(asset != null) {
		// found entity OK, now void it
		asset.Void(ics);
	} else {
		String errmsg = "Error: asset:void no object named " + m_sName + " pagename:" + ics.GetVar("pagename");
		ics.LogMsg(errmsg);
		ErrorCode.Set(ics, -10005, errmsg);
	}
	return super.doEndTag(ics, bDebug);
}

public void setName(String name) 
{
	m_sName = name;
}

}
