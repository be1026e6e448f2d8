package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.interfaces.ApprovalDependencyFactory;
import com.zalralix.xcelerate.interfaces.IApprovalDependencies;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;

import java.util.Enumeration;
import java.util.Hashtable;

public class ApprovalDependencies implements IApprovalDependencies {

   private Hashtable myHash = new Hashtable();
   
   /**
    * Dependencies are keyed by their own equals and hashCode, so one asset ID in one mode is kept
    * once and a second add is merged into it.
    */
   public void addDependency(IApprovalDependency dep) {
      IApprovalDependency existing = (IApprovalDependency) myHash.get(dep);
      if (existing == null) {
         myHash.put(dep, dep);
         return;
      }
      // We have to merge the two
      //
      int mode        = existing.getDepMode();
      // The merged entry starts from the stored type, date and version, and is then upgraded by
      // the incoming dependency as the switch allows.
      int type        = existing.getDepType();
      String date     = existing.getAssetDate();
      Integer version = existing.getAssetVersion();
      
      // Type 0 yields to any other type, type 1 yields to type 2 or to a later-dated type 1, and
      // type 2 is never changed.
      switch (type) {
         case IApprovalDependency.DEPTYPE_EXISTS:
            if (dep.getDepType() != IApprovalDependency.DEPTYPE_EXISTS) { 
               // Take over the other dependency's type and data
               //
               type    = dep.getDepType();
               date    = dep.getAssetDate();
               version = dep.getAssetVersion();
            }
            break;
            
         case IApprovalDependency.DEPTYPE_GREATER:
            // Type 2 always replaces type 1, whatever the dates.
            if (dep.getDepType() == IApprovalDependency.DEPTYPE_EXACT) {
               type    = IApprovalDependency.DEPTYPE_EXACT;
               date    = dep.getAssetDate();
               version = dep.getAssetVersion();
            } else if (dep.getDepType() != IApprovalDependency.DEPTYPE_EXISTS) {
               // If the one we're looking to add or merge in isn't type 0, and its
               // date is not earlier than the date we have, then merge its data
               if (date.compareTo(dep.getAssetDate()) <= 0) {
                  // Merge its data into ours. we have to be less than it
                  date    = dep.getAssetDate();
                  version = dep.getAssetVersion();
               }
            }
            break;

            // Any other type stays as it is
            //
         case IApprovalDependency.DEPTYPE_EXACT: 
         default:
            break;
      }
      // The mode is the stored one; equal keys already share it.
      dep = ApprovalDependencyFactory.make(mode, type, dep.getAssetType(), 
            dep.getAssetID(), version, date);
      // Hashtable keeps the first key object but replaces the value, and getDependencies returns
      // values, so the merged entry is what callers see.
      myHash.put(dep,dep);
   }

   public int getCount() {
      return myHash.size();
   }

   public Enumeration getDependencies() {
      return myHash.elements();
   }

}
