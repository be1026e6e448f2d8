/*
 * Hands the identifier rolelist.Add to the BaseJsp constructor and records NAME and ROLE through
 * addParameter, one per setter.
 */
package com.zalralix.xcelerate.jsp.rolelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Add
        extends BaseJsp
{
    public
    Add()
    {
        super( "rolelist.Add" );
    }

    public void
    setName( String sName )
    {
        addParameter( "NAME", sName );
    }


    public void
    setRole( String sName )
    {
        addParameter( "ROLE", sName );
    }
}
