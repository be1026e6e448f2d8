/*
 * Tag that looks up an asset object by name in the ICS object pool and removes the keys in a named
 * ICS list from one of its fields through IAsset.RemoveMembers. A missing object is logged and
 * flagged with error code -10005 instead of throwing; either way control ends in the base
 * doEndTag.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class RemoveMembers extends Base
{

   private String m_sName;
   private String m_sField;
   private String m_sList;

   public RemoveMembers()
   {
      super();
      m_sName = null;
      m_sField = null;
      m_sList = null;
   }

   public void release()
   {
      m_sName = null;
      m_sField = null;
      m_sList = null;
      super.release();
   };

   protected int doEndTag(ICS ics, boolean bDebug) throws Exception
   {
     IAsset asset = (IAsset)ics.GetObj(m_sName);
      if(asset != null) {
         // The list is resolved by name at end-tag time and passed as is, so it must be registered
         // before the tag runs.
         IList keylist = ics.GetList(m_sList);
         asset.RemoveMembers(ics, m_sField, keylist);
      } else { 
        String errmsg = "Error: asset:RemoveMembers no object named " + m_sName + " pagename:" + ics.GetVar("pagename");
        ics.LogMsg(errmsg);
        ErrorCode.Set(ics, -10005, errmsg);
      }
      return super.doEndTag(ics, bDebug);
   }

   public void setName(String sName)
   {
      m_sName = sName;
   }

   public void setField(String sField)
   {
      m_sField = sField;
   }

   public void setList(String sList)
   {
      m_sList = sList;
   }

}
