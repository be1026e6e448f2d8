/*
 * Passes the identifier workflowprocess.Getprocessdescription to the BaseJsp constructor, and
 * setName and setVarname hand their strings to addParameter under the keys NAME and VARNAME.
 */
package com.zalralix.xcelerate.jsp.workflowprocess;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getprocessdescription extends BaseJsp {
	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	public void setVarname(String sName) {
		this.addParameter("VARNAME", sName);
	}

	/**
	 * Public constructor
	 */
	public Getprocessdescription() {
		super("workflowprocess.Getprocessdescription");
	}
}
