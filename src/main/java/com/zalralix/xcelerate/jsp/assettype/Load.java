/*
 * Loads with the class name fixed to AssetType; an optional type attribute becomes an assettype
 * field and value before the inherited Load runs.
 */
package com.zalralix.xcelerate.jsp.assettype;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetType;

public class Load extends com.zalralix.framework.jsp.object.Load {

   private String m_sType = null;
   /**
    * @metadata branding-method type="cs-tag"
    */
   public void release() {
      // Cleared so a reused tag instance starts without a type.
      m_sType = null;
      super.release();
   }
   /**
    * @metadata branding-method type="cs-tag"
    */
   protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
      int result = 0;

      setClassname(AssetType.class.getName());

      // With no type attribute, no field or value is set here.
      if (m_sType != null) {
         super.setField("assettype");
         super.setValue(m_sType);
      }
      
      super.doEndTag(ics, bDebug);
      // Always 0, whatever the inherited call returned.
      return result;
   }
   /**
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setType(String sType) {
      m_sType = sType;
   }

}
