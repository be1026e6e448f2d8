package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets ID, SITE and VARNAME. Caneditgroup and Canstartworkflow use the same keys under different
 * tag names.
 */
public class Candeletegroup extends BaseJsp
{
	public Candeletegroup() 
	{	
		super("workflowengine.Candeletegroup");
	}

	/**
	 * Sets the Id.
	 *
	 * @param sName BN Process ID.
	 */
	public void setId(String sName)
	{	
		addParameter("ID", sName);
	}

	/**
	 * Sets the site
	 *
	 * @param sName Site.
	 */
	public void setSite(String sName)
	{	
		addParameter("SITE", sName);
	}

	/**
	 * Sets the varname
	 *
	 * @param sName Varname.
	 */
	public void setVarname(String sName)
	{	
		addParameter("VARNAME", sName);
	}	
}
