package com.zalralix.xcelerate.jsp.ccuser;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Passes NAME and VALUE to the ccuser.Setlocale tag, which receives the new locale.
 */
public class Setlocale extends BaseJsp {

   public Setlocale() {
      super("ccuser.Setlocale");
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
