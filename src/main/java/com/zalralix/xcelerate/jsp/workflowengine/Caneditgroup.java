package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Uses the same three keys as Candeletegroup. Values, including null, pass straight to
 * addParameter and are not checked here.
 */
public class Caneditgroup extends BaseJsp
{
	public Caneditgroup() 
	{	
		super("workflowengine.Caneditgroup");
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
