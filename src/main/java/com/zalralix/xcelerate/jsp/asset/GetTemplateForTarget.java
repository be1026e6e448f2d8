package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.TextTo;

/**
 * Gets the name of the template that will be used to render a published page.
 * Gets the name of the template that will be used to render a published page given an object
 * and a target id. The object can be specified via a ICS object or via type and objectid.
 * <pre>
 * <strong>Optional Variables:</strong>
 * <ul>
 * <li><strong>name</strong> &nbsp;The name of the ICS object. Mutually exclusive with asset type and id.</li>
 * <li><strong>type</strong> &nbsp;The asset type. Must be used along with the assetid.</li>
 * <li><strong>subtype</strong> &nbsp;The asset subtype.</li>
 * <li><strong>objectid</strong> &nbsp;The asset id. Must be used with the type.</li>
 * </ul>
 *
 * <strong>Required Variables:</strong>
 * <ul>
 * <li><strong>target</strong> &nbsp;The id of the target for which the page is being rendered. Optional.</li>
 * <li><strong>output</strong> &nbsp;The name of the variable to receive the template name.</li>
 * </ul>
 *
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:gettemplatefortarget name="Article1Manager" target="100145" output="gtfs" /&gt;
 * &lt;csvar name="gtfs"&gt;
 * &lt;cs:ftcs&gt;
 * <br>
 */
public class GetTemplateForTarget extends Base
{
    private String m_sName = null;
    private String m_sTarget = null;
    private String m_sOutput = null;
    private String m_sType = null;
    private String m_sAssetId = null;
    private String m_sSubtype = null;

    public void release()
    {
        m_sName = null;
        m_sTarget = null;
        m_sOutput = null;
        m_sType = null;
        m_sAssetId = null;
        m_sSubtype = null;
        super.release();
    }
    /**
     * name takes precedence over type plus objectid. subtype is used only on the type path and may
     * be null.
     */
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        IAsset manager;
        String templatename = null;

        if ( m_sName != null )
        {
            manager = (IAsset)ics.GetObj(m_sName);
            // target is converted with TextTo.aLong on both lookup paths.
            if ( manager != null )
            {
                // Get the asset's template name.
                templatename = manager.GetTemplateForTarget(ics,TextTo.aLong(m_sTarget));
            }
            else
            {
                String sMessage = "Error: asset:gettemplatefortarget no object named "+m_sName+" pagename:"+ics.GetVar("pagename");
                ics.LogMsg(sMessage);
                ErrorCode.Set(ics,-10005,sMessage);
            }
        }
        else if ( m_sType != null && m_sAssetId != null )
        {
            templatename = com.zalralix.xcelerate.asset.Asset.GetTemplateForTarget(ics,TextTo.aLong(m_sTarget),m_sType,m_sSubtype,m_sAssetId);
        }
        else
        {
            String sMessage = "Error: asset:gettemplatefortarget missing argument  name or type+objectid arge required. pagename:"+ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics,-10004,sMessage);
        }
        // errno is cleared only when a template name was found.
        if (templatename != null) ics.ClearErrno();

        // SetVar is called on every path, including the error paths, where templatename is null.
        ics.SetVar(m_sOutput,templatename);
        return super.doEndTag(ics,bDebug);
    }
    /**
     * The name of the object to get the name of the template that will render the page.
     */
    public void setName(String sName) {m_sName=sName;}
    
    /**
     * The id of the sitepage or site to get the template name for. Optional.
     *
     */
    public void setTarget(String sTarget) {m_sTarget=sTarget;}
    
    /**
     * The name of the variable to receive the template name.
     */
    public void setOutput(String sOutput) {m_sOutput=sOutput;}
    
    /**
     * The asset type.
     */
    public void setType(String sType) {m_sType=sType;}
    
    /**
     * The asset subtype.
     */
    public void setSubtype(String sSubType) {m_sSubtype=sSubType;}
    
    /**
     * The asset id. Must be used with the type.
     */
    public void setObjectid(String sAssetid) {m_sAssetId=sAssetid;}
}
