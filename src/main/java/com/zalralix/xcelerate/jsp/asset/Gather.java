package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * This tag calls the Gather method of an IAsset object already
 * cached in ICS.
 */
public class Gather extends Base {
  private String m_sName =    null;
  private String m_sPrefix =  null;
  private boolean m_bExclude = false;
  private String m_sFieldList =  null;

  /**
   * Release all resources held by this tag. 
   */
  public void release() {
    m_sName =      null;
    m_sPrefix =    null;
    m_bExclude =   false;
    m_sFieldList = null;
    super.release();
  }

  /**
   * This method performs the actual work of the tag.
   */
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
    // The named object must be an IAsset; any other type fails the cast.
    IAsset asset = (IAsset) ics.GetObj(m_sName);
    if (asset != null) {
      FTValList attributes = new FTValList();
      boolean bExclude = m_bExclude;
      // Names are split on commas with no trimming, so "a, b" yields "a" and " b". Each name is
      // used as both key and value.
      if (m_sFieldList != null) {
        if (!m_sFieldList.equalsIgnoreCase("*")) {
          int i = 0;
          for (;;) {
            int j = m_sFieldList.indexOf(",", i);
            if (j == -1) {
              String val = m_sFieldList.substring(i);
              attributes.setValString(val , val);
              break;
            }
            String val = m_sFieldList.substring(i, j);
            i = j + 1;
            attributes.setValString( val , val);
          }
        } else {
          // "*" sends an empty list with exclude=true, which excludes nothing; the exclude
          // attribute is ignored.
          bExclude = true;
        }
      } else {
        // no field list: gather everything except associations and publist
        attributes.setValString( "Association-unnamed", "Association-unnamed");
        attributes.setValString( "Association-named", "Association-named");
        attributes.setValString( "Publist", "Publist");
        // This overrides the exclude attribute, so these three are always left out when no field
        // list is given.
        bExclude = true;
      }
      asset.Gather(ics, m_sPrefix, bExclude, attributes);
    } else {
        String sMessage = "Error: asset:gather no object named "+m_sName+
            " pagename:"+ics.GetVar("pagename");
       ics.LogMsg(sMessage);
       // Even without the object, the tag still ends through super.doEndTag with errno -10005.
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
   * e.g. "my_asset"
   */
  public void setName(String sName) {
    m_sName = sName;
  }
  
  /**
   * e.g. "cs_"
   */
  public void setPrefix(String sPrefix) {
    m_sPrefix = sPrefix;
  }
  
  /**
   * "col1,col2,col3"
   */
  public void setFieldlist(String sFieldlist) {
    m_sFieldList = sFieldlist;
  }
  
  /**
   * E.g. true|false (defaults to false).
   */
  public void setExclude(boolean bExclude) {
    m_bExclude = bExclude;

  } 
}
