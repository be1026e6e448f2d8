/*
 * Adds members to a field of an asset object held in the ICS context under the name attribute. The
 * new members come from the ICS list named by the list attribute, and the field name and list are
 * both handed to the asset's AddMembers. If no object has that name, it logs the page name and
 * sets error -10005 instead.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class AddMembers extends Base
{
	private String m_sName = null;
	private String m_sField = null;
	private String m_sList = null;

    public void release()
    {
		m_sName = null;
		m_sField = null;
		m_sList = null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean debug) throws Exception
    {
		IAsset passet = (IAsset) ics.GetObj(m_sName);
		if ( passet != null )
		{
			IList ilist = ics.GetList(m_sList);
			passet.AddMembers(ics,m_sField,ilist);
		}
		else
		{
			String errmsg = "Error: asset:AddMembers no object named " + m_sName
				+ " pagename:" + ics.GetVar("pagename");
			ics.LogMsg(errmsg);
			ErrorCode.Set(ics,-10005,errmsg);
		}
        return super.doEndTag(ics, debug);
    }

	public void setName(String p) { //The object name (Asset)
		m_sName=p;
	}
	public void setField(String p) { //The field to add members to
		m_sField=p;
	}
	public void setList(String p) { //The list containing the new members
		m_sList=p;
	}
}
