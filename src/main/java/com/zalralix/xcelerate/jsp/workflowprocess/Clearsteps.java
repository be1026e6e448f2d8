/*
 * Passes workflowprocess.Clearsteps to the BaseJsp constructor, and setName hands its string to
 * addParameter under the key NAME.
 */
package com.zalralix.xcelerate.jsp.workflowprocess;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Clearsteps extends BaseJsp {

	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	/**
	 * Public constructor
	 */
	public Clearsteps() {
		super("workflowprocess.Clearsteps");
	}
}
