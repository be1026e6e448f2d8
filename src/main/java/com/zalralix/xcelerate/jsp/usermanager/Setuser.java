/*
 * Hands BaseJsp the name usermanager.Setuser; setObject passes its string to addParameter under
 * key OBJECT.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Setuser extends BaseJsp
{
  public Setuser ()
  {
    super("usermanager.Setuser");
  }

  public void setObject (String sName)
  {
    addParameter ("OBJECT", sName);
  }
}
