package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Exports the asset's contents to a file or to a variable named by 
 * the output argument.
 */
public class Export extends Base
{
    public void release() {
        m_sName         = null;
        m_sPrefix       = null;
        m_sOutput       = null;
        m_sFile         = null;
        // Goes back to the declared default of true, so a reused tag behaves like a fresh one.
        m_bWriteAttrValue = true;
        super.release();
    }

    /**
     * Calls the Export method on the asset. 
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
            // At least one destination is needed. When both file and output are set, both are
            // passed to IAsset.Export.
            if ( m_sFile != null || m_sOutput != null ) { 
                // The prefix may be null, and the fourth argument is always null here.
                boolean bExported = asset.Export(ics, m_sPrefix, null, m_sFile,
                                              m_sOutput, m_bWriteAttrValue); 
                // Errno is cleared only on a successful export. After a failure, whatever error
                // the export set stays in place.
                if ( bExported ) {
                    ics.ClearErrno();
                }
            } else {
                String sMessage = 
                    "Error: asset:export" + 
                    " file or output argument required " + 
                    " pagename:" + ics.GetVar("pagename");
                ics.LogMsg(sMessage);
                // -10004 marks a missing argument.
                ErrorCode.Set(ics,-10004,sMessage);
            }
        } else {
            String sMessage = 
                "Error: asset:export no object named " + 
                m_sName + " pagename:" + ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            // -10005 marks a missing named object, which is distinct from -10004.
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
    public void setPrefix(String sPrefix) { m_sPrefix = sPrefix; }  

    /**
     * @ics-optional
     */
    public void setOutput(String sOutput) { m_sOutput = sOutput; }  

    /**
     * @ics-required
     */
    public void setSubtype(String sSubtype) { }  

    public void setPubid(String pubid) {}

    public void setFile(String file) { m_sFile = file; }

    public void setWriteattrvalue(boolean writeattrvalue) {
        m_bWriteAttrValue = writeattrvalue; 
    }

    /** Instance vars */
    private String m_sName   = null;
    private String m_sPrefix = null;
    private String m_sOutput = null;
    private String m_sFile   = null;
    private boolean m_bWriteAttrValue = true;
}
