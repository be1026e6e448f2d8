package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Takes only PREFIX. No site or id is set here.
 */
public class Getallfunctions extends BaseJsp {
	public Getallfunctions() {	
		super("workflowengine.Getallfunctions");
	}

	/**
	 * Sets the functions prefix param
	 *
	 * @param sPrefix functions prefix.
	 */
	public void setPrefix(String sPrefix) {	
		addParameter("PREFIX", sPrefix);
	}
}
