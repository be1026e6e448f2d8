/*
 * Tag handler bound to the email.Getid command name. Its NAME and VARNAME attributes are passed on
 * through addParameter.
 */
package com.zalralix.xcelerate.jsp.email;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getid extends BaseJsp
{
    public Getid()
    {
        super("email.Getid");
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
