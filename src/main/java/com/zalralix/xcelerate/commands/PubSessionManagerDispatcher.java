/*
 * Maps publish-session management commands onto an IPubSessionManager, which
 * PubSessionManagerFactory makes anew for each call. Each command reads optional or required
 * values from the argument list. It turns single STATUS and TARGET values into one-element arrays,
 * or builds target IDs from a PubTarget array. It then queries or changes sessions and stores the
 * outcome through an inherited setter. Success clears the ICS error number, any exception goes to
 * processException with a command label, and every command returns null. RunningSession instead
 * fixes the session type and delegates to the parent's command.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.realtime.PubMain;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPubSessionManager;
import com.zalralix.xcelerate.interfaces.PubSessionManagerFactory;
import com.zalralix.xcelerate.publish.PubSession;
import com.zalralix.xcelerate.publish.PubTarget;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class PubSessionManagerDispatcher extends SessionTableDispatcher {
    /**
     * These constants are argument names read from the request. SESSIONTYPE is a value instead:
     * the session type passed to createSession and forced into TYPE by RunningSession.
     */
    private static final String Target = "TARGET";
    private static final String Idstring = "IDSTRING";
    private static final String delim = "DELIM";
    private static final String Sessionid = "SESSIONID";
    private static final String SESSIONTYPE = "Publish";
    /**
     * Protected, so subclasses can reuse the flag name. In Delete, only the text true, in any
     * case, turns it on.
     */
    protected static final String IGNOREERRORS = "IGNOREERRORS";

    public PubSessionManagerDispatcher() {
    }

    /**
     * All the static commands construct through this, handing the request's ICS and arguments to
     * SessionTableDispatcher.
     */
    public PubSessionManagerDispatcher(ICS ics, FTValList args) {
        super(ics, args);
    }

    public static String GetAll(ICS ics, FTValList args) {
        PubSessionManagerDispatcher state = new PubSessionManagerDispatcher(ics, args);



        try {
            IPubSessionManager sessionManager = PubSessionManagerFactory.make(ics);
            Integer[] status = null;

            // Without STATUS, the status array stays null and is passed as null. With it,
            // statusToInt converts the text and the code becomes the only element of a one-element
            // array.
            String inputStatus = state.getOptionalString("STATUS");
            if (inputStatus != null)  {
                status = new Integer[1];
                status[0] = statusToInt(inputStatus).intValue();
            }

            String inputTarget = state.getOptionalString(Target);
            String[] targets = null;
            if (inputTarget!= null) {
                targets = new String[1];
                targets[0] = inputTarget;
            }

            // Only status, user and target filters are supplied; the last three arguments are
            // always null here.
            state.setObjectArray(sessionManager.getSessions(status,
                    state.getOptionalString("USER"),
                    targets,
                    null,
                    null, null));
            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "GetAll");
        }

        return (null);
    }


    public static String GetAllActive(ICS ics, FTValList args) {
        PubSessionManagerDispatcher state = new PubSessionManagerDispatcher(ics, args);



        try {
            IPubSessionManager sessionManager = PubSessionManagerFactory.make(ics);

            // A single TARGET takes precedence, and the TARGETSARRAYPREFIX object array is read
            // only when TARGET is absent.
            String inputTarget = state.getOptionalString(Target);
            String[] targets = null;
            if (inputTarget!= null) {
                targets = new String[1];
                targets[0] = inputTarget;
            }
            else {
                // try to get an array of targets
                Object[] targtarr = state.getObjectArray("TARGETSARRAYPREFIX");
                if (targtarr != null) {
                    ArrayList tmpArr = new ArrayList();
                    // Each element must be a PubTarget, or the cast throws and the command ends in
                    // processException. Two targets with IDs A and B yield the array {A, B}.
                    for (Object new_target : targtarr) {
                        tmpArr.add(((PubTarget) new_target).getID());
                    }
                    targets = (String[]) tmpArr.toArray(new String[tmpArr.size()]);
                }
            }

            // include only active sessions belonging to passed targets
            if (targets != null && targets.length > 0) {
                state.setObjectArray(sessionManager.getActiveSessions(state.getOptionalString("USER"), targets));
            }
            else {
                // Reached when neither TARGET nor a non-empty target array was given. No query
                // runs, and callers get zero sessions rather than all active sessions.
                state.setObjectArray(new PubSession[0]);
            }

            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "GetAllActive");
        }

        return (null);
    }


    public static String GetLastSessionId(ICS ics, FTValList args) {
        PubSessionManagerDispatcher state = new PubSessionManagerDispatcher(ics, args);



        try {
            IPubSessionManager sessionManager = PubSessionManagerFactory.make(ics);
            Integer[] status = null;
            String inputStatus = state.getOptionalString("STATUS");
            if (inputStatus != null)  {
                status = new Integer[1];
                status[0] = statusToInt(inputStatus).intValue();
            }

            String inputTarget = state.getOptionalString(Target);
            String[] targets = null;
            if (inputTarget!= null) {
                targets = new String[1];
                targets[0] = inputTarget;
            }

            // The last session ID is stored with setlong, filtered by the same optional status,
            // user and single target as GetAll.
            state.setlong(sessionManager.getLastSessionId(status,
                    state.getOptionalString("USER"),
                    targets));
            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "GetLastSessionIdByTarget");
        }

        return (null);
    }

    public static String isPackagerCompleted(ICS ics, FTValList args) {
        PubSessionManagerDispatcher state = new PubSessionManagerDispatcher(ics, args);

        try {
            // No session manager is involved here, and SESSIONID is optional, so a null ID can
            // reach PubMain.isPackagerCompleted.
            state.setboolean(PubMain.isPackagerCompleted(ics, state.getOptionalString(Sessionid)));
            ics.ClearErrno();
        } catch (Exception ex) {
            state.processException(ex, "isPackagerCompleted");
        }

        return (null);
    }

    public static String GetAllFinished(ICS ics, FTValList args) {
        PubSessionManagerDispatcher state = new PubSessionManagerDispatcher(ics, args);

        try {
            IPubSessionManager sessionManager = PubSessionManagerFactory.make(ics);

            String inputTarget = state.getOptionalString(Target);
            String[] targets = null;
            if (inputTarget!= null) {
                targets = new String[1];
                targets[0] = inputTarget;
            }
            else {
                // try to get an array of targets
                Object[] targtarr = state.getObjectArray("TARGETSARRAYPREFIX");
                if (targtarr != null) {
                    ArrayList tmpArr = new ArrayList();
                    for (Object new_target : targtarr) {
                        tmpArr.add(((PubTarget) new_target).getID());
                    }
                    targets = (String[]) tmpArr.toArray(new String[tmpArr.size()]);
                }
            }

            // Unlike GetAllActive, a missing target list is not short-circuited: null targets pass
            // straight to getFinishedSessions. The result then runs through decorateSessions
            // before it is stored.
            state.setObjectArray(sessionManager.decorateSessions(sessionManager.getFinishedSessions(state.getOptionalString("USER"), targets)));
            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "GetAllFinished");
        }

        return (null);
    }

    public static String GetSessions(ICS ics, FTValList args) {
        PubSessionManagerDispatcher state = new PubSessionManagerDispatcher(ics, args);

        try {
            IPubSessionManager sessionManager = PubSessionManagerFactory.make(ics);

            String resultIDString = state.getOptionalString(Idstring);
            String resultDelim = state.getOptionalString(delim);
            ArrayList<String> resultIDList = new ArrayList<String>();
            // With both IDSTRING and DELIM present, StringTokenizer treats every character of
            // DELIM as a separator and skips empty tokens. So 12,,34 with delimiter , gives [12,
            // 34].
            if (resultIDString != null && resultDelim != null){
                StringTokenizer st = new StringTokenizer(resultIDString, resultDelim);
                while (st.hasMoreTokens()) {
                    resultIDList.add(st.nextToken());
                }
            }
            else if (resultIDString != null) {
                // IDSTRING without DELIM is kept whole as one ID. Without IDSTRING the list stays
                // empty, but it is still passed and is never null.
                resultIDList.add(resultIDString);
            }

            String inputTarget = state.getOptionalString(Target);
            String[] targets = null;
            if (inputTarget!= null) {
                targets = new String[1];
                targets[0] = inputTarget;
            }

            // Status is passed as null here, while TYPE, ORDERBY and DIRECTION are optional and
            // forwarded as read.
            state.setObjectArray(sessionManager.decorateSessions(sessionManager.getSessions(state.getOptionalString("TYPE"),
                    null,
                    state.getOptionalString("USER"),
                    targets,
                    resultIDList,
                    state.getOptionalString("ORDERBY"),
                    state.getOptionalString("DIRECTION"))));
            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "GetSessions");
        }

        return (null);
    }

    public static String GetAllFinishedIDs(ICS ics, FTValList args) {
        PubSessionManagerDispatcher state = new PubSessionManagerDispatcher(ics, args);



        try {
            IPubSessionManager sessionManager = PubSessionManagerFactory.make(ics);



            String[] targetIDs = null;
            // Targets come only from TARGETSARRAYPREFIX, read with getOptionalObjectArray; this
            // command never consults TARGET.
            Object[] targtarr = state.getOptionalObjectArray("TARGETSARRAYPREFIX");
            if (targtarr != null) {
                ArrayList tmpArr = new ArrayList();
                for (Object new_target : targtarr) {
                    tmpArr.add(((PubTarget) new_target).getID());
                }
                targetIDs = (String[]) tmpArr.toArray(new String[tmpArr.size()]);
            }

            if (targetIDs != null && targetIDs.length > 0) {
                state.setObjectArray(sessionManager.getFinishedSessionIDs(
                        state.getOptionalString("USER"),
                        targetIDs,
                        state.getOptionalString("ORDERBY"),
                        state.getOptionalString("DIRECTION")));
            }
            else {
                // An absent or empty target array yields an empty Long array without querying the
                // manager.
                state.setObjectArray(new Long[0]);
            }

            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "GetAllFinishedIDs");
        }

        return (null);
    }

    public static String Create(ICS ics, FTValList args) {
        PubSessionManagerDispatcher state = new PubSessionManagerDispatcher(ics, args);



        try {
            IPubSessionManager sessionManager = PubSessionManagerFactory.make(ics);

            // The result of createSession is stored through setVar before the error number is
            // checked.
            state.setVar(sessionManager.createSession(SESSIONTYPE,
                    state.getOptionalString("USER"), //user
                    state.getRequiredString(Target)));

            // createSession can leave PUBLISH_IN_PROGRESS in the ICS error number. Throwing routes
            // that case to processException instead of letting ClearErrno wipe it, though the
            // variable set above already holds the returned value.
            if (ics.GetErrno() == XcelErrorCode.PUBLISH_IN_PROGRESS) {
                throw new AssetException("Publish in progress");
            }
            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "Create");
        }

        return (null);
    }


    public static String Restart(ICS ics, FTValList args) {
        PubSessionManagerDispatcher state = new PubSessionManagerDispatcher(ics, args);



        try {
            IPubSessionManager sessionManager = PubSessionManagerFactory.make(ics);

            // Follows the same sequence as Create, but the required ID names the session to
            // restart.
            state.setVar(sessionManager.restartSession(
                    state.getRequiredString("ID")));

            if (ics.GetErrno() == XcelErrorCode.PUBLISH_IN_PROGRESS) {
                throw new AssetException("Publish in progress");
            }
            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "Restart");
        }

        return (null);
    }

    public static String Delete(ICS ics, FTValList args) {
        PubSessionManagerDispatcher state = new PubSessionManagerDispatcher(ics, args);



        try {
            IPubSessionManager sessionManager = PubSessionManagerFactory.make(ics);

            // equalsIgnoreCase on a null value returns false, so an absent IGNOREERRORS means
            // errors are not ignored, while TRUE or True turn it on.
            boolean ignoreErrors = "true".equalsIgnoreCase(state.getOptionalString(IGNOREERRORS));
            sessionManager.deleteSession(
                    state.getRequiredString("ID"),
                    ignoreErrors);

            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "Delete");
        }

        return (null);
    }



    public static String RunningSession(ICS ics, FTValList args) {
        // Overwrites any TYPE in the caller's own argument list with Publish before delegating, so
        // the caller still sees that change after the call.
        args.setValString("TYPE", SESSIONTYPE);
        return SessionTableDispatcher.RunningSession(ics, args);
    }






    public static String Load(ICS ics, FTValList args) {
        PubSessionManagerDispatcher state = new PubSessionManagerDispatcher(ics, args);



        try {
            IPubSessionManager sessionManager = PubSessionManagerFactory.make(ics);
            // Loads one session by the required ID and stores the object itself, without passing
            // it through decorateSessions.
            state.setObject(sessionManager.getSession(
                    state.getRequiredString("ID")));
            ics.ClearErrno();
        }
        catch (Exception ex) {
            state.processException(ex, "Load");
        }

        return (null);
    }


}
