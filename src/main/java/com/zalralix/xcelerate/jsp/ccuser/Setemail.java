package com.zalralix.xcelerate.jsp.ccuser;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Passes NAME and VALUE to the ccuser.Setemail tag, which receives the new email address.
 */
public class Setemail extends BaseJsp {

   public Setemail() {
      super("ccuser.Setemail");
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
