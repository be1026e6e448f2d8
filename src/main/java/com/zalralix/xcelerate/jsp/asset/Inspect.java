package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.util.TextTo;

/**
 * Tag that hands type, subtype, list name and optional publication to Asset.InspectList. Release
 * resets all four attributes to null, so each use must set them again.
 */
public class Inspect extends Base
{
	/**
	 * Initialize/reset attributes
	 */
   public void release()
	{
		m_sList       =  null;
		m_sType       =  null;
		m_sSubtype    =  null;
		m_sPubId      =  null;
		super.release();
	}

	/**
	 * Execute the tag. Call InspectList.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		// A missing pubid is passed as null rather than parsed; any other value goes through
		// TextTo.aLong.
		com.zalralix.xcelerate.asset.Asset.InspectList(ics, m_sType, m_sSubtype, m_sList, (m_sPubId == null)? null: TextTo.aLong(m_sPubId));
		return(super.doEndTag(ics, bDebug));
	}

	/**
	 * Set name of the list to inspect.
	 */
	public void setList(String sList)
	{
		this.m_sList = sList;
	}

	/**
	 * Set Asset Type of objects to be inspected.
	 */
	public void setType(String sType)
	{
		this.m_sType = sType;
	}

	/**
	 * Set Asset Subtype of objects to be inspected.
	 */
	public void setSubtype(String sSubtype)
	{
		this.m_sSubtype = sSubtype;
	}

	/**
	 * Set Publication to inspect objects against.
	 */
	public void setPubid(String sPubId)
	{
		this.m_sPubId = sPubId;
	}

	private String m_sList     =  null;
	private String m_sType     =  null;
	private String m_sSubtype  =  null;
	private String m_sPubId    =  null;
}
