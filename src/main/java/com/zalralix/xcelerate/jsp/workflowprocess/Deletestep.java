/*
 * Passes the identifier workflowprocess.Deletestep to the BaseJsp constructor, and setName and
 * setValue hand their strings to addParameter under the keys NAME and VALUE.
 */
package com.zalralix.xcelerate.jsp.workflowprocess;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Deletestep extends BaseJsp {
	public void setName(String sNames) {
		this.addParameter("NAME", sNames);
	}

	public void setValue(String sNames) {
		this.addParameter("VALUE", sNames);
	}

	/**
	 * Public constructor
	 */
	public Deletestep() {
		super("workflowprocess.Deletestep");
	}
}
