/*
 * Fixes the object class name to DeliveryType, then hands end-tag processing to the inherited
 * framework Deinstall tag.
 */
package com.zalralix.xcelerate.jsp.deliverytype;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.publish.DeliveryType;

public class Deinstall extends com.zalralix.framework.jsp.object.Deinstall {
   public void release() {
      super.release();
   }

   /**
    * @metadata branding-method type="cs-tag"
    */
   protected int doEndTag(ICS ics, boolean bDebug) throws Exception {

      // Set on every end tag, before delegating.
      super.setClassname(DeliveryType.class.getName());
      return super.doEndTag(ics, bDebug);
   }
}
