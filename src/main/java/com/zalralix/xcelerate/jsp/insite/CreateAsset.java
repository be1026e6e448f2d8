/*
 * Deprecated tag: at end it only logs a deprecation message and continues the page, and its
 * attribute setters ignore their values.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

public class CreateAsset extends Base

{
	@Override
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		ics.LogMsg("insite:createAsset is deprecated.Refer to the tag reference for new insite tags");
		return EVAL_PAGE;
	}

	public void setAssettypes(String sAssettypes)
	{
	}

	public void setStartmenu(String sStartmenu)
	{
	}

	public void setDisplayname(String sDisplayname)
	{
	}

	public void setDmv(String sDmv)
	{
	}
}
