package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

/**
 * Deletes data and asset type information for a specific asset type.
 */
public class DeleteAssetType extends Base 
{
    public void release()
    {
        m_sType = null;
        super.release();
    }

    /**
     * <p> Overriding method </p>
     * 
     */
    protected int doEndTag(ICS ics, boolean bDebug)
      throws Exception 
    {
        // The type is not checked here. m_sType is passed as given, even if null, and the
        // superclass end tag runs afterward unless this call throws.
        com.zalralix.xcelerate.asset.Asset.callDeleteAssetType(ics, m_sType);        
        return super.doEndTag(ics,bDebug); 
    }   

    /**
     * <p> Required.  An asset type.</p>
     * @ics-required
     */
    public void setType(String sType) { m_sType = sType; }  


    /**
     * <p> Instance variables </p>
     */
    private String m_sType    = null;

}
