/*
 * Hands BaseJsp the name usermanager.GetDisplayableLoginUserName, whose word order differs from
 * the class name; setVarname adds key VARNAME.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getlogindisplayableusername extends BaseJsp
{
  public Getlogindisplayableusername ()
  {
    super("usermanager.GetDisplayableLoginUserName");
  }

  public void setVarname (String sName)
  {
    addParameter ("VARNAME", sName);
  }
}
