package com.zalralix.xcelerate.jsp.ccuser;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Passes NAME, SITE and OBJECT to the ccuser.Setsiteroles tag; the roles apply to that user within
 * that site.
 */
public class Setsiteroles extends BaseJsp {

   public Setsiteroles() {
      super("ccuser.Setsiteroles");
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
    * <p>Additional roles to be assigned
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setObject(String sName) {
      addParameter("OBJECT", sName);
   }

}
