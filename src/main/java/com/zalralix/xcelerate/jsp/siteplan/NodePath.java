/*
 * Gets the node path from the SitePlanNode held in ICS under NAME and exposes it as the ICS list
 * named LIST. The returned list is renamed to LIST rather than registered again. When no list
 * comes back, any list already under LIST is unregistered so that no earlier result lingers. A
 * missing object logs a message with the current pagename and sets -10005.
 */
package com.zalralix.xcelerate.jsp.siteplan;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.site.SitePlanNode;

public class NodePath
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
            IList list = oNode.NodePath( ics );

            if( list != null )
                ics.RenameList( list.getName(), m_sList );
            else if( ics.GetList( m_sList ) != null )
                ics.RegisterList( m_sList, null );
        }
        else
        {
            String sMessage =
                    "Error: siteplan:nodepath no object named " +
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
