/*
 * Hands BaseJsp the name typelist.Scatter; setName and setPrefix pass their strings to
 * addParameter under keys NAME and PREFIX.
 */
package com.zalralix.xcelerate.jsp.typelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Scatter extends BaseJsp
{
  public Scatter ()
  {
    super("typelist.Scatter");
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
