/*
 * JSP tag that lists the targets an asset is approved for. The id, type and list name come in
 * through setters. At the end tag the id is parsed, an ApprovedAssetsTable is built for the
 * session user, and its result is registered under the given list name. release resets all three
 * fields for the next use.
 */
package com.zalralix.xcelerate.jsp.approvedassets;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.publish.ApprovedAssetsTable;

public class GetApprovedTargets extends Base
{
    private String m_strAssetID = null;
    private String m_strAssetType = null;
    private String m_strListName = null;
    
    public GetApprovedTargets()
    {
        super();
    }
    
    public void release()
    {
        m_strAssetID = null;
        m_strAssetType = null;
        m_strListName = null;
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
            ics.LogMsg("error: failure in approvedassets:getApprovedTargets asset id invalid:" +
                       m_strAssetID + " pagename:" + ics.GetVar("pagename"));
            // A non-numeric or null id (Long.valueOf(null) also throws NumberFormatException) is
            // logged with the page name, error -10006 is set and no list is registered.
            ErrorCode.Set(ics, -10006);

            return super.doEndTag(ics, bDebug);
        }
        
        // The table is tied to the user name stored in the session variables.
        ApprovedAssetsTable approvedAssetsTable = new ApprovedAssetsTable(ics, ics.GetSSVar("username"));
        
        IList targets = approvedAssetsTable.getAssetApprovedTargets(m_strAssetType, assetId);

        // The list is registered under the caller's chosen name for later tags on the page to
        // read.
        ics.RegisterList (m_strListName, targets);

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
    
    public void setListname (String listname)
    {
        m_strListName = listname;
    }
    
}
