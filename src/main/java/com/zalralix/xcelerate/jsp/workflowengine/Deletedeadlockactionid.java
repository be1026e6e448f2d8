package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets only ID. Its siblings set the same key under another tag name.
 */
public class Deletedeadlockactionid extends BaseJsp
{
	public Deletedeadlockactionid() 
	{	
		super("workflowengine.Deletedeadlockactionid");
	}
	/**
	 * Sets the deadlock action ID
	 * @param sId The deadlock action ID
	 */
	public void setId(String sId)
	{	
		addParameter("ID", sId);
	}

}
