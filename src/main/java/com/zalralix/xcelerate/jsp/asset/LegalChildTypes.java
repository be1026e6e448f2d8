package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Tag that asks a named asset already in the ICS object pool for its legal child types and
 * publishes them under listvarname.
 */
public class LegalChildTypes extends Base
{
	/**
	 * Initialize/reset attributes
	 */
   public void release()
	{
      m_sName        =  null;
		m_sListvarname = null;
		m_sPubid       = null;
		m_sField       = null;
		super.release();
	}

	/**
	 * Execute the tag. Resolve the Asset named in <b>name</b> and call LegalChildTypes.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		IAsset asset;
		if ((asset = (IAsset) ics.GetObj(m_sName)) != null)
		{
			// get the list of child types
			IList list = asset.LegalChildTypes(ics, m_sField, m_sPubid);

			if (list != null)
			{
				// The list is renamed before registering so its own name matches the variable it
				// is published under.
				ics.RenameList(list.getName(), m_sListvarname);
				ics.RegisterList(m_sListvarname, list);
			}

			// Errno is cleared even when no list came back, so a null result is not reported as an
			// error.
			ics.ClearErrno();
		}
		else
		{
			// A missing object is the only failure this tag reports, with code -10005.
			String sMessage = "Error: asset:LegalChildTypes no object named " + m_sName + " pagename:" + ics.GetVar("pagename");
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
	}

	/**
	 * Set varname which will hold the list of child types.<b>
	 * Default:</b> null
	 * @see IList
	 */
	public void setListvarname(String sVarname)
	{
		this.m_sListvarname = sVarname;
	}

	/**
	 * Set a Publication to constrain legal child types to.<b>
	 * Default:</b> null
	 */
	public void setPubid(String sPubid)
	{
		this.m_sPubid = sPubid;
	}

	/**
	 * Set the field passed to LegalChildTypes.<br>
	 * <b>Default:</b> null
	 */
	public void setField(String sField)
	{
		this.m_sField = sField;
	}

   private String m_sName        =  null;
	private String m_sListvarname =  null;
	private String m_sPubid       =  null;
	private String m_sField       =  null;
}
