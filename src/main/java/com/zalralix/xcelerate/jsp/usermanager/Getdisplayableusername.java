/*
 * Hands BaseJsp the name usermanager.Getdisplayableusername; setUser and setVarname pass their
 * strings to addParameter under keys USER and VARNAME.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getdisplayableusername extends BaseJsp
{
  public Getdisplayableusername ()
  {
    super("usermanager.Getdisplayableusername");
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
