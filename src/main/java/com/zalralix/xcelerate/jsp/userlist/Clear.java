/*
 * Hands BaseJsp the name userlist.Clear; setName passes its string to addParameter under key NAME.
 */
package com.zalralix.xcelerate.jsp.userlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Clear extends BaseJsp
{
  public Clear ()
  {
    super("userlist.Clear");
  }

  public void setName (String sName)
  {
    addParameter ("NAME", sName);
  }
}
