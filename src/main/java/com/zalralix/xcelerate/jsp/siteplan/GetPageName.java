/*
 * Looks up the SitePlanNode held in ICS under NAME, asks it for its page name and stores the
 * result in the ICS variable named by OUTPUT. When no object has that name, the message, which
 * carries the current pagename variable, is logged and also passed to ErrorCode with -10005, and
 * OUTPUT is left unset. Both paths finish through super.doEndTag.
 */
package com.zalralix.xcelerate.jsp.siteplan;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.site.SitePlanNode;

public class GetPageName
        extends Base
{
    private String m_sName = null, m_sOutput = null;


    public void
    release()
    {
        m_sName = null;
        m_sOutput = null;
        super.release();
    }


    protected int
    doEndTag( ICS ics, boolean bDebug ) throws Exception
    {
        SitePlanNode oNode;

        // The cast means an object of another type stored under NAME fails with ClassCastException
        // rather than taking the error branch.
        if( ( oNode = (SitePlanNode)ics.GetObj( m_sName ) ) != null )
        {
            String sPageName = oNode.GetPageName( ics );

            ics.SetVar( m_sOutput, sPageName );
        }
        else
        {
            String sMessage =
                    "Error: siteplan:getpagename no object named " +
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
    setOutput( String sOutput )
    {
        m_sOutput = sOutput;
    }
}
