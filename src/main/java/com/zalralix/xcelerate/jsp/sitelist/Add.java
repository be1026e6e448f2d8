/*
 * Hands sitelist.Add to the BaseJsp constructor and records NAME and PUBID through addParameter,
 * one per setter.
 */
package com.zalralix.xcelerate.jsp.sitelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Add
        extends BaseJsp
{
    public
    Add()
    {
        super( "sitelist.Add" );
    }

    public void
    setName( String sName )
    {
        addParameter( "NAME", sName );
    }


    public void
    setPubid( String sName )
    {
        addParameter( "PUBID", sName );
    }
}
