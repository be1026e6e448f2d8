package com.zalralix.xcelerate.jsp.asset;

import com.zalralix.xcelerate.commands.AssetDimensionTags;

/**
 * JSP tag that sets the dimensions of the asset instance given in the
 * name parameter.
 */
public class SetDimensions extends AssetDimensionTags
{
	public SetDimensions()
	{
		// Name is the only attribute this tag stores; it goes into jspParams for the inherited tag
		// code.
		setMethod(setdimensions);
	}

	// Set name tag field.
	public void setName(String sName)
	{
		jspParams.setValString("name",sName);
	}


} // SetDimensions
