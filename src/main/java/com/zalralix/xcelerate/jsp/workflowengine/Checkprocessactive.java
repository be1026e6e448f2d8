package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Unlike the other check classes, this one has no SITE setter. It sets only ID and VARNAME.
 */
public class Checkprocessactive extends BaseJsp
{
	public Checkprocessactive() 
	{	
		super("workflowengine.Checkprocessactive");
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
	 * Sets the varname
	 *
	 * @param sName Varname.
	 */
	public void setVarname(String sName){	
		addParameter("VARNAME", sName);
	}	
}
