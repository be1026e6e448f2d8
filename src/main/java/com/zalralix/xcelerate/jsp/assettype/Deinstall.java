/*
 * Fixes the object class name to AssetType, then passes end-tag processing to the inherited
 * framework Deinstall tag.
 */
package com.zalralix.xcelerate.jsp.assettype;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetType;

public class Deinstall extends com.zalralix.framework.jsp.object.Deinstall {

   /**
    * @metadata branding-method type="cs-tag"
    */
   protected int doEndTag(ICS ics, boolean bDebug) throws Exception {

      // Set on each end tag, before delegating.
      setClassname(AssetType.class.getName());
      return super.doEndTag(ics, bDebug);
   }
   public void release() {
      super.release();
   }

}
