/*
 * Handles asset-deletion events: once registered under the "deleteassets" event name, each
 * notification passes the deleted asset ids on to the approval records. register and deregister
 * add and drop this class by its class name through the event manager. notify reads the asset type
 * and a map of ids from the event arguments and converts the ids to Longs before passing them on.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Iterator;
import java.util.Map;

public class ApprovalNotifyAssetsDelete implements INotifiable {

   private ICS ics = null;
   
   public ApprovalNotifyAssetsDelete(ICS cs) {
      this.ics = cs;
   }
   
   public void register() throws AssetException {
      IEventManager eventManager = EventManagerFactory.make(ics);
      eventManager.registerHandler("deleteassets",this.getClass().getName());
   }

   public void deregister() throws AssetException {
      IEventManager eventManager = EventManagerFactory.make(ics);
      eventManager.removeHandler("deleteassets",this.getClass().getName());
   }

   public IRollbackObject notify(String eventName, Map arguments) 
      throws AssetException {

      IApprovedAssets approvedAssets = ApprovedAssetsFactory.make(this.ics);

      // Any other event name does nothing beyond creating the approved-assets object.
      if (eventName.equals("deleteassets")) {

         String assettype = (String)arguments.get("assettype");
         Map assetIDs = (Map)arguments.get("assetids");

         // A missing or empty asset type, or a missing or empty id map, skips the call entirely.
         if (assettype != null && assettype.length() > 0 && 
               assetIDs != null && assetIDs.size() > 0) {

            Long [] assets = new Long[assetIDs.size()];
            int i = 0;

            // The assetid is in the Map, so extract all the ids in there
            
            Iterator idIterator = assetIDs.values().iterator();
            while (idIterator.hasNext()) {
               // Only the map's values are read, each a decimal string; a non-numeric value makes
               // the Long constructor throw NumberFormatException.
               String id = (String)idIterator.next();
               assets[i++] = new Long(id);
            }
            approvedAssets.noteDeleteAssets(assettype,assets);
         }
      }
      // No rollback object is returned for this event.
      return null;
   }
   
}
