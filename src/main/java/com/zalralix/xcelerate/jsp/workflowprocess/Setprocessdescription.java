/*
 * Passes the identifier workflowprocess.Setprocessdescription to the BaseJsp constructor, and
 * setName and setValue hand their strings to addParameter under the keys NAME and VALUE.
 */
package com.zalralix.xcelerate.jsp.workflowprocess;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Setprocessdescription extends BaseJsp {
	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	public void setValue(String sName) {
		this.addParameter("VALUE", sName);
	}

	/**
	 * Public constructor
	 */
	public Setprocessdescription() {
		super("workflowprocess.Setprocessdescription");
	}
}
