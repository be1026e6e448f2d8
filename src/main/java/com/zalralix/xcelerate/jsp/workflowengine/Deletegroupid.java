package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets only ID. Its siblings set the same key under another tag name.
 */
public class Deletegroupid extends BaseJsp {
	public Deletegroupid() {	
		super("workflowengine.Deletegroupid");
	}
	/**
	 * Sets the group ID
	 *
	 * @param sId The group ID
	 */
	public void setId(String sId) {	
		addParameter("ID", sId);
	}
}
