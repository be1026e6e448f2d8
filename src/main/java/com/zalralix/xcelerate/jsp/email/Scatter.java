/*
 * Tag handler bound to the email.Scatter command name. Its NAME and PREFIX attributes are passed
 * on through addParameter.
 */
package com.zalralix.xcelerate.jsp.email;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Scatter extends BaseJsp
{
    public Scatter()
    {
        super("email.Scatter");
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
