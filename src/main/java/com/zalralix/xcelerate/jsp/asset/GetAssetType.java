package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;

public class GetAssetType extends Base {
  private String m_sName = null;
  private String m_sOutName = null;

  /**
   * Release all resources held by this tag. 
   */
  public void release() {
    m_sName = null;
    m_sOutName = null;
    super.release();
  }

  /**
   * This method performs the actual work of the tag.
   */
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
    // The name must refer to an IAsset already held in ICS.
    IAsset asset = (IAsset) ics.GetObj(m_sName);
    if (asset != null) {
      AssetType type = asset.getAssetType(ics);
      // A null type uses the same code as a missing object, -10005, and leaves the outname
      // variable untouched.
      if( type ==null) {
        ics.LogMsg(
          "error: unable to get asset type for \"" + m_sName +
          "\" asset, in asset:getassettype" +
          " pagename:"+ics.GetVar("pagename"));
        ErrorCode.Set( ics, -10005);
      } else {
         ics.SetObj(m_sOutName,type);
      }
    } else {
        String sMessage = "Error: asset:getassettype no object named "+m_sName+
            " pagename:"+ics.GetVar("pagename");
       ics.LogMsg(sMessage);
       ErrorCode.Set(ics, -10005, sMessage);
    }    
    return super.doEndTag(ics, bDebug);
  }

  //
  //
  // methods for getting and setting the tag parameters
  //
  //
  /**
   * Name of an existing asset object.
   */
  public void setName(String sName) {
    m_sName = sName;
  }
  
  /**
   * Variable name into which to stuff the asset type object.
   */
  public void setOutname(String sOutName) {
    m_sOutName = sOutName;
  }
}
