/*
 * Tag handler for the emailmanager.Create command. It passes its one attribute, OBJVARNAME, on
 * through addParameter.
 */
package com.zalralix.xcelerate.jsp.emailmanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Create extends BaseJsp
{
    public Create()
    {
        super("emailmanager.Create");
    }

    public void setObjvarname(String sName)
    {
        addParameter("OBJVARNAME", sName);
    }
}
