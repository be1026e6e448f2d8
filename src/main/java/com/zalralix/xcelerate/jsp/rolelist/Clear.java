/*
 * Hands rolelist.Clear to the BaseJsp constructor and records only a NAME parameter through
 * addParameter.
 */
package com.zalralix.xcelerate.jsp.rolelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Clear
        extends BaseJsp
{
    public
    Clear()
    {
        super( "rolelist.Clear" );
    }

    public void
    setName( String sName )
    {
        addParameter( "NAME", sName );
    }
}
