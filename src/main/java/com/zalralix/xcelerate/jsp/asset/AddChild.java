/*
 * Attaches one asset as a child of another when the tag ends. The parent is an asset object
 * already held in the ICS context under the name attribute, and the child is loaded by its type
 * and childid attributes. Checks run in order: parent found, child loaded, child allowed as a
 * child, and child not the parent itself. The first failure logs a message with the page name,
 * sets an error code and ends the tag without adding anything. Setters record the tag attributes
 * and release clears them.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class AddChild extends Base
{
    private String m_sName = null;
    private String m_sType = null;
    private String m_sRank = null;
    private String m_sChildId = null;
    private String m_sCode = null;

    /**
     * Clears every attribute before the superclass release, so a reused tag instance starts with
     * nothing left from its previous use.
     */
    public void release()
    {
        m_sName = null;
        m_sType = null;
        m_sRank = null;
        m_sChildId = null;
        m_sCode = null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean debug) throws Exception
    {
        IAsset parentasset = (IAsset)ics.GetObj(m_sName);

        if (parentasset != null)
        {
            String objtype = null;
            Long objid     = null;

            try
            {
                // A non-numeric childid is ignored here and leaves objid null for the load below.
                objid = Long.valueOf(m_sChildId);
            }
            catch (NumberFormatException ignore) { }

            IAsset iChild = (IAsset)com.zalralix.xcelerate.asset.Asset.Load(ics, objid, null, false, m_sType);
            if (iChild == null)
            {
                ics.LogMsg("error: failure in asset:addchild loading asset " + m_sType + " id, " + objid +
                            " pagename:" + ics.GetVar("pagename"));
                // A child that fails to load reports -10005, the same code used when the parent
                // name is not found.
                ErrorCode.Set(ics, -10005);
                return super.doEndTag(ics, debug);
            }

            // Make sure it can be a child of an asset
            if (iChild.CanBeAssetChild(ics) == false)
            {
                ics.LogMsg("error: failure in asset:addchild, an asset of " +
                            m_sType + "type can not be a child of another asset" +
                            " pagename:" + ics.GetVar("pagename"));
                ErrorCode.Set(ics, XcelErrorCode.CANNOT_BE_CHILD_ASSET);
                return super.doEndTag(ics, debug);
            }

            // Ensure they aren't attempting to add an asset of type 'm_sType' with an id
            // of 'id' to itself.
            if (iChild.GetObjectId().equals(parentasset.GetObjectId()) &&
                    iChild.GetObjectType().equals(parentasset.GetObjectType()))
            {
                // The self check needs both id and type to match, so the same id under a different
                // type passes.
                ics.LogMsg("error: failure in asset:addchild," + m_sType + 
                            " with id," + objid + "can not be a child of itself" +
                            " pagename:" + ics.GetVar("pagename"));
                ErrorCode.Set(ics, XcelErrorCode.ILLEGAL_ASSET_RELATION);
                return super.doEndTag(ics, debug);
            }

            // Without a code attribute the child is added under the code "-".
            String sCode = m_sCode == null ? "-" : m_sCode;
            Integer iRank = null;

            if(m_sRank != null)
            try
            {
                // A rank of "3" becomes 3. A missing or non-numeric rank leaves iRank null, and
                // addChild receives that null as is.
                iRank = new Integer(m_sRank);
            }
            catch (NumberFormatException e){} // invalid rank, use default

            parentasset.addChild(ics, iChild, sCode, iRank);
        }
        else
        {
            String errmsg = "Error: asset:addchild no object named " + m_sName +
                            " pagename:" + ics.GetVar("pagename");
            ics.LogMsg(errmsg);
            ErrorCode.Set(ics, -10005, errmsg);
        }

        return super.doEndTag(ics, debug);
    }

    public void setName(String sName)
    {
        m_sName = sName;
    }

    public void setType(String sType)
    {
        m_sType = sType;
    }

    public void setChildid(String sChildId)
    {
        m_sChildId = sChildId;
    }

    public void setRank(String sRank)
    {
        m_sRank = sRank;
    }

    public void setCode(String sCode)
    {
        m_sCode = sCode;
    }
}
