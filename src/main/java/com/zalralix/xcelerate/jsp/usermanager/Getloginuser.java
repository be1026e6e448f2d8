/*
 * Hands BaseJsp the name usermanager.Getloginuser; setVarname passes its string to addParameter
 * under key VARNAME.
 */
package com.zalralix.xcelerate.jsp.usermanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getloginuser extends BaseJsp
{
  public Getloginuser ()
  {
    super("usermanager.Getloginuser");
  }

  public void setVarname (String sName)
  {
    addParameter ("VARNAME", sName);
  }
}
