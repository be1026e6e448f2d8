/*
 * Hands rolelist.Delete to the BaseJsp constructor and records NAME and ROLE through addParameter,
 * one per setter.
 */
package com.zalralix.xcelerate.jsp.rolelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Delete
        extends BaseJsp
{
    public
    Delete()
    {
        super( "rolelist.Delete" );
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
