/*
 * Hands BaseJsp the name typelist.Isall; setName and setVarname pass their strings to addParameter
 * under keys NAME and VARNAME.
 */
package com.zalralix.xcelerate.jsp.typelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Isall extends BaseJsp
{
  public Isall ()
  {
    super("typelist.Isall");
  }

  public void setName (String sName)
  {
    addParameter ("NAME", sName);
  }

  public void setVarname (String sName)
  {
    addParameter ("VARNAME", sName);
  }
}
