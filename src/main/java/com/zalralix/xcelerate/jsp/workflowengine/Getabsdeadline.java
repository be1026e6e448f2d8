package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Takes OBJECT and VARNAME. This class sets no ID or SITE key.
 */
public class Getabsdeadline extends BaseJsp
{
	public Getabsdeadline() 
	{	
		super("workflowengine.Getabsdeadline");
	}

	/**
	 * Sets the object
	 *
	 * @param sName Object.
	 */
	public void setObject(String sName)
	{	
		addParameter("OBJECT", sName);
	}
	
	/**
	 * Sets the varname
	 *
	 * @param sName Varname.
	 */
	public void setVarname(String sName)
	{	
		addParameter("VARNAME", sName);
	}
}
