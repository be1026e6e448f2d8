/*
 * Holds the values of one matrix row for calculation: its asset identity, version, date and voided
 * flag, the same facts for the last asset, a locked flag, and two pairs of status and reason
 * codes. Only tStatus, tReason, status and reason have setters, so those four codes are the only
 * part of a record that changes after construction. clone makes a full copy, and equals compares
 * just the row ID and those four codes, so comparing a record with an earlier clone shows whether
 * a status or reason changed.
 */
package com.zalralix.xcelerate.publish;

/** 
 * This is a tiny data structure which contains the data needed
 * from the N-V rows of the publish matrix. This is used for calculation.
 */
public class MatrixRecord {

  /**
   * Leaves every field at its declared default: null for the boxed and string fields, 0 for the
   * codes and false for the flags.
   */
  public MatrixRecord () {}
  
  /**
   * Takes every field in declaration order, so a new field must be added here, in clone and in the
   * field list together.
   */
  public MatrixRecord (Long rowID, String assetType, Long assetID, Integer assetVersion, String assetDate, boolean isVoided, int tStatus, int tReason, 
                       int status, int reason, boolean locked, Integer lastAssetVersion, String lastAssetDate, boolean lastAssetVoided) {
    this.rowID = rowID;
    this.assetType = assetType;
    this.assetID = assetID;
    this.assetVersion = assetVersion;
    this.assetDate = assetDate;
    this.isVoided = isVoided;
    this.tStatus = tStatus;
    this.tReason = tReason;
    this.status = status;
    this.reason = reason;
    this.locked = locked;
    this.lastAssetVersion = lastAssetVersion;
    this.lastAssetDate = lastAssetDate;
    this.lastAssetVoided = lastAssetVoided;
  }
  
  private Long rowID = null;
  private String assetType = null;
  private Long assetID = null;
  private Integer assetVersion = null;
  private String assetDate = null;
  private boolean isVoided = false;
  private int tStatus = 0;
  private int tReason = 0;
  private int status = 0;
  private int reason = 0;
  private boolean locked = false;
  private Integer lastAssetVersion = null;
  private String lastAssetDate = null;
  private boolean lastAssetVoided = false;
  
  public Long getRowID () {
    return rowID;
  }
  
  public boolean getLocked() {
    return this.locked;
  }

  public Integer getLastAssetVersion() {
    return this.lastAssetVersion;
  }
  
  public String getLastAssetDate() {
    return this.lastAssetDate;
  }
  
  public boolean getLastAssetVoided() {
    return this.lastAssetVoided;
  }
  
  public String getAssetType() {
    return assetType;
  }
  
  public Long getAssetID() {
    return assetID;
  }
  
  public Integer getAssetVersion() {
    return assetVersion;
  }
  
  public String getAssetDate() {
    return assetDate;
  }
  
  public boolean getIsVoided () {
    return isVoided;
  }
  
  public int getTStatus() {
    return tStatus;
  }

  public void setTStatus(int status) {
    this.tStatus = status;
  }
  
  public int getTReason () {
    return tReason;
  }
  
  public void setTReason(int reason) {
    this.tReason = reason;
  }
  
  public int getStatus() {
    return status;
  }
  
  public void setStatus(int status) {
    this.status = status;
  }
  
  public int getReason () {
    return reason;
  }
  
  public void setReason(int reason) {
    this.reason = reason;
  }
  
  @Override
  public Object clone () {
    // Passes the current values into the full constructor; strings and boxed numbers are shared by
    // reference, which is harmless because they are immutable.
    return new MatrixRecord(rowID, assetType, assetID, assetVersion, assetDate, isVoided, 
                            tStatus, tReason, status, reason, locked, lastAssetVersion, lastAssetDate, lastAssetVoided);
  }
  
  @Override
  public boolean equals (Object o) {
    // Asset type, ID, version, date and the voided, locked and last-asset fields are ignored. For
    // example, a clone after setStatus(2) on it is no longer equal when the original status was 0.
    if (!(o instanceof MatrixRecord)) {
      return false;
    }
    MatrixRecord mr = (MatrixRecord) o;
    // rowID is dereferenced here, so equals on a record from the no-argument constructor throws
    // NullPointerException.
    if (!rowID.equals(mr.rowID)) {
      return false;
    }
    if (this.tStatus != mr.tStatus) {
      return false;
    }
    if (this.tReason != mr.tReason) {
      return false;
    }
    if (this.status != mr.status) {
      return false;
    }
    if (this.reason != mr.reason) {
      return false;
    }
    return true;
  }
}
