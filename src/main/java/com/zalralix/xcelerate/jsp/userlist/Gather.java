/*
 * Hands BaseJsp the name userlist.Gather; setName and setPrefix pass their strings to addParameter
 * under keys NAME and PREFIX.
 */
package com.zalralix.xcelerate.jsp.userlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Gather extends BaseJsp
{
  public Gather ()
  {
    super("userlist.Gather");
  }

  public void setName (String sName)
  {
    addParameter ("NAME", sName);
  }

  public void setPrefix (String sName)
  {
    addParameter ("PREFIX", sName);
  }
}
