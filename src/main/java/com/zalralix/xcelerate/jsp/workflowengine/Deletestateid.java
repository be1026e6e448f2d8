package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Only ID is set. The tag name marks what kind of id it is.
 */
public class Deletestateid extends BaseJsp
{
	public Deletestateid() 
	{	
		super("workflowengine.Deletestateid");
	}
	/**
	 * Sets the State id param
	 *
	 * @param sId State id
	 */
	public void setId(String sId)
	{	
		addParameter("ID", sId);
	}
}
