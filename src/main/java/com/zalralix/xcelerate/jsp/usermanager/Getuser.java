/*
 * Hands BaseJsp the name usermanager.Getuser; setUser and setObjvarname pass their strings to
 * addParameter under keys USER and OBJVARNAME.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getuser extends BaseJsp
{
  public Getuser ()
  {
    super("usermanager.Getuser");
  }

  public void setUser (String sName)
  {
    addParameter ("USER", sName);
  }

  public void setObjvarname (String sName)
  {
    addParameter ("OBJVARNAME", sName);
  }
}
