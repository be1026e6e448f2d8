/*
 * Tag handler bound to the email.Translatesubject command name. Its three attributes, NAME, PARAMS
 * and VARNAME, are each passed on through addParameter under an upper-case key.
 */
package com.zalralix.xcelerate.jsp.email;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Translatesubject extends BaseJsp
{
    public Translatesubject()
    {
        super("email.Translatesubject");
    }

    public void setName(String sName)
    {
        addParameter("NAME", sName);
    }

    public void setParams(String sName)
    {
        addParameter("PARAMS", sName);
    }

    public void setVarname(String sName)
    {
        addParameter("VARNAME", sName);
    }
}
