/*
 * Deletes an asset type by resolving its name with AssetType.Load and passing the type's asset
 * class name and its "assettype" value to the framework Deinstall tag. If the type cannot be
 * loaded, the superclass tag is not run. Instead, the error is logged with the page name and
 * NOT_ASSET_TYPE is set.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Used to delete an asset type.
 */

public class Deinstall extends com.zalralix.framework.jsp.object.Deinstall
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
        // Returned as-is when the type lookup fails, because the superclass result is only taken
        // in the success branch.
        int result = 6;
        AssetType type = AssetType.Load(ics, m_sType);
        if ( type != null ) {
            super.setClassname(type.getAssetClass().getName());
            super.setArg1(type.Get("assettype"));                 
            result = super.doEndTag(ics,bDebug); 
        } else {
            ics.LogMsg("error: unable to load asset type information for " + 
                       m_sType + 
                       ", in asset:deinstall" +
                       " pagename:" + ics.GetVar("pagename") );
            ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
        }        
        return result;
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
