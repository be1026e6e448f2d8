package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Get the publication dependents of an asset.
 * If successful the results list will have the following fields:
 * pub,subtype,id,duuid,name,description,startdate,enddate,status
 * <pre>
 * <strong>Required Arguments:</strong>
 * <ul>
 * <li><strong>list</strong> &nbsp;The name of the list variable to hold the results.</li>
 * </ul>
 *
 * <strong>Optional Arguments:</strong>
 * <ul>
 * <li><strong>depth</strong> &nbsp;The maximum number of links between the atarting and ending objects.
 * Defaults to a value of 1.</li>
 * </ul>
 *
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:getpubdeps list="userpubs" name="loginsite" depth="2"/&gt;
 * &lt;asset:list list="userpubs" pattern="userpubs2"&gt;
 * &lt;cs:ftcs&gt;
 * <br>
 * <br>
 */
public class GetPubDeps extends Base
{
    private String m_sName = null;
    private String m_sList = null;
    /**
     * depth defaults to 1 and release puts it back to 1, so a reused tag instance without a depth
     * attribute does not keep an earlier depth.
     */
    private int m_iDepth = 1;

    public void release()
    {
        m_sName = null;
        m_sList = null;
        m_iDepth = 1;
        super.release();
    }
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        // The name must refer to an object already stored in ICS that implements IAsset. Any other
        // object fails the cast.
        IAsset manager = (IAsset)ics.GetObj(m_sName);

        if ( manager != null )
        {
            manager.getPubDeps(ics,m_sList,m_iDepth);
        }
        else
        {
            // A missing object is logged with the page name and reported as -10005. No list is
            // produced.
            String sMessage = "Error: asset:getpubdeps no object named "+m_sName+" pagename:"+ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics,-10005,sMessage);
        }
        return super.doEndTag(ics,bDebug);
    }
    /**
     * The Name of the object to get pub dependents for.
     */
    public void setName(String sName) {m_sName=sName;}
    /**
     * The name of the list variable to hold the results.
     */
    public void setList(String sList) {m_sList=sList;}
    /**
     * The maximum number of links between the atarting and ending objects. Defaults to a value of 1.
     */
    public void setDepth(int depth) {m_iDepth=depth;}
}
