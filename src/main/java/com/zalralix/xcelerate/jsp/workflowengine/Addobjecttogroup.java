package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Uses the same SITE, OBJECT and ID keys as Addnewobjecttogroup, but has no comment, deadline or
 * assignment list.
 */
public class Addobjecttogroup extends BaseJsp {
	public Addobjecttogroup() {	
		super("workflowengine.Addobjecttogroup");
	}

        /**
         * Sets the site
         *
         * @param sSite Site Name.
         */
        public void setSite(String sSite) {
                addParameter("SITE", sSite);
        }

	/**
	 * Sets the object
	 *
	 * @param sName Object Name.
	 */
	public void setObject(String sName) {	
		addParameter("OBJECT", sName);
	}
	
	/**
	 * Sets the process id.
	 *
	 * @param sName BN Process ID.
	 */
	public void setId(String sName) {	
		addParameter("ID", sName);
	}
}
