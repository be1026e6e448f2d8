package com.zalralix.xcelerate.jsp.ccuser;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Passes NAME and VALUE to the ccuser.Setdisplayablename tag, which receives the new display name.
 */
public class Setdisplayablename extends BaseJsp {

   public Setdisplayablename() {
      super("ccuser.Setdisplayablename");
   }

   /**
    * <p>Name of the user in the CCUser table
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setName(String sName) {
      addParameter("NAME", sName);
   }

   /**
    * <p>New value for the field
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setValue(String sName) {
      addParameter("VALUE", sName);
   }

}
