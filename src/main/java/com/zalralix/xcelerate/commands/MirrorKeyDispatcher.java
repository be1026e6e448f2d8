/*
 * Static commands that create a mirror key and read back its parts. Create builds the key through
 * MirrorKeyFactory, from either an asset object or a TYPE and ID pair, and stores it under the
 * variable named by OBJVARNAME. GetType and GetID read the key returned by getInstanceObject and
 * publish its asset type or id with setVar. Each clears the error number on success and passes any
 * exception to processException.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IMirrorKey;
import com.zalralix.xcelerate.interfaces.MirrorKeyFactory;

public class MirrorKeyDispatcher extends BaseDispatcher {

    protected final static String TYPE = "TYPE";
    protected final static String ID = "ID";
    protected final static String ASSET = "ASSET";
    
    public MirrorKeyDispatcher() {
        super();
    }

    public MirrorKeyDispatcher(ICS ics, FTValList argList) {
        super(ics, argList);
    }

    public static String Create(ICS ics, FTValList argList) {
        MirrorKeyDispatcher dispatcher = new MirrorKeyDispatcher(ics, argList);
        try {
            // ASSET takes precedence: when an asset object is given, TYPE and ID are never read,
            // so they may be absent.
            IAsset asset = (IAsset) dispatcher.getOptionalObject(ASSET);
            if (asset != null) {
                // OBJVARNAME is read before the factory call, so a missing name throws before any
                // key is made.
                ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), 
                        MirrorKeyFactory.make(ics, asset));
            } else {
                String assetType= dispatcher.getRequiredString(TYPE);
                Long assetID = dispatcher.getRequiredLong(ID);
                ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), 
                        MirrorKeyFactory.make(assetType, assetID));
            }
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "Create");
        }
        return null;
    }

    public static String GetType(ICS ics, FTValList argList) {
        MirrorKeyDispatcher dispatcher = new MirrorKeyDispatcher(ics, argList);
        try {
            IMirrorKey key = (IMirrorKey)dispatcher.getInstanceObject();
            dispatcher.setVar(key.getAssetType());
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetType");
        }
        return null;
    }

    public static String GetID(ICS ics, FTValList argList) {
        MirrorKeyDispatcher dispatcher = new MirrorKeyDispatcher(ics, argList);
        try {
            IMirrorKey key = (IMirrorKey)dispatcher.getInstanceObject();
            // The Long id is published as its decimal string.
            dispatcher.setVar(key.getAssetID().toString());
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetID");
        }
        return null;
    }
}
