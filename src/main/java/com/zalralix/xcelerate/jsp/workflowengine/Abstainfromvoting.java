package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Builds a workflowengine.Abstainfromvoting call. Each setter passes its value unchanged to
 * addParameter under a fixed uppercase key.
 */
public class Abstainfromvoting extends BaseJsp
{
	public Abstainfromvoting() 
	{	
		super("workflowengine.Abstainfromvoting");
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
