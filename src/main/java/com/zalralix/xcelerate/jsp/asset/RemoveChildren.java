package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.TextTo;

/**
 * Tag that removes a child relation from an asset already in the ICS object pool.
 */
public class RemoveChildren extends Base
{
	/**
	 * Initialize/reset attributes
	 */
   public void release()
	{
      m_sName        =  null;
		m_sType        =  null;
		m_sChildId     =  null;
		m_sCode        =  null;
		super.release();
	}

	/**
	 * Execute the tag. Resolve the Asset named in <b>name</b> and removeChild.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		IAsset asset;
		if ((asset = (IAsset) ics.GetObj(m_sName)) != null)
		{		
			// The child id is parsed with TextTo.aLong. The child type and relation code pass
			// through unchanged, and the fourth argument is always null.
			Long lChildId = TextTo.aLong(m_sChildId);
			asset.removeChild(ics, lChildId, m_sType, null, m_sCode);
		}
		else
		{
			// A missing object logs and sets -10005, and nothing is removed.
			String sMessage = "Error: asset:removechildren no object named " + m_sName + " pagename:" + ics.GetVar("pagename");
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10005, sMessage);
		}
		return (super.doEndTag(ics, bDebug));
	}

	/**
	 * Set the object's runtime name.
	 */
	public void setName(String sName)
	{
		this.m_sName = sName;
		return;
	}

	/**
	 * Set the child type.
	 */
	public void setType(String sType)
	{
		this.m_sType = sType;
		return;
	}

	/**
	 * Set object id of child to be removed
	 */
	public void setChildid(String sChildId)
	{
		this.m_sChildId = sChildId;
	}

	/**
	 * Set relation code.
	 */
	public void setCode(String sCode)
	{
		this.m_sCode = sCode;
	}
	
	private String m_sName     =  null;
	private String m_sType     =  null;
	private String m_sChildId  =  null;
	private String m_sCode     =  null;
}
