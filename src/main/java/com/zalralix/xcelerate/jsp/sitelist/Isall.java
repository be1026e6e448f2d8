/*
 * Hands sitelist.Isall to the BaseJsp constructor and records NAME and VARNAME through
 * addParameter, one per setter.
 */
package com.zalralix.xcelerate.jsp.sitelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Isall
        extends BaseJsp
{
    public
    Isall()
    {
        super( "sitelist.Isall" );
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
}
