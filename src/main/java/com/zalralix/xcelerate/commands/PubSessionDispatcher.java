/*
 * Turns publish-session queries into static commands. Each one builds a dispatcher over the
 * request's ICS and arguments, casts the dispatcher's instance object to IPubSession and passes
 * the answer to an inherited setter. Success clears the ICS error number. Any exception, including
 * a failed cast, goes to processException with a command label. Every command returns null, so
 * results travel only through the setters and the error state.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IPubSession;

public class PubSessionDispatcher extends SessionDispatcher {

   public PubSessionDispatcher() {
   }

    public PubSessionDispatcher(ICS ics, COM.FutureTense.Interfaces.FTValList args) {
		super(ics, args);
	}

//
//               PRINCIPAL COMMANDS
//--------------------------------------------------------------------------------

    public static String GetPublished(ICS ics, FTValList args) {
        // Built outside the try, so a constructor failure escapes instead of reaching
        // processException.
        PubSessionDispatcher state = new PubSessionDispatcher(ics, args);



        try {
            IPubSession thisSession = (IPubSession) state.getInstanceObject();
            // getPublished is the only call here that needs the ICS, and its result goes through
            // setList rather than setVar.
            state.setList(thisSession.getPublished(ics));
            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "GetPublished");
        }

        return (null);
    }


    public static String GetTarget(ICS ics, FTValList args) {
        PubSessionDispatcher state = new PubSessionDispatcher(ics, args);



        try {
            IPubSession thisSession = (IPubSession) state.getInstanceObject();
            state.setVar(thisSession.getPubTarget());
            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "GetTarget");
        }

        return (null);
    }


    public static String GetAssetCount(ICS ics, FTValList args) {
        PubSessionDispatcher state = new PubSessionDispatcher(ics, args);



        try {
            IPubSession thisSession = (IPubSession) state.getInstanceObject();
            state.setVar(thisSession.getAssetCount());
            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "AssetCount");
        }

        return (null);
    }


    public static String GetStatusMsg(ICS ics, FTValList args) {
        PubSessionDispatcher state = new PubSessionDispatcher(ics, args);



        try {
            IPubSession thisSession = (IPubSession) state.getInstanceObject();
            state.setVar(thisSession.getStatusMsg());
            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "GetStatusMsg");
        }

        return (null);
    }


}
