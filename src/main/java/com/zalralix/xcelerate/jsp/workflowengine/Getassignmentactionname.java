package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets OBJVARNAME and NAME. Getassignmentactionid takes ID in place of NAME.
 */
public class Getassignmentactionname extends BaseJsp
{
	public Getassignmentactionname() 
	{	
		super("workflowengine.Getassignmentactionname");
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
	 * Sets the assignment action name
	 *
	 * @param sName assignment action name.
	 */
	public void setName(String sName)
	{	
		addParameter("NAME", sName);
	}
}
