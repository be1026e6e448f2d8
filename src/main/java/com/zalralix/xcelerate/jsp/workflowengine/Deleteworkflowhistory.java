/*
 * Builds a BaseJsp request named workflowengine.Deleteworkflowhistory with no setters for
 * parameters.
 */
package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Deleteworkflowhistory extends BaseJsp
{
	public Deleteworkflowhistory() 
	{	
		super("workflowengine.Deleteworkflowhistory");
	}
}
