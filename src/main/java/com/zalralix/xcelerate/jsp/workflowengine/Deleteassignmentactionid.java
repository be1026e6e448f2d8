package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets only ID. Its siblings set the same key under another tag name.
 */
public class Deleteassignmentactionid extends BaseJsp
{
	public Deleteassignmentactionid() 
	{	
		super("workflowengine.Deleteassignmentactionid");
	}
	/**
	 * Sets the assignment action ID
	 * @param sId The assignment action ID
	 */
	public void setId(String sId)
	{	
		addParameter("ID", sId);
	}
}
