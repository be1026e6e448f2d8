package com.zalralix.xcelerate.jsp.ccuser;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Clears a user's roles by passing NAME to the ccuser.Clearroles tag through BaseJsp.
 */
public class Clearroles extends BaseJsp {

   public Clearroles() {
      super("ccuser.Clearroles");
   }

   /**
    * <p>Name of the user in the CCUser table
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setName(String sName) {
      addParameter("NAME", sName);
   }

}
