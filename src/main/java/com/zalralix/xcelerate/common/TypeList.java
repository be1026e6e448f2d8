/*
 * Represents a set of asset type names, where a null hashtable means "all types" rather than an
 * empty set. Each key is stored as its own value. scatter and gather move the set to and from ICS
 * variables in one of two layouts: numbered entries with a Total count, or a single
 * semicolon-separated "types" variable, with "_ALL_" standing for all types in either layout. The
 * stream format is a version, then a boolean that is false for all types, then a count and the
 * names.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ITypeList;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class TypeList implements Serializable, ITypeList {
  private static final long serialVersionUID = -7094280601720877044L;
  protected Hashtable hashtable = new Hashtable();
  protected static final String COLON = ":";
  protected static final int VERSION = 1;

  public TypeList() {
  }

  public TypeList(ObjectInput is) throws IOException, ClassNotFoundException {
    int version = is.readInt();
    if (version != VERSION) {
      throw new IOException("Bad version: " + this.getClass().getName());
    }
    // A false flag means the writer held all types, so the table is left null.
    if (!(is.readBoolean())) {
      hashtable = null;
      return;
    }
    int count = is.readInt();
    while (count-- > 0) {
      String key = (String)is.readObject();
      hashtable.put(key, key);
    }
  }

  public void readObject(ObjectInput is) throws IOException,
      ClassNotFoundException {
    int version = is.readInt();
    if (version != VERSION) {
      throw new IOException("Bad version: " + this.getClass().getName());
    }
    if (!(is.readBoolean())) {
      hashtable = null;
      return;
    }
    int count = is.readInt();
    // The table may be null here if this instance previously meant all types.
    if (hashtable == null)
      hashtable = new Hashtable();
    while (count-- > 0) {
      String key = (String)is.readObject();
      hashtable.put(key, key);
    }
  }

  public void writeObject(ObjectOutput os) throws IOException {
    os.writeInt(VERSION);
    if (hashtable == null) {
      os.writeBoolean(false);
      return;
    }
    os.writeBoolean(true);
    os.writeInt(hashtable.size());
    for (Enumeration enoom = hashtable.keys(); enoom.hasMoreElements();) {
      String type = (String)enoom.nextElement();
      os.writeObject(type);
    }
  }

  /**
   * Copies the table itself, not just the reference, so later changes to either list do not affect
   * the other. The all-types null state is kept.
   */
  public Object clone() {
    TypeList rval = new TypeList();
    if (this.hashtable == null) {
      rval.hashtable = null;
    } else {
      rval.hashtable = (Hashtable)this.hashtable.clone();
    }
    return rval;
  }

  public void scatter(ICS ics, String prefix) {
    scatter(ics, prefix, false);
  }

  /**
   * With colon set, for prefix "T" and types {Page, Article}, it sets T:Total=2, T:0 and T:1, or
   * T:Total=1 and T:0=_ALL_ for all types. Without colon, it sets Ttypes to "Page;Article" (in
   * hashtable order) or to "_ALL_".
   */
  public void scatter(ICS ics, String prefix, boolean colon) {

    if (colon) {
      prefix = prefix + COLON;
      String[] stringlist = getAllAssetTypes();
      if (stringlist == null) {
        ics.SetVar(prefix + "Total", "1");
        ics.SetVar(prefix + "0", "_ALL_");
      } else {
        ics.SetVar(prefix + "Total", stringlist.length);
        for (int i = 0; i < stringlist.length; i++) {
          ics.SetVar(prefix + i, stringlist[i]);
        }
      }
    } else {
      StringBuffer sb = new StringBuffer();
      String[] stringlist = getAllAssetTypes();
      if (stringlist == null) {
        ics.SetVar(prefix + "types", "_ALL_");
        return;
      }
      for (int i = 0; i < stringlist.length;) {
        if (i > 0)
          sb.append(";");
        sb.append(stringlist[i++]);
      }
      ics.SetVar(prefix + "types", sb.toString());
    }
  }

  public void gather(ICS ics, String prefix) {
    gather(ics, prefix, false);
  }

  /**
   * Always resets to an empty set first, so a missing variable yields no types rather than the
   * previous ones.
   */
  public void gather(ICS ics, String prefix, boolean colon) {
    if (hashtable != null)
      this.hashtable.clear();
    else
      this.hashtable = new Hashtable();
    if (colon) {
      prefix = prefix + COLON;
      int size = 0;
      try {
        size = Integer.parseInt(ics.GetVar(prefix + "Total"));
        for (int i = 0; i < size; i++) {
          String x = ics.GetVar(prefix + i);
          if (x == null)
            continue;
          // Any "_ALL_" entry switches the list to all types and ignores the remaining entries.
          if (x.equals("_ALL_")) {
            this.hashtable = null;
            return;
          }
          this.hashtable.put(x, x);
        }
      } catch (NumberFormatException e) {
      }
    } else {
      String x = ics.GetVar(prefix + "types");
      if (x == null)
        return;
      if (x.equals("_ALL_")) {
        this.hashtable = null;
        return;
      }
      // Splits on ';' and drops empty pieces, so "A;;B;" gives {A, B}.
      int i = 0;
      while (true) {
        int j = x.indexOf(";", i);
        if (j == -1) {
          String y = x.substring(i);
          if (y.length() > 0)
            this.hashtable.put(y, y);
          break;
        }
        String y = x.substring(i, j);
         if(y.length()>0)
            this.hashtable.put(y,y);
        i = j + 1;
      }
    }
  }

  public String[] getAllAssetTypes() {
    if (hashtable == null)
      return null;
    String[] rval = new String[hashtable.size()];
    int i = 0;
    for (Enumeration e = hashtable.elements(); e.hasMoreElements();) {
      String x = (String) e.nextElement();
      rval[i++] = x;
    }
    return rval;
  }

  public void addAssetTypes(String[] assetTypes) {
    for(String type : assetTypes) {
      addAssetType(type);
    }
  }

  /**
   * Ignored when the list means all types, since every type is already included.
   */
  public void addAssetType(String assetType) {
    if (hashtable != null)
      hashtable.put(assetType, assetType);
  }

  public void deleteAssetType(String assetType) {
    if (hashtable != null)
      this.hashtable.remove(assetType);
  }

  /**
   * Also turns an all-types list into an empty, explicit set.
   */
  public void clearAssetTypes() {
    if (this.hashtable != null)
      this.hashtable.clear();
    else
      this.hashtable = new Hashtable();
  }

  /**
   * Returns -1 for all types, which callers must tell apart from 0 (an explicit empty set).
   */
  public int getNumTypes() {
    if (hashtable != null)
      return hashtable.size();
    else
      return -1;
  }

  public void setAll() {
    this.hashtable = null;
  }

  public boolean isAll() {
    return (this.hashtable == null);
  }

  /**
   * @return boolean. If ALL types specified, returns TRUE. Otherwise tries to match type.
   * @param type String.
   */
  public boolean hasType(String type) {
    if (hashtable == null) {
      return true;
    }
    // contains checks values, which here equal the keys.
    return (this.hashtable.contains(type));
  }

}
