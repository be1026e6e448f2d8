/*
 * Keeps saved searches in step with deleted sites. register and deregister add or remove this
 * class, by its name, as the event manager's handler for "deletesite". notify then asks the
 * saved-search manager for the searches of the given pubid and deletes or trims each one. The ICS
 * given to the constructor serves all three calls.
 */
package com.zalralix.xcelerate.savesearch;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISaveSearchManager;
import com.zalralix.xcelerate.interfaces.SaveSearchManagerFactory;

import java.util.Map;

/**
 * Event handler for "deletesite": a saved search kept only for the deleted site is deleted; one
 * shared with other sites loses that site and is saved again.
 */
public class SaveSearchNotifySiteDelete
        implements INotifiable {
    private ICS ics = null;

    public SaveSearchNotifySiteDelete(ICS ics) {
        this.ics = ics;
    }

    public void register()
            throws AssetException {
        // The handler is named by this class's name, and deregister removes it under that same
        // name.
        IEventManager we = EventManagerFactory.make(ics);
        we.registerHandler("deletesite",
                getClass().getName());
    }

    public void deregister()
            throws AssetException {
        IEventManager we = EventManagerFactory.make(ics);
        we.removeHandler("deletesite",
                getClass().getName());
    }

    public IRollbackObject notify(String event,
                                  Map arguments)
            throws AssetException {
        // Other events and a null or empty pubid do nothing; there is nothing to roll back.
        if (event.equals("deletesite")) {
            String siteid = (String) arguments.get("pubid");
            if ((siteid != null) && (siteid.length() > 0)) {
                // A pubid that is not a decimal long throws NumberFormatException out of notify.
                Long lsiteid = new Long(siteid);
                ISaveSearchManager ssmgr = SaveSearchManagerFactory.make(ics);
                ISaveSearch[] searches = ssmgr.getAllSaveSearch(lsiteid);
                if (searches != null) {
                    for (int i = 0; i < searches.length; i++) {
                        // A search whose site list counts just one site is taken to hold only this
                        // site and is deleted outright; otherwise the site is dropped from its
                        // list before it is saved.
                        if (searches[i].getSites().getNumSites() == 1) {
                            ssmgr.delete(searches[i].getID());
                        } else {
                            searches[i].getSites().deleteSite(lsiteid);
                            ssmgr.save(searches[i]);
                        }
                    }
                }
            }
        }

        return null;
    }
}
