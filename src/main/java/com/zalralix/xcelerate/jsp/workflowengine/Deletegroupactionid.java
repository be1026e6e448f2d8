package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Only ID is set. The tag name marks what kind of id it is.
 */
public class Deletegroupactionid extends BaseJsp
{
	public Deletegroupactionid() 
	{	
		super("workflowengine.Deletegroupactionid");
	}
	/**
	 * Sets the group action ID
	 *
	 * @param sId The group action ID
	 */
	public void setId(String sId)
	{	
		addParameter("ID", sId);
	}
}
