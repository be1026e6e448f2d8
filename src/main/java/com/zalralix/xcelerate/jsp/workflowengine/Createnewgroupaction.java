/*
 * Builds a BaseJsp request named workflowengine.Createnewgroupaction; its only added input is the
 * OBJVARNAME parameter, which setObjvarname hands to addParameter.
 */
package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Createnewgroupaction extends BaseJsp
{
	public Createnewgroupaction() 
	{	
		super("workflowengine.Createnewgroupaction");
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
