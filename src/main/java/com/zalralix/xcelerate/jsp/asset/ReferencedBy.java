package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Tag that asks a named asset to fill list variables with the assets referencing it, split into
 * plain and embedded references.
 */
public class ReferencedBy extends Base
{
	/**
	 * Initialize/reset attributes
	 */
   public void release()
	{
      m_sName          =  null;
		m_sList          =  null;
		m_sEmbeddedList  =  null;
      super.release();
	}

	/**
	 * Execute the tag. Resolve the Asset named in <b>name</b> and call ReferencedBy().
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		IAsset oIAsset = (IAsset) ics.GetObj(m_sName);

		// A missing object is skipped silently, with no log and no error code, unlike
		// RemoveChildren and LegalChildTypes.
		if (oIAsset != null)
		{
			oIAsset.ReferencedBy(ics, m_sList, m_sEmbeddedList);
		}

		return (super.doEndTag(ics, bDebug));
	}

	/**
	 * Set name of object to inspect.
	 */
	public void setName(String sName)
	{
		this.m_sName = sName;
		return;
	}

	/**
	 * Set name of FTVariable containing an IList of parents (not embedded) which reference this asset.
	 */
	public void setList(String sList)
	{
		this.m_sList = sList;
		return;
	}

	/**
	 * Set name of FTVariable containing an IList of parents (embedded) which reference this asset.
	 */
	public void setEmbeddedreflist(String sList)
	{
		this.m_sEmbeddedList = sList;
		return;
	}

	private String m_sName           =  null;
	private String m_sList           =  null;
	private String m_sEmbeddedList   =  null;
}
