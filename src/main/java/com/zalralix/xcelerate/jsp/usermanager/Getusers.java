/*
 * Hands BaseJsp the name usermanager.Getusers; setPrefix, setRole and setSite pass their strings
 * to addParameter under keys PREFIX, ROLE and SITE.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getusers extends BaseJsp
{
  public Getusers ()
  {
    super("usermanager.Getusers");
  }

  public void setPrefix (String sName)
  {
    addParameter ("PREFIX", sName);
  }

  public void setRole (String sName)
  {
    addParameter ("ROLE", sName);
  }

  public void setSite (String sName)
  {
    addParameter ("SITE", sName);
  }
}
