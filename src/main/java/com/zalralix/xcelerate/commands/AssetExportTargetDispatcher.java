/*
 * Exposes an IAssetExportTarget to tags through static entry points. Each entry point builds a
 * dispatcher over the ICS and argument list, casts its instance object to IAssetExportTarget,
 * makes one call on it, and passes any result back through setLong or setVar. After a successful
 * call ICS.ClearErrno is run. Any exception, including a failed cast, goes to processException,
 * labelled with the method name. Every entry point returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAssetExportTarget;

/**
 * <p>
 * Dispatch events to an IAssetExportTarget instance object.
 * </p>
 */
public class AssetExportTargetDispatcher extends BaseDispatcher
{
    /**
     * Binds the dispatcher to the current ICS and tag arguments, which later lookups such as
     * getInstanceObject and getRequiredString read from.
     */
    public AssetExportTargetDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }

    public AssetExportTargetDispatcher()
    {
        super();
    }


    ////////////////////////////////////////////////////////////////////////
    //
    // EXPORT TARGET is an object
    //
    ////////////////////////////////////////////////////////////////////////


    public static String Scatter(ICS ics, FTValList argList)
    {
        // Scatter and Gather both need a PREFIX argument. They pass it with the ICS to the target,
        // which handles the variables under that prefix.
        AssetExportTargetDispatcher dispatcher = new AssetExportTargetDispatcher(ics, argList);
        try {
            IAssetExportTarget target = (IAssetExportTarget) dispatcher.getInstanceObject();
            String prefix = dispatcher.getRequiredString("PREFIX");
            target.scatter(ics, prefix);
            // Reached only when the target call succeeds, so an error number set during a failed
            // call is left for processException to handle.
            ics.ClearErrno();
        } catch (Exception e) { dispatcher.processException(e, "Scatter"); }
        return null;
    }

    public static String Gather(ICS ics, FTValList argList)
    {
        AssetExportTargetDispatcher dispatcher = new AssetExportTargetDispatcher(ics, argList);
        try {
            IAssetExportTarget target = (IAssetExportTarget) dispatcher.getInstanceObject();
            String prefix = dispatcher.getRequiredString("PREFIX");
            target.gather(ics, prefix);
            ics.ClearErrno();
        } catch (Exception e) { dispatcher.processException(e, "Gather"); }
        return null;
    }

    public static String GetID(ICS ics, FTValList argList)
    {
        AssetExportTargetDispatcher dispatcher = new AssetExportTargetDispatcher(ics, argList);
        try {
            IAssetExportTarget target = (IAssetExportTarget) dispatcher.getInstanceObject();
            // Numeric getters return their value through setLong; string getters use setVar.
            dispatcher.setLong(target.getID());
            ics.ClearErrno();
        } catch (Exception e) { dispatcher.processException(e, "GetID"); }
        return null;
    }

    public static String GetTargetID(ICS ics, FTValList argList)
    {
        AssetExportTargetDispatcher dispatcher = new AssetExportTargetDispatcher(ics, argList);
        try {
            IAssetExportTarget target = (IAssetExportTarget) dispatcher.getInstanceObject();
            dispatcher.setLong(target.getTargetID());
            ics.ClearErrno();
        } catch (Exception e) { dispatcher.processException(e, "GetTargetID"); }
        return null;
    }

    public static String GetAssetType(ICS ics, FTValList argList)
    {
        AssetExportTargetDispatcher dispatcher = new AssetExportTargetDispatcher(ics, argList);
        try {
            IAssetExportTarget target = (IAssetExportTarget) dispatcher.getInstanceObject();
            dispatcher.setVar(target.getAssetType());
            ics.ClearErrno();
        } catch (Exception e) { dispatcher.processException(e, "GetAssetType"); }
        return null;
    }

    public static String GetAssetID(ICS ics, FTValList argList)
    {
        AssetExportTargetDispatcher dispatcher = new AssetExportTargetDispatcher(ics, argList);
        try {
            IAssetExportTarget target = (IAssetExportTarget) dispatcher.getInstanceObject();
            dispatcher.setLong(target.getAssetID());
            ics.ClearErrno();
        } catch (Exception e) { dispatcher.processException(e, "GetAssetID"); }
        return null;
    }

    public static String GetFileName(ICS ics, FTValList argList)
    {
        AssetExportTargetDispatcher dispatcher = new AssetExportTargetDispatcher(ics, argList);
        try {
            IAssetExportTarget target = (IAssetExportTarget) dispatcher.getInstanceObject();
            dispatcher.setVar(target.getFileName());
            ics.ClearErrno();
        } catch (Exception e) { dispatcher.processException(e, "GetFileName"); }
        return null;
    }

    public static String SetFileName(ICS ics, FTValList argList)
    {
        AssetExportTargetDispatcher dispatcher = new AssetExportTargetDispatcher(ics, argList);
        try {
            IAssetExportTarget target = (IAssetExportTarget) dispatcher.getInstanceObject();
            // The setters pass the dispatcher's optional string argument straight to the target,
            // without checks of their own.
            target.setFileName(dispatcher.getOptionalString());
            ics.ClearErrno();
        } catch (Exception e) { dispatcher.processException(e, "SetFileName"); }
        return null;
    }

    public static String GetPath(ICS ics, FTValList argList)
    {
        AssetExportTargetDispatcher dispatcher = new AssetExportTargetDispatcher(ics, argList);
        try {
            IAssetExportTarget target = (IAssetExportTarget) dispatcher.getInstanceObject();
            dispatcher.setVar(target.getPath());
            ics.ClearErrno();
        } catch (Exception e) { dispatcher.processException(e, "GetPath"); }
        return null;
    }

    public static String SetPath(ICS ics, FTValList argList)
    {
        AssetExportTargetDispatcher dispatcher = new AssetExportTargetDispatcher(ics, argList);
        try {
            IAssetExportTarget target = (IAssetExportTarget) dispatcher.getInstanceObject();
            target.setPath(dispatcher.getOptionalString());
            ics.ClearErrno();
        } catch (Exception e) { dispatcher.processException(e, "SetPath"); }
        return null;
    }

}
