/*
 * Builds the export file path of an asset object held in ICS and stores it in the variable named
 * by outname. The outname, name and optional parent arguments are checked in that order, and each
 * failure logs a message, sets an error code and returns through super.doEndTag without setting
 * the output variable. On success the path is the asset's export path joined to its file name with
 * "/", or just "/" plus the file name when there is no export path.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.TextTo;

public class GetExportFile extends Base {
    private String m_sName = null;
    private String m_sOutName = null;
    private String m_sParent = null;
    private String m_sTargetId = null;

    /**
     * Release all resources held by this tag.
     */
    public void release() {
        m_sName = null;
        m_sOutName = null;
        m_sParent = null;
        m_sTargetId = null;
        super.release();
    }

    /**
     * This method performs the actual work of the tag.
     */
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
        IAsset ps = null;
        String exportPath = null;
        Long targetid = null;
        IAsset parent = null;
        
        // outname is checked before name, so when both are missing only the outname error is
        // reported.
        if (m_sOutName == null) {
            String sMessage = "Error in Asset:GetExportFile: missing argument 'outname'"+
            " pagename:"+ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
            return super.doEndTag(ics, bDebug);
        }
        if (m_sName == null) {
            String sMessage = "Error in Asset:GetExportFile: missing argument 'name'"+
            " pagename:"+ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
            return super.doEndTag(ics, bDebug);
        }

        ps = (IAsset) ics.GetObj(m_sName);
        if (ps == null) {
            String sMessage = "Error in Asset:GetExportFile: invalid asset object '" +
            m_sName + "'" + " pagename:"+ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10005, sMessage);
            return super.doEndTag(ics, bDebug);
        }

        // The parent is optional; when it is not given, a null parent is passed on to
        // GetExportPath.
        if (m_sParent != null) {
            parent = (IAsset)ics.GetObj(m_sParent);
            if (parent == null) {
                String sMessage = "Error in Asset:GetExportFile: invalid asset object '" +
                m_sParent + "'" + " pagename:"+ics.GetVar("pagename");
                ics.LogMsg(sMessage);
                ErrorCode.Set(ics, -10005, sMessage);
                return super.doEndTag(ics, bDebug);
            }
        }

        // The target id string is converted once and used both for the export path and for the
        // file name.
        targetid = TextTo.aLong(m_sTargetId);

        exportPath = ps.GetExportPath(ics, parent, targetid);
        String exportFile;
        // For example, an export path "a/b" and file name "x.html" give "a/b/x.html", while a null
        // export path gives "/x.html".
        if (exportPath == null) {
            // The file name is always requested with a null parent, so only the export path
            // depends on the parent argument.
            exportFile = "/"+ps.GetFileName(ics, null, targetid);
        } else {
            exportFile = exportPath + "/"+ps.GetFileName(ics, null, targetid);
        }

        ics.SetVar(m_sOutName, exportFile);
        return super.doEndTag(ics, bDebug);
    }

    //
    //
    // methods for getting and setting the tag parameters
    //
    //
    /**
     * E.g. "my_asset"
     */
    public void setName(String sName) {
        m_sName = sName;
    }

    /**
     * Name of a variable in which to write the filename
     */
    public void setOutname(String sOutName) {
        m_sOutName = sOutName;
    }

    /**
     * Optional parent, name of an IAsset object in ICS
     */
    public void setParent(String parent) {
        m_sParent = parent;
    }

    /**
     * The target id needed to calculate the path
     */
    public void setTarget(String target) {
        m_sTargetId = target;
    }
}
