package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Works on an object rather than an id. It sets SITE, OBJECT and COMMENT, with no ID key.
 */
public class Closeassignments extends BaseJsp
{
	public Closeassignments() 
	{	
		super("workflowengine.Closeassignments");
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
	 * Sets the object
	 *
	 * @param sName Object Name.
	 */
	public void setObject(String sName)
	{	
		addParameter("OBJECT", sName);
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
