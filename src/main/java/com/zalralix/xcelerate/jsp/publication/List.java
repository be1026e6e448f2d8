package com.zalralix.xcelerate.jsp.publication;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.site.Publication;

/**
 * Lists Publication objects.
 */
public class List extends com.zalralix.framework.jsp.object.List {

	public void release() {
		super.release();
	}

	/**
	 * Sets the classname to Publication and calls the base class's code.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws java.lang.Exception {
		// Set on every end tag, before delegating, so the base list only covers Publication
		// objects.
		setClassname(Publication.class.getName());
		return super.doEndTag(ics, bDebug);
	}
}
