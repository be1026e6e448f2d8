package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Has the widest setter set in this package: site, id, action, comment, next step, deadline,
 * assignment list and varname.
 */
public class Completeassignment extends BaseJsp
{
	public Completeassignment() 
	{	
		super("workflowengine.Completeassignment");
	}

        /**
         * Sets the site
         *
         * @param sSite Site
         */
        public void setSite(String sSite)
        {
                addParameter("SITE", sSite);
        }
	/**
	 * Sets the assignment id
	 *
	 * @param sName AssignId.
	 */
	public void setId(String sName)
	{	
		// Here ID holds an assignment id, not a process id.
		addParameter("ID", sName);
	}
	
	/**
	 * Sets the action
	 *
	 * @param sName Action.
	 */
	public void setAction(String sName)
	{	
		addParameter("ACTION", sName);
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
	 * Sets the next step 
	 *
	 * @param sName Nextstep.
	 */
	public void setNextstep(String sName)
	{	
		// NEXTSTEP and DEADLINE are passed as plain strings. No format is checked here.
		addParameter("NEXTSTEP", sName);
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
	 * @param sName Assignmentlist .
	 */
	public void setAssignmentlist(String sName)
	{	
		addParameter("ASSIGNMENTLIST", sName);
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
