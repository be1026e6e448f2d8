/*
 * Tag that, when it ends, passes its assettype attribute to Render.UnknownDeps for the current
 * request and then finishes through the base tag.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.publish.Render;

/**
 * A tag that records unknown dependencies on the given asset type.
 */
public class UnknownDeps extends Base
{
	private String m_sAssetType = null;

	public void release()
	{
		m_sAssetType = null;
		super.release();
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		// The asset type is passed as set, without a null or empty check.
		Render.UnknownDeps(ics,m_sAssetType);
		return super.doEndTag(ics, bDebug);
	}

	public void setAssettype(String sAssettype)
	{
		m_sAssetType = sAssettype;
	}

}
