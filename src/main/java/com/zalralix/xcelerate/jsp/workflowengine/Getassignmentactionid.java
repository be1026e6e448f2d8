package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets OBJVARNAME and ID. Getassignmentactionname takes NAME in place of ID.
 */
public class Getassignmentactionid extends BaseJsp
{
	public Getassignmentactionid() 
	{	
		super("workflowengine.Getassignmentactionid");
	}

	/**
	 * Sets the object var name 
	 *
	 * @param sName Object var name.
	 */
	public void setObjvarname(String sName)
	{	
		addParameter("OBJVARNAME", sName);
	}
	
	/**
	 * Sets the assignment action ID 
	 *
	 * @param sID assignment action ID
	 */
	public void setId(String sID)
	{	
		addParameter("ID", sID);
	}
}
