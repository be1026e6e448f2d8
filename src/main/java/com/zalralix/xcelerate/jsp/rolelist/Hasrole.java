/*
 * Hands rolelist.Hasrole to the BaseJsp constructor and records NAME, ROLE and VARNAME through
 * addParameter, each setter adding its own key.
 */
package com.zalralix.xcelerate.jsp.rolelist;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Hasrole
        extends BaseJsp
{
    public
    Hasrole()
    {
        super( "rolelist.Hasrole" );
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


    public void
    setVarname( String sName )
    {
        addParameter( "VARNAME", sName );
    }
}
