/*
 * Exposes an ITreeTab's properties to ICS callers as static entry points, each taking the ICS
 * context and an FTValList of arguments. Each entry point wraps both in a new TreeTabDispatcher
 * and casts the dispatcher's instance object to ITreeTab. It then reads at most one required
 * argument and passes it to the matching setter, or reads the matching getter and hands the result
 * back through setVar for strings or setObject for lists. On success it clears the ICS error
 * number; any exception goes to processException tagged with the entry point's name. Every entry
 * point returns null, so results are read from the dispatcher's output, not the return value.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISectionList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.ITreeItems;
import com.zalralix.xcelerate.interfaces.ITreeTab;

/**
 * Declares no fields, and every static method builds a fresh dispatcher, so nothing carries over
 * between calls except what the ITreeTab instance itself keeps.
 */
public class TreeTabDispatcher extends BaseDispatcher {
    /**
     * Binds the dispatcher to one request's ICS context and argument list; every static entry
     * point below uses this constructor.
     */
    public TreeTabDispatcher(ICS ics, FTValList argList) {
        super(ics,argList);
    }

    /**
     * None of the static entry points in this class use the no-argument constructor.
     */
    public TreeTabDispatcher() {
        super();
    }

    /**
     * Unlike the setters, reads its argument by the explicit name PREFIX and passes the ICS
     * context along with it to the tab's scatter method.
     */
    public static String Scatter(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            // The prefix is read before scatter runs, so if reading it throws, scatter is never
            // called and control jumps to the catch block.
            String sPrefix = dispatcher.getRequiredString("PREFIX");
            ws.scatter(ics, sPrefix);
            // Reached only after the cast, the argument read and the tab call have all succeeded,
            // so the error number is cleared only on a fully successful call.
            ics.ClearErrno();
        }
        catch (Exception e) {
            // Catching Exception also covers the ClassCastException raised when the dispatcher's
            // instance object is not an ITreeTab; the string passed here is the entry point's own
            // name, not the tab method's.
            dispatcher.processException(e, "Scatter");
        }
        // Always null, whether the call succeeded or failed.
        return null;
    }

    /**
     * Takes the same inputs as Scatter, the ICS context and the PREFIX argument, and passes them
     * to the tab's gather method instead.
     */
    public static String Gather(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            String sPrefix = dispatcher.getRequiredString("PREFIX");
            ws.gather(ics, sPrefix);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "Gather");
        }
        return null;
    }

    /**
     * The ID is written to the output variable with setVar, the same path the other string getters
     * use.
     */
    public static String GetID(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            dispatcher.setVar(ws.getID());
            ws.getID();
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetID");
        }
        return null;
    }

    public static String SetTitle(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            // Setters other than Scatter and Gather read their value with the unnamed
            // getRequiredString(), not by an explicit argument name.
            String sName = dispatcher.getRequiredString();
            ws.setTitle(sName);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetTitle");
        }
        return null;
    }

    public static String GetTitle(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            // setVar receives whatever getTitle returns, with no conversion.
            dispatcher.setVar(ws.getTitle());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetTitle");
        }
        return null;
    }

    /**
     * The required argument is an object, not a string, and is cast to ITreeItems; an object of
     * another type raises ClassCastException, which processException handles before setGlobalItems
     * is reached.
     */
    public static String	SetGlobalItems(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            ITreeItems sectionList = (ITreeItems) dispatcher.getRequiredObject();
            ws.setGlobalItems(sectionList);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetGlobalItems");
        }
        return null;
    }

    public static String GetGlobalItems(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            // The list is handed back with setObject rather than setVar, because it is an
            // ITreeItems object rather than a string.
            ITreeItems sectionList = ws.getGlobalItems();
            dispatcher.setObject(sectionList);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetGlobalItems");
        }
        return null;
    }

    /**
     * Same shape as SetTitle: one unnamed required string passed straight to the tab.
     */
    public static String SetLineStyle(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            String sName = dispatcher.getRequiredString();
            ws.setLineStyle(sName);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetLineStyle");
        }
        return null;
    }

    public static String GetLineStyle(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            dispatcher.setVar(ws.getLineStyle());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetLineStyle");
        }
        return null;    }

    /**
     * Same object-argument path as SetGlobalItems, but the cast is to IRoleList, so a role list
     * must be supplied.
     */
    public static String SetRoles(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            IRoleList sectionList = (IRoleList) dispatcher.getRequiredObject();
            ws.setRoles(sectionList);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetRoles");
        }
        return null;
    }

    /**
     * The IRoleList from the tab is returned through setObject, keeping it an object for the
     * caller.
     */
    public static String GetRoles(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            IRoleList sectionList = ws.getRoles();
            dispatcher.setObject(sectionList);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetRoles");
        }
        return null;
    }

    /**
     * The required object must be an ISiteList; a wrong type fails at the cast and setSites is
     * never called.
     */
    public static String SetSites(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            ISiteList sectionList = (ISiteList) dispatcher.getRequiredObject();
            ws.setSites(sectionList);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetSites");
        }
        return null;
    }

    /**
     * Sites come back as an ISiteList object through setObject.
     */
    public static String GetSites(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            ISiteList sectionList = ws.getSites();
            dispatcher.setObject(sectionList);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetSites");
        }
        return null;
    }

    /**
     * The entry point name drops the URL suffix of the tab method it calls, setGlobalActionURL;
     * the name passed to processException is the entry point's.
     */
    public static String SetGlobalAction(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            String sName = dispatcher.getRequiredString();
            ws.setGlobalActionURL(sName);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetGlobalAction");
        }
        return null;
    }

    /**
     * Reads getGlobalActionURL, the counterpart of the value SetGlobalAction stores.
     */
    public static String GetGlobalAction(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            dispatcher.setVar(ws.getGlobalActionURL());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetGlobalAction");
        }
        return null;
    }

    /**
     * Stores the popup URL string exactly as read, with no parsing or checks in this method.
     */
    public static String	SetGlobalPopupURL(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            String sName = dispatcher.getRequiredString();
            ws.setGlobalPopupURL(sName);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetGlobalPopupURL");
        }
        return null;
    }

    public static String GetGlobalPopupURL(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            dispatcher.setVar(ws.getGlobalPopupURL());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetGlobalPopupURL");
        }
        return null;
    }

    /**
     * Passes the tooltip text straight through to the tab.
     */
    public static String SetTooltip(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            String sName = dispatcher.getRequiredString();
            ws.setTooltip(sName);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetTooltip");
        }
        return null;
    }

    public static String GetTooltip(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            dispatcher.setVar(ws.getTooltip());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetTooltip");
        }
        return null;
    }

    /**
     * The pane type is taken as a free-form string; this method applies no list of allowed values.
     */
    public static String SetPaneType(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            String sName = dispatcher.getRequiredString();
            ws.setPaneType(sName);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetPaneType");
        }
        return null;
    }

    public static String GetPaneType(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            dispatcher.setVar(ws.getPaneType());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetPaneType");
        }
        return null;
    }

    /**
     * getOrdinal returns an int, so it is turned into text before setVar; for example an ordinal
     * of 7 is stored as "7", and -2 as "-2".
     */
    public static String GetOrdinal(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            dispatcher.setVar(Integer.toString(ws.getOrdinal()));
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetOrdinal");
        }
        return null;
    }

    /**
     * The entry point drops the URL suffix of getNodeOpenedPicURL but returns that method's value
     * unchanged.
     */
    public static String GetNodeOpenedPic(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            dispatcher.setVar(ws.getNodeOpenedPicURL());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetNodeOpenedPic");
        }
        return null;
    }

    /**
     * Mirrors GetNodeOpenedPic for the closed-node picture.
     */
    public static String GetNodeClosedPic(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try      {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            dispatcher.setVar(ws.getNodeClosedPicURL());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetNodeClosedPic");
        }
        return null;
    }

    /**
     * The only setter that converts its argument before passing it to the tab, since the tab's
     * ordinal is an int.
     */
    public static String SetOrdinal(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            // Integer.parseInt accepts an optional sign and decimal digits: "3" becomes 3 and "-1"
            // becomes -1, while "3.5", " 3" or "" throw NumberFormatException, so setOrdinal is
            // skipped and the error goes to processException; values beyond the int range also
            // throw.
            int ordinal = Integer.parseInt(dispatcher.getRequiredString());
            ws.setOrdinal(ordinal);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetOrdinal");
        }
        return null;
    }

    /**
     * The uid is passed through as a string, unlike the ordinal, so any text is accepted here.
     */
    public static String SetUid(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            String uid = dispatcher.getRequiredString();
            ws.setUid(uid);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetUid");
        }
        return null;
    }

    /**
     * Returns the uid string as stored by SetUid or by the tab itself.
     */
    public static String GetUid(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            dispatcher.setVar(ws.getUid());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetUid");
        }
        return null;
    }

    /**
     * Takes the URL as a plain string; pairs with GetNodeOpenedPic.
     */
    public static String SetNodeOpenedPic(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            String sName = dispatcher.getRequiredString();
            ws.setNodeOpenedPicURL(sName);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetNodeOpenedPic");
        }
        return null;
    }

    /**
     * Pairs with GetNodeClosedPic and follows the same string path as SetNodeOpenedPic.
     */
    public static String	SetNodeClosedPic(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            String sName = dispatcher.getRequiredString();
            ws.setNodeClosedPicURL(sName);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetNodeClosedPic");
        }
        return null;
    }

    /**
     * Sections come back as an ISectionList object through setObject, like the other list getters.
     */
    public static String GetSections(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            ISectionList sectionList = ws.getSections();
            dispatcher.setObject(sectionList);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetSections");
        }
        return null;
    }

    public static String SetSections(ICS ics, FTValList argList) {
        TreeTabDispatcher dispatcher = new TreeTabDispatcher(ics, argList);
        try {
            ITreeTab ws = (ITreeTab) dispatcher.getInstanceObject();
            // The required object must be an ISectionList; any other type fails at this cast,
            // leaving the tab's sections unchanged.
            ISectionList sectionList = (ISectionList) dispatcher.getRequiredObject();
            ws.setSections(sectionList);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetSections");
        }
        return null;
    }
}
