/*
 * Lists the pages of the SitePlanNode held in ICS under NAME into up to two ICS lists, one for
 * placed pages and one for unplaced ones. For each list name given, a fresh Vector is made and any
 * list already registered under that name is dropped. Both Vectors, the parsed LEVEL and PAGETYPE
 * then go to SitePlanNode.ListPages. A list is registered again through ValueList only when its
 * Vector comes back non-empty.
 */
package com.zalralix.xcelerate.jsp.siteplan;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.objects.ValueList;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.site.SitePlanNode;

import java.util.Vector;

public class ListPages
        extends Base
{
    /**
     * LEVEL defaults to "10000" and PAGETYPE to "Page". release restores these defaults rather
     * than null, so the next use of this instance starts from them.
     */
    private String m_sName = null, m_sPlacedList = null, m_sUnplacedList = null, m_sLevel = "10000",
            m_sPageType = "Page";


    public void
    release()
    {
        m_sName = null;
        m_sPlacedList = null;
        m_sUnplacedList = null;
        m_sLevel = "10000";
        m_sPageType = "Page";
        super.release();
    }


    protected int
    doEndTag( ICS ics, boolean bDebug ) throws Exception
    {
        SitePlanNode oSitePlanNode;

        if( ( oSitePlanNode = (SitePlanNode)ics.GetObj( m_sName ) ) != null )
        {
            Vector aPlacedPageList = null, aUnPlacedPageList = null;

            if( m_sPlacedList != null )
            {
                aPlacedPageList = new Vector();

                // The old list is unregistered first. For example, a PLACEDLIST of "P" whose
                // search finds no pages leaves no list named P, rather than a stale one.
                if( ics.GetList( m_sPlacedList ) != null )
                    ics.RegisterList( m_sPlacedList, null );
            }

            if( m_sUnplacedList != null )
            {
                aUnPlacedPageList = new Vector();

                if( ics.GetList( m_sUnplacedList ) != null )
                    ics.RegisterList( m_sUnplacedList, null );
            }

            // A LEVEL that does not parse logs a message and sets -10010 but does not stop. The
            // pages are still listed with iNodeLevel left at 0.
            int iNodeLevel = 0;

            try
            {
                iNodeLevel = Integer.parseInt( m_sLevel );
            }
            catch( NumberFormatException ex )
            {
                String sMessage = "Error: siteplan:listpages invalid level argument, " + m_sLevel +
                        " pagename:" + ics.GetVar( "pagename" );

                ics.LogMsg( sMessage );
                ErrorCode.Set( ics, -10010, sMessage );
            }

            // A list name that was not given leaves its Vector null, and ListPages receives null
            // for it.
            oSitePlanNode.ListPages( ics, aPlacedPageList, aUnPlacedPageList, iNodeLevel, m_sPageType );

            if( ( aPlacedPageList != null ) && ( aPlacedPageList.size() > 0 ) )
                new ValueList( ics, m_sPlacedList, aPlacedPageList );

            if( ( aUnPlacedPageList != null ) && ( aUnPlacedPageList.size() > 0 ) )
                new ValueList( ics, m_sUnplacedList, aUnPlacedPageList );
        }
        else
        {
            String sMessage =
                    "Error: siteplan:listpages no object named " +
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
    setPlacedlist( String sPlacedList )
    {
        m_sPlacedList = sPlacedList;
    }


    public void
    setUnplacedlist( String sUnplacedList )
    {
        m_sUnplacedList = sUnplacedList;
    }


    public void
    setLevel( String sLevel )
    {
        m_sLevel = sLevel;
    }


    public void
    setPagetype( String sPageType )
    {
        m_sPageType = sPageType;
    }
}
