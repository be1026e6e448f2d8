package com.zalralix.xcelerate.jsp.publication;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.site.Publication;

/**
 * Removes a Publication record from the current context.
 */
public class Deinstall extends com.zalralix.framework.jsp.object.Deinstall {

	public void release() {
		super.release();
	}

	/**
	 * Sets the classname to Publication and calls the base class's code.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws java.lang.Exception {
		// Set on every end tag, before delegating, so the base code always removes a Publication
		// rather than another class.
		setClassname(Publication.class.getName());
		return super.doEndTag(ics, bDebug);
	}
}
