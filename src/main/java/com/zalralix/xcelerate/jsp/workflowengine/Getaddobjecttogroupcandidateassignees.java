package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Sets SITE, ID, OBJECT and OBJVARNAME. It is the only class in this package that sets both OBJECT
 * and OBJVARNAME.
 */
public class Getaddobjecttogroupcandidateassignees extends BaseJsp
{
	public Getaddobjecttogroupcandidateassignees() 
	{	
		super("workflowengine.Getaddobjecttogroupcandidateassignees");
	}

        /**
         * Sets the site name
         *
         * @param sName Site name.
         */
        public void setSite(String sName)
        {
                addParameter("SITE", sName);
        }

	/**
	 * Sets the process id.
	 *
	 * @param sName Process id.
	 */
	public void setId(String sName)
	{	
		addParameter("ID", sName);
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
	
	/**
	 * Sets the objvarname
	 *
	 * @param sName objvarname.
	 */
	public void setObjvarname(String sName)
	{	
		addParameter("OBJVARNAME", sName);
	}
}
