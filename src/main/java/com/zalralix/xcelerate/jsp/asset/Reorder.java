/*
 * Tag that fetches a named asset object and passes a named ICS list, along with the field
 * attribute, to the asset's Reorder. A missing object produces a logged message and error -10005
 * rather than an exception, and both paths finish in the base doEndTag.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class Reorder extends Base
{

   private String m_sName;
   private String m_sField;
   private String m_sList;

   public Reorder()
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
         // The list name is resolved here at end-tag time, so the list must be registered before
         // the tag runs.
         IList keylist = ics.GetList(m_sList);
         asset.Reorder(ics, m_sField, keylist);
      } else { 
        String errmsg = "Error: asset:Reorder no object named " + m_sName + " pagename:" + ics.GetVar("pagename");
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
