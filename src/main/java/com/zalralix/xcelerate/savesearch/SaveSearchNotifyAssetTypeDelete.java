/*
 * Removes saved-search data for an asset type when an asset-type deletion event fires. The handler
 * is registered with the event manager by its own class name under the "deleteassettype" event,
 * and notify then passes the deleted type's name to the saved-search manager.
 */
package com.zalralix.xcelerate.savesearch;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.ISaveSearchManager;
import com.zalralix.xcelerate.interfaces.SaveSearchManagerFactory;

import java.util.Map;

public class SaveSearchNotifyAssetTypeDelete
        implements INotifiable {
    private ICS ics = null;

    public SaveSearchNotifyAssetTypeDelete(ICS ics) {
        this.ics = ics;
    }

    /**
     * Registers this class's name for "deleteassettype"; deregister removes the same event and
     * name pair, so the two must keep the same event string.
     */
    public void register()
            throws AssetException {
        IEventManager we = EventManagerFactory.make(ics);
        we.registerHandler("deleteassettype",
                getClass().getName());
    }

    public void deregister()
            throws AssetException {
        IEventManager we = EventManagerFactory.make(ics);
        we.removeHandler("deleteassettype",
                getClass().getName());
    }

    /**
     * Acts only on "deleteassettype" with a non-empty "assettype" argument; any other event or a
     * missing or empty type does nothing. It always returns null rather than a rollback object.
     */
    public IRollbackObject notify(String event,
                                  Map arguments)
            throws AssetException {
        ISaveSearchManager ssmgr = SaveSearchManagerFactory.make(ics);
        String assettype = null;
        if (event.equals("deleteassettype")) {
            assettype = (String) arguments.get("assettype");
            if ((assettype != null) && (assettype.length() > 0)) {
                ssmgr.deleteAssetType(assettype);
            }
        }

        return null;
    }
}
