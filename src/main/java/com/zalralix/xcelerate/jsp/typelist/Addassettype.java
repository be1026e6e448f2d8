/*
 * Hands BaseJsp the name typelist.Addassettype; setName and setValue pass their strings to
 * addParameter under keys NAME and VALUE.
 */
package com.zalralix.xcelerate.jsp.typelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Addassettype extends BaseJsp
{
  public Addassettype ()
  {
    super("typelist.Addassettype");
  }

  public void setName (String sName)
  {
    addParameter ("NAME", sName);
  }

  public void setValue (String sName)
  {
    addParameter ("VALUE", sName);
  }
}
