/*
 * Reacts to the deletion of a site by removing each external client row stored for that site's
 * pubid. register and deregister add or remove this class, by class name, as the handler of the
 * "deletesite" event. notify queries getAll with the site id and deletes every returned row by its
 * id.
 */
package com.zalralix.xcelerate.externalclients;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.ExternalClientsManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.IExternalClientsManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

/********************************************************************************
 * This class Handles delete site events by notifying the ExternalClientsmanager
 *
 ********************************************************************************/

public class ExternalClientsNotifySiteDelete  implements INotifiable
{

    private ICS ics = null;

    public ExternalClientsNotifySiteDelete(ICS cs) {
        ics = cs;
    }

    /**
     * Register with the event manager
     *
     ******************************************************************************/
    public void register() throws AssetException {
        IEventManager we = EventManagerFactory.make(ics);
        // Only the class name is passed, so this instance and its ics are not kept by the
        // registration.
        we.registerHandler("deletesite", getClass().getName());
    }

    /**
    * Deregister with the event manager
    */
    public void deregister()  throws AssetException {
         IEventManager we = EventManagerFactory.make(ics);
         we.removeHandler("deletesite", getClass().getName());
    }

    /**
     * Handles site delete events by deleting the external clients
     * of that site.
     *
     ******************************************************************************/
    public IRollbackObject notify(String eventName, Map arguments)
            throws AssetException
    {
       String siteid = null;

       // Built before the event check, so events other than "deletesite" still create a manager.
       IExternalClientsManager ecmgr = ExternalClientsManagerFactory.make(ics);
       
        if(eventName.equals("deletesite")){
            // The site id comes from the "pubid" argument; null or empty skips getAll, whose null
            // case would return rows for all sites.
            siteid = (String) arguments.get("pubid");
            try {
              if (siteid != null && siteid.length() > 0){
                IList list = ecmgr.getAll(siteid);
                // Rows are visited from 1 until moveToRow returns false; for a site with three
                // rows, three deletes run and row 4 ends the loop.
                for (int i =0; list.moveToRow(3, i+1); i++){
                  ecmgr.delete(list.getValue("id"));
                }
              }
            } catch (NoSuchFieldException ex) {
                // A missing "id" column is logged and turned into an AssetException naming the
                // site.
                ics.LogMsg("ExternalClientsNotifySiteDelete.notify exception getting external clients " + ex);
                throw(new AssetException("Exception getting external clients for site, " 
                                         + siteid + " exception," +  ex));
            } 
        }
      // Always returns null, for handled and ignored events alike.
      return null;
    }
}
