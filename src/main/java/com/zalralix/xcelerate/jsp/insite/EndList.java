package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deprecated tag: does nothing on the page
 * 
 * 
 */
public class EndList extends Base {

	private static final long serialVersionUID = -1007951311972703226L;
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs");

	/**
	 * Just gets the tag executed <br>
	 * 
	 * 
	 * @param ics
	 */

	public int doEndTag(ICS ics, boolean debug) {
		// A warning is logged every time the tag runs, and page evaluation continues.
		log
				.warn("insite:endlist is deprecated: consider using insite:list or insite:slotlist instead. Please refer to the tag reference for more details.");
		return Tag.EVAL_PAGE;
	}
}
