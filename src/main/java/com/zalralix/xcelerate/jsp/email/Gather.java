/*
 * Tag handler whose constructor binds it to the email.Gather command name. NAME and PREFIX are
 * collected through addParameter under upper-case keys.
 */
package com.zalralix.xcelerate.jsp.email;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Gather extends BaseJsp
{
    public Gather()
    {
        super("email.Gather");
    }

    public void setName(String sName)
    {
        addParameter("NAME", sName);
    }

    public void setPrefix(String sName)
    {
        addParameter("PREFIX", sName);
    }
}
