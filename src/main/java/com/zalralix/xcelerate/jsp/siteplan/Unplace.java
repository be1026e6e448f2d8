/*
 * Removes children from the SitePlanNode held in ICS under NAME. A NODEID of "*" calls
 * UnplaceAllChildren; any other value is converted to a Long and passed to UnplaceChild. A missing
 * object logs a message with the current pagename and sets -10005. Every path ends in
 * super.doEndTag.
 */
package com.zalralix.xcelerate.jsp.siteplan;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.site.SitePlanNode;

public class Unplace
        extends Base
{
    private String m_sName = null, m_sNodeId = null;


    public void
    release()
    {
        m_sName = null;
        m_sNodeId = null;
        super.release();
    }


    protected int
    doEndTag( ICS ics, boolean bDebug ) throws Exception
    {
        SitePlanNode oNode;

        if( ( oNode = (SitePlanNode)ics.GetObj( m_sName ) ) != null )
        {
            // The "*" test runs before any parsing, so "*" never reaches the Long conversion. For
            // example, "42" goes to UnplaceChild with 42, while "*" goes to UnplaceAllChildren.
            if( m_sNodeId.equals( "*" ) )
            {
                oNode.UnplaceAllChildren( ics );
            }
            else
            {
                Long lNodeId = null;

                try
                {
                    lNodeId = new Long( m_sNodeId );
                }
                catch( java.lang.NumberFormatException ex )
                {
                }

                oNode.UnplaceChild( ics, lNodeId );
            }
        }
        else
        {
            String sMessage =
                    "Error: siteplan:unplace() no object named " +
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
    setNodeid( String sNodeId )
    {
        m_sNodeId = sNodeId;
    }
}
