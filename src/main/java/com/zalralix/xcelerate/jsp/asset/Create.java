/*
 * Creates a new in-memory instance of an asset type by resolving the type name with
 * AssetType.Load, then configuring the inherited object-creation tag with the type's asset class
 * name and its "assettype" value before delegating to it. If the type cannot be loaded, the
 * superclass is never run. Instead, the failure is logged with the page name and NOT_ASSET_TYPE is
 * set through ErrorCode.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Called to create a new in-memory instance of a given asset type.
 */
public class Create extends com.zalralix.framework.jsp.object.Create {
    /**
     * Clears the type before the superclass release, so a reused tag instance starts with no type.
     */
    public void release() {
        m_sType    = null;
        super.release();
    }

    /**
     * Overriding method
     */
    protected int doEndTag(ICS ics,
                           boolean bDebug) throws Exception
    {
        // Returned unchanged when the type fails to load, in place of the superclass result.
        int result = 6;
        AssetType type = AssetType.Load(ics, m_sType);         
        if ( type != null ) {
            super.setClassname(type.getAssetClass().getName());
            super.setArg1(type.Get("assettype"));
            result = super.doEndTag(ics, bDebug);
        } else {
            ics.LogMsg("error: unable to load asset type information for " + 
                       m_sType + 
                       ", in asset:create" + 
                       " pagename:" + ics.GetVar("pagename") );
            ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
        }
        return result;
    }   
    
    /**
     * Required.  An asset type.
     * @ics-required
     */
    public void setType(String sType) { m_sType = sType; }  

    /**
     * Instance variables
     */
    private String m_sType    = null;
}
