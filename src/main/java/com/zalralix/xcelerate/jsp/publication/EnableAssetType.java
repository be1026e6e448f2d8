/*
 * Tag handler that turns on one asset type for a Publication taken from the ICS object pool by the
 * name given in setName. The target id comes from setId directly, or from setAssettype by loading
 * the AssetType with that name and reading its id. Each failed check logs, sets an error code and
 * still returns through the base doEndTag. The fields stay set until release resets them to null.
 */
package com.zalralix.xcelerate.jsp.publication;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.site.Publication;

public class EnableAssetType extends Base {
	private String m_sName;
	private String m_sAssetType;
	private String m_sAssetTypeId;

	public EnableAssetType() {
		m_sName = null;
		m_sAssetType = null;
		m_sAssetTypeId = null;
	}

	public void release() {
		m_sName = null;
		m_sAssetType = null;
		m_sAssetTypeId = null;
		super.release();
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
		Publication pub;
		// The named pool object is cast to Publication, so a different object type under that name
		// throws instead of reaching the error branch.
		if ((pub = (Publication) ics.GetObj(m_sName)) == null) {
			String sMessage = "Error: EnableAssetType() no object named "
					+ m_sName + " pagename:" + ics.GetVar("pagename");
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10005, sMessage);
			return super.doEndTag(ics, bDebug);
		}
		if ((m_sAssetType == null) && (m_sAssetTypeId == null)) {
			ics.LogMsg("error: ASSETTYPE or ID argument required for EnableAssetType tag "
					+ " pagename:" + ics.GetVar("pagename"));
			ErrorCode.Set(ics, -10004);
			return super.doEndTag(ics, bDebug);
		}
		// An explicit id takes priority, and then the asset type name is never loaded.
		String sAssetTypeId = m_sAssetTypeId;
		if (sAssetTypeId == null) {

			AssetType at = AssetType.Load(ics, "assettype", m_sAssetType);
			if (at == null) {
				ics
						.LogMsg("error: AssetType," + m_sAssetType
								+ " cannot be loaded for EnableAssetType tag "
								+ " pagename:" + ics.GetVar("pagename"));
				ErrorCode.Set(ics, -10006);
				return super.doEndTag(ics, bDebug);
			}
			// The looked-up id is kept only for this call.
			sAssetTypeId = at.Get("id");
		}
		pub.enableAssetType(ics, sAssetTypeId);
		return super.doEndTag(ics, bDebug);
	}

	public void setName(String sName) {
		m_sName = sName;
	}

	public void setAssettype(String sAssettype) {
		m_sAssetType = sAssettype;
	}

	public void setId(String sAssettypeid) {
		m_sAssetTypeId = sAssettypeid;
	}
}
