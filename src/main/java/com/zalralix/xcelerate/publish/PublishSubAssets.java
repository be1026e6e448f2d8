/*
 * Collects the sub-assets of one published asset in a hashtable keyed and valued by the sub-asset
 * itself, so equal sub-assets share one slot. Once marked incomplete, the set is emptied, ignores
 * later adds and reports every asset present.
 */
package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.interfaces.IPublishSubAsset;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;

import java.util.Enumeration;
import java.util.Hashtable;

public class PublishSubAssets implements IPublishSubAssets {
  private Hashtable subTable;
  private boolean incomplete;

  public PublishSubAssets() {
    subTable = new Hashtable();
    incomplete = false;
  }

  public boolean isPresent(IPublishSubAsset checkAsset) {
    if (incomplete) {
      return true;
    }
    return subTable.contains(checkAsset);
  }

  public void add(IPublishSubAsset subAsset) {
    if (incomplete) {
      return;
    }
	// A dated entry replaces the stored value for its equal key; an undated one never overwrites
	// an entry already held.
	if (subAsset.getAssetDate()!=null) {
		subTable.put(subAsset,subAsset);
	} else {
		IPublishSubAsset existingSub = (IPublishSubAsset)subTable.get(subAsset);
    	if (existingSub!=null) { 
			return; 
    	}
        subTable.put(subAsset,subAsset);
	}
  }

  public Enumeration getAll() {
    return subTable.elements();
  }

  public void setIncomplete() {
    incomplete = true;
    subTable.clear();
  }

  public boolean isIncomplete() {
    return incomplete;
  }

}
