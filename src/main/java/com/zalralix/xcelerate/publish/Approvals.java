/*
 * Collects approvals in a Hashtable keyed by the approvals themselves, so adding an approval equal
 * to one already held replaces it. getUniqueDependencies walks every approval's dependencies and
 * returns a two-column list of asset type and asset id, one row per distinct dependency.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.xcelerate.interfaces.IApproval;
import com.zalralix.xcelerate.interfaces.IApprovalDependencies;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IApprovals;

import java.util.Enumeration;
import java.util.Hashtable;

public class Approvals implements IApprovals {

   private Hashtable hashtable = new Hashtable();
   
   public void addApproval(IApproval approval) {
      hashtable.put(approval,approval);
   }

   public int getCount() {
      return hashtable.size();
   }

   public Enumeration getApprovals() {
      return hashtable.elements();
   }
   
   /**
    * Dependencies are merged by their own equals and hashCode; for ApprovalDependency that is
    * asset id plus mode, so one asset under two modes yields two rows with the same id.
    */
   public IList getUniqueDependencies() {
      Hashtable newHash = new Hashtable();
      
      Enumeration elements = hashtable.elements();
      while (elements.hasMoreElements()) {
         IApproval approval = (IApproval)elements.nextElement();
         IApprovalDependencies deps = approval.getDependencies();
         Enumeration depEnumeration = deps.getDependencies();
         while (depEnumeration.hasMoreElements()) {
            IApprovalDependency dep = (IApprovalDependency)depEnumeration.nextElement();
            newHash.put(dep,dep);
         }
      }
      
      // Sized to the distinct count, so the row indexes 0 through size minus 1 used below all fit.
      DoubleStringList dsl = new DoubleStringList(newHash.size(),
            "assettype", "assetid");
      
      int i = 0;
      elements = newHash.elements();
      while (elements.hasMoreElements()) {
         IApprovalDependency dep = (IApprovalDependency)elements.nextElement();
         dsl.setRow(i++, dep.getAssetType(), dep.getAssetID().toString());
      }
      return dsl;
   }
}
