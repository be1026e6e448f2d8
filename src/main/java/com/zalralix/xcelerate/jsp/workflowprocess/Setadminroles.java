/*
 * Passes the identifier workflowprocess.Setadminroles to the BaseJsp constructor, and setName and
 * setObject hand their strings to addParameter under the keys NAME and OBJECT.
 */
package com.zalralix.xcelerate.jsp.workflowprocess;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Setadminroles extends BaseJsp {
	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	public void setObject(String sName) {
		this.addParameter("OBJECT", sName);
	}

	/**
	 * Public constructor
	 */
	public Setadminroles() {
		super("workflowprocess.Setadminroles");
	}
}
