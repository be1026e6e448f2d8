/*
 * Includes the tag body only when the request variable rendermode equals "insite"; any other value
 * skips the body.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * IFRENDERMODE equivalent
 *
 */
public class IfEdit extends TagSupport  {

	private static final long serialVersionUID = -6041308784243925308L;
	private static final String ICS_ATTRIBUTE_NAME = "ics";
	
	public int doStartTag() throws JspException {
		ICS ics = (ICS) pageContext.getAttribute(ICS_ATTRIBUTE_NAME, PageContext.PAGE_SCOPE);

		// Calling equals on the literal means a missing rendermode (null) simply skips the body
		// instead of throwing.
		if ("insite".equals(ics.GetVar("rendermode"))) {
			return TagSupport.EVAL_BODY_INCLUDE;
		}
		return TagSupport.SKIP_BODY;
	}

}
