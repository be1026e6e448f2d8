package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Uses the same SITE, ID and COMMENT keys as Cancelassignment, and adds DELEGATEDTO.
 */
public class Delegateassignment extends BaseJsp
{
	public Delegateassignment() 
	{	
		super("workflowengine.Delegateassignment");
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
	 * Sets the delegated to.
	 *
	 * @param sName This parameter is the name of the BN group or BN user
	 * that should be assigned the workflow or assignment.
	 */
	public void setDelegatedto(String sName)
	{	
		// A single group or user name goes in as one plain string. Nothing here checks it.
		addParameter("DELEGATEDTO", sName);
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
