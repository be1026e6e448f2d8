package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.publish.PubSession;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Tag handlers for a MirrorQueue held in an ICS object variable. Unlike the BaseDispatcher
 * handlers, these do not throw for bad input. Each logs the problem, sets the error code directly
 * and returns null: -10004 for a missing argument, -10005 for a named object that does not exist.
 */
public class MirrorQueueDispatcher extends ObjectDispatcher {

    /**
     * Names the argument that selects the remote method; RemoteExecute drops it from the arguments
     * it forwards.
     */
    public static final String m_sRMethodArgument = "REMOTEMETHOD";
    
    /**
     * Define a new MirrorQueue object instance
     * Arguments:
     *    NAME: name of variable to hold the MirrorQueue
     *    SESSION: the PubSession object owning this service; required
     *    PAGENAME: name of JSP to handle mirroring requests; required
     *    ADDRESS: OPTIONAL URL of the mirror server
     * 
     *  Example
 <CS:CreateMirrorQueue NAME="mirqueue" SESSION="mysession"
      PAGENAME="MirrorServer" ADDRESS="http://copy2.example.com" />
     * 
     * @param ics FutureTense CS environment object
     * @param vIn variable list of input attributes
     * @return null (not used)
     */
    public static String Create(ICS ics, FTValList vIn) {
        String thingName = vIn.getValString("NAME");
        if (thingName == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".Create(): missing argument " + "NAME");
            ErrorCode.Set(ics, -10004);
            return null;
        }
        // Clears the target variable before any other check, so a failed Create leaves NAME
        // holding null rather than an earlier queue.
        ics.SetObj(thingName, null);
        String sessionName = vIn.getValString("SESSION");
        if (sessionName == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".Create(): missing argument " + "SESSION");
            ErrorCode.Set(ics, -10004);
            return null;
        }
        // SESSION is the name of an object variable holding the PubSession, not the session
        // itself.
        PubSession session = (PubSession) ics.GetObj(sessionName);
        if (session == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".Create(): no session object named " + sessionName);
            ErrorCode.Set(ics, -10005);
            return null;
        }        
        
        String pageName = vIn.getValString("PAGENAME");
        if (pageName == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".Create(): missing argument " + "PAGENAME");
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // ADDRESS is optional and reaches the MirrorQueue constructor as null when absent.
        String address = vIn.getValString("ADDRESS");
        MirrorQueue thing = new MirrorQueue(ics, session, pageName, address);
        // The queue is stored only when its status is good. Otherwise NAME stays null from the
        // reset above, and later Close or SendRow calls on it fail with -10005.
        if (thing.getStatus()) {
            ics.SetObj(thingName, thing);
        }        

        return null;
    }

    /**
     * Cancel a MirrorQueue
     * Arguments:
     *    NAME: name of variable holding the MirrorQueue
     * 
     * Example
 <CS:CancelMirrorQueue NAME="mirqueue" />
     * 
     * @param ics FutureTense CS environment object
     * @param vIn variable list of input attributes
     * @return null (not used)
     */
    public static String Cancel(ICS ics, FTValList vIn) {
        String thingName = vIn.getValString("NAME");
        if (thingName == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".Cancel(): missing argument " + "NAME");
            ErrorCode.Set(ics, -10004);
            return null;
        }
        MirrorQueue thing = 
                (MirrorQueue) ics.GetObj(thingName);
        if (thing == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".Cancel(): No MirrorQueue named " + thingName);
            ErrorCode.Set(ics, -10005);
            return null;            
        }
        // A failed cancel is only logged; the error code is left as cancel set it.
        boolean status = thing.cancel(ics);
        if ( ! status ) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".Cancel(): Cancel failed.");
        }        
        return null;
    }
    
    /**
     * Close a MirrorQueue
     * Arguments:
     *    NAME: name of variable holding the MirrorQueue
     * 
     * Example
 <CS:CloseMirrorQueue NAME="mirqueue" />
     * 
     * @param ics FutureTense CS environment object
     * @param vIn variable list of input attributes
     * @return null (not used)
     */
    public static String Close(ICS ics, FTValList vIn) {
        String thingName = vIn.getValString("NAME");
        if (thingName == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".Close(): missing argument " + "NAME");
            ErrorCode.Set(ics, -10004);
            return null;
        }
        MirrorQueue thing = 
                (MirrorQueue) ics.GetObj(thingName);
        if (thing == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".Close(): No MirrorQueue named " + thingName);
            ErrorCode.Set(ics, -10005);
            return null;            
        }
        boolean status = thing.close(ics);
        if ( ! status ) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".Close(): Close failed.");
            // An error code already set by close is kept; -12011 is used only when close failed
            // without setting one.
            if (ErrorCode.Get(ics) == 0) {
                ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED);                
            }
        }        
        return null;
    }
    
    /**
     * Send a row of data to the mirror.
     * Arguments:
     *    NAME: name of variable holding the MirrorQueue
     *
     *    The row is specified in one of three ways:
     *    - if ASSET is specified, sends the row corresponding to the
     *      asset instance held in that variable
     *    - if OBJECTID and TABLENAME are specified, sends the specified row
     *    - if FIELD1 and VALUE1 and TABLENAME are specified, sends the rows
     *      in TABLENAME selected by FIELD1 and VALUE1
     * 
     * Example
 <CS:SendMirror NAME="mirqueue" ASSET="myasset" />

     * Arguments:
     *    NAME: name of variable holding the MirrorQueue
     *    OBJECTID: value of the key identifying the row to send
     *    TABLENAME: table being updated
     *    IDFIELD: OPTIONAL field name holding ID column (e.g., id, pubid, name)
     *      default is "id"
     *    OBJECTVERSION: OPTIONAL integer version number
     * 
     * Example
 <CS:SendMirror NAME="mirqueue" OBJECTID="10123256" OBJECTVERSION="1"
    TABLENAME="CalendarEvent" />

     * Arguments:
     *    NAME: name of variable holding the MirrorQueue
     *    FIELD1: name of the field used to select rows
     *    VALUE1: value of the field
     *    TABLENAME: table being updated
     * 
     * Example
 <CS:SendMirror NAME="mirqueue" FIELD1="id" VALUE1="10123256"
    TABLENAME="CalendarEvent" />
     * 
     * @param ics FutureTense CS environment object
     * @param vIn variable list of input attributes
     * @return null (not used)
     */
    public static String SendRow(ICS ics, FTValList vIn) {
        String thingName = vIn.getValString("NAME");
        if (thingName == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".SendRow(): missing argument " + "NAME");
            ErrorCode.Set(ics, -10004);
            return null;
        }
        MirrorQueue thing = 
                (MirrorQueue) ics.GetObj(thingName);
        if (thing == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".SendRow(): No MirrorQueue named " + thingName);
            ErrorCode.Set(ics, -10005);
            return null;            
        }

        /** Asset method selected */
        String text = vIn.getValString("ASSET");
        // ASSET takes precedence over OBJECTID, and OBJECTID over FIELD1. Once a form is chosen,
        // arguments belonging only to the other forms are ignored.
        if (text != null) {
            IAsset asset = (IAsset) ics.GetObj(text);
            if (asset == null) {
                ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                        + ".SendRow(): No asset object instance named "
                        + text);
                ErrorCode.Set(ics, -10005);
                return null;            
            }
            thing.sendRow(ics, asset);
        } else {
            
            /* Send specified row method selected */
            text = vIn.getValString("OBJECTID");
            if (text != null) {
                Long objectId = null;
                try {
                    // OBJECTID is first parsed as a whole number. Failing that, it is parsed as a
                    // decimal and truncated, so "10123256.0" becomes 10123256 and "1.9E3" becomes
                    // 1900. Text that fits neither form is rejected with -12002.
                    objectId = new Long(text);
                } catch (NumberFormatException ex1) {
                    try {
                        objectId = new Long((new Double(text)).longValue());        
                    } catch (NumberFormatException ex2) {
                        ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                            + ".SendRow(): Invalid " + "OBJECTID"
                       + " value \"" + text + "\"." );
                        ErrorCode.Set(ics, XcelErrorCode.INVALID_ID);
                        return null;
                    }
                }
                // OBJECTVERSION is optional and stays null when absent. It has no decimal
                // fallback: "1.0" is rejected with -12002.
                Integer objectVersion = null;
                text = vIn.getValString("OBJECTVERSION");
                if (text != null) {
                    try {
                        objectVersion = new Integer(text);
                    } catch (NumberFormatException ex1) {
                        ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                             + ".SendRow(): Invalid " + "OBJECTVERSION"
                             + " value \"" + text + "\".");
                        ErrorCode.Set(ics, XcelErrorCode.INVALID_ID);
                        return null;
                    }
                }
                // TABLENAME is checked only after the id and version parse, so a bad OBJECTID is
                // reported ahead of a missing table.
                text = vIn.getValString("TABLENAME");
                String tableName = text;
                if (text == null) {
                    ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                            + ".SendRow(): Missing attribute " + "TABLENAME");
                    ErrorCode.Set(ics, -10004);
                    return null;
                }
                // IDFIELD names the key column matched against objectId; without it the column is
                // "id".
                String keyName = "id";
                text = vIn.getValString("IDFIELD");
                if (text != null) {
                    keyName = text;
                }
                thing.sendRow(ics, tableName, objectId, objectVersion, keyName);
            } else {
                // Send rows selected by field and value
                text = vIn.getValString("FIELD1");
                // In the field and value form, FIELD1, VALUE1 and TABLENAME are all required and
                // checked in that order. The first missing one ends the call with -10004.
                if (text == null) {
                    ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                            + ".SendRow(): missing a required attribute.");
                    ErrorCode.Set(ics, -10004);
                    return null;
                }
                String field1 = text;
                text = vIn.getValString("VALUE1");
                if (text == null) {
                    ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                            + ".SendRow(): Missing attribute " + "VALUE" + "1");
                    ErrorCode.Set(ics, -10004);
                    return null;
                }
                String value1 = text;
                text = vIn.getValString("TABLENAME");
                if (text == null) {
                    ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                            + ".SendRow(): Missing attribute " + "TABLENAME");
                    ErrorCode.Set(ics, -10004);
                    return null;
                }
                thing.sendRow(ics, text, field1, value1);
            }
        }
        return null;
    }

    /**
     * Bulk send method - send a series of assets of one type whose ids are
     * given as a list separated by semi-colons.
     * 
     * Arguments:
     *   NAME - variable name for MirrorQueue
     *   TYPE - asset TYPE for all assets, eg. "Page", "ExternalImage"
     *   IDS - list of asset ids separated by semi-colons
     * 
     * Example:
     * 
     *  <CS:CreateMirrorQueue NAME="mq" SESSION="session" PAGENAME="MirrorServer"/>
     * 
     * <CS:SendAssets NAME="mq" TYPE="Page">
     *  <INPUT>
     *      <IDS VALUE="IDs"/>
     *  </INPUT> 
     * </CS:SendAssets>   
     * 
     * <CS:CloseMirrorQueue NAME="mq"/>
     * 
     * @param ics FutureTense CS environment object
     * @param vIn variable list of input attributes
     * @return null (not used)
     */
    public static String SendAssets(ICS ics, FTValList vIn) {
        String thingName = vIn.getValString("NAME");
        if (thingName == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".SendRow(): missing argument " + "NAME");
            ErrorCode.Set(ics, -10004);
            return null;
        }
        MirrorQueue thing = 
                (MirrorQueue) ics.GetObj(thingName);
        if (thing == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".SendRow(): No MirrorQueue named " + thingName);
            ErrorCode.Set(ics, -10005);
            return null;            
        }
        
        String sType;
        if ((sType = vIn.getValString("TYPE")) == null) {
            ics.LogMsg("error: TYPE argument required for tag " + vIn.getValString("_TAGNAME"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        
        String listofIds = vIn.getValString("IDS");
        if( listofIds == null) {
            ics.LogMsg("error: IDS argument required for tag " + vIn.getValString("_TAGNAME"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        // The ';' separator matches the IDS format, e.g. "101;102;103" for three assets of the one
        // TYPE.
        thing.sendAssets(ics, sType, listofIds, ';');
        return null;
    }
    
    /**
     * SendAll sends the objects selected by the PREFIX and COUNT arguments.
     * 
<CS:CreateMirrorQueue NAME="mq" SESSION="session" PAGENAME="MirrorServer"/>
<CS:SendAll NAME="mq" PREFIX="123" COUNT="456"/>
<CS:CloseMirrorQueue NAME="mq"/>

     * @param ics FutureTense CS environment object
     * @param vIn variable list of input attributes
     * @return null (not used)
     * @throws AssetException 
     */
    public static String SendAll(ICS ics, FTValList vIn)
            throws AssetException {
        String thingName = vIn.getValString("NAME");
        if (thingName == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".SendRow(): missing argument " + "NAME");
            ErrorCode.Set(ics, -10004);
            return null;
        }
        MirrorQueue thing = 
                (MirrorQueue) ics.GetObj(thingName);
        if (thing == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".SendRow(): No MirrorQueue named " + thingName);
            ErrorCode.Set(ics, -10005);
            return null;            
        }

        String sPrefix = vIn.getValString("PREFIX");
        if ( sPrefix == null) {
            ics.LogMsg("error: PREFIX argument required for tag " + vIn.getValString("_TAGNAME"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        String sCount = vIn.getValString("COUNT");
        if ( sCount == null) {
            ics.LogMsg("error: COUNT argument required for tag " + vIn.getValString("_TAGNAME"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // COUNT arrives as text and is converted with TextTo.anInteger before the queue sees it.
        thing.sendAll(ics, sPrefix, TextTo.anInteger(sCount));
        
        return null;
    }
    
    /**
     * SendSubtree sends the rows of the table TABLENAME below the node NODEID.
     * 
<CS:CreateMirrorQueue NAME="mq" SESSION="session" PAGENAME="MirrorServer"/>
     
<CS:SendSubtree NAME="mq" TABLENAME="SiteCatalog" NODEID="0002"/>

<CS:CloseMirrorQueue NAME="mq"/>

     * 
     * @param ics FutureTense CS environment object
     * @param vIn variable list of input attributes
     * @return null (not used)
     * @throws AssetException 
     */
    public static String SendSubtree(ICS ics, FTValList vIn)
            throws AssetException {
        String thingName = vIn.getValString("NAME");
        if (thingName == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".SendRow(): missing argument " + "NAME");
            ErrorCode.Set(ics, -10004);
            return null;
        }
        MirrorQueue thing = 
                (MirrorQueue) ics.GetObj(thingName);
        if (thing == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".SendSubtree(): No MirrorQueue named " + thingName);
            ErrorCode.Set(ics, -10005);
            return null;            
        }

        String sTree = vIn.getValString("TABLENAME");
        if ( sTree == null) {
            ics.LogMsg("error: TABLENAME  argument required for tag " + vIn.getValString("_TAGNAME"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        String sNodeId = vIn.getValString("NODEID");
        if ( sNodeId == null) {
            ics.LogMsg("error: NODEID argument required for tag " + vIn.getValString("_TAGNAME"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // NODEID arrives as text and is converted with TextTo.aLong before the queue sees it.
        thing.sendSubtree(ics, sTree, TextTo.aLong(sNodeId));
        
        return null;
    }    

    /**
     * Remotely execute a method on the target system through the
     * MirrorQueue.
     * <p/>
     * Arguments:
     *   <ul>
     *   <li>NAME: name of variable holding the MirrorQueue
     *   <li>REMOTEMETHOD: remote method desired
     *   <li>all other non-empty parameters are passed on to the
     *   remote method as its arguments
     *   </ul>
     * 
     * Example
     * <pre>
<CS:CreateMirrorQueue NAME="mq" SESSION="session" PAGENAME="MirrorServer"/>
<CS:RemoteExecute NAME="mq" 
		     REMOTEMETHOD="ProcessPageRequest"
             CONTENT="" TITLE="" MAIN="" />
<CS:CloseMirrorQueue NAME="mq"/>
     * </pre>
     * 
     * @param ics FutureTense CS environment object
     * @param vIn variable list of input attributes
     * @return null (not used)
     * @throws AssetException
     */
    public static String RemoteExecute(ICS ics, FTValList vIn)
            throws AssetException {
        String thingName = vIn.getValString("NAME");
        if (thingName == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".RemoteExecute(): missing argument " + "NAME");
            ErrorCode.Set(ics, -10004);
            return null;
        }
        MirrorQueue thing = 
                (MirrorQueue) ics.GetObj(thingName);
        if (thing == null) {
            ics.LogMsg("Error in " + MirrorQueueDispatcher.class.getName()
                    + ".RemoteExecute(): No MirrorQueue named " + thingName);
            ErrorCode.Set(ics, -10005);
            return null;            
        }

        
        String rMethod = vIn.getValString(m_sRMethodArgument);
        if( rMethod == null) {
            ics.LogMsg("error: "+ m_sRMethodArgument +" argument required for tag " + vIn.getValString("_TAGNAME"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        FTValList copy = vIn.copy();
        // NAME and REMOTEMETHOD only select the queue and the method, so they are not forwarded as
        // arguments of the remote method.
        copy.removeVal("NAME");
        copy.removeVal(m_sRMethodArgument);
        // drop arguments without a string value
        for ( Object key : vIn.keySet() ) {
        	// Keys come from vIn, but the string test and the removal both act on copy. Only
        	// arguments with a string value reach the remote method.
        	if ( copy.getValString((String)key) == null ) {
        		copy.remove(key);
        	}
        }
        // The outcome of the remote call is not checked here; any error reporting is left to
        // remoteExecute.
        thing.remoteExecute(ics, rMethod, copy);
        return null;
    }        
}
