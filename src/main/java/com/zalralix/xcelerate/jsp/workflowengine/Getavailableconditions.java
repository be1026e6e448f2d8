package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Takes only PREFIX, which its setter calls a cookie prefix.
 */
public class Getavailableconditions extends BaseJsp
{
	public Getavailableconditions() 
	{	
		super("workflowengine.Getavailableconditions");
	}
	/**
	 * Sets the conditions cookie prefix
	 *
	 * @param sPrefix conditions cookie prefix
	 */
	public void setPrefix(String sPrefix)
	{	
		addParameter("PREFIX", sPrefix);
	}

}
