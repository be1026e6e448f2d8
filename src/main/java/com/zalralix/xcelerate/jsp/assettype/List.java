/*
 * Fixes the object class name to AssetType and returns whatever the inherited framework List
 * end-tag processing returns.
 */
package com.zalralix.xcelerate.jsp.assettype;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetType;

public class List extends com.zalralix.framework.jsp.object.List {
   protected int doEndTag(ICS ics, boolean bDebug) throws Exception {

      setClassname(AssetType.class.getName());
      return super.doEndTag(ics, bDebug);
   }
   public void release() {
      super.release();
   }
}
