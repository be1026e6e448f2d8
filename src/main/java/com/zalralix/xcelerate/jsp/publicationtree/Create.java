/*
 * Creates PublicationTree objects through the base Create tag, with the class name set once in the
 * constructor.
 */
package com.zalralix.xcelerate.jsp.publicationtree;

import com.zalralix.xcelerate.site.PublicationTree;

/**
 * Creates a PublicationTree object.
 */
public class Create extends com.zalralix.framework.jsp.object.Create {

	public Create() {
		super.setClassname(PublicationTree.class.getName());
	}

	public void release() {
		super.release();
	}
}
