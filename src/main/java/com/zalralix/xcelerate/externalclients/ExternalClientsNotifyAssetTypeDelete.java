/*
 * Reacts to the deletion of an asset type by removing each external client row that
 * getAllForAssetType returns for that type. register and deregister add or remove this class, by
 * class name, as the handler of the "deleteassettype" event. notify then deletes the matching rows
 * one by one, by id.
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
 * This class Handles delete asset type events by notifying the ExternalClientsmanager
 *
 ********************************************************************************/

public class ExternalClientsNotifyAssetTypeDelete implements INotifiable
{

    private ICS ics = null;

    public ExternalClientsNotifyAssetTypeDelete(ICS cs) {
        ics = cs;
    }

    /***************************************************************************
    * Register with the event manager
    ***************************************************************************/
    public void register() throws AssetException {
        IEventManager we = EventManagerFactory.make(ics);
        // The handler is recorded by class name, not by this instance, so the ics held here is not
        // part of the registration.
        we.registerHandler("deleteassettype", getClass().getName());
    }

    /**
    * Deregister with the event manager
    */
    public void deregister()  throws AssetException {
         IEventManager we = EventManagerFactory.make(ics);
         we.removeHandler("deleteassettype", getClass().getName());
    }

    /**
     * Handles asset type delete events by deleting the external clients
     * of that asset type.
     *
     ******************************************************************************/
    public IRollbackObject notify(String eventName, Map arguments)
            throws AssetException
    {
       String assettype = null;

       // The manager is made before the event name is checked, so it is built even for events this
       // handler ignores.
       IExternalClientsManager ecmgr = ExternalClientsManagerFactory.make(ics);
       
        if(eventName.equals("deleteassettype")){
            assettype = (String) arguments.get("assettype");
            try {
              // A missing or empty "assettype" argument skips all work, and notify still returns
              // null.
              if (assettype != null && assettype.length() > 0){
                IList list = ecmgr.getAllForAssetType(assettype);
                // moveToRow(3, n) walks rows from 1 and stops the loop when it returns false; with
                // two matching rows, rows 1 and 2 are deleted and the attempt at row 3 ends it,
                // and with no rows nothing is deleted.
                for (int i =0; list.moveToRow(3, i+1); i++){
                  // A result without an "id" column makes getValue throw NoSuchFieldException,
                  // which is caught below.
                  ecmgr.delete(list.getValue("id"));
                }
              }
            } catch (NoSuchFieldException ex) {
                // The field error is logged and rethrown as AssetException; rows deleted before
                // the failure are not restored here.
                ics.LogMsg("ExternalClientsNotifySiteDelete.notify exception getting external clients " + ex);
                throw(new AssetException("Exception getting external clients for assettype, " 
                                         + assettype + " exception," +  ex));
            } 
        }
      // No rollback object is returned for any event.
      return null;
    }
}
