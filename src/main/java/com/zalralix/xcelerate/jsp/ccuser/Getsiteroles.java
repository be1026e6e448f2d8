package com.zalralix.xcelerate.jsp.ccuser;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Passes NAME, SITE and OBJVARNAME to the ccuser.Getsiteroles tag, so roles are looked up for one
 * user within one site.
 */
public class Getsiteroles extends BaseJsp {

   public Getsiteroles() {
      super("ccuser.Getsiteroles");
   }

   /**
    * <p>Name of the user in the CCUser table
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setName(String sName) {
      addParameter("NAME", sName);
   }

   /**
    * <p>The ID of the site to use when looking up
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setSite(String sName) {
      addParameter("SITE", sName);
   }

   /**
    * <p>Name of a variable in which to store the Career Objects
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setObjvarname(String sName) {
      addParameter("OBJVARNAME", sName);
   }


}
