/*
 * Holds one approval dependency: a mode, a type, and the asset type, id, version and date it
 * points at, all fixed at construction. Two dependencies count as equal when their asset ids and
 * modes match, whatever their type, version or date, so a hash-keyed collection of them holds at
 * most one entry per asset id and mode.
 */
package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.interfaces.IApprovalDependency;

import java.io.Serializable;

public class ApprovalDependency implements IApprovalDependency, Serializable {
   
   private int depMode = 0;
   private int depType = 0; 

   private String assetType = null;
   private Long assetID = null;
   private Integer assetVersion = null;
   private String assetDate = null;

   public ApprovalDependency(int depMode, int depType, String assetType, 
         Long assetID, Integer assetVersion, String assetDate) {
      this.depMode = depMode;
      this.depType = depType;
      this.assetType = assetType;
      this.assetID = assetID;
      this.assetVersion = assetVersion;
      this.assetDate = assetDate;
   }

   public int getDepMode() {
      return this.depMode;
   }

   public int getDepType() {
      return this.depType;
   }

   public String getAssetType() {
      return this.assetType;
   }

   public Long getAssetID() {
      return this.assetID;
   }

   public Integer getAssetVersion() {
      return this.assetVersion;
   }

   public String getAssetDate() {
      return this.assetDate;
   }

   /**
    * Uses the same two values as equals, the asset id and the mode, so equal objects always hash
    * alike; assetID must be non-null here and in equals.
    */
   public int hashCode() {
      return this.assetID.hashCode() + this.depMode;
   }

   /**
    * Accepts any IApprovalDependency, not only this class, and reads the other side through its
    * getters.
    */
   public boolean equals(Object other) {
      if (other == null || !(other instanceof IApprovalDependency))
         return false;
      IApprovalDependency ad = (IApprovalDependency)other;

      return ((this.assetID.equals(ad.getAssetID())) &&
            (this.depMode == ad.getDepMode()));
   }

   /**
    * Prints asset type, a colon and the id, then date and version, with mode and type turned into
    * names by the ApprovedAssetDependencies helpers.
    */
   public String toString() {
      StringBuffer buff = new StringBuffer();
      buff.append(assetType);
      buff.append(":");
      buff.append(assetID);
      buff.append(" Date: ");
      buff.append(assetDate);
      buff.append(" Version: ");
      buff.append(assetVersion);
      buff.append(" Mode: ");
      buff.append(ApprovedAssetDependencies.modeToString(depMode));
      buff.append(" Type: ");
      buff.append(ApprovedAssetDependencies.depTypeToString(depType));
      return buff.toString();
   }
}
