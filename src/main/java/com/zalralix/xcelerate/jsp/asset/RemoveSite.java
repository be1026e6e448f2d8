/*
 * Tag that finds a named asset object and calls its RemoveSite with the pubid attribute as given,
 * unparsed. If no object has that name, a message naming the page is logged and error -10005 is
 * set; the base end tag runs in both cases.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class RemoveSite extends Base
{

   private String m_sName;
   private String m_sPubid;

   public RemoveSite()
   {
      super();
      m_sName = null;
      m_sPubid = null;
   }

   public void release()
   {
      m_sName = null;
      m_sPubid = null;
      super.release();
   };

   protected int doEndTag(ICS ics, boolean bDebug) throws Exception
   {
     IAsset asset = (IAsset)ics.GetObj(m_sName);
      if(asset != null) {
         asset.RemoveSite(ics, m_sPubid);
      } else { 
        String errmsg = "Error: asset:removesite no object named " + m_sName + " pagename:" + ics.GetVar("pagename");
        ics.LogMsg(errmsg);
        ErrorCode.Set(ics, -10005, errmsg);
      }
      return super.doEndTag(ics, bDebug);
   }

   public void setName(String sName)
   {
      m_sName = sName;
   }

   public void setPubid(String sPubid)
   {
      m_sPubid = sPubid;
   }

}
