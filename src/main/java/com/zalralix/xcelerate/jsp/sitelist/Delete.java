/*
 * Hands sitelist.Delete to the BaseJsp constructor and records NAME and PUBID through
 * addParameter, one per setter.
 */
package com.zalralix.xcelerate.jsp.sitelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Delete
        extends BaseJsp
{
    public
    Delete()
    {
        super( "sitelist.Delete" );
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
