package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.util.TextTo;

/**
 *
 * Get the legal subtypes for the given asset type.
 * <pre>
 * <strong>Required Variables:</strong>
 * <ul>
 * <li><strong>type</strong> &nbsp;The type of the asset for which legal subtypes are requested.</li>
 * <li><strong>list</strong> &nbsp;The name of the list in which the legal subtypes will be placed.</li>
 * </ul>
 *
 * <strong>Optional Variables:</strong>
 * <ul>
 * <li><strong>pubid</strong> &nbsp;The id of the publication, applicable for publication-specific legal subtype configuration.</li>
 * </ul>
 *
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:getlegalsubtypes type="XlSite" list="subtypes" pubid="1153406558327"/&gt;
 * &lt;asset:list list="subtypes" type="STList"&gt;
 * &lt;cs:ftcs&gt;
 * </pre>
 * <br><br>
 */
public class GetLegalSubtypes extends Base
{
    private String m_sType = null;
    private String m_sList = null;
    private String m_sPubid = null;
    public void release()
    {
        m_sType = null;
        m_sList = null;
        m_sPubid = null;
        super.release();
    }
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        IList list;
    
        // Any list already registered under the target name is unregistered first, so a lookup
        // that returns nothing leaves no stale rows from an earlier call under that name.
        if ( ics.GetList(m_sList) != null ) ics.RegisterList(m_sList,null);
        // pubid is optional. When it is absent, null is passed instead of a parsed id.
        list = com.zalralix.xcelerate.asset.Asset.callGetLegalSubtypes(ics,m_sType,m_sPubid != null ? TextTo.aLong(m_sPubid) : null);
        if ( list != null )
        {
            // The result is renamed and registered under the caller's list name. errno is cleared
            // only when a list came back, so a null result keeps whatever error the lookup set.
            ics.RenameList(list.getName(),m_sList);
            ics.RegisterList(m_sList,list);
            ics.ClearErrno();
        }
        return super.doEndTag(ics,bDebug);
    }
    /**
     * The type of the asset to return legal subtypes for.
     */
    public void setType(String sType) {m_sType=sType;}
    public void setList(String sList) {m_sList=sList;}
    /**
     * The id of the publication, applicable for publication-specific legal subtype configuration.
     */
    public void setPubid(String pubid) {m_sPubid=pubid;}
}
