package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets only ID. Its siblings set the same key under another tag name.
 */
public class Deletefunctionid extends BaseJsp
{
	public Deletefunctionid() 
	{	
		super("workflowengine.Deletefunctionid");
	}
	/**
	 * Sets the function ID
	 * @param sId The function ID
	 */
	public void setId(String sId)
	{	
		addParameter("ID", sId);
	}
}
