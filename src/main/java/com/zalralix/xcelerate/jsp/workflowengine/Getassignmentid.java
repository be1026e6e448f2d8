package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets ID and OBJVARNAME, the same pair as Getassignmentactionid under another tag name.
 */
public class Getassignmentid extends BaseJsp {
	public Getassignmentid() {	
		super("workflowengine.Getassignmentid");
	}

	/**
	 * Sets the assignment id
	 *
	 * @param sName assignment id.
	 */
	public void setId(String sName) {	
		addParameter("ID", sName);
	}

	/**
	 * Sets the object var name 
	 *
	 * @param sName Object var name.
	 */
	public void setObjvarname(String sName) {	
		addParameter("OBJVARNAME", sName);
	}
}
