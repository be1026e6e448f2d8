package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Takes only OBJVARNAME. This class sets no site or id.
 */
public class Createnewassignmentaction extends BaseJsp
{
	public Createnewassignmentaction() 
	{	
		super("workflowengine.Createnewassignmentaction");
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
}
