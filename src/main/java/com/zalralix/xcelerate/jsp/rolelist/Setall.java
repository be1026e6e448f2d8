/*
 * Hands rolelist.Setall to the BaseJsp constructor and records only a NAME parameter through
 * addParameter.
 */
package com.zalralix.xcelerate.jsp.rolelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Setall
        extends BaseJsp
{
    public
    Setall()
    {
        super( "rolelist.Setall" );
    }

    public void
    setName( String sName )
    {
        addParameter( "NAME", sName );
    }
}
