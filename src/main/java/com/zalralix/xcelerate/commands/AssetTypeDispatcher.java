/*
 * Exposes asset-type operations as static tag handlers that each take the ICS context and an
 * argument list. The create, install, list and load style handlers work on vIn.copy(), set CLASS
 * to the AssetType class name and hand the list to the matching ObjectDispatcher method, so the
 * generic dispatcher is pointed at asset types. PublishAssetTypes splits a comma-separated
 * ASSETTYPES argument into an array and passes it, with a MirrorQueue fetched through ics.GetObj,
 * to AssetType.mirrorAssetTypes. SavePublishedAssetTypes passes SESSIONID on to
 * AssetType.saveMirroredAssetTypes. Missing arguments are reported with a log message and
 * ErrorCode.Set rather than an exception.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.publish.MirrorQueue;

public class AssetTypeDispatcher extends ObjectDispatcher
{


	public static String Create(ICS ics, FTValList vIn)
	{
		String result = null;
		FTValList list = vIn.copy();
		// CLASS is set on the copy, not on vIn; Deinstall, Install, List and Load below follow the
		// same pattern with their own ObjectDispatcher call.
		list.setValString("CLASS", AssetType.class.getName());
		result = ObjectDispatcher.Create(ics, list);
		return result;
	}
	

	public static String Deinstall(ICS ics, FTValList vIn)
	{
		String result = null;
		FTValList list = vIn.copy();
		list.setValString("CLASS", AssetType.class.getName());
		result = ObjectDispatcher.Deinstall(ics, list);
		return result;
	}
	

	public static String Install(ICS ics, FTValList vIn)
	{
		String result = null;
		FTValList list = vIn.copy();
		list.setValString("CLASS", AssetType.class.getName());
		result = ObjectDispatcher.Install(ics, list);
		return result;
	}
	

	public static String List(ICS ics, FTValList vIn)
	{
		String result = null;
		FTValList list = vIn.copy();
		list.setValString("CLASS", AssetType.class.getName());

		result = ObjectDispatcher.List(ics, list);
		return result;
	}
	

	public static String Load(ICS ics, FTValList vIn)
	{
		String result = null;
		FTValList list = vIn.copy();
		list.setValString("CLASS", AssetType.class.getName());

		// When TYPE is given it becomes a FIELD/VALUE lookup on the assettype field, set over any
		// FIELD and VALUE the caller passed; for example TYPE=Page becomes FIELD=assettype,
		// VALUE=Page. Without TYPE, the caller's own FIELD and VALUE reach ObjectDispatcher.Load
		// as they were.
		if(list.getValString("TYPE") != null)
		{
			list.setValString("FIELD", "assettype");
			list.setValString("VALUE", list.getValString("TYPE"));
		}
		result = ObjectDispatcher.Load(ics, list);
		return result;
	}

	public static String ListAll(ICS ics, FTValList vIn) throws Exception
	{
		// No CLASS is added here; any exception from AssetType.ListAll reaches the caller because
		// the method declares throws Exception, and the result is always null.
		AssetType.ListAll(ics, vIn);
		return null;
	}
    
	public static String PublishAssetTypes(ICS ics, FTValList vIn)
	{
        String assettypes = vIn.getValString("ASSETTYPES");
        // Both null and empty ASSETTYPES are rejected, whereas MIRRORQUEUE below is only checked
        // for null.
        if (assettypes == null || assettypes.length() == 0)
        {
            ics.LogMsg( "error: ASSETTYPES argument required "
                + "for tag " + vIn.getValString("_TAGNAME")
                + " pagename:" + ics.GetVar("pagename") );
            ErrorCode.Set( ics, -10004 );
            return null;
        }


        int i = 0;
        int n = 0;
        int c;

        // count the comma-separated entries
        do
        {
            // n ends as the number of commas plus one: for "a,b,c" the search finds commas at 1
            // and 3, then -1, giving n = 3; for "a," it gives n = 2.
            c = assettypes.indexOf( ",", i );
            n ++;
            if ( c == -1 ) break;
            i = c + 1;
        }
        while ( true );

        // The array is sized by the first pass so the second pass and the final assignment fill
        // exactly n slots.
        String[] types = new String[n];

        i = 0;
        n = 0;

        do
        {
            // Each entry that ends in a comma is copied here, without trimming; the loop stops
            // after the last comma and leaves the tail for the assignment below.
            c = assettypes.indexOf( ",", i );
            if ( c == -1 ) break;
            types[n++] = assettypes.substring( i, c );
            i = c + 1;
        }
        while ( true );

        // The text after the last comma, or the whole string when there is no comma, fills the
        // final slot, so a trailing comma yields an empty last entry.
        types[n] = assettypes.substring( i );


        String mirrorqueue = vIn.getValString("MIRRORQUEUE");
        if (mirrorqueue == null)
        {
            ics.LogMsg( "error: MIRRORQUEUE argument required "
                + "for tag " + vIn.getValString("_TAGNAME")
                + " pagename:" + ics.GetVar("pagename") );
            ErrorCode.Set( ics, -10004 );
            return null;
        }

        // The queue is fetched by the name given in MIRRORQUEUE, and the cast is not guarded, so a
        // different object under that name raises ClassCastException here.
        MirrorQueue mq = (MirrorQueue) ics.GetObj(mirrorqueue);
        if (mq == null)
        {
            ics.LogMsg( "error: MIRRORQUEUE no object named "
                + mirrorqueue
                + " for tag " + vIn.getValString("_TAGNAME")
                + " pagename:" + ics.GetVar("pagename") );
            ErrorCode.Set( ics, -10005 );
            return null;
        }

        // PUBID is optional and is passed on as null when absent.
        String pubid = vIn.getValString("PUBID");

        com.zalralix.xcelerate.asset.AssetType.mirrorAssetTypes(ics, types, mq, pubid);
        return null;
	}

    public static String SavePublishedAssetTypes(ICS ics, FTValList vIn)
	{
        String sessionid = vIn.getValString("SESSIONID");
        // Only a null SESSIONID is rejected; PUBID is passed through unchecked and may be null.
        if (sessionid == null)
        {
            ics.LogMsg( "error: SESSIONID argument required "
                + "for tag " + vIn.getValString("_TAGNAME")
                + " pagename:" + ics.GetVar("pagename") );
            ErrorCode.Set( ics, -10004 );
            return null;
        }

        String pubid = vIn.getValString("PUBID");
        com.zalralix.xcelerate.asset.AssetType.saveMirroredAssetTypes(ics, sessionid, pubid);
        return null;
	}
}
