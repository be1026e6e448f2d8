/*
 * Tag handler bound to the email.Getdescription command name. Its NAME and VARNAME attributes are
 * handed to addParameter under upper-case keys.
 */
package com.zalralix.xcelerate.jsp.email;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getdescription extends BaseJsp
{
    public Getdescription()
    {
        super("email.Getdescription");
    }

    public void setName(String sName)
    {
        addParameter("NAME", sName);
    }

    public void setVarname(String sName)
    {
        addParameter("VARNAME", sName);
    }
}
