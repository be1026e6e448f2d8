/*
 * Passes the identifier workflowprocess.Getsourceroles to the BaseJsp constructor, and setName,
 * setSourcestate and setVarname each hand their string to addParameter under the keys NAME,
 * SOURCESTATE and VARNAME.
 */
package com.zalralix.xcelerate.jsp.workflowprocess;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getsourceroles extends BaseJsp {
	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	public void setSourcestate(String sName) {
		this.addParameter("SOURCESTATE", sName);
	}

	public void setVarname(String sName) {
		this.addParameter("VARNAME", sName);
	}

	/**
	 * Public constructor
	 */
	public Getsourceroles() {
		super("workflowprocess.Getsourceroles");
	}
}
