/*
 * Tag that reads the site plan parent of a named asset and stores it as an ICS object under the
 * outname attribute. It first checks that the asset's type can have a site plan node, which guards
 * the cast to ISitePlan; an unsuitable type logs and sets BAD_VALUE, and a missing object sets
 * -10005.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.util.XcelErrorCode;

/*
+----------------------------------------------------------------------+
|Stores the site plan parent of the given asset under the output name.
+----------------------------------------------------------------------+
*/
public class SiteParent extends Base
{

    private String m_sName;
    private String m_sOutName;

    public SiteParent()
    {
        super();
        m_sName = null;
        m_sOutName = null;
    }

    public void release()
    {
        m_sName = null;
        m_sOutName = null;
        super.release();
    };

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		IAsset asset = (IAsset) ics.GetObj(m_sName);
		if (asset != null)
		{
			if (!asset.getAssetType(ics).CanHaveSitePlanNode())
			{
				ics.LogMsg(
						"error: Asset Type used (" + asset.getAssetType(ics).getStorageName() +
								") must use class implementing com.zalralix.xcelerate.interfaces.ISitePlan in tag asset:siteparent" +
								" pagename:" + ics.GetVar("pagename")
				);
				ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE);
                return super.doEndTag(ics, bDebug);
			}
			// The output name is cleared before the lookup so that, when there is no parent, it
			// holds null rather than an object from an earlier call; that case also sets error
			// -112.
			ics.SetObj(m_sOutName, null);
			ISitePlan page = (ISitePlan) asset;
			page = page.GetParent(ics);
			if (page != null)
			{
				ics.SetObj(m_sOutName, page);
			}
			else
			{
				ErrorCode.Set(ics, -112);
			}
		}
		else
		{
			String errmsg = "Error: asset:siteparent no object named " + m_sName + " pagename:" + ics.GetVar("pagename");
			ics.LogMsg(errmsg);
			ErrorCode.Set(ics, -10005, errmsg);
		}
        return super.doEndTag(ics, bDebug);
	}

    public void setName(String sName)
    {
        m_sName = sName;
    }

    public void setOutname(String sName)
    {
        m_sOutName = sName;
    }
}
