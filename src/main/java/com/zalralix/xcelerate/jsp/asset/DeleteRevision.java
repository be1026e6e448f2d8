package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

/**
 * Used to delete the row containing the specified revision 
 * of an asset that has been edited using version control.
 */
public class DeleteRevision extends Base 
{
    public void release()
    {
        m_sType     = null;
        m_sObjectId = null;
        m_sRevision = null;
        super.release();
    }

    /**
     * <p> Overriding method </p>
     * 
     */
    protected int doEndTag(ICS ics, boolean bDebug)
      throws Exception 
    {
        // Object id and revision must be numeric strings. new Long and new Integer throw
        // NumberFormatException on null or non-numeric text, and that escapes before the
        // superclass end tag runs. The revision must also fit in an int, so a value like
        // 3000000000 fails.
        com.zalralix.xcelerate.asset.Asset.callDeleteRevision(ics,
                         m_sType, 
                         new Long(m_sObjectId),
                         new Integer(m_sRevision));
        return super.doEndTag(ics,bDebug); 
    }   

    /**
     * <p> Required.  An asset type.</p>
     * @ics-required
     */
    public void setType(String sType) { m_sType = sType; }  

    /**
     * <p> Required.  An asset id.</p>
     * @ics-required
     */
    public void setObjectid(String sObjectId) { m_sObjectId = sObjectId; }  

    /**
     * <p> Required.  A revision level.</p>
     * @ics-required
     */
    public void setRevision(String sRevision) { m_sRevision = sRevision; }  


    /**
     * <p> Instance variables </p>
     */
    private String m_sType     = null;
    private String m_sObjectId = null;
    private String m_sRevision = null;
}
