package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets only ID. Its siblings set the same key under another tag name.
 */
public class Deletestepactionid extends BaseJsp
{
	public Deletestepactionid() 
	{	
		super("workflowengine.Deletestepactionid");
	}
	/**
	 * Sets the stepaction ID
	 * @param sId The stepaction ID
	 */
	public void setId(String sId)
	{	
		addParameter("ID", sId);
	}

}
