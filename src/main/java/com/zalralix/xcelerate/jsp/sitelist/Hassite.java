/*
 * Hands sitelist.Hassite to the BaseJsp constructor and records NAME, VARNAME and PUBID through
 * addParameter, each setter adding its own key.
 */
package com.zalralix.xcelerate.jsp.sitelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Hassite
        extends BaseJsp
{
    public
    Hassite()
    {
        super( "sitelist.Hassite" );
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
    setPubid( String sName )
    {
        addParameter( "PUBID", sName );
    }
}
