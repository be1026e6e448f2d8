package com.zalralix.xcelerate.jsp.ccuser;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Passes NAME and VARNAME to the ccuser.Getemail tag; the result lands in the named variable.
 */
public class Getemail extends BaseJsp {

   public Getemail() {
      super("ccuser.Getemail");
   }

   /**
    * <p>Name of the user in the CCUser table
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setName(String sName) {
      addParameter("NAME", sName);
   }

   /**
    * <p>Name of a variable in which to store the value
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setVarname(String sName) {
      addParameter("VARNAME", sName);
   }


}
