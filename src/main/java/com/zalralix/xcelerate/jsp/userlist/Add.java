/*
 * Hands BaseJsp the name userlist.Add; setName and setUser pass their strings to addParameter
 * under keys NAME and USER.
 */
package com.zalralix.xcelerate.jsp.userlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Add extends BaseJsp
{
  public Add ()
  {
    super("userlist.Add");
  }

  public void setName (String sName)
  {
    addParameter ("NAME", sName);
  }

  public void setUser (String sName)
  {
    addParameter ("USER", sName);
  }
}
