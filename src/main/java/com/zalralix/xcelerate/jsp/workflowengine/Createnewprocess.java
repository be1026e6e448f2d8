/*
 * Builds a BaseJsp request named workflowengine.createnewprocess, written here in lower case;
 * setObjvarname adds the OBJVARNAME parameter.
 */
package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Createnewprocess extends BaseJsp {
	public Createnewprocess() {	
		super("workflowengine.createnewprocess");
	}
	/**
	 * Sets the objvarname
	 *
	 * @param sName objvarname.
	 */
	public void setObjvarname(String sName)	{	
		addParameter("OBJVARNAME", sName);
	}
}
