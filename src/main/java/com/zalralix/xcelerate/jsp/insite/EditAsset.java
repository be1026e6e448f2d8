package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.tagext.Tag;

/**
 * Deprecated tag: only logs a deprecation message
 *
 */
public class EditAsset extends Base
{

	/**
	 * The attribute setters below ignore their values; this tag only logs and lets the page
	 * continue.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		ics.LogMsg("insite:editasset is deprecated. Refer to the tag reference for new insite tags");
		return Tag.EVAL_PAGE;
	}


	/**
	 * set assettype
	 *
	 * @param assettype
	 *          assettype
	 */
	public void setAssettype(String assettype)
	{
	}

	/**
	 * set assetID
	 *
	 * @param assetID
	 */
	public void setAssetid(String assetID)
	{
	}

	/**
	 * set display name for this asset
	 *
	 * @param displayName
	 */
	public void setDisplayname(String displayName)
	{
	}

	/**
	 * set dmv for this asset
	 *
	 * @param dmv
	 */
	public void setDmv(String dmv)
	{
	}

}
