/*
 * Tag handler bound to the email.Getbody command name. Its NAME and VARNAME attributes are passed
 * on through addParameter.
 */
package com.zalralix.xcelerate.jsp.email;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getbody extends BaseJsp
{
    public Getbody()
    {
        super("email.Getbody");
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
