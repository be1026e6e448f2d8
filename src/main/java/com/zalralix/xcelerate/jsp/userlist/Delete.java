/*
 * Hands BaseJsp the name userlist.Delete; setName and setUser pass their strings to addParameter
 * under keys NAME and USER.
 */
package com.zalralix.xcelerate.jsp.userlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Delete extends BaseJsp
{
  public Delete ()
  {
    super("userlist.Delete");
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
