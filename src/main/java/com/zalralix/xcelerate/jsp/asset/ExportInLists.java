package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.TextTo;

/**
 * Exports the asset's contents to lists named by the outlistprefix 
 * argument. The outlistprefix argument is used as a name prefix for 
 * the three individual lists: one for strings, one for binaries, and 
 * one for lists. If the subtype and pubid arguments are used, they 
 * are passed on to restrict the export.
 */

public class ExportInLists extends Base 
{
    public void release() {
        m_sName          = null;
        m_sOutlistprefix = null;
        m_sPrefix        = null;
        m_sOutput        = null;
        m_sPubid         = null;
        m_sSubtype       = null;
        super.release();
    }

    /**
     * @param ics Content management infrastructure
     * @param bDebug Whether to debug 
     * @return Whether the tag was processed
     * @throws Exception If an error occurs
     */
    protected int doEndTag(ICS ics,
                           boolean bDebug) throws Exception
    {
        IList[] assetLists = null;
        IAsset asset = (IAsset)ics.GetObj(m_sName);
        if ( asset != null ) {
            // Subtype, prefix and pubid may each be null, and the pubid string goes through
            // TextTo.aLong. The output prefix is passed in and also used below for the list names.
            assetLists = asset.ExportInLists(ics, 
                                          m_sSubtype, 
                                          m_sPrefix, 
                                          null,
                                          TextTo.aLong(m_sPubid), 
                                          m_sOutlistprefix);
            // Errno is cleared only when the strings list came back. The other two entries are not
            // checked.
            if ( assetLists[0] != null ) {
                ics.ClearErrno();
            }
            // The three lists are registered as <prefix>:strings, :binaries and :lists. For
            // example, prefix out gives out:strings, out:binaries and out:lists. The returned
            // array must hold at least three entries, and each slot is registered whether or not
            // it is null.
            ics.RegisterList(m_sOutlistprefix+":strings", assetLists[0]);
            ics.RegisterList(m_sOutlistprefix+":binaries", assetLists[1]);
            ics.RegisterList(m_sOutlistprefix+":lists", assetLists[2]);
        } else {
            String sMessage = 
                "Error: asset:ExportInLists no object named " + 
                m_sName + " pagename:" + ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            // -10005 marks a missing named object, and in that case no lists are registered.
            ErrorCode.Set(ics,-10005,sMessage);
        }
        return super.doEndTag(ics,bDebug);
    }

    /**
     * @ics-required
     */
    public void setName(String sName) { m_sName = sName; }  

    /**
     * @ics-optional
     */
    public void setOutlistprefix(String sOutlistprefix) { m_sOutlistprefix = sOutlistprefix; }  

    /**
     * @ics-optional
     */
    public void setPrefix(String sPrefix) { m_sPrefix = sPrefix; }  

    /**
     * @ics-optional
     */
    public void setOutput(String sOutput) { m_sOutput = sOutput; }  

    /**
     * @ics-required
     */
    public void setSubtype(String sSubtype) { m_sSubtype = sSubtype; }  

    public void setPubid(String pubid) { m_sPubid = pubid; }

    /**
     * <p> Instance variables </p>
     */
    private String m_sName          = null;
    private String m_sOutlistprefix = null;
    private String m_sPrefix        = null;
    private String m_sOutput        = null;
    private String m_sSubtype       = null;
    private String m_sPubid         = null;
}
