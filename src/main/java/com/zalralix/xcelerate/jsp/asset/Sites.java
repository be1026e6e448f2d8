/*
 * Tag that hands an asset's type and id, a list name and an optional publication id to
 * Asset.Sites. The asset is chosen either by name from the ICS object pool or by the objectid and
 * type attributes; a name wins when both are given.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class Sites extends Base
{

   private String m_sName;
   private String m_sList;
   private String m_sPubid;
   private String m_sType;
   private String m_sAssetid;

   public Sites()
   {
      super();
      m_sName = null;
      m_sList = null;
      m_sPubid = null;
      m_sType = null;
      m_sAssetid = null;
   }

   public void release()
   {
      m_sName = null;
      m_sList = null;
      m_sPubid = null;
      m_sType = null;
      m_sAssetid = null;
      super.release();
   };

   protected int doEndTag(ICS ics, boolean bDebug) throws Exception
   {
   	  // Needs a name, or else both objectid and type; otherwise error -10004 is set and nothing is
   	  // looked up.
   	  if((m_sName == null) && ((m_sAssetid == null) || (m_sType == null))) {
        ics.LogMsg("error: NAME or OBJECTID+TYPE argument required for tag CHILDTYPES pagename:" + ics.GetVar("pagename"));
        ErrorCode.Set(ics, -10004);
        return super.doEndTag(ics, bDebug);
      }
      if(m_sName!=null) {
	    IAsset asset = (IAsset) ics.GetObj(m_sName);
	    if (asset==null) {
          ics.LogMsg("error: no such instance named \""+m_sName+"\" in tag CHILDTYPES"+
		            " pagename:"+ics.GetVar("pagename"));
          ErrorCode.Set(ics, -10005);
          return super.doEndTag(ics, bDebug);
	    }
	    // These overwrite the objectid and type fields, and the new values stay until release
	    // resets them.
	    m_sAssetid = asset.GetObjectId().toString();
	    m_sType = asset.GetObjectType();
      }

      // A non-null pubid is parsed with new Long, so a non-numeric value throws
      // NumberFormatException out of the tag; without one, null is passed.
      if(m_sPubid != null) {
        com.zalralix.xcelerate.asset.Asset.Sites(ics,
          m_sType,
          m_sAssetid,
          m_sList, new Long(m_sPubid));
      } else {
        com.zalralix.xcelerate.asset.Asset.Sites(ics,
          m_sType,
          m_sAssetid,
          m_sList, null);
      }
      return super.doEndTag(ics, bDebug);
   }

   public void setName(String sName)
   {
      m_sName = sName;
   }

   public void setList(String sList)
   {
      m_sList = sList;
   }

   public void setPubid(String sPubid)
   {
      m_sPubid = sPubid;
   }

   public void setType(String sType)
   {
      m_sType = sType;
   }

   public void setObjectid(String sObjectid)
   {
      m_sAssetid = sObjectid;
   }

}
