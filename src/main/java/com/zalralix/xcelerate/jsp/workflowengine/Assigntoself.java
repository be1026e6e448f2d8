package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Takes no site or id. This class sets only the COMMENT, DEADLINE and OBJECT keys.
 */
public class Assigntoself extends BaseJsp
{
	public Assigntoself() 
	{	
		super("workflowengine.Assigntoself");
	}

	/**
	 * Sets the comment
	 *
	 * @param sName Comment.
	 */
	public void setComment(String sName)
	{	
		addParameter("COMMENT", sName);
	}
	
	/**
	 * Sets the deadline
	 *
	 * @param sName Deadline.
	 */
	public void setDeadline(String sName)
	{	
		addParameter("DEADLINE", sName);
	}

	/**
	 * Sets the object
	 *
	 * @param sName Object.
	 */
	public void setObject(String sName)
	{	
		addParameter("OBJECT", sName);
	}
}
