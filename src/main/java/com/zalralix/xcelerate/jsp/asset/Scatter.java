/*
 * Tag that turns its fieldlist and exclude attributes into a field set and an exclude flag, then
 * passes them with the prefix to the named asset's Scatter; a missing object is logged and flagged
 * -10005.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;

public class Scatter extends Base
{

   private String m_sName;
   private String m_sPrefix;
   private boolean m_bExclude;
   private String m_sFieldlist;

   public Scatter()
   {
      super();
      m_sName = null;
      m_sPrefix = null;
      m_bExclude = false;
      m_sFieldlist = null;
   }

   public void release()
   {
      m_sName = null;
      m_sPrefix = null;
      m_bExclude = false;
      m_sFieldlist = null;
      super.release();
   };

   protected int doEndTag(ICS ics, boolean bDebug) throws Exception
   {
     int ret = 6; // EVAL_PAGE
     IAsset asset = (IAsset)ics.GetObj(m_sName);
      if(asset != null) {
         FTValList flds = new FTValList();
         // A local copy is changed below, so the attribute value set on the tag stays as given.
         boolean exclude = m_bExclude;
         // With no fieldlist and exclude false, the association and publist fields go into the set
         // and the flag is turned on, making them the excluded ones; with exclude already true the
         // set stays empty.
         if(m_sFieldlist == null) {
          if(!exclude) {
            flds.setValString("Association-unnamed", "Association-unnamed");
            flds.setValString("Association-named", "Association-named");
            flds.setValString("Publist", "Publist");
            exclude = true;
          }
        } else {
			// "*" in any letter case gives an empty set with exclude on.
			if(m_sFieldlist.equalsIgnoreCase("*")) {
				exclude = true;
			} else {
            	int nextcomma = 0;
            	int lastcomma = 0;
            	// Splits on commas: "a,b,c" yields a, then b in the loop and c from the tail;
            	// empty pieces, as in "a,,b" or a trailing comma, add an empty name.
            	while((nextcomma = m_sFieldlist.indexOf(",", lastcomma)) != -1) {
              		String name = m_sFieldlist.substring(lastcomma, nextcomma);
              		lastcomma = nextcomma + 1;
              		flds.setValString(name,name);
            	}
            	String name = m_sFieldlist.substring(lastcomma);
            	flds.setValString(name,name);
			}
		}
        asset.Scatter(ics, m_sPrefix, exclude, flds);
      } else { 
        String errmsg = "Error: asset:scatter no object named " + m_sName + " pagename:" + ics.GetVar("pagename");
        ics.LogMsg(errmsg);
        ErrorCode.Set(ics, -10005, errmsg);
      }
      return ret;
   }

   public void setName(String sName)
   {
      m_sName = sName;
   }

   public void setPrefix(String sPrefix)
   {
      m_sPrefix = sPrefix;
   }

   public void setFieldlist(String sFieldlist)
   {
      m_sFieldlist = sFieldlist;
   }

   public void setExclude(boolean exclude)
   {
      m_bExclude = exclude;
   }

}
