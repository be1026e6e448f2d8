/*
 * Tag handler for the emailmanager.Delete command. It forwards its single ID attribute through
 * addParameter.
 */
package com.zalralix.xcelerate.jsp.emailmanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Delete extends BaseJsp
{
    public Delete()
    {
        super("emailmanager.Delete");
    }

    public void setId(String sName)
    {
        addParameter("ID", sName);
    }
}
