/*
 * JSP tag that records an asset save with the approval system. Id, type, date, version and voided
 * come in through setters. At the end tag the id is parsed, and the asset is either noted
 * committed directly or noted saved. A saved asset is also committed when nobody has it checked
 * out.
 */
package com.zalralix.xcelerate.jsp.approvedassets;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IImplicitCheckoutManager;
import com.zalralix.xcelerate.interfaces.ImplicitCheckoutManagerFactory;

public class NoteSave extends Base
{
    private String m_strAssetID = null;
    private String m_strAssetType = null;
    private String m_strAssetDate = null;
    private Integer m_nAssetVersion = null;
    private boolean m_bAssetVoided = false;
    
    
    public NoteSave()
    {
        super();
    }
    
    public void release()
    {
        m_strAssetID = null;
        m_strAssetType = null;
        m_strAssetDate = null;
        m_bAssetVoided = false;
        m_nAssetVersion = null;
        
        super.release();
    }
    
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        Long assetId = null;
        
        // convert asset id to long
        try
        {
            assetId = Long.valueOf(m_strAssetID);
        }
        catch (NumberFormatException e)
        {
            ics.LogMsg("error: failure in approvedassets:notesave asset id invalid:" +
                       m_strAssetID + " pagename:" + ics.GetVar("pagename"));
            // A null or non-numeric id is logged with the page name, sets error -10006 and returns
            // without noting anything.
            ErrorCode.Set(ics, -10006);

            return super.doEndTag(ics, bDebug);
        }
        
        IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
        
        
        // 1) if the asset is voided or the asset isn't tracked, then it's straight in the committed table
        // 2) else it's noted as saved, and also committed if it isn't checked out
        
        if (m_bAssetVoided || !ics.IsTracked(m_strAssetType))
        {
            approvalsystem.noteAssetCommitted(m_strAssetType, assetId, m_nAssetVersion, m_strAssetDate, m_bAssetVoided);
        }
        else
        {
            approvalsystem.noteAssetSaved(m_strAssetType, assetId, m_nAssetVersion, m_strAssetDate, m_bAssetVoided);
            // noteAssetSaved runs first, so a saved note exists even when the asset stays checked
            // out and no commit follows.
            IImplicitCheckoutManager m = ImplicitCheckoutManagerFactory.make(ics);
            String user = m.isCheckedOut(m_strAssetType, new Long(assetId.longValue()) );
            if (user == null)
            {
                // Asset isn't checked out, so commit it as well
                approvalsystem.noteAssetCommitted(m_strAssetType, assetId, m_nAssetVersion, m_strAssetDate, m_bAssetVoided);
            }
        }


        // Success on either path clears errno; exceptions from the approval calls skip this and
        // propagate.
        ics.ClearErrno();
        return super.doEndTag(ics, bDebug);
    }
    
    public void setId (String id)
    {
        m_strAssetID = id;
    }
    
    public void setType (String type)
    {
        m_strAssetType = type;
    }
    
    public void setDate (String date)
    {
        m_strAssetDate = date;
    }
    
    public void setVersion (String version)
    {
        try
        {
            // An unparsable or null version is ignored, leaving the earlier value, which is null
            // after release or construction.
            m_nAssetVersion = new Integer(version);
        }
        catch (NumberFormatException e)
        {
        }
    }
    
    public void setVoided (String voided)
    {
        // Only the exact string "true" sets voided; "TRUE" stays false, and a null argument throws
        // NullPointerException.
        m_bAssetVoided = voided.equals("true");
    }
}
