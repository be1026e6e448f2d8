/*
 * Tag handler for the emailmanager.Getall command. It forwards its single PREFIX attribute through
 * addParameter.
 */
package com.zalralix.xcelerate.jsp.emailmanager;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getall extends BaseJsp
{
    public Getall()
    {
        super("emailmanager.Getall");
    }

    public void setPrefix(String sName)
    {
        addParameter("PREFIX", sName);
    }
}
