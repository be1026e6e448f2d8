/*
 * Gathers an asset's children for the given codes by calling childGather on the asset object found
 * in the ICS context under the name attribute. The prefix and code list attributes are passed
 * unchanged. If no object has that name, it logs the page name and sets error -10005.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class ChildGather extends Base
{
	private String m_sName     = null;
	private String m_sPrefix   = null;
	private String m_sCodeList = null;

    public void release()
    {
		m_sName     = null;
		m_sPrefix   = null;
		m_sCodeList = null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean debug) throws Exception
    {
		IAsset passet = (IAsset) ics.GetObj(m_sName);
		if ( passet != null )
		{
			passet.childGather(ics,m_sPrefix,m_sCodeList);
		}
		else
		{
			String errmsg = "Error: asset:childgather no object named " + m_sName
				+ " pagename:" + ics.GetVar("pagename");
			ics.LogMsg(errmsg);
			ErrorCode.Set(ics,-10005,errmsg);
		}
        return super.doEndTag(ics, debug);
    }

	public void setName(String p) { //The object name (Asset)
		m_sName=p;
	}
	public void setPrefix(String p) { //Prefix for list
		m_sPrefix=p;
	}
	public void setCodelist(String p) { //List of codes to gather
		m_sCodeList=p;
	}
}
