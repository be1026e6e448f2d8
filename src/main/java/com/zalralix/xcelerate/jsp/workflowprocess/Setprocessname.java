/*
 * Passes the identifier workflowprocess.Setprocessname to the BaseJsp constructor, and setName and
 * setValue hand their strings to addParameter under the keys NAME and VALUE.
 */
package com.zalralix.xcelerate.jsp.workflowprocess;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Setprocessname extends BaseJsp {
	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	public void setValue(String sName) {
		this.addParameter("VALUE", sName);
	}

	/**
	 * Public constructor
	 */
	public Setprocessname() {
		super("workflowprocess.Setprocessname");
	}
}
