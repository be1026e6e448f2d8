package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Builds a workflowengine.Addnewobjecttogroup call from a site, object, process id, comment,
 * deadline and assignment list.
 */
public class Addnewobjecttogroup extends BaseJsp
{
	public Addnewobjecttogroup() 
	{	
		super("workflowengine.Addnewobjecttogroup");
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
	 * Sets the object
	 *
	 * @param sName Object Name.
	 */
	public void setObject(String sName)
	{	
		addParameter("OBJECT", sName);
	}
	
	/**
	 * Sets the process id.
	 *
	 * @param sName BN Process ID.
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
	 * Sets the assignment list
	 *
	 * @param sName Assignment List.
	 */
	public void setAssignmentlist(String sName)
	{	
		// The whole assignment list goes in as one string. Nothing here splits or checks it.
		addParameter("ASSIGNMENTLIST", sName);
	}
}
