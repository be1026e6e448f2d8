/*
 * Builds a BaseJsp request named workflowengine.Createnewprivs; setObjvarname, its single setter,
 * stores its value through addParameter as OBJVARNAME.
 */
package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Createnewprivs extends BaseJsp
{
	public Createnewprivs() 
	{	
		super("workflowengine.Createnewprivs");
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
