/*
 * Builds a BaseJsp request named workflowengine.Createnewstepaction; its sole setter,
 * setObjvarname, adds the value as the OBJVARNAME parameter.
 */
package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Createnewstepaction extends BaseJsp
{
	public Createnewstepaction() 
	{	
		super("workflowengine.Createnewstepaction");
	}

	/**
	 * Sets the objvarname
	 *
	 * @param sName objvarname.
	 */
	public void setObjvarname(String sName)
	{	
		addParameter("OBJVARNAME", sName);
	}
}
