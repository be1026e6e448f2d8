package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * The keys are fixed strings. Renaming a setter leaves unchanged the key the tag receives.
 */
public class Canstartworkflow extends BaseJsp
{
	public Canstartworkflow() 
	{	
		super("workflowengine.Canstartworkflow");
	}

	/**
	 * Sets the Id.
	 *
	 * @param sName BN Process ID.
	 */
	public void setId(String sName){
		addParameter("ID", sName);
	}

        /**
         * Sets the site
         *
         * @param sName Site.
         */
        public void setSite(String sName){
                addParameter("SITE", sName);
        }

	/**
	 * Sets the varname
	 *
	 * @param sName Varname.
	 */
	public void setVarname(String sName){	
		addParameter("VARNAME", sName);
	}	
}
