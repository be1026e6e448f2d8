package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Only OBJVARNAME is set. The tag name is the only difference from its siblings.
 */
public class Createnewdelegateaction extends BaseJsp
{
	public Createnewdelegateaction() 
	{	
		super("workflowengine.Createnewdelegateaction");
	}

	/**
	 * Sets the object var name 
	 *
	 * @param sName Object var name.
	 */
	public void setObjvarname(String sName)
	{	
		addParameter("OBJVARNAME", sName);
	}
}
