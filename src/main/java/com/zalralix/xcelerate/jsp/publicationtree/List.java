/*
 * Lists PublicationTree objects through the base List tag, with the constructor setting the class
 * name.
 */
package com.zalralix.xcelerate.jsp.publicationtree;

import com.zalralix.xcelerate.site.PublicationTree;

/**
 * Lists PublicationTree objects.
 */
public class List extends com.zalralix.framework.jsp.object.List {

	public List() {
		super.setClassname(PublicationTree.class.getName());
	}

	public void release() {
		super.release();
	}
}
