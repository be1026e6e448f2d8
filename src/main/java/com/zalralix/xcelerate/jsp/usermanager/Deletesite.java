/*
 * Hands BaseJsp the name usermanager.Deletesite; setSite passes its string to addParameter under
 * key SITE.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Deletesite extends BaseJsp
{
  public Deletesite ()
  {
    super("usermanager.Deletesite");
  }

  public void setSite (String sName)
  {
    addParameter ("SITE", sName);
  }
}
