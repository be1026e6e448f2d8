/*
 * Tag handler bound to the email.Setdescription command name. Its NAME and VALUE attributes are
 * handed to addParameter under upper-case keys.
 */
package com.zalralix.xcelerate.jsp.email;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Setdescription extends BaseJsp
{
    public Setdescription()
    {
        super("email.Setdescription");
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
