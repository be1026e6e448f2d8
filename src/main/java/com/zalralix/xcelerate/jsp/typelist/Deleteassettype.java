/*
 * Hands BaseJsp the name typelist.Deleteassettype; setName and setValue pass their strings to
 * addParameter under keys NAME and VALUE.
 */
package com.zalralix.xcelerate.jsp.typelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Deleteassettype extends BaseJsp
{
  public Deleteassettype ()
  {
    super("typelist.Deleteassettype");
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
