package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class Install extends com.zalralix.framework.jsp.object.Install
{
	/**
	 * Initialize/reset attributes
	 */
   public void release()
   {
      m_sType = null;
      super.release();
   }

	/**
	 * Execute the tag. Resolve the Asset Type and call Install.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
      AssetType assettype;

		// An unknown type logs, sets -12006 and skips the install, but still falls through to the
		// inherited end tag.
		if ((assettype = AssetType.Load(ics, m_sType)) == null)
		{
         ics.LogMsg("error: unable to load asset type information for " + m_sType + ", in asset:install" + " pagename:" + ics.GetVar("pagename"));
         ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
      }
      else
      {
         // use invoke install to create
         super.setClassname(assettype.getAssetClass().getName());
         super.setArg1(assettype.Get("assettype"));
         // On success the inherited end tag runs here with class and type set.
         return (super.doEndTag(ics, bDebug));
		}
      return (super.doEndTag(ics, bDebug));
	}

	/**
	 * Set Asset Type.
	 */
	public void setType(String sType)
	{
		this.m_sType = sType;
	}

	private String m_sType = null;
}
