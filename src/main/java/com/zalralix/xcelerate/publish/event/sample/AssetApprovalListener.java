/*
 * Logs how asset updates and approvals relate to publishing targets, using the shared static log.
 * On an update that carries properties, it runs the APPROVEDASSETS.GETAPPROVEDTARGETS tag for the
 * asset's id and type. It then reads the resulting "targets" list and logs one unapproval line per
 * target, or a plain update line when the list has no rows. Approval events log the user and the
 * target taken from the properties map. Added and deleted events, and updates without properties,
 * do nothing.
 */
package com.zalralix.xcelerate.publish.event.sample;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.basic.event.AbstractAssetEventListener;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AssetApprovalListener listens to asset update and approval operations and logs how they affect
 * the asset's approval for its publishing targets.
 */
public class AssetApprovalListener extends AbstractAssetEventListener {

   public void assetAdded(final AssetId id) {}

   /**
    * Looks up the targets the asset is currently approved for and reports each one as losing
    * approval. Any exception from building the arguments, running the tag, reading the list or
    * reading properties is logged here and not rethrown, so the caller of the event never sees it.
    */
   public void assetUpdated(final AssetId id, final Map<String, Object> properties) {
      try {
         final FTValList args = new FTValList();
         args.setValString("ID", String.valueOf(id.getId()));
         args.setValString("TYPE", String.valueOf(id.getType()));
         // LISTNAME names the list the tag fills; the GetList call below must use the same
         // "targets" name to read it.
         args.setValString("LISTNAME", "targets");
         final ICS ics = Factory.newCS();
         ics.runTag("APPROVEDASSETS.GETAPPROVEDTARGETS", args);
         final IList targets = ics.GetList("targets");

         if (targets.numRows() > 0) {
            // IList rows are numbered from 1, so the loop runs from 1 to numRows inclusive; with 3
            // rows it moves to rows 1, 2 and 3 and reads "id" from each.
            for (int i = 1; i <= targets.numRows(); i++) {
               targets.moveTo(i);
               final String target = targets.getValue("id");
               log.info(" User " +
                        properties.get("user") +
                        " has unapproved the asset of id:" +
                        id +
                        " for the target:" +
                        target +
                        ". This asset will be removed from approval queue for publish");
            }
         } else {
            // No approved targets means the update does not withdraw any approval, so only the
            // user and asset id are logged.
            log.info(" User " + properties.get("user") + " has updated the asset of id:" + id);
         }
      } catch (final Exception e) {
         log.error("Error in AssetApprovalListener" +
                   " while calling method assetUpdated(AssetId id, Map<String, Object> properties) : " +
                   e.getMessage(), e);
      }
   }

   public void assetUpdated(final AssetId id) {}

   public void assetDeleted(final AssetId id) {}

   /**
    * Only logs; the user and target id come straight from the properties map, so a missing key
    * prints as null in the message.
    */
   public void assetApproved(final AssetId id, final Map<String, Object> properties) {
      log.info(" User " +
               properties.get("user") +
               " has approved the asset of id:" +
               id +
               " for the target:" +
               properties.get("targetId") +
               ".The asset will be added to the approval queue for publish");

   }

   /**
    * One logger under a fixed category is shared by every instance of this listener.
    */
   protected static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.approval");

}
