package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.Render;

/**
 * This tag is needed to correctly track dependencies on composition
 * assets that have their presentation completely overriden by another 
 * asset.
 * 
 * 	This tag does the following in live, insite and preview modes:
 * - Removes all dependencies tracked so far.
 * - With deptype "unknowndeps", logs unknown deps for the given asset type (or all types).
 * - Otherwise tracks a dep on the specified asset.
 */


public final class OverrideCompositionDep extends Base
{
	private String m_sAsset = null;
	private String m_sC = null;
	private String m_sCID = null;
	private String m_sDepType = null;

	public void release()
	{
		super.release();
		m_sAsset = null;
		m_sC = null;
		m_sCID = null;
		m_sDepType = null;
	}

	/**
	 * Outside live, insite and preview modes the tag does nothing, not even check its inputs.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		String rm = ics.GetVar("rendermode");
		if (rm == null || rm.length() == 0) {
			rm = "live";
		}

		if (rm.startsWith("insite") || rm.equals("live") || rm.startsWith("preview")) {
			// Strip all the old dependencies.
			Render.removeAllDeps(ics);

			// deptype values are compared case-sensitively here.
			if("unknowndeps".equals(m_sDepType)) {
				if(null!=m_sC){
					//bubble up unknown deps to the TT for just the specified asset type 
					Render.UnknownDeps(ics, m_sC);
				} else {
					//bubble up unknown dep to the TT for all asset types.
					Render.UnknownDeps(ics);
				}
			} else {
				// Now we add a dep on the specified asset
				String assetid, type;
				if (m_sAsset != null) {
					// In this case, passed an asset that's currently part
					// of this page flow, get its info and build a dependency
					// from that.
					IAsset asset = (IAsset) ics.GetObj(m_sAsset);
					if (asset == null) {
						// With deptype "none", a missing asset or missing c/cid ends the tag
						// quietly. The dependencies removed above stay removed.
						if ("none".equals(m_sDepType)) {
							return super.doEndTag(ics, bDebug);
						}
						ics.LogMsg("Error: Render:LogDep: no such instance named \"" + m_sAsset + "\"" + " pagename:"
								+ ics.GetVar("pagename"));
						ErrorCode.Set(ics, -10005);
						return super.doEndTag(ics, bDebug);
					}
					assetid = asset.GetObjectId().toString();
					type = asset.getAssetType(ics).getStorageName();
				} else if (m_sCID == null || m_sC == null || m_sC.length() == 0) {
					// In this case, need both cid and c to determine what to do.
					if ("none".equals(m_sDepType)) {
						return super.doEndTag(ics, bDebug);
					}
					ics.LogMsg("Error: Render:LogDep: Wrong inputs in tag " + " pagename:" + ics.GetVar("pagename"));
					ErrorCode.Set(ics, -10004);
					return super.doEndTag(ics, bDebug);
				} else {
					assetid = m_sCID;
					type = m_sC;
				}

				try {
					// Any other deptype, including "none" when the asset is found, tracks a
					// dependency. The deptype value itself is not passed on.
					Long cid = new Long(assetid);
					Render.TrackDependencies(ics,
							0,
							type, cid, null, null, null);
				} catch (NumberFormatException nfe) {
					ics.LogMsg("Error: Render:LogDep: Invalid cid " + assetid + " pagename:" + ics.GetVar("pagename"));
					ErrorCode.Set(ics, -10006);
				}
			}
		}

		return super.doEndTag(ics, bDebug);
	}


	/**
	 * The name of an asset managed by this page that a dependency should
	 * be tracked on. If this attribute is passed, asset name takes precedence
	 * and cid and c inputs ignored.
	 * 
	 * @param assetName name of asset
	 * 
	 */
	public void setAsset(String assetName)
	{
		m_sAsset = assetName;
	}


	/**
	 * The type of the asset on which a dependency is tracked.
	 * 
	 * @param assetType type of asset
	 */
	public void setC(String assetType)
	{
		m_sC = assetType;
	}


	/**
	 * The id of the asset on which a dependency is tracked.
	 * 
	 * @param assetId id of asset
	 */
	public void setCid(String assetId)
	{
		m_sCID = assetId;
	}

	public void setDeptype(String depType) { m_sDepType = depType; }
}
