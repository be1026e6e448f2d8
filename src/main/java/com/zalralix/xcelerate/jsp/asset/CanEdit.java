/*
 * Runs the edit check for an asset, either through an asset object stored in the ICS context under
 * the name attribute or, when no name is given, by type and object id. The name attribute wins
 * when present. The type path first lists the asset with an id filter to read its updateddate,
 * then calls the static Asset.CanEdit. Each failure logs the page name and sets its own error
 * code.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class CanEdit extends Base
{
	private String m_sName = null;
	private String m_sType = null;
	private String m_sAssetid = null;


    public void release()
    {
		m_sName = null;
		m_sType = null;
		m_sAssetid = null;
		super.release();
    }

    protected int doEndTag(ICS ics, boolean debug) throws Exception
    {
		if (m_sName != null)
		{
			IAsset pobj = (IAsset) ics.GetObj(m_sName);
			if (pobj != null)
			{
				pobj.CanEdit(ics);
			}
			else
			{
				String errmsg = "Error: asset:CanEdit no object named " + m_sName
					+ " pagename:" + ics.GetVar("pagename");
				ics.LogMsg(errmsg);
				ErrorCode.Set(ics,-10005,errmsg);
			}
		}
		else
		{
			// Both type and objectid are needed here; with only one of them the tag reports
			// -10004.
			if ((m_sType == null) || (m_sAssetid == null))
			{
				ics.LogMsg("error: name or objectid+type argument required for tag Asset:CanEdit" +
						   " pagename:" + ics.GetVar("pagename"));
				ErrorCode.Set(ics,-10004);
			}
			else
			{
				// Each row holds id, type and updateddate in that order, and the third slot is
				// filled only once the listing finds the asset.
				String[][] assets = new String[1][3];
				assets[0][0] = m_sAssetid;
				assets[0][1] = m_sType;

				FTValList filters = new FTValList();
				filters.setValString("id", m_sAssetid);
				IList ilist = com.zalralix.xcelerate.asset.Asset.List(ics, filters, null, m_sType);
		
				if ((ilist != null) && ilist.hasData())
				{
					try {
						assets[0][2] = ilist.getValue("updateddate");
						com.zalralix.xcelerate.asset.Asset.CanEdit(ics, assets);
					} catch (NoSuchFieldException nsfe) {
						ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE);
						ics.LogMsg("ASSET.CANEDIT: asset with id," + m_sAssetid +
									" of type, " + m_sType + " has invalid updateddate." +
									" pagename:" + ics.GetVar("pagename"));
					}
				} else {
					ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND);
					ics.LogMsg("ASSET.CANEDIT: asset with id," + m_sAssetid +
									" of type, " + m_sType + "not found." +
									" pagename:" + ics.GetVar("pagename"));
				}
			}
		}
        return super.doEndTag(ics, debug);
    }

	public void setName(String p) { //The object name (Asset)
		m_sName=p;
	}
	public void setType(String p) { //Asset type
		m_sType=p;
	}
	public void setObjectid(String p) { //Asset id
		m_sAssetid=p;
	}
}
