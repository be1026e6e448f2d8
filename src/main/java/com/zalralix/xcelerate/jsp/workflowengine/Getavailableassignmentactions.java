package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * PREFIX is the only key. Its setter describes it as a cookie prefix.
 */
public class Getavailableassignmentactions extends BaseJsp
{
	public Getavailableassignmentactions() 
	{	
		super("workflowengine.Getavailableassignmentactions");
	}
	/**
	 * Sets the assignment action's cookie prefix
	 *
	 * @param sPrefix assignment action's cookie prefix
	 */
	public void setPrefix(String sPrefix)
	{	
		addParameter("PREFIX", sPrefix);
	}

}
