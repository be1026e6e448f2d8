/*
 * Looks up an IAsset stored in ICS under the name given by setName and asks it for an XSD schema,
 * restricted by subtype, prefix, the pubid converted through TextTo.aLong, and namespace. The
 * result is written to the ICS variable named by setOutput. Errno is cleared only when a schema
 * string comes back. A missing object is logged and recorded as -10005.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.TextTo;

/**
 * Exports the asset's XSD schema to a variable named by the output 
 * argument.
 */
public class ExportInXSDSchema extends Base 
{
    /**
     * Resets every attribute, including the namespace, before the superclass release, so that a
     * reused instance carries over no earlier values.
     */
    public void release() {
        m_sName          = null;
        m_sNamespace     = null;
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
        String xml = null;
        IAsset asset = (IAsset)ics.GetObj(m_sName);
        if ( asset != null ) {
            // The fourth argument is always passed as null by this tag.
            xml = asset.ExportInXSDSchema(ics, 
                                        m_sSubtype, 
                                        m_sPrefix, 
                                        null,
                                        TextTo.aLong(m_sPubid), 
                                        m_sNamespace);
            // On a null result errno is left untouched, so any error code set during the export
            // stays visible to the page.
            if ( xml != null ) {
                ics.ClearErrno();
            }
        } else {
            String sMessage = 
                "Error: asset:ExportInXSDSchema no object named " + 
                m_sName + " pagename:" + ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics,-10005,sMessage);
        }
        // Runs on both branches, so when the named object is missing or the export returns null,
        // the output variable is set with a null value.
        ics.SetVar(m_sOutput, xml);                    
        return super.doEndTag(ics,bDebug);
    }

    /**
     * @ics-required
     */
    public void setName(String sName) { m_sName = sName; }  

    /**
     * @ics-optional
     */
    public void setNamespace(String sNamespace) { m_sNamespace = sNamespace; }  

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
    private String m_sNamespace     = null;
    private String m_sPrefix        = null;
    private String m_sOutput        = null;
    private String m_sSubtype       = null;
    private String m_sPubid         = null;
}
