/*
 * Tag that shares a named asset object using the publist attribute and exposes the integer status
 * from IAsset.Share as the ICS error number; a missing object instead logs and sets -10005.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class Share extends Base
{

   private String m_sName;
   private String m_sPubList;

   public Share()
   {
      super();
      m_sName = null;
      m_sPubList = null;
   }

   public void release()
   {
      m_sName = null;
      m_sPubList = null;
      super.release();
   };

   protected int doEndTag(ICS ics, boolean bDebug) throws Exception
   {
     IAsset asset = (IAsset)ics.GetObj(m_sName);
      if(asset != null) {
         int status = asset.Share(ics, m_sPubList);
         // Errno is overwritten with the status whenever the object exists, replacing any earlier
         // value.
         ics.SetErrno(status);
      } else { 
        String errmsg = "Error: asset:share no object named " + m_sName + " pagename:" + ics.GetVar("pagename");
        ics.LogMsg(errmsg);
        ErrorCode.Set(ics, -10005, errmsg);
      }
      return super.doEndTag(ics, bDebug);
   }

   public void setName(String sName)
   {
      m_sName = sName;
   }

   public void setPublist(String pubsID)
   {
      m_sPubList = pubsID;
   }

}
