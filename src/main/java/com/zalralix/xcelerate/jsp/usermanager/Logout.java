/*
 * Hands BaseJsp the name usermanager.Logout and adds no parameters of its own.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Logout extends BaseJsp
{
  public Logout ()
  {
    super("usermanager.Logout");
  }
}
