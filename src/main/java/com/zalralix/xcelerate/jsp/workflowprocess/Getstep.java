/*
 * Passes the identifier workflowprocess.Getstep to the BaseJsp constructor, and setName, setValue
 * and setObjvarname each hand their string to addParameter under the keys NAME, VALUE and
 * OBJVARNAME.
 */
package com.zalralix.xcelerate.jsp.workflowprocess;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getstep extends BaseJsp {
	public void setName(String sNames) {
		this.addParameter("NAME", sNames);
	}

	public void setValue(String sNames) {
		this.addParameter("VALUE", sNames);
	}

	public void setObjvarname(String sName) {
		this.addParameter("OBJVARNAME", sName);
	}

	/**
	 * Public constructor
	 */
	public Getstep() {
		super("workflowprocess.Getstep");
	}
}
