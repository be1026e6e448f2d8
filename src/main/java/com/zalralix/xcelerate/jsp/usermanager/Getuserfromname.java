/*
 * Hands BaseJsp the name usermanager.Getuserfromname; setUsername and setObjvarname pass their
 * strings to addParameter under keys USERNAME and OBJVARNAME.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getuserfromname extends BaseJsp
{
  public Getuserfromname ()
  {
    super("usermanager.Getuserfromname");
  }

  public void setUsername (String sName)
  {
    addParameter ("USERNAME", sName);
  }

  public void setObjvarname (String sName)
  {
    addParameter ("OBJVARNAME", sName);
  }
}
