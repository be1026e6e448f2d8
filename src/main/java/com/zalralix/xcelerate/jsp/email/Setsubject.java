/*
 * Tag handler bound to the email.Setsubject command name. Its NAME and VALUE attributes are passed
 * on through addParameter.
 */
package com.zalralix.xcelerate.jsp.email;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Setsubject extends BaseJsp
{
    public Setsubject()
    {
        super("email.Setsubject");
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
