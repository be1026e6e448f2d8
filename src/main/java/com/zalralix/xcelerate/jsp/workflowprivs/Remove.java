/*
 * Passes the identifier workflowprivs.Remove to the BaseJsp constructor, and setName and setObject
 * hand their strings to addParameter under the keys NAME and OBJECT.
 */
package com.zalralix.xcelerate.jsp.workflowprivs;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Remove extends BaseJsp {
	public void setName(String snames) {
		this.addParameter("NAME", snames);
	}

	public void setObject(String snames) {
		this.addParameter("OBJECT", snames);
	}

	/**
	 * Public constructor
	 */
	public Remove() {
		super("workflowprivs.Remove");
	}
}
