/*
 * Hands BaseJsp the name typelist.Hastype; setName, setVarname and setValue pass their strings to
 * addParameter under keys NAME, VARNAME and VALUE.
 */
package com.zalralix.xcelerate.jsp.typelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Hastype extends BaseJsp
{
  public Hastype ()
  {
    super("typelist.Hastype");
  }

  public void setName (String sName)
  {
    addParameter ("NAME", sName);
  }

  public void setVarname (String sName)
  {
    addParameter ("VARNAME", sName);
  }

  public void setValue (String sName)
  {
    addParameter ("VALUE", sName);
  }
}
