package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Takes only PREFIX. No site or id is set here.
 */
public class Getallstates extends BaseJsp
{
	public Getallstates() 
	{	
		super("workflowengine.Getallstates");
	}

	/**
	 * Sets the Prefix param
	 *
	 * @param sPrefix State prefix.
	 */
	public void setPrefix(String sPrefix)
	{	
		addParameter("PREFIX", sPrefix);
	}
	
	
}
