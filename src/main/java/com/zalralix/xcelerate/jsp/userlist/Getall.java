/*
 * Hands BaseJsp the name userlist.Getall; setName and setListvarname pass their strings to
 * addParameter under keys NAME and LISTVARNAME.
 */
package com.zalralix.xcelerate.jsp.userlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getall extends BaseJsp
{
  public Getall ()
  {
    super("userlist.Getall");
  }

  public void setName (String sName)
  {
    addParameter ("NAME", sName);
  }

  public void setListvarname (String sName)
  {
    addParameter ("LISTVARNAME", sName);
  }
}
