/*
 * Tag handler for the emailmanager.Save command. It forwards its single OBJECT attribute through
 * addParameter.
 */
package com.zalralix.xcelerate.jsp.emailmanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Save extends BaseJsp
{
    public Save()
    {
        super("emailmanager.Save");
    }

    public void setObject(String sName)
    {
        addParameter("OBJECT", sName);
    }
}
