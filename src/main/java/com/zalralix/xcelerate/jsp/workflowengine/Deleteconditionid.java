package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Only ID is set. The tag name marks what kind of id it is.
 */
public class Deleteconditionid extends BaseJsp
{
	public Deleteconditionid() 
	{	
		super("workflowengine.Deleteconditionid");
	}
	/**
	 * Sets the condition ID
	 * @param sId The condition ID
	 */
	public void setId(String sId)
	{	
		addParameter("ID", sId);
	}
}
