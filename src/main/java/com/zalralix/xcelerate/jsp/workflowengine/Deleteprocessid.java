package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Deleteprocessid extends BaseJsp
{
	public Deleteprocessid() 
	{	
		// This tag name is lowercase, unlike the class name.
		super("workflowengine.deleteprocessid");
	}
	
	/**
	 * Sets the Process id
	 *
	 * @param sId Process id
	 */
	public void setId(String sId)
	{	
		addParameter("ID", sId);
	}
}
