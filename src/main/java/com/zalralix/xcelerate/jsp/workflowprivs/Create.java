/*
 * Passes the identifier workflowprivs.Create to the BaseJsp constructor, and setName and
 * setObjvarname hand their strings to addParameter under the keys NAME and OBJVARNAME.
 */
package com.zalralix.xcelerate.jsp.workflowprivs;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Create extends BaseJsp {

	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	public void setObjvarname(String sName) {
		this.addParameter("OBJVARNAME", sName);
	}

	/**
	 * Public constructor
	 */
	public Create() {
		super("workflowprivs.Create");
	}
}
