/*
 * Fixes the object class name to AssetType, then hands end-tag processing to the inherited
 * framework Create tag.
 */
package com.zalralix.xcelerate.jsp.assettype;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetType;

public class Create extends com.zalralix.framework.jsp.object.Create {

   /**
    * tag processing
    * @metadata javax.servlet.jsp.tagext.Tag
    */
   protected int doEndTag(ICS ics, boolean bDebug) throws Exception {

      // Set on every end tag, ahead of the inherited call.
      setClassname(AssetType.class.getName());
      return super.doEndTag(ics, bDebug);
   }
   public void release() {
      super.release();
   }
}
