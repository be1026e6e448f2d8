/*
 * Pairs a publish key with the sub-assets published under it. Equality and hash both delegate to
 * the key, so two instances with equal keys act as one hashtable entry whatever their sub-assets.
 */
package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;

public class PublishedAsset implements IPublishedAsset {
  private IPublishKey key;
  private IPublishSubAssets subAssets;

  public PublishedAsset(IPublishKey key, IPublishSubAssets subAssets) {
    this.key = key;
    this.subAssets = subAssets;
  }

  public IPublishKey getKey() {
    return key;
  }
  public IPublishSubAssets getSubAssets() {
    return subAssets;
  }


  public int hashCode() {
    return key.getHashSignature();
  }

  public boolean equals(Object o) {
    if ((o == null) || !(o instanceof PublishedAsset)) {
      return false;
    }
    PublishedAsset pa = (PublishedAsset) o;
    return key.isEqual(pa.key);
  }
}
