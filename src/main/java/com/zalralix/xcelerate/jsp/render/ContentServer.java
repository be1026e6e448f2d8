package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Mobility.DeviceHelper;

import com.zalralix.basic.interfaces.TC;
import com.zalralix.framework.jsp.BaseArgs;
import com.zalralix.framework.util.ErrorCode;

import java.util.Iterator;
import java.util.Map;

/**
 * JSP tag that inserts the named page, passing the tag's attributes plus deviceid and rendermode
 * as arguments.
 */
public class ContentServer extends BaseArgs
{
	private String m_sPageName = null;
	private String m_sd = null;
	private String m_sresolvetemplatefordevice = "true";

	public ContentServer()
	{
	}

	@Override
	public void release()
	{
		m_sPageName = null;
		m_sd = null;
		// After release, null is not "false", so device page resolution remains on.
		m_sresolvetemplatefordevice=null;
		super.release();
	}


	@SuppressWarnings("unchecked")
	@Override
	protected int doEndTag(ICS ics, boolean bDebug) throws java.lang.Exception
	{
		// make sure page name is good
		if (m_sPageName == null || m_sPageName.length() == 0)
		{
			// Without a pagename, the error code is set and no page is inserted.
			String sMessage = "Error: Render:ContentServer: missing argument 'pagename' pagename:" + ics.GetVar("pagename");
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return super.doEndTag(ics, bDebug);
		}


		// try to pick up 'd' from ics in case view etc.
		if (m_sd == null && ics.GetVar("d") != null) {
			setD(ics.GetVar("d"));
		}


		// Example: pagename "Main/Home" with d "m" becomes "Main/Home_m" only if that page is
		// registered. "false" in any letter case disables the lookup.
		if (Utilities.goodString(m_sd) && !"false".equalsIgnoreCase(m_sresolvetemplatefordevice))
		{
			String tempPageName=m_sPageName+"_"+m_sd;
			PageData data = null;
			if (ics != null && (data = ics.getPageData(tempPageName)) != null && data.isRegistered())
			{
				m_sPageName=tempPageName;
			}

		}

		// make a valList for the new InsertPage call
		FTValList newValList = new FTValList();

		// loop through attributes and copy them into the valList
		Iterator iterator =  attributes().entrySet().iterator();
		while (iterator.hasNext())
		{
			try
			{
				// An attribute that fails to copy, for example one with a null value, is skipped
				// without stopping the loop.
				Map.Entry entry = (Map.Entry)iterator.next();
				String subkey = (String)entry.getKey();
				String value = entry.getValue().toString();
				newValList.setValString(subkey, value);
			}
			catch (Exception e) {
			}
		} // done looping through attributes

		// handle deviceid special case
		if (DeviceHelper.isPreviewOrInsite(ics) && ics.GetVar("deviceid") != null)
			newValList.setValString("deviceid", ics.GetVar("deviceid"));

		// now take care of the rendermode
		String rm = ics.GetVar("rendermode");
		if (rm != null) newValList.setValString("rendermode", rm);


		// finally call Insert Page with params
		ics.PushVars();
		// Wrapped in PushVars/PopVars, so variables set by the inserted page do not leak into this
		// page.
		TC.InsertPage(ics, m_sPageName, newValList);
		ics.PopVars();

		return super.doEndTag(ics, bDebug);

	}

	public void setPagename(String sPageName)
	{
		m_sPageName = sPageName;
	}

	public void setD(String d)
	{
		m_sd = d;
	}

	public void setResolvetemplatefordevice(String resolvetemplatefordevice)
	{
		this.m_sresolvetemplatefordevice = resolvetemplatefordevice;
	}

}
