/*
 * Passes the identifier workflowprocess.Getdeadlinetype to the BaseJsp constructor, and setName
 * and setVarname hand their strings to addParameter under the keys NAME and VARNAME.
 */
package com.zalralix.xcelerate.jsp.workflowprocess;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getdeadlinetype extends BaseJsp {
	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	public void setVarname(String sName) {
		this.addParameter("VARNAME", sName);
	}

	/**
	 * Public constructor
	 */
	public Getdeadlinetype() {
		super("workflowprocess.Getdeadlinetype");
	}
}
