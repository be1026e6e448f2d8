package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

public class GetAssetTypesOnWhichIDepend extends Base {
  private String m_sType = null;
  private String m_sVarname = null;

  /**
   * Release all resources held by this tag. 
   */
  public void release() {
    m_sType = null;
    m_sVarname = null;
    super.release();
  }

  /**
   * This method performs the actual work of the tag.
   */
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
    // The variable is always written, so no stale value is left behind when there are no types.
    String [] relatives = com.zalralix.xcelerate.asset.Asset.callGetAssetTypesOnWhichIDepend(ics, m_sType);
    if( relatives == null || relatives.length == 0) {
      ics.SetVar(m_sVarname,"");
    } else {
      // Comma-joined with no trailing separator, e.g. {"A","B"} gives "A,B".
      int i = 0;
      StringBuffer sb = new StringBuffer();
      while(i < relatives.length) {
        if (i>0) {
          sb.append(",");
        }
        sb.append( relatives[i++]);
      }
      ics.SetVar(m_sVarname,sb.toString());
    }
    return super.doEndTag(ics, bDebug);
  }

  //
  //
  // methods for getting and setting the tag parameters
  //
  //
  public void setType(String sType) {
    m_sType = sType;
  }
  
  public void setVarname(String sVarname) {
    m_sVarname = sVarname;
  }
}
