/*
 * Passes the identifier workflowprocess.Getsteps to the BaseJsp constructor, and setName and
 * setPrefix hand their strings to addParameter under the keys NAME and PREFIX.
 */
package com.zalralix.xcelerate.jsp.workflowprocess;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getsteps extends BaseJsp {
	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	public void setPrefix(String sName) {
		this.addParameter("PREFIX", sName);
	}

	/**
	 * Public constructor
	 */
	public Getsteps() {
		super("workflowprocess.Getsteps");
	}
}
