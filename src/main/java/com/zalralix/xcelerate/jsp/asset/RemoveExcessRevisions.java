/*
 * End-tag handler that forwards the type and max attributes to Asset.RemoveExcessRevisions, then
 * defers to the base tag.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

public class RemoveExcessRevisions extends Base
{

   private String m_sType;
   private String m_sMax;

   public RemoveExcessRevisions()
   {
      super();
      m_sType = null;
      m_sMax = null;
   }

   public void release()
   {
      m_sType = null;
      m_sMax = null;
      super.release();
   };

   protected int doEndTag(ICS ics, boolean bDebug) throws Exception
   {
      // max must parse as a decimal int; if it is null or non-numeric, NumberFormatException
      // propagates and the base end-tag call is skipped.
      com.zalralix.xcelerate.asset.Asset.RemoveExcessRevisions(ics, m_sType, new Integer(m_sMax).intValue());
	  return super.doEndTag(ics, bDebug);
   }

   public void setType(String sType)
   {
      m_sType = sType;
   }

   public void setMax(String sMax)
   {
      m_sMax = sMax;
   }

}
