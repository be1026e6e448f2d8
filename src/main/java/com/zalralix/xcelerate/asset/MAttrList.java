/*
 * Stores colon-separated names as a tree of nested MAttrList nodes keyed by their first segment,
 * with the shared nullMarker marking a leaf. add builds the tree, getMatch walks a composite name
 * down it, and doIt turns the match into a yes/no answer according to excludeFlag, which child
 * nodes inherit.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds a tree of colon-separated attribute names and decides, for a
 * composite field name, whether it is included or excluded.
 */
public class MAttrList {

  public static final int MATCH_NONE = 0;
  public static final int MATCH_LEAF = 1;
  public static final int MATCH_PARENT = 2;

  protected Hashtable keyHash = new Hashtable();
  protected boolean excludeFlag;

  protected static final String COLON = ":";
  /**
   * Leaves are recognised by identity (==), so only this instance marks a leaf, not just any
   * Integer 0.
   */
  protected static final Integer nullMarker = new Integer(0);

  public MAttrList(boolean excludeFlag) {
    super();
    this.excludeFlag = excludeFlag;
  }

  public MAttrList(FTValList list, boolean excludeFlag) {
    this.excludeFlag = excludeFlag;
    Enumeration keys = list.keys();
    while (keys.hasMoreElements()) {
      String addValue = (String)keys.nextElement();
      this.add(addValue);
    }
  }

  /**
   * After add("a:b"), getMatch("a:b:c") is MATCH_LEAF because a leaf covers deeper names,
   * getMatch("a") is MATCH_PARENT and getMatch("a:x") is MATCH_NONE.
   */
  public int getMatch(String fieldname) {
    int colpos = fieldname.indexOf(COLON);
    if (colpos == -1) {
      Object x = keyHash.get(fieldname);
      if (x == null)
        return MATCH_NONE;
      else if (x == nullMarker)
        return MATCH_LEAF;
      else
        return MATCH_PARENT;
    }

    String firstPart = fieldname.substring(0, colpos);
    String secondPart = fieldname.substring(colpos + 1);
    Object x = keyHash.get(firstPart);
    if (x == null)
      return MATCH_NONE;
    if (x == nullMarker)
      return MATCH_LEAF;
    return ((MAttrList)x).getMatch(secondPart);
  }

  public void add(String fieldName) {
    int colpos = fieldName.indexOf(COLON);

    if (colpos == -1) {
      keyHash.put(fieldName, nullMarker);
      return;
    }

    String firstPart = fieldName.substring(0, colpos);
    String secondPart = fieldName.substring(colpos + 1);

    Object x = keyHash.get(firstPart);
    // Once a segment is a leaf, deeper names under it are ignored; a later add of the bare segment
    // replaces any subtree with a leaf.
    if (x == nullMarker)
      return;

    MAttrList contents = null;
    if (x == null) {
      contents = new MAttrList(excludeFlag);
      keyHash.put(firstPart, contents);
    } else {
      contents = (MAttrList)x;
    }

    contents.add(secondPart);
  }

  /**
   * In exclude mode, unmatched names and parents with only some children listed pass; in include
   * mode, parents and leaves pass.
   */
  public boolean doIt(String compositeFieldName) {
    int matchType = getMatch(compositeFieldName);
    if (excludeFlag) {
      return ((matchType == MATCH_NONE) || (matchType == MATCH_PARENT));
    } else {
      return ((matchType == MATCH_PARENT) || (matchType == MATCH_LEAF));
    }

  }

}
