package com.zalralix.xcelerate.jsp.publication;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.site.Publication;

/**
 * Tag that creates an object of the Publication class through the base object Create tag.
 */
public class Create extends com.zalralix.framework.jsp.object.Create {

	public void release() {
		super.release();
	}

	/**
	 * Sets the classname to Publication and calls the base class's code.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws java.lang.Exception {
		// Set on every end tag, before delegating, so the base code always uses the Publication
		// class.
		setClassname(Publication.class.getName());
		return super.doEndTag(ics, bDebug);
	}
}
