/*
 * Identifies an asset by its storage type name and its numeric ID. scatter writes both under
 * "<prefix>type" and "<prefix>id" as ICS variables, and gather reads them back. getUniqueString
 * and initializeFromUniqueString round-trip the same pair as "type:id". Hashing and isEqual look
 * at the ID alone.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IMirrorKey;
import com.zalralix.xcelerate.interfaces.IPublishKey;

public class MirrorKey implements IMirrorKey {

  public String assetType = null;
  public Long assetID = null;
  
  public MirrorKey (ICS ics) {
    
  }
  
  public MirrorKey (String assetType, Long assetID) {
    this.assetType = assetType;
    this.assetID = assetID;
  }

  public MirrorKey (ICS ics, IAsset myAsset) {
    // Stores the asset type's storage name, not the asset type object.
    this.assetType = myAsset.getAssetType(ics).getStorageName();
    this.assetID = myAsset.GetObjectId();
  }

  @Override
  public void scatter(ICS ics, String collPrefix) {
    setVar(ics, collPrefix + "type", assetType);
    setVar(ics, collPrefix + "id", assetID.toString());
  }

  @Override
  public void gather(ICS ics, String collPrefix) {
    assetType = getVar(ics, collPrefix + "type");
    // A missing or empty id variable becomes null in getVar, and new Long(null) then throws
    // NumberFormatException.
    assetID = new Long(getVar(ics, collPrefix + "id"));
  }

  private static void setVar(ICS ics, String varName, String varValue) {
    if (varValue == null) {
      ics.SetVar(varName, "");
    } else {
      ics.SetVar(varName, varValue);
    }
  }

  private static String getVar(ICS ics, String varName) {
    String x = ics.GetVar(varName);
    if (x == null || x.length() == 0) {
      x = null;
    }
    return x;
  }

  @Override
  public String getUniqueString() {
    return assetType + ":" + assetID;
  }

  @Override
  public void initializeFromUniqueString(String x) {
    // Splits at the first colon, so "Page:123" gives type "Page" and ID 123, and a string with no
    // colon fails in substring.
    int i = x.indexOf(":", 0);
    assetType = x.substring(0, i);
    assetID = new Long(x.substring(i+1));
    return;
  }

  @Override
  public int getHashSignature() {
    return assetID.hashCode();
  }

  @Override
  public boolean isEqual(IPublishKey key) {
    if (!(key instanceof IMirrorKey)) {
      return false;
    }
    IMirrorKey mk = (IMirrorKey)key;
    // Type is not compared, so two keys with the same ID and different types count as equal.
    return assetID.equals(mk.getAssetID());
  }

  @Override
  public String getAssetType() {
    return assetType;
  }

  @Override
  public Long getAssetID() {
    return assetID;
  }

}
