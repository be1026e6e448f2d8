/*
 * Loads the asset type named by the type parameter, then calls a static
 * getAssetTypeProperties(ICS, String) on that type's asset class through reflection, and has the
 * returned properties object write itself into ICS variables. Failure to load the type, a missing
 * class or method, or any other exception sets an error code and logs a message instead of
 * propagating.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.lang.reflect.Method;

public class GetAssetTypeProperties extends Base {
  private String m_sType = null;

  /**
   * Release all resources held by this tag. 
   */
  public void release() {
    m_sType = null;
    super.release();
  }

  /**
   * This method performs the actual work of the tag.
   */
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
    Class c = null;
    AssetType type;
    // AssetType.Load yields null for a type it cannot load, which leads to the NOT_ASSET_TYPE
    // branch below.
    if ((type = AssetType.Load(ics,m_sType)) != null) {
      try {
        // The class is resolved by name from the loaded type, so the method is looked up on the
        // concrete asset class.
        c = Class.forName(type.getAssetClass().getName());
        Class [] api = { ICS.class, String.class };
        Method m =
          c.getMethod("getAssetTypeProperties",api);
  
        // The receiver is null, so the method must be static; a null or wrongly typed result fails
        // in the general Exception branch below with code -10003.
        IAssetTypeProperties props = (IAssetTypeProperties) m.invoke(null,new Object[] { ics,m_sType });
        props.toVariables(ics);
  
        // Clears the error number only after the properties were written.
        ics.SetErrno(0);
      } catch (ClassNotFoundException ex) {
        ErrorCode.Set(ics, -10001, ex.getMessage());
        String sMessage = "Error: could not find class " +
                           type.getAssetClass().getName() + " in AssetDispatcher.AssetTypeProperties()"+ex.getMessage()+
                           " pagename:"+ics.GetVar("pagename");
        ics.LogMsg(sMessage);
      } catch (NoSuchMethodException ex) {
        ErrorCode.Set(ics, -10002, ex.getMessage());
        String sMessage = "Error: could not find method canAddSubtype in AssetDispatcher.AssetTypeProperties()"+ex.getMessage()+
                           " pagename:"+ics.GetVar("pagename");
        ics.LogMsg(sMessage);
      }catch (Exception ex) {
        ErrorCode.Set(ics, -10003, ex.getMessage());
        String sMessage = "Error: exception in AssetDispatcher.AssetTypeProperties()"+ex.getMessage()+
                           " pagename:"+ics.GetVar("pagename");
        ics.LogMsg(sMessage);
      }
    } else {
      ics.LogMsg(
        "error: unable to load asset type information for " + m_sType +
        ", in asset:AssetTypeProperties" +
        " pagename:"+ics.GetVar("pagename"));
      ErrorCode.Set( ics, XcelErrorCode.NOT_ASSET_TYPE);
    }
    return super.doEndTag(ics, bDebug);
  }

  //
  //
  // methods for getting and setting the tag parameters
  //
  //
  /**
   * A known asset type.
   */
  public void setType(String sType) {
    m_sType = sType;
  }
}
