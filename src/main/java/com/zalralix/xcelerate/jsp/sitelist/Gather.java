/*
 * Hands sitelist.Gather to the BaseJsp constructor and records NAME and PREFIX through
 * addParameter, one per setter.
 */
package com.zalralix.xcelerate.jsp.sitelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Gather
        extends BaseJsp
{
    public
    Gather()
    {
        super( "sitelist.Gather" );
    }

    public void
    setName( String sName )
    {
        addParameter( "NAME", sName );
    }


    public void
    setPrefix( String sName )
    {
        addParameter( "PREFIX", sName );
    }
}
