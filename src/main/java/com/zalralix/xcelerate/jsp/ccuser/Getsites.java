package com.zalralix.xcelerate.jsp.ccuser;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Passes NAME and OBJVARNAME to the ccuser.Getsites tag; the result goes into the named object
 * variable.
 */
public class Getsites extends BaseJsp {

   public Getsites() {
      super("ccuser.Getsites");
   }

   /**
    * <p>Name of the user in the CCUser table
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setName(String sName) {
      addParameter("NAME", sName);
   }

   /**
    * <p>Name of a variable in which to store the Career Objects
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setObjvarname(String sName) {
      addParameter("OBJVARNAME", sName);
   }

}
