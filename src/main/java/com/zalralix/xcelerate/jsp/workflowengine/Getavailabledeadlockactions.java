package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * PREFIX is the only key, as in the other Getavailable classes.
 */
public class Getavailabledeadlockactions extends BaseJsp
{
	public Getavailabledeadlockactions() 
	{	
		super("workflowengine.Getavailabledeadlockactions");
	}
	/**
	 * Sets the deadlock action's cookie prefix
	 *
	 * @param sPrefix deadlock action's cookie prefix
	 */
	public void setPrefix(String sPrefix)
	{	
		addParameter("PREFIX", sPrefix);
	}

}
