/*
 * Registers under LIST the list that GetPathToRoot returns for the SitePlanNode held in ICS under
 * NAME. When no object has that name, it logs a message with the current pagename and sets -10005.
 * Every path ends in super.doEndTag.
 */
package com.zalralix.xcelerate.jsp.siteplan;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.site.SitePlanNode;

public class GetPathToRoot
        extends Base
{
    private String m_sName = null, m_sList = null;


    public void
    release()
    {
        m_sList = null;
        m_sName = null;
        super.release();
    }


    protected int
    doEndTag( ICS ics, boolean bDebug ) throws Exception
    {
        SitePlanNode oNode;

        if( ( oNode = (SitePlanNode)ics.GetObj( m_sName ) ) != null )
        {
            IList list = oNode.GetPathToRoot( ics );

            // A null result registers nothing, so a list already held under LIST stays as it was;
            // the nodepath tag instead unregisters it.
            if( list != null )
                ics.RegisterList( m_sList, list );
        }
        else
        {
            String sMessage =
                    "Error: siteplan:getpathtoroot no object named " +
                            m_sName + " pagename:" + ics.GetVar( "pagename" );

            ics.LogMsg( sMessage );
            ErrorCode.Set( ics, -10005, sMessage );
        }

        return super.doEndTag( ics, bDebug );
    }


    public void
    setName( String sName )
    {
        m_sName = sName;
    }


    public void
    setList( String sList )
    {
        m_sList = sList;
    }
}
