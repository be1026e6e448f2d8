/*
 * Exposes publication operations as static commands that read arguments from an FTValList and
 * return null. Create, Install, Deinstall, List and Load add a CLASS entry naming Publication and
 * delegate to the ObjectDispatcher command of the same name. The other commands either work on a
 * Publication stored in the context under the NAME argument or call Publication statics directly.
 * They check arguments one at a time, and most failed checks log a message with the page name, set
 * an error code through ErrorCode.Set and return early. The codes are -10004 for a missing
 * argument, -10005 for no stored object and -10006 for an asset type that cannot be loaded.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.site.Publication;

public class PublicationDispatcher extends ObjectDispatcher {
    /**
     * Argument keys for ScatterReplicateSpec and Gather; PREFIX is read by both.
     */
    private static final String PREFIX = "PREFIX";
    private static final String SPECOBJECT = "SPECOBJECT";
    private static final String SPECOBJECTID = "SPECOBJECTID";

    public PublicationDispatcher() {

    }

    public static String Create(ICS ics, FTValList vIn) {
        String result = null;

        // CLASS is written into the list returned by vIn.copy(), so this line leaves vIn itself
        // untouched.
        FTValList list = vIn.copy();
        list.setValString("CLASS", Publication.class.getName());

        result = ObjectDispatcher.Create(ics, list);

        return result;
    }

    public static String Deinstall(ICS ics, FTValList vIn) {
        String result = null;

        FTValList list = vIn.copy();
        list.setValString("CLASS", Publication.class.getName());

        result = ObjectDispatcher.Deinstall(ics, list);

        return result;
    }

    public static String Install(ICS ics, FTValList vIn) {
        String result = null;

        FTValList list = vIn.copy();
        list.setValString("CLASS", Publication.class.getName());

        result = ObjectDispatcher.Install(ics, list);

        return result;
    }

    public static String List(ICS ics, FTValList vIn) {
        String result = null;

        FTValList list = vIn.copy();
        list.setValString("CLASS", Publication.class.getName());

        result = ObjectDispatcher.List(ics, list);

        return result;
    }

    public static String Load(ICS ics, FTValList vIn) {
        String result = null;

        FTValList list = vIn.copy();
        list.setValString("CLASS", Publication.class.getName());

        result = ObjectDispatcher.Load(ics, list);

        return result;
    }

    /**
     * Enables one asset type on the publication stored under NAME. Checks run in the order NAME,
     * stored object, then ASSETTYPE or ID, so when NAME is missing the asset-type arguments are
     * never examined. When both ID and ASSETTYPE are given, ID is used as given and ASSETTYPE is
     * ignored.
     */
    public static String EnableAssetType(ICS ics, FTValList vIn) {
        String assettype = vIn.getValString("ASSETTYPE");
        String assettypeid = vIn.getValString("ID");
        String sName = vIn.getValString("NAME");

        Publication pub;

        if (sName == null) {
            String sMessage = "Error: PublicationDispatcher.EnableAssetType() missing argument NAME pagename:" +
                ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);

            return null;
        }
        // The stored object is cast to Publication, so an object of another type there raises
        // ClassCastException rather than taking the -10005 path.
        if ( (pub = (Publication) ics.GetObj(sName)) == null) {
            String sMessage = "Error: PublicationDispatcher.EnableAssetType() no object named " + sName +
                " pagename:" + ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10005, sMessage);

            return null;
        }
        if (assettype == null && assettypeid == null) {
            ics.LogMsg("error: ASSETTYPE or ID argument required for tag " + vIn.getValString("_TAGNAME") +
                " pagename:" + ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);

            return null;
        }

        // ASSETTYPE is matched against the assettype field, and the id field of the loaded row
        // becomes the id passed to enableAssetType.
        if (assettypeid == null) {
            AssetType at = AssetType.Load(ics, "assettype", assettype);
            if (at == null) {
                ics.LogMsg("error: AssetType," + assettype + " cannot be loaded for tag " +
                    vIn.getValString("_TAGNAME") + " pagename:" + ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10006);

                return null;
            }
            assettypeid = at.Get("id");
        }

        pub.enableAssetType(ics, assettypeid);

        return null;
    }

    /**
     * Same checks, order and error codes as EnableAssetType, ending in disableAssetType instead.
     */
    public static String DisableAssetType(ICS ics, FTValList vIn) {
        String assettype = vIn.getValString("ASSETTYPE");
        String assettypeid = vIn.getValString("ID");
        String sName = vIn.getValString("NAME");

        Publication pub;

        // A missing NAME or stored object is reported and ends the call.
        if (sName == null) {
            String sMessage = "Error: PublicationDispatcher.EnableAssetType() missing argument NAME pagename:" +
                ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);

            return null;
        }
        if ( (pub = (Publication) ics.GetObj(sName)) == null) {
            String sMessage = "Error: PublicationDispatcher.EnableAssetType() no object named " + sName +
                " pagename:" + ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10005, sMessage);

            return null;
        }

        // Like the NAME checks above, missing both ASSETTYPE and ID ends the call.
        if (assettype == null && assettypeid == null) {
            ics.LogMsg("error: ASSETTYPE or ID argument required for tag " + vIn.getValString("_TAGNAME") +
                " pagename:" + ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);

            return null;
        }

        // Only a missing ID triggers the AssetType lookup.
        if (assettypeid == null) {
            AssetType at = AssetType.Load(ics, "assettype", assettype);
            if (at == null) {
                ics.LogMsg("error: AssetType," + assettype + " cannot be loaded for tag " +
                    vIn.getValString("_TAGNAME") + " pagename:" + ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10006);

                return null;
            }
            assettypeid = at.Get("id");
        }

        pub.disableAssetType(ics, assettypeid);

        return null;
    }

    public static String AllowedToAdd(ICS ics, FTValList vIn) {
        // VARNAME names the context variable that receives the answer.
        String rValue = vIn.getValString("VARNAME");

        if (rValue == null) {
            String sMessage = "Error: PublicationDispatcher.AllowedToAdd() missing argument VARNAME pagename:" +
                ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);

            return null;
        }

        boolean x;
        x = Publication.AllowedToAdd(ics);

        // The boolean is stored as the literal text "true" or "false".
        ics.SetVar(rValue, x ? "true" : "false");

        return null;
    }

    /**
     * Hands PREFIX, SPECOBJECT and SPECOBJECTID to scatterspec on the Publication stored under
     * NAME.
     */
    public static String ScatterReplicateSpec(ICS ics, FTValList vIn) {
        String sName = vIn.getValString("NAME");
        Publication pub;

        // A missing NAME or stored object ends the call; other missing arguments are reported but
        // do not stop processing.
        if (sName == null) {
            String sMessage = "Error: PublicationDispatcher.ScatterReplicateSpec() missing argument NAME pagename:" +
                ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);

            return null;
        }
        if ( (pub = (Publication) ics.GetObj(sName)) == null) {
            String sMessage = "Error: PublicationDispatcher.ScatterReplicateSpec() no object named " + sName +
                " pagename:" + ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10005, sMessage);

            return null;
        }
        String sPrefix = vIn.getValString(PREFIX);
        if (sPrefix == null) {
            String sMessage = "Error: PublicationDispatcher.ScatterReplicateSpec() missing argument PREFIX " +
                "pagename:" + ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
        }
        String sSpecObject = vIn.getValString(SPECOBJECT);
        if (sSpecObject == null) {
            String sMessage = "Error: PublicationDispatcher.ScatterReplicateSpec() missing argument SPECOBJECT " +
                "pagename:" + ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
        }
        // SPECOBJECTID is never checked, and after a missing PREFIX or SPECOBJECT the method
        // carries on, so scatterspec can receive null for any of the three.
        String sSpecObjectId = vIn.getValString(SPECOBJECTID);
        pub.scatterspec(ics, sPrefix, sSpecObject, sSpecObjectId);
        return null;
    }

    /**
     * Passes PREFIX and FIELDLIST unchecked, possibly null, to Gather1 on the publication stored
     * under NAME. Its NAME errors are logged with the tag name, and the code is set without
     * message text.
     */
    public static String Gather(ICS ics, FTValList vIn) {
        Publication pub;
        String name = vIn.getValString("NAME");

        if (name == null) {
            ics.LogMsg("error: NAME argument required for tag " + vIn.getValString("_TAGNAME") + " pagename:" +
                ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);

            return null;
        }

        if ( (pub = (Publication) ics.GetObj(name)) == null) {
            ics.LogMsg("error: no such instance named \"" + name + "\" in tag " + vIn.getValString("_TAGNAME") +
                " pagename:" + ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);

            return null;
        }

        String sPrefix = vIn.getValString(PREFIX);
        String sFieldList = vIn.getValString("FIELDLIST");
        pub.Gather1(ics, sPrefix, sFieldList);

        return null;
    }

    /**
     * Needs LIST and ASSETTYPE, checked in that order, and calls Publication.ListForAssetType
     * directly, so no stored publication or NAME is involved.
     */
    public static String ListForAssetType(ICS ics, FTValList vIn) {
        String listName = vIn.getValString("LIST");
        if (listName == null) {
            ics.LogMsg("error: LIST argument required for tag " + vIn.getValString("_TAGNAME") + " pagename:" +
                ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);

            return null;
        }

        String assetType = vIn.getValString("ASSETTYPE");
        if (assetType == null) {
            ics.LogMsg("error: ASSETTYPE argument required for tag " + vIn.getValString("_TAGNAME") + " pagename:" +
                ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);

            return null;
        }

        Publication.ListForAssetType(ics, assetType, listName);
        return null;
    }
}
