/*
 * Passes the identifier workflowprivs.Scatter to the BaseJsp constructor, and setName and
 * setPrefix hand their strings to addParameter under the keys NAME and PREFIX.
 */
package com.zalralix.xcelerate.jsp.workflowprivs;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Scatter extends BaseJsp {
	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	public void setPrefix(String sName) {
		this.addParameter("PREFIX", sName);
	}

	/**
	 * Public constructor
	 */
	public Scatter() {
		super("workflowprivs.Scatter");
	}
}
