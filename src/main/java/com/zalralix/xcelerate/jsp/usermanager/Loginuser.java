/*
 * Hands BaseJsp the name usermanager.Loginuser; setUsername, setPassword and setVarname pass their
 * strings to addParameter under keys USERNAME, PASSWORD and VARNAME.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Loginuser extends BaseJsp
{
  public Loginuser ()
  {
    super("usermanager.Loginuser");
  }

  public void setUsername (String sName)
  {
    addParameter ("USERNAME", sName);
  }

  public void setPassword (String sName)
  {
    addParameter ("PASSWORD", sName);
  }

  public void setVarname (String sName)
  {
    addParameter ("VARNAME", sName);
  }
}
