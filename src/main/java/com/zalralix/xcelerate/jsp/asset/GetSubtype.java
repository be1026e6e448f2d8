package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Gets the subtype of an asset.
 * There are two ways to use this tag, one is by specifying the name of an asset object already loaded
 * otherwise an objectid and type can be specified.
 * <pre>
 * <strong>Optional Variables:</strong>
 * <ul>
 * <li><strong>name</strong> &nbsp;The name of the asset whose subtype is to be determined.</li>
 * <li><strong>type</strong> &nbsp;If an object is unavailable, provide its type here.</li>
 * <li><strong>objectid</strong> &nbsp;If an object is unavailable, provide its id here.</li>
 * <li><strong>output</strong> &nbsp;The name of the variable to receive the subtype value.</li>
 * </ul>
 *
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:getsubtype name="Article1Manager" output="subtype1"/&gt;
 * &lt;csvar name="subtype1"&gt;
 * &lt;cs:ftcs&gt;
 * <br>
 */
public class GetSubtype extends Base
{
    private String m_sName = null;
    private String m_sObjectid = null;
    private String m_sType = null;
    private String m_sOutput = null;

    public void release()
    {
        m_sName = null;
        m_sOutput = null;
        m_sObjectid = null;
        m_sType = null;
        super.release();
    }
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        IAsset manager;
        String subtype = null;

        // A name takes precedence. When it is set, type and objectid are ignored even if given.
        if ( m_sName != null )
        {
            manager = (IAsset)ics.GetObj(m_sName);
            // If the object is missing, this logs, sets -10005 and returns without touching the
            // output variable.
            if ( manager == null )
            {
                String sMessage = "Error: asset:getsubtype no object named "+m_sName+" pagename:"+ics.GetVar("pagename");
                ics.LogMsg(sMessage);
                ErrorCode.Set(ics,-10005,sMessage);
                return super.doEndTag(ics,bDebug);

            }
            subtype = manager.getSubtype(ics);
        }
        else
        {
            // The fallback needs both type and objectid. Either one alone is reported as -10004,
            // with no output set.
            if ( m_sType != null && m_sObjectid != null)
            {
                subtype = com.zalralix.xcelerate.asset.Asset.callGetSubtypeOfAsset(ics,m_sType,m_sObjectid);
            }
            else
            {
                ics.LogMsg("error: name or, object and type  arguments required for tag asset:getsubtype  pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics,-10004);
                return super.doEndTag(ics,bDebug);

            }
        }

        // errno is cleared only for a non-null subtype. A null subtype is still written to the
        // output variable, and the lookup's error stays.
        if ( subtype != null ) ics.ClearErrno();
        // The default output variable is subtype.
        if ( m_sOutput == null )
        {
            ics.SetVar("subtype",subtype);
        }
        else
        {
            ics.SetVar(m_sOutput,subtype);
        }
        return super.doEndTag(ics,bDebug);
    }
    /**
     * The name of the asset whose subtype is to be determined.
     */
    public void setName(String sName) {m_sName=sName;}
    /**
     * The name of the variable to receive the subtype value.
     */
    public void setOutput(String sOutput) {m_sOutput=sOutput;}
    /**
     * If an object is unavailable, provide its type here.
     */
    public void setType(String sType) {m_sType=sType;}
    /**
     * If an object is unavailable, provide its id here.
     */
    public void setObjectid(String sId) {m_sObjectid=sId;}
}
