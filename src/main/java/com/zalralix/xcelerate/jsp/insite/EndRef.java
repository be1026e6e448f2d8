package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.tagext.Tag;

/**
 * Deprecated close tag: only logs a deprecation message
 *
 */
public class EndRef extends Base
{
	/*
	 * (non-Javadoc)
	 *
	 * @see com.zalralix.framework.jsp.Base#doEndTag(COM.FutureTense.Interfaces.ICS,
	 *      boolean)
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		// Only a log message is written; EVAL_PAGE keeps the rest of the page rendering.
		ics.LogMsg("insite:endref is deprecated.Refer to the tag reference for new insite tags");
		return Tag.EVAL_PAGE;
	}

}
