package com.zalralix.xcelerate.jsp.workflowengine;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * ASSETTYPE, PUBID and PREFIX can each be set on their own. None of them is checked here.
 */
public class Getallprocesses extends BaseJsp
{
	public Getallprocesses()
	{
		// This tag name is lowercase, unlike the class name.
		super("workflowengine.getallprocesses");
	}

	/// <summary>Sets the asset type</summary>
	/// <param name='sType'>The asset type</param>
	public void setAssettype(String sType)
	{
		addParameter("ASSETTYPE", sType);
	}

	/// <summary>Sets the pubid parameter</summary>
	/// <param name='sPubid'>The pubid</param>
	public void setPubid(String sPubid)
	{
		addParameter("PUBID", sPubid);
	}

	/// <summary>Sets the prefix parameter</summary>
	/// <param name='sPrefix'>The prefix</param>
	public void setPrefix(String sPrefix)
	{
		addParameter("PREFIX", sPrefix);
	}

}
