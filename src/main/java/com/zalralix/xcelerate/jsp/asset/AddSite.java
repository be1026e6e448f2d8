/*
 * Associates an asset object, found in the ICS context by the name attribute, with the site whose
 * ID is given by the pubid attribute. That ID is passed unparsed to the asset's AddSite. A missing
 * object is logged with the page name and reported as error -10005.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class AddSite extends Base
{
	private String m_sName = null;
	private String m_sPubid = null;

    public void release()
    {
		m_sName = null;
		m_sPubid = null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean debug) throws Exception
    {
		IAsset passet = (IAsset) ics.GetObj(m_sName);
		if ( passet != null )
		{
			passet.AddSite(ics,m_sPubid);
		}
		else
		{
			String errmsg = "Error: asset:addsite no object named " + m_sName
				+ " pagename:" + ics.GetVar("pagename");
			ics.LogMsg(errmsg);
			ErrorCode.Set(ics,-10005,errmsg);
		}
        return super.doEndTag(ics, debug);
    }

	public void setName(String p) { //The object name (Asset)
		m_sName=p;
	}
	public void setPubid(String p) { //The site ID
		m_sPubid=p;
	}
}
