package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.TextTo;

/**
 * Returns the template name that should be used to render and asset or page.
 *
 * <pre>
 * <strong>Required Variables:</strong>
 * <ul>
 * <li><strong>name</strong> &nbsp;The name of the object.</li>
 * <li><strong>target</strong> &nbsp;The id of the sitepage or site to get the template name for.</li>
 * <li><strong>output</strong> &nbsp;The name of the variable to receive the template name.</li>
 * </ul>
 *
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:gettemplatepagename name="Asset1Manager" target="123232" output="tmplpgname"/&gt;
 * &lt;cs x-workaround="1"&gt;
 * Template Page: x-put_var(tmplpgname);
 * &lt;/cs&gt;
 * &lt;cs:ftcs&gt;
 *
 */
public class GetTemplatePageName extends Base
{
    private String m_sName = null;
    private String m_sTarget = null;
    private String m_sOutput = null;
    private String m_sSite = null;

    public void release()
    {
        m_sName = null;
        m_sTarget = null;
        m_sOutput = null;
        m_sSite = null;
        super.release();
    }
    /**
     * The object must already be stored in ICS under name and implement IAsset. target is
     * converted with TextTo.aLong, and m_sSite is passed along as the site argument.
     */
    protected int doEndTag(ICS ics, boolean bDebug)  throws Exception
    {
        IAsset manager = (IAsset)ics.GetObj(m_sName);

        if ( manager != null )
        {
            String pgname = manager.GetTemplatePageName(ics,TextTo.aLong(m_sTarget),m_sSite);
            // A null page name is written as an empty string, so the output variable is always set
            // once the object is found.
            if ( pgname != null )
            {
                ics.SetVar(m_sOutput,pgname);
            }
            else
            {
                ics.SetVar(m_sOutput,"");
            }
        }
        else
        {
            // If the object is missing, the tag reports -10005 and leaves the output variable
            // untouched.
            String sMessage = "Error: asset:GetTemplatePageName no object named "+m_sName+" pagename:"+ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics,-10005,sMessage);
        }
        return super.doEndTag(ics,bDebug);
    }

    /**
     * The name of the object.
     */
    public void setName(String sName) {m_sName=sName;}
    
    /**
     * The id of the sitepage or site to get the template name for.
     */
    public void setTarget(String sTarget) {m_sTarget=sTarget;}
    
    /**
     * The name of the variable to receive the template name.
     */
    public void setOutput(String sOutput) {m_sOutput=sOutput;}
}
