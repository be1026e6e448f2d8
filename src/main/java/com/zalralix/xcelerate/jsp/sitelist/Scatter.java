/*
 * Hands sitelist.Scatter to the BaseJsp constructor and records NAME and PREFIX through
 * addParameter, one per setter.
 */
package com.zalralix.xcelerate.jsp.sitelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Scatter
        extends BaseJsp
{
    public
    Scatter()
    {
        super( "sitelist.Scatter" );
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
