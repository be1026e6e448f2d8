/*
 * Hands BaseJsp the name usermanager.Getusername; setUser and setVarname pass their strings to
 * addParameter under keys USER and VARNAME.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getusername extends BaseJsp
{
  public Getusername ()
  {
    super("usermanager.Getusername");
  }

  public void setUser (String sName)
  {
    addParameter ("USER", sName);
  }

  public void setVarname (String sName)
  {
    addParameter ("VARNAME", sName);
  }
}
