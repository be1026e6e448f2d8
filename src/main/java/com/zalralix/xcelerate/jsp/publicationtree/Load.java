/*
 * Loads PublicationTree objects through the base Load tag, with the constructor setting the class
 * name.
 */
package com.zalralix.xcelerate.jsp.publicationtree;

import com.zalralix.xcelerate.site.PublicationTree;

/**
 * Loads a PublicationTree object.
 */
public class Load extends com.zalralix.framework.jsp.object.Load {

	public Load() {
		super.setClassname(PublicationTree.class.getName());
	}

	public void release() {
		super.release();
	}
}
