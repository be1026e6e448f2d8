/*
 * Hands sitelist.Clear to the BaseJsp constructor and records only a NAME parameter through
 * addParameter.
 */
package com.zalralix.xcelerate.jsp.sitelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Clear
        extends BaseJsp
{
    public
    Clear()
    {
        super( "sitelist.Clear" );
    }

    public void
    setName( String sName )
    {
        addParameter( "NAME", sName );
    }
}
