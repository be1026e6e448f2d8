package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.ISitePlan;

/**
 * Get the site node id that will deliver the object.
 * <pre>
 * <strong>Required Variables:</strong>
 * <ul>
 * <li><strong>name</strong> &nbsp;The name of the object to get the site node id for.</li>
 * </ul>
 *
 * <strong>Optional Variables:</strong>
 * <ul>
 * <li><strong>output</strong> &nbsp;The name of the variable to hold the delivery site node id.</li>
 * </ul>
 *
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:getsitenode name="Article1Manager" output="nodeid"/&gt;
 * &lt;cs:ftcs&gt;
 *
 */
public class GetSiteNode extends Base
{
    private String m_sName = null;
    private String m_sOutput = null;

    public void release()
    {
        m_sName = null;
        m_sOutput = null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        // The named object must implement ISitePlan. Other object types fail the cast.
        ISitePlan manager = (ISitePlan)ics.GetObj(m_sName);

        if ( manager != null )
        {
            // Without an output attribute, the id goes to the variable nid. The default is written
            // to the field, so it stays until release.
            if ( m_sOutput == null )  m_sOutput = "nid";
            String sNodeId = manager.GetSiteNodeId(ics);
            // A null node id is written as an empty string, so the output variable is always set
            // once the object is found.
            if ( sNodeId != null ) ics.SetVar(m_sOutput,sNodeId);
            else ics.SetVar(m_sOutput,"");
        }
        else
        {
            String sMessage = "Error: asset:getsitenode no object named "+m_sName+" pagename:"+ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics,-10005,sMessage);
        }
        return super.doEndTag(ics,bDebug);
    }

    /**
     * The name of the object to get the site node id for.
     */
    public void setName(String sName) {m_sName=sName;}
    
    /**
     * The name of the variable to hold the delivery site node id.
     */
    public void setOutput(String sOutput) {m_sOutput = sOutput;}
}
