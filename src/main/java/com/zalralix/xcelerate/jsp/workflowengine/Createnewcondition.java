package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets only OBJVARNAME. No SITE or ID key is added.
 */
public class Createnewcondition extends BaseJsp
{
	public Createnewcondition() 
	{	
		super("workflowengine.Createnewcondition");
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
