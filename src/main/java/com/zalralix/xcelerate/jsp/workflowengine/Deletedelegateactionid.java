package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Only ID is set. The tag name marks what kind of id it is.
 */
public class Deletedelegateactionid extends BaseJsp
{
	public Deletedelegateactionid() 
	{	
		super("workflowengine.Deletedelegateactionid");
	}
	/**
	 * Sets the delegate action ID
	 * @param sId The delegate action ID
	 */
	public void setId(String sId)
	{	
		addParameter("ID", sId);
	}
}
