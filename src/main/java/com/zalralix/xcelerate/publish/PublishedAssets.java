/*
 * Gathers published assets in a hashtable keyed by the asset itself; adding one whose key equals a
 * held asset replaces the stored value, so the count is of distinct keys.
 */
package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;

import java.util.Enumeration;
import java.util.Hashtable;

public class PublishedAssets implements IPublishedAssets {
  private Hashtable assetHash;

  public PublishedAssets() {
    assetHash = new Hashtable();
  }

  public void addAsset(IPublishedAsset asset) {
    assetHash.put(asset,asset);
  }

  public Enumeration getAssets() {
    return assetHash.elements();
  }
  
  public int getAssetCount() {
   return assetHash.size();
  }
  
}
