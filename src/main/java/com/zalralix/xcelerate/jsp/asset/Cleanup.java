/*
 * Calls Cleanup on the asset object stored in the ICS context under the name attribute. If no
 * object has that name, it logs the page name and sets error -10005 with the message.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class Cleanup extends Base
{
	private String m_sName = null;

    public void release()
    {
        m_sName = null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean debug) throws Exception
    {
        IAsset asset = (IAsset)ics.GetObj(m_sName);

		if ( asset != null )
		{
           asset.Cleanup(ics);
		}
		else
		{
			String errmsg = "Error: asset:Cleanup no object named " + m_sName
				+ " pagename:" + ics.GetVar("pagename");
			ics.LogMsg(errmsg);
			ErrorCode.Set(ics,-10005,errmsg);
		}

        return super.doEndTag(ics, debug);
    }

	public void setName(String p) { //The object name (Asset)
		m_sName=p;
	}
}
