package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

/**
 * Removes voided assets.
 */
public class DeleteVoids extends Base {
    public void release()
    {
        m_sList = null;
        // Reset to the documented default of true, not false, so a pooled tag instance does not
        // carry a false setting into its next use.
        m_bExcludeRevTracked = true;
        super.release();
    }

    /**
     * <p> Overriding method </p>
     * 
     */
    protected int doEndTag(ICS ics, boolean bDebug)
      throws Exception
    {
        // When no list name is given, null is passed on to Asset.DeleteVoided. A named list is
        // looked up instead.
        IList list = null;
        if ( m_sList != null ) {
            list = ics.GetList(m_sList);
            // A list that is named but not registered is an error. The tag stops before any
            // deletion rather than falling back to the null-list call.
            if ( list == null ) {
                String sMessage = 
                    "Error: asset:deletevoids list named " + 
                    m_sList + " does not exist " + 
                    " pagename:" + ics.GetVar("pagename");
                ics.LogMsg(sMessage);
                ErrorCode.Set(ics,-10004,sMessage);
                return super.doEndTag(ics,bDebug);
            }     
        }        
        com.zalralix.xcelerate.asset.Asset.DeleteVoided(ics,list,m_bExcludeRevTracked);
        return super.doEndTag(ics,bDebug);
    }   
    
    /**
     * <p> The name of the list containing the full asset key of assets to 
     * be deleted.</p>
     * 
     * @see com.zalralix.xcelerate.asset.Asset for more information.
     * @ics-optional
     */
    public void setList(String sList) { m_sList = sList; }  

    /**
     * <p> Indicates if the delete operation should exclude asset groups that have been modified using revision tracking capability.</p>
     * 
     * <p> Valid values:</p>
     * <p> true - exclude objects that have been modified using the revision tracking capability.</p> 
     * <p> false - do not exclude objects that have been modified using the 
     * revision tracking capability.</p>
     * 
     * <p> Default - true</p>
     * @ics-optional
     */
    public void setExcluderevtracked(boolean exclude) { m_bExcludeRevTracked = exclude; }  


    /**
     * <p> Instance variables </p>
     */
    private String m_sList = null;
    private boolean m_bExcludeRevTracked = true;
}
