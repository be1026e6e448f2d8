/*
 * Tag handler for emailmanager.Load. The constructor fixes the command name, and the OBJVARNAME,
 * ID and NAME attributes each go through addParameter.
 */
package com.zalralix.xcelerate.jsp.emailmanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Load extends BaseJsp
{
    public Load()
    {
        super("emailmanager.Load");
    }

    public void setObjvarname(String sName)
    {
        addParameter("OBJVARNAME", sName);
    }

    public void setId(String sName)
    {
        addParameter("ID", sName);
    }

    public void setName(String sName)
    {
        addParameter("NAME", sName);
    }
}
