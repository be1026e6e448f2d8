package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets the same SITE, ID and COMMENT keys as Abstainfromvoting. Only the tag name differs.
 */
public class Cancelassignment extends BaseJsp
{
	public Cancelassignment() 
	{	
		super("workflowengine.Cancelassignment");
	}

	/**
	 * Sets the site
	 *
	 * @param sSite Site Name.
	 */
	public void setSite(String sSite)
	{
		addParameter("SITE", sSite);
	}

	/**
	 * Sets the id.
	 *
	 * @param sName BN Process or assignment ID.
	 */
	public void setId(String sName)
	{	
		addParameter("ID", sName);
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
}
