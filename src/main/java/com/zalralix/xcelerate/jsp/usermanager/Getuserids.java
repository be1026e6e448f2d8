/*
 * Hands BaseJsp the name usermanager.Getuserids; setPrefix and setList pass their strings to
 * addParameter under keys PREFIX and LIST.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getuserids extends BaseJsp
{
  public Getuserids ()
  {
    super("usermanager.Getuserids");
  }

  public void setPrefix (String sName)
  {
    addParameter ("PREFIX", sName);
  }

  public void setList (String sName)
  {
    addParameter ("LIST", sName);
  }
}
