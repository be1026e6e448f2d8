/*
 * Passes workflowprivs.Clear to the BaseJsp constructor, and setName hands its string to
 * addParameter under the key NAME.
 */
package com.zalralix.xcelerate.jsp.workflowprivs;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Clear extends BaseJsp {

	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	/**
	 * Public constructor
	 */
	public Clear() {
		super("workflowprivs.Clear");
	}
}
