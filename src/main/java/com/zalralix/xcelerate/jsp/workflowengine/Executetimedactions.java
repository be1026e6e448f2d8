/*
 * Builds a BaseJsp request named workflowengine.Executetimedactions with no setters for
 * parameters.
 */
package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Executetimedactions extends BaseJsp
{
	public Executetimedactions() 
	{	
		super("workflowengine.Executetimedactions");
	}
}
