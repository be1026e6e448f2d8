package com.zalralix.xcelerate.publish;

import COM.FutureTense.Export.ItemList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IItem;
import COM.FutureTense.Interfaces.IItemList;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Extends ItemList to add our own hook when the request ends: the IDs of
 * the listed items are recorded in the Hashtable stored under KEYARRAYNAME.
 */
public class MyItemList extends ItemList implements IItemList {

  static public final String KEYARRAYNAME = "_MyItemList_";
  
  /**
   * Runs whether or not the request succeeded, and does nothing unless a Hashtable is stored under
   * KEYARRAYNAME. Each ID is both key and value, so repeats collapse.
   */
  @Override
  public boolean requestEnd(ICS ics, boolean bSuccess) {
    Object o = ics.GetObj(KEYARRAYNAME);
    if (o!=null && o instanceof Hashtable) {
      Hashtable ht = (Hashtable) o;
      Iterator iterator = getList();
      while (iterator.hasNext()) {
        String key = ((IItem)iterator.next()).getID();
        ht.put(key, key);
      }
    }
    return super.requestEnd(ics, bSuccess);
  }

}
