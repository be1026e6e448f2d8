/*
 * Holds one dependency of a published asset: a type, an id, an optional version and an optional
 * date, all set at construction and read through getters. Equality and hashing rest on the id,
 * with the version compared only when this object has one.
 */
package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.interfaces.IPublishSubAsset;

public class PublishSubAsset implements IPublishSubAsset {
  private String assetType;
  private Long assetID;
  private Integer assetVersion;
  private String assetDate;

  public PublishSubAsset(String assetType, Long assetID, Integer assetVersion) {
    this.assetType = assetType;
    this.assetID = assetID;
    this.assetVersion = assetVersion;
	assetDate=null;
  }
  
  public PublishSubAsset(String assetType, Long assetID, Integer assetVersion, String assetDate) {
    this.assetType = assetType;
    this.assetID = assetID;
    this.assetVersion = assetVersion;
	this.assetDate=assetDate;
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

  /**
   * Uses only the id, since equals may match any version, so equal objects hash alike. A null assetID
   * throws here.
   */
  public int hashCode() {
    return assetID.hashCode();
  }

  /**
   * Type and date take no part. A null version here matches any version of the same id, so (id 5,
   * no version) equals (id 5, version 2), while (id 5, version 2) against (id 5, version 3) is
   * false.
   */
  public boolean equals(Object o) {
    if ((o == null) || !(o instanceof PublishSubAsset)) {
      return false;
    }
    PublishSubAsset pa = (PublishSubAsset) o;
    if (!assetID.equals(pa.assetID)) {
      return false;
    }
    if (assetVersion != null) {
      return assetVersion.equals(pa.assetVersion);
    }
    return true;
  }

}
