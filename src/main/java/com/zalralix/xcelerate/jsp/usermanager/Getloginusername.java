/*
 * Hands BaseJsp the name usermanager.Getloginusername; setVarname passes its string to
 * addParameter under key VARNAME.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getloginusername extends BaseJsp
{
  public Getloginusername ()
  {
    super("usermanager.Getloginusername");
  }

  public void setVarname (String sName)
  {
    addParameter ("VARNAME", sName);
  }
}
