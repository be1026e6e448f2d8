/*
 * Builds a BaseJsp request named workflowengine.Createnewstate; setObjvarname, its only setter,
 * passes its value to addParameter as OBJVARNAME.
 */
package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Createnewstate extends BaseJsp
{
	public Createnewstate() 
	{	
		super("workflowengine.Createnewstate");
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
