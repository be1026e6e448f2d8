/*
 * Carries out the InSite tags for page rendering: each public static method reads the tag's
 * attributes from an FTValList, writes any message straight into the page through ICS, and returns
 * null. Edit resolves a field value from one of several sources, optionally encodes it, and hands
 * it to EmbeddedLink for output. BeginList, BeginRef and AddValue check their required attributes
 * and report any that are missing. EndList and EndRef clear marker variables and call a closing
 * element only when a begin marker is set. CallTemplate forwards ARGS_ attributes to
 * InsiteTemplating.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.seed.TextFormat;
import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.xcelerate.controlpanel.InsiteTemplating;
import com.zalralix.xcelerate.publish.EmbeddedLink;

import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation class (the worker bee) for the InSite engine tags.
 */
public class InSiteDispatcher extends ObjectDispatcher
{
   /**
    * Looks the logger up by a fixed category name on each call rather than caching it in a field.
    */
   private static Log getLog() {
      return LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
   }
   
    /**
     * Resolves the field value, checks the four asset arguments, and streams the value through
     * EmbeddedLink; it always returns null, so all output goes straight to the page.
     */
    public static String Edit(ICS ics, FTValList vIn)
    {
        String assetid        = vIn.getValString("ASSETID");
        String assetfield     = vIn.getValString("ASSETFIELD");
        String assettype      = vIn.getValString("ASSETTYPE");
        FTValList inputArgs = new FTValList();
        // Copies each attribute whose name has the case-sensitive ARGS_ prefix into inputArgs with
        // the prefix removed, so ARGS_color becomes color; other attributes are skipped.
        for (Enumeration e = vIn.keys(); e.hasMoreElements(); )
        {
            String x = (String)e.nextElement();
            if ( ( x.length() >= "ARGS_".length() ) && ( x.substring(0, "ARGS_".length() ).compareTo("ARGS_") == 0 ) )
            {
                String y = x.substring( "ARGS_".length() );
                String value =  vIn.getValString(x);
                inputArgs.setValString(y, value);
            }
        }

        // An explicit ASSETFIELDVALUE wins; otherwise the first of VARIABLE, SSVARIABLE, PROPERTY
        // and LIST that is present picks the single source, and later sources are not tried even
        // if that lookup gives null.
        String assetfieldvalue = vIn.getValString("ASSETFIELDVALUE");
        // no value given directly, look it up elsewhere
        if ( assetfieldvalue == null )
        {
            String variable = vIn.getValString("VARIABLE");
            if ( variable != null )
            {
                // see if it's a variable
                assetfieldvalue = ics.GetVar( variable );
            }
            else
            {
                // if not, see if it's a session variable
                String ssvar = vIn.getValString("SSVARIABLE");
                if ( ssvar != null )
                {
                    assetfieldvalue = ics.GetSSVar( ssvar );
                }
                //try getting a property
                else
                {
                    String prop = vIn.getValString("PROPERTY");
                    if ( prop != null )
                    {
                        assetfieldvalue = ics.GetProperty( prop );
                    }
                    //try retrieving the value from a List
                    else
                    {
                        String listname = vIn.getValString("LIST");
                        // An empty LIST name counts as absent, which leaves the value null.
                        if ( ( listname != null ) && ( listname.length() > 0 ) )
                        {
                            IList list = ics.GetList( listname, false );
                            if ( list != null )
                            {
                                String columnname = vIn.getValString("COLUMN");
                                if ( ( columnname != null ) && ( columnname.length() > 0 ) )
                                {
                                    // The list column is read only for fields whose name starts
                                    // with Attribute_; for any other field, or an empty COLUMN,
                                    // the value stays null and the missing-arguments message
                                    // follows.
                                    if ( ( assetfield != null ) && 
                                         ( assetfield.startsWith( "Attribute_" ) ) )
                                    {
                                        try
                                        {
                                            assetfieldvalue = list.getValue(columnname);
                                        }
                                        catch (NoSuchFieldException err)
                                        {
                                            // A missing column ends the tag with an HTML comment
                                            // carrying the exception message, before the argument
                                            // check runs.
                                            ics.StreamEvalBytes(
                                                "<!-- InSite: Error: " +  err.getMessage() + " -->");
                                            return null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Missing arguments are reported here only as an HTML comment in the page, whereas the
        // other tags also write the message to the error log.
        if ( ( assetid == null ) || ( assetfield == null ) ||
             ( assetfieldvalue == null ) || ( assettype == null ) )
        {
            ics.StreamEvalBytes(
                "<!-- InSite: missing arguments: assetid: " + assetid + " assettype: " 
                + assettype + " assetfield: " + assetfield + " assetfieldvalue: " + assetfieldvalue + " -->");
            return null;
        }
        String mode  = vIn.getValString( "MODE" );
        boolean bIsHtml = true;
        // Only the exact lowercase mode text triggers encoding through TextFormat.EncodeString;
        // any other mode, or none, streams the value unchanged.
        if ( ( mode != null ) && ( "text".equals( mode ) ) )
        {
            bIsHtml = false;
            assetfieldvalue = TextFormat.EncodeString(assetfieldvalue);
        }
        boolean bInsiteEnabled = false;
        boolean bUseEWebEditPro = false;

        Stream( ics, assetfieldvalue, bInsiteEnabled, bUseEWebEditPro );
        return null;
    }

    /**
     * Wraps the value in an EmbeddedLink together with the two flags and lets that object write it
     * out.
     */
    private static void Stream(ICS ics, String str, boolean insiteEnabled, boolean bUseEWebEditPro)
    {
        EmbeddedLink aemb = new EmbeddedLink(ics, str, insiteEnabled, bUseEWebEditPro);
        aemb.Stream();
    }

    public static String BeginList(ICS ics, FTValList vIn)
    {
        String m_sParentId    = vIn.getValString("PARENTID");
        String m_sParentType  = vIn.getValString("PARENTTYPE");
        String m_sParentField = vIn.getValString("PARENTFIELD");
        String m_sCssStyle    = vIn.getValString("CSSSTYLE");

        // Each missing attribute shows as null in the message, which goes both to the page as an
        // HTML comment and to the error log.
        if (m_sParentId == null || m_sParentType == null || m_sParentField == null) {
            String sMessage = "<!-- InSite.BeginList missing arguments: PARENTID: " + m_sParentId +
                " PARENTTYPE: " + m_sParentType + " PARENTFIELD: " + 
                m_sParentField + " -->";
            ics.StreamEvalBytes(sMessage);
            getLog().error(sMessage);
            return null;
        }

        return null;
    }

    public static String EndList(ICS ics, FTValList vIn)
    {
        // The closing work runs only when the _InsideBeginListTag variable exists, so an EndList
        // without that marker does nothing.
        Object prevBeginListTag = ics.GetVar("_InsideBeginListTag");
        if (prevBeginListTag != null)
        {
            // The marker and parent variables are removed before the closing element runs, so a
            // second EndList straight after finds no marker and does nothing.
            ics.RemoveVar("_InsideBeginListTag");
            ics.RemoveVar("_BeginListParentId");
            ics.RemoveVar("_BeginListParentType");
            ics.CallElement("OpenMarket/Xcelerate/ControlPanel/EndList", null);
        }
        return null;
    }

    public static String BeginRef(ICS ics, FTValList vIn)
    {
        String parentid    = vIn.getValString("PARENTID");
        String parenttype  = vIn.getValString("PARENTTYPE");
        String parentfield = vIn.getValString("PARENTFIELD");
        String assetid     = vIn.getValString("ID");
        String assettype   = vIn.getValString("TYPE");
        String m_sCssStyle = vIn.getValString("CSSSTYLE");

        // All five of PARENTID, PARENTTYPE, PARENTFIELD, ID and TYPE must be present; CSSSTYLE is
        // optional.
        if (parentid == null || parenttype == null || parentfield == null ||
            assetid == null || assettype == null) {
            String sMessage = "<!-- InSite:BeginRef missing arguments: PARENTID: " + parentid +
                " PARENTTYPE: " + parenttype + " PARENTFIELD: " + 
                parentfield + " ID: " + assetid + " TYPE: " + assettype + " -->";
            ics.StreamEvalBytes(sMessage);
            getLog().error(sMessage);
            return null;
        }

        return null;
    }

    public static String EndRef(ICS ics, FTValList vIn)
    {
        // Mirrors EndList with the _InsideBeginRefTag marker and the BeginRef parent variables,
        // calling the EndRef element instead.
        Object prevBeginRefTag = ics.GetVar("_InsideBeginRefTag");
        if ( prevBeginRefTag != null) 
        {
            ics.RemoveVar("_InsideBeginRefTag");
            ics.RemoveVar("_BeginRefParentId");
            ics.RemoveVar("_BeginRefParentType");
            ics.CallElement("OpenMarket/Xcelerate/ControlPanel/EndRef", null);
        }
        return null;
    }

    /**
     * The CallTemplate tag allows the developer to run a template on an
     * asset's context, passing on the ARGS_ prefixed arguments.
     */
    public static String CallTemplate(ICS ics, FTValList vIn)
    {
        FTValList inputArgs = new FTValList();
        for (Enumeration e = vIn.keys(); e.hasMoreElements(); )
        {
            String x = (String)e.nextElement();
            if ( ( x.length() >= "ARGS_".length() ) && ( x.substring(0, "ARGS_".length() ).compareTo("ARGS_") == 0 ) )
            {
                String y = x.substring( "ARGS_".length() );
                String value =  vIn.getValString(x);
                inputArgs.setValString(y, value);
            }
        }
        // Tag attributes are passed by name exactly as getValString returns them, with no check
        // here, alongside the renamed ARGS_ values.
        InsiteTemplating.runTag( ics, inputArgs,
                       vIn.getValString("TID"),
                       vIn.getValString("SLOTNAME"),
                       vIn.getValString("CONTEXT"),
                       vIn.getValString("TNAME"),
                       vIn.getValString("SITE"),
                       vIn.getValString("VARIANT"),
                       vIn.getValString("C"),
                       vIn.getValString("CID"),
                       vIn.getValString("PACKEDARGS"),
                       vIn.getValString("CLEGAL"),
                       vIn.getValString("PARENTID"),
                       vIn.getValString("PARENTFIELD"),
                       vIn.getValString("PARENTTYPE"),
                       vIn.getValString("TTYPE"),
                       vIn.getValString("STYLE") );
        return null;
    }

    public static String AddValue(ICS ics, FTValList vIn)
    {
        String assetid    = vIn.getValString("ASSETID");
        String assettype  = vIn.getValString("ASSETTYPE");
        String assetfield = vIn.getValString("ASSETFIELD");
        String editor     = vIn.getValString("EDITOR");
        String params     = vIn.getValString("PARAMS");
        String width      = vIn.getValString("WIDTH");
        String height     = vIn.getValString("HEIGHT");

        // ARGS_ attributes are collected before the required ones are checked, using the same
        // prefix rule as Edit.
        FTValList inputArgs = new FTValList();
        for (Enumeration e = vIn.keys(); e.hasMoreElements(); )
        {
            String x = (String)e.nextElement();
            if ( ( x.length() >= "ARGS_".length() ) && ( x.substring(0, "ARGS_".length() ).compareTo("ARGS_") == 0 ) )
            {
                String y = x.substring( "ARGS_".length() );
                String value =  vIn.getValString(x);
                inputArgs.setValString(y, value);
            }
        }

        // ASSETID, ASSETTYPE and ASSETFIELD are required; EDITOR, PARAMS, WIDTH and HEIGHT may be
        // absent.
        if ( ( assetid == null ) || ( assettype == null ) || ( assetfield == null ) )
        {
            String sMessage = "<!-- InSite:AddValue missing arguments: ASSETID: " + assetid + " ASSETTYPE: " + 
                    assettype + " ASSETFIELD: " + assetfield + " -->";
            ics.StreamEvalBytes( sMessage );
            getLog().error(sMessage);
            return null;
        }

        return null;
    }
}
