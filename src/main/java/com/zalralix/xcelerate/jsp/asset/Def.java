/*
 * Builds a blank in-memory asset by resolving the asset type to its class and calling that class's
 * static Def method by reflection. Def receives the ICS, the type's "assettype" value, the
 * subtype, the list name and the pubid converted through TextTo.aLong. A failed type lookup or any
 * reflection failure is logged with the page name and recorded through ErrorCode. The superclass
 * doEndTag still runs on every path.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Called to create a blank, in-memory asset.
 *
 * Calls an Asset subclass's static Def() method. Overriding methods  
 * should behave similarly.
 */
public class Def extends Base {
    /**
     * Resets all four attributes before the superclass release, so that values from one tag use do
     * not carry into the next.
     */
    public void release() {
        m_sType    = null;
        m_sList    = null;
        m_sSubtype = null;
        m_sPubid   = null;
        super.release();
    }

    /**
     * Calls the static Def() method on the asset class.
     * @param ics An ICS
     * @param bDebug Whether to debug
     * @return Status for processing
     * @throws Exception When an error occurs
     *
     */
    protected int doEndTag(ICS ics,
                           boolean bDebug) throws Exception
    {
        // Stays null when the type cannot be loaded, which sends control to the else branch that
        // sets NOT_ASSET_TYPE.
        Class c = null;
        AssetType type = AssetType.Load(ics, m_sType);
        if ( type != null ) {
            c = type.getAssetClass();
        }
        IList list = null;
        if ( c != null ) {                        
            try {
                // getMethod matches parameter types exactly, so Def must be declared with a boxed
                // Long as its last parameter. A Def taking a primitive long would not be found and
                // would end in NoSuchMethodException.
                Class[] api = { ICS.class,
                                String.class,
                                String.class, 
                                String.class,
                                Long.class
                };
                Method m = c.getMethod("Def", api);
                // The null receiver works only for a static Def. For an instance method, invoke
                // throws NullPointerException, which the generic catch below handles. A return
                // value that is not an IList fails the cast and also lands in that catch.
                list = (IList)m.invoke
                    (null, 
                     new Object[] 
                     { ics, type.Get("assettype"), 
                       m_sSubtype, m_sList, TextTo.aLong(m_sPubid) } ); 
            } catch ( java.lang.NoSuchMethodException ex) {
                ics.LogMsg("error: " + ex.getMessage() +
                           ", in asset:Def" + 
                           " for " + m_sType + 
                           " pagename:" + ics.GetVar("pagename") );
                // Only a missing Def method gets -10002; every other reflection or call failure
                // below is recorded as -10003.
                ErrorCode.Set(ics,-10002,ex.getMessage());            
            } catch ( InvocationTargetException ex ) {
                // An exception thrown inside Def itself arrives here wrapped in
                // InvocationTargetException.
                ics.LogMsg("error: " + ex.getMessage() +
                           ", in asset:Def" + 
                           " for " + m_sType + 
                           " pagename:" + ics.GetVar("pagename") );
                ErrorCode.Set(ics,-10003,ex.getMessage());
            } catch ( java.lang.IllegalAccessException ex ) {
                ics.LogMsg("error: " + ex.getMessage() +
                           ", in asset:Def" + 
                           " for " + m_sType + 
                           " pagename:" + ics.GetVar("pagename") );
                ErrorCode.Set(ics,-10003,ex.getMessage());
            } catch ( java.lang.Exception ex ) {
                ics.LogMsg("error: " + ex.getMessage() +
                           ", in asset:Def" + 
                           " for " + m_sType + 
                           " pagename:" + ics.GetVar("pagename"));
                ErrorCode.Set(ics,-10003,ex.getMessage());
            }
        } else {
            ics.LogMsg("error: unable to load asset type information for " + 
                       m_sType + 
                       ", in asset:Def" + 
                       " pagename:" + ics.GetVar("pagename") );
            ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
        }
        // Runs whether Def succeeded, failed, or was never reached, unlike Create, which skips the
        // superclass when the type is missing.
        return super.doEndTag(ics, bDebug);
    }   
    
    /**
     * Required.  An asset type.
     * @ics-required
     */
    public void setType(String sType) { m_sType = sType; }  

    /**
     * Required.  An asset subtype.
     * @ics-required
     */
    public void setSubtype(String sSubtype) { m_sSubtype = sSubtype; }  

    /**
     * Required.  An ics list.
     * @ics-required
     */
    public void setList(String sList) { m_sList = sList; }  

    /**
     * Required.  A publication id.
     * @ics-required
     */
    public void setPubid(String pubid) { m_sPubid = pubid; }  

    /**
     * Instance variables
     */
    private String m_sType    = null;
    private String m_sList    = null;
    private String m_sSubtype = null;
    private String m_sPubid   = null;
}
