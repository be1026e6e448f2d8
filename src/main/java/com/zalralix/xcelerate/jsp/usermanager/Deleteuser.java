/*
 * Hands BaseJsp the name usermanager.Deleteuser; setUser passes its string to addParameter under
 * key USER.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Deleteuser extends BaseJsp
{
  public Deleteuser ()
  {
    super("usermanager.Deleteuser");
  }

  public void setUser (String sName)
  {
    addParameter ("USER", sName);
  }
}
