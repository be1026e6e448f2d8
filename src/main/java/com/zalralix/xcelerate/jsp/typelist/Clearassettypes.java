/*
 * Hands BaseJsp the name typelist.Clearassettypes; setName passes its string to addParameter under
 * key NAME.
 */
package com.zalralix.xcelerate.jsp.typelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Clearassettypes extends BaseJsp
{
  public Clearassettypes ()
  {
    super("typelist.Clearassettypes");
  }

  public void setName (String sName)
  {
    addParameter ("NAME", sName);
  }
}
