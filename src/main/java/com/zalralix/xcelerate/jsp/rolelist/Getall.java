/*
 * Hands rolelist.Getall to the BaseJsp constructor and records NAME, VARNAME and PREFIX through
 * addParameter, each setter adding its own key.
 */
package com.zalralix.xcelerate.jsp.rolelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getall
        extends BaseJsp
{
    public
    Getall()
    {
        super( "rolelist.Getall" );
    }

    public void
    setName( String sName )
    {
        addParameter( "NAME", sName );
    }


    public void
    setVarname( String sName )
    {
        addParameter( "VARNAME", sName );
    }


    public void
    setPrefix( String sName )
    {
        addParameter( "PREFIX", sName );
    }
}
