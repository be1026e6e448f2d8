package com.zalralix.xcelerate.jsp.ccuser;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * Adds NAME, VALUE and VARNAME as parameters on the tag whose name is passed to BaseJsp in the
 * constructor.
 */
public class Settimezone extends BaseJsp {

   public Settimezone() {
      super("ccuser.Settimezone");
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

   /**
    * <p>Name of a variable in which to store the value
    * @metadata branding-method type="cs-tag-attr"
    */
   public void setVarname(String sName) {
      addParameter("VARNAME", sName);
   }

}
