package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Takes only OBJVARNAME. This class sets no site or id.
 */
public class Createnewfunction extends BaseJsp
{
	public Createnewfunction() 
	{	
		super("workflowengine.Createnewfunction");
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
