/*
 * Tag handler bound to the email.Setname command name. Its NAME and VALUE attributes are passed on
 * through addParameter.
 */
package com.zalralix.xcelerate.jsp.email;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Setname extends BaseJsp
{
    public Setname()
    {
        super("email.Setname");
    }

    public void setName(String sName)
    {
        addParameter("NAME", sName);
    }

    public void setValue(String sName)
    {
        addParameter("VALUE", sName);
    }
}
