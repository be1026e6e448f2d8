/*
 * Hands BaseJsp the name typelist.Setall; setName passes its string to addParameter under key
 * NAME.
 */
package com.zalralix.xcelerate.jsp.typelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Setall extends BaseJsp
{
  public Setall ()
  {
    super("typelist.Setall");
  }

  public void setName (String sName)
  {
    addParameter ("NAME", sName);
  }
}
