/*
 * Hands BaseJsp the name usermanager.Getmultisiteusers; setPrefix, setRole and setSites pass their
 * strings to addParameter under keys PREFIX, ROLE and SITES.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getmultisiteusers extends BaseJsp
{
  public Getmultisiteusers ()
  {
    super("usermanager.Getmultisiteusers");
  }

  public void setPrefix (String sName)
  {
    addParameter ("PREFIX", sName);
  }

  public void setRole (String sName)
  {
    addParameter ("ROLE", sName);
  }

  public void setSites (String sName)
  {
    addParameter ("SITES", sName);
  }
}
