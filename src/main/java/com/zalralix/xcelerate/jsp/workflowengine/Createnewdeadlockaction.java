package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Like the other Createnew classes, this one sets only OBJVARNAME.
 */
public class Createnewdeadlockaction extends BaseJsp
{
	public Createnewdeadlockaction() 
	{	
		super("workflowengine.Createnewdeadlockaction");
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
