/*
 * Places a child under the SitePlanNode held in ICS under NAME. With CHILDID set, it loads the
 * asset of TYPE with that id and passes the IAsset to PlaceChild; otherwise it parses NODEID and
 * passes that Long instead. RANK, when given, is parsed to an Integer and passed with either form;
 * when absent, null is passed. Each early exit logs a message and sets an ErrorCode before
 * returning super.doEndTag, the same call the normal path ends with.
 */
package com.zalralix.xcelerate.jsp.siteplan;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.site.SitePlanNode;

public class Place
        extends Base
{
    /**
     * All five arguments arrive as strings. release resets each to null so no value carries into
     * the next use of this instance.
     */
    private String m_sName = null, m_sRank = null, m_sChildId = null, m_sType = null, m_sNodeId = null;


    public void
    release()
    {
        m_sName = null;
        m_sRank = null;
        m_sChildId = null;
        m_sType = null;
        m_sNodeId = null;
        super.release();
    }


    protected int
    doEndTag( ICS ics, boolean bDebug ) throws Exception
    {
        SitePlanNode oNode;

        if( ( oNode = (SitePlanNode)ics.GetObj( m_sName ) ) != null )
        {
            Integer iRank = null;

            // RANK is parsed before either branch, so a bad rank stops the tag before any asset is
            // loaded. For example, "2" gives 2, while "x" logs and sets -10010.
            if( m_sRank != null )
            {
                try
                {
                    iRank = new Integer( m_sRank );
                }
                catch( java.lang.NumberFormatException ex )
                {
                    ics.LogMsg( "Error in siteplan:place : Invalid Rank," + m_sRank + "." +
                            " pagename:" + ics.GetVar( "pagename" ) );
                    ErrorCode.Set( ics, -10010 );
                    return super.doEndTag( ics, bDebug );
                }
            }

            // CHILDID takes precedence: when it is set, NODEID is never read, even if both are
            // given.
            if( m_sChildId != null )
            {
                Long lChildObjectId = null;

                try
                {
                    lChildObjectId = new Long( m_sChildId );
                }
                catch( java.lang.NumberFormatException ex )
                {
                }

                // TYPE is checked only on this path because Asset.Load needs it. The NODEID path
                // ignores it.
                if( m_sType == null )
                {
                    ics.LogMsg( "error: type argument required for siteplan:place tag" +
                            "  pagename:" + ics.GetVar( "pagename" ) );
                    ErrorCode.Set( ics, -10004 );
                    return super.doEndTag( ics, bDebug );
                }

                // A null result here stops the tag with -10005 before PlaceChild runs, so nothing
                // is placed for an asset that failed to load.
                IAsset iChild = (IAsset)Asset.Load( ics, lChildObjectId, null, false, m_sType );

                if( iChild == null )
                {
                    ics.LogMsg( "error: failure in siteplan:place loading asset " + m_sType +
                            " id, " + lChildObjectId +
                            " pagename:" + ics.GetVar( "pagename" ) );
                    ErrorCode.Set( ics, -10005 );
                    return super.doEndTag( ics, bDebug );
                }

                // This overload takes the loaded asset, while the other branch passes a node id.
                // iRank may be null in both.
                oNode.PlaceChild( ics, iChild, iRank );
            }
            else
            {
                // With neither CHILDID nor NODEID there is nothing to place. The tag sets -10004,
                // the same code as a missing TYPE.
                if( m_sNodeId == null )
                {
                    ics.LogMsg( "error: nodeid or childid argument required for tag sitplan:place" +
                            " pagename:" + ics.GetVar( "pagename" ) );
                    ErrorCode.Set( ics, -10004 );
                    return super.doEndTag( ics, bDebug );
                }

                Long lNodeId = null;

                try
                {
                    // A NODEID that is not a number stops with error -10010, as a bad rank does.
                    lNodeId = new Long( m_sNodeId );
                }
                catch( java.lang.NumberFormatException ex )
                {
                    ics.LogMsg( "Error in siteplan:place : Invalid NodeId," + m_sNodeId + "." +
                            " pagename:" + ics.GetVar( "pagename" ) );
                    ErrorCode.Set( ics, -10010 );
                    return super.doEndTag( ics, bDebug );
                }

                // Only a NODEID that parsed reaches here, so lNodeId is never null at this call.
                oNode.PlaceChild( ics, lNodeId, iRank );
            }
        }
        else
        {
            String sMessage = "Error: siteplan:place no object named " + m_sName;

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
    setRank( String sRank )
    {
        m_sRank = sRank;
    }


    public void
    setChildid( String sChildId )
    {
        m_sChildId = sChildId;
    }


    public void
    setType( String sType )
    {
        m_sType = sType;
    }


    public void
    setNodeid( String sNodeId )
    {
        m_sNodeId = sNodeId;
    }
}
