package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.StringTokenizer;

/**
 * Tag that tests several actions against one asset and writes one true/false per action into the
 * variable named by varname.
 */
public class CanTakeAction extends Base
{
	private String m_sName = null;
	private String m_sVarname = null;
	private String m_sActions = null;
	private String m_sField = null;
	private String m_sMemberid = null;
	private String m_sOldMember = null;

    public void release()
    {
		m_sName = null;
		m_sVarname = null;
		m_sActions = null;
		m_sField = null;
		m_sMemberid = null;
		m_sOldMember = null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean debug) throws Exception
    {
		IAsset passet = (IAsset) ics.GetObj(m_sName);
		if ( passet != null )
		{
		    // Parse a comma-delimited list of actions and build a
		    // comma-delimited list denoting the result of each test,
			// calling canTakeAction once for each action.
			String result = "";
			// actions must be set. Empty tokens are skipped, so "edit,,delete" yields two results.
			StringTokenizer tokens = new StringTokenizer(m_sActions, ",");
			while (tokens.hasMoreTokens())
			{
			    // Field, member and old member are the same for every action tested.
			    boolean isAllowed = passet.canTakeAction(ics, tokens.nextToken(), m_sField, m_sMemberid, m_sOldMember);
				// Results keep the order of the actions; for example, "edit,delete" may give
				// "true,false". With no tokens, the variable is set to "".
				if (result.length() != 0)
				{
					result += "," + (isAllowed ? "true" : "false");
				}
				else
				{
					result = (isAllowed ? "true" : "false");
				}
			}
			ics.SetVar(m_sVarname, result);
		}
		else
		{
			String errmsg = "Error: asset:CanTakeAction no object named " + m_sName
				+ " pagename:" + ics.GetVar("pagename");
			ics.LogMsg(errmsg);
			ErrorCode.Set(ics,-10005,errmsg);
		}

        return super.doEndTag(ics, debug);
    }

	public void setName(String p) { //The object name (Asset)
		m_sName=p;
	}
	public void setVarname(String p) { //Variable receiving the comma-delimited true/false results
		m_sVarname=p;
	}
	public void setActions(String p) { //Comma-delimited actions
		m_sActions=p;
	}
	public void setField(String p) { //Target field
		m_sField=p;
	}
	public void setMemberid(String p) { //Target's member
		m_sMemberid=p;
	}
	public void setOldmember(String p) { //Target's old member
		m_sOldMember=p;
	}
}
