package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Adds PROCESS, which takes a process id, to the PREFIX key used by Getallstates.
 */
public class Getallstatesforprocess extends BaseJsp
{
	public Getallstatesforprocess() 
	{	
		super("workflowengine.Getallstatesforprocess");
	}

	/**
	 * Sets the Prefix param
	 *
	 * @param sPrefix process Prefix.
	 */
	public void setPrefix(String sPrefix) {	
		addParameter("PREFIX", sPrefix);
	}
	
	/**
	 * Sets the Process param
	 *
	 * @param sProcess process id.
	 */
	public void setProcess(String sProcess) {	
		addParameter("PROCESS", sProcess);
	}
}
