/*
 * Fills a list with the child types of an asset identified either by an asset object in the ICS
 * context or by type and object id.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class ChildTypes extends Base
{
	private String m_sName = null;
	private String m_sList = null;
	private String m_sType = null;
	private String m_sAssetid = null;

    public void release()
    {
		m_sName = null;
		m_sList = null;
		m_sType = null;
		m_sAssetid = null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean debug) throws Exception
    {
		// Needs a name or both objectid and type; for example, a type alone logs a message and
		// sets -10004.
		if ((m_sName == null) && ((m_sAssetid == null) || (m_sType == null)))
		{
			ics.LogMsg("error: NAME or OBJECTID+TYPE argument required for tag CHILDTYPES" +
						" pagename:" + ics.GetVar("pagename"));
			ErrorCode.Set(ics,-10004);
			return super.doEndTag(ics, debug);
		}
		else if (m_sName != null)
		{
			// A name overrides the id and type attributes: they are replaced by the named asset's
			// own id and type, and stay replaced until release.
			IAsset asset = (IAsset)ics.GetObj(m_sName);
			if (asset != null)
			{
				// set id and type
				m_sAssetid = asset.GetObjectId().toString();
				m_sType = asset.GetObjectType();
			}
			else
			{
				ics.LogMsg("error: no such instance named \"" + m_sName + "\" in tag CHILDTYPES" +
							" pagename:" + ics.GetVar("pagename"));
				ErrorCode.Set(ics, -10005);
				return super.doEndTag(ics, debug);
			}
		}

		// Both paths meet here, with the list attribute naming the list to fill.
		com.zalralix.xcelerate.asset.Asset.ChildTypes(ics, m_sType, m_sAssetid, m_sList);
		
        return super.doEndTag(ics, debug);
    }

	public void setName(String p) { //The object name (Asset)
		m_sName=p;
	}
	public void setList(String p) { //List name
		m_sList=p;
	}
	public void setType(String p) { //Asset type
		m_sType=p;
	}
	public void setObjectid(String p) { //Asset id
		m_sAssetid = p;
	}
}
