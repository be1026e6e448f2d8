package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Tag that loads one revision of an asset and registers it under name.
 */
public class LoadRevision extends Base
{
	/**
	 * Initialize/reset attributes
	 */
   public void release()
	{
      m_sName       =  null;
      m_sType         =  null;
      m_sObjectId       =  null;
      m_iRevision =  null;
		super.release();
	}

	/**
	 * Execute the tag. 
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		IAsset iasset = null;
		// The object id must be a decimal long; otherwise -10006 is set and nothing is loaded.
		Long lObjectId;
		try
		{
			lObjectId = new Long(m_sObjectId);
		}
		catch (NumberFormatException e)
		{
			String sMessage = "Error: LoadRevision() invalid object identifier "+m_sObjectId+" pagename:"+ics.GetVar("pagename");
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10006, sMessage);
			return (super.doEndTag(ics, bDebug));
		}
		iasset = com.zalralix.xcelerate.asset.Asset.callLoadRevision(ics,m_sType,lObjectId,m_iRevision);
		// The result is stored without a null check.
		ics.SetObj(m_sName,iasset);

		return (super.doEndTag(ics, bDebug));
	}

	/**
	 * Obtain name for the object to be produced.
	 */
	public void setName(String sName)
	{
		this.m_sName = sName;
	}

	/**
	 * Set Asset Type.
	 */
	public void setType(String sType)
	{
		this.m_sType = sType;
	}

	/**
	 * Obtain the object id
	 */
	public void setObjectid(String sObjectId)
	{
		this.m_sObjectId  = sObjectId;
	}

	/**
	 * Obtain the revision number
	 */
	public void setRevision(Integer iRevision)
	{
		this.m_iRevision = iRevision;
	}

	private String         m_sName     =  null;
	private String         m_sType     =  null;
	private String         m_sObjectId =  null;
	private Integer        m_iRevision =  null;
}
