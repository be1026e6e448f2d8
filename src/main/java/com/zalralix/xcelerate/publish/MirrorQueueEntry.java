/*
 * Collects, for one key name and key type, the rows to add or update and the rows to delete. An
 * AssetType may also be attached. Each sendRow or deleteRow call wraps a key, with or without a
 * version, in a Row and adds it to one of two sets. Row's equals and hashCode merge duplicates
 * within a set. toString prints both sets, and clear empties them while keeping the key and asset
 * type.
 */
package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.asset.AssetType;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Class used to stock keys changed when arrives on the queue
 */
public class MirrorQueueEntry {
  
  private String keyName;
  private String keyType;
  private AssetType assetType;
  /**
   * Raw set of Row objects, where equality is by key and version together.
   */
  private HashSet sendRows;   // rows to be added/updated
  private HashSet deleteRows; // rows to be deleted
  private static final String _CRLF = "\r\n";
  private static final String _CRLF_TAB = "\r\n\t";

  public MirrorQueueEntry(String keyName, String keyType) {
    this.keyName = keyName;
    this.keyType = keyType;
    // A null asset type makes isAssetType false and leaves the assettype line out of toString.
    this.assetType = null;
    this.sendRows = new HashSet();
    this.deleteRows = new HashSet();
  }

  public MirrorQueueEntry(String keyName, String keyType, AssetType assetType) {
    this.keyName = keyName;
    this.keyType = keyType;
    this.assetType = assetType;
    this.sendRows = new HashSet();
    this.deleteRows = new HashSet();
  }

  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(_CRLF_TAB).append("keyName:").append(keyName);
    buf.append(_CRLF_TAB).append("keyType:").append(keyType);
    if (null != assetType) {
      buf.append(_CRLF_TAB).append("assettype:").append(assetType.getStorageName());
    }
    buf.append(_CRLF_TAB).append("->rows to be added/updated:");
    Iterator it = sendRows.iterator();
    while (it.hasNext()) {
      buf.append(_CRLF_TAB).append(it.next());
    }
    buf.append(_CRLF_TAB).append("->rows to be deleted:");
    Iterator it1 = deleteRows.iterator();
    while (it1.hasNext()) {
      buf.append(_CRLF_TAB).append(it1.next());
    }
    return buf.toString();
  }

  public void clear() {
    sendRows.clear();
    deleteRows.clear();
  }
  
  public String getKeyName() {
    return keyName;
  }

  public void setKeyName(String keyName) {
    this.keyName = keyName;
  }

  public String getKeyType() {
    return keyType;
  }

  public void setKeyType(String keyType) {
    this.keyType = keyType;
  }


  public boolean isAssetType() {
    return (null != this.assetType);
  }
  
  public AssetType getAssetType() {
    return assetType;
  }

  public void setAssetType(AssetType assetType) {
    this.assetType = assetType;
  }

  /**
   * Adds a Row with a null version, which is distinct from a versioned Row for the same key. For
   * example, sendRow("a") then sendRow("a", 3) leaves two entries, while sendRow("a", 3) twice
   * leaves one.
   */
  public void sendRow(String key) {
    Row row = new Row(key);
    sendRows.add(row);
  }

  public void sendRow(String key, Integer version) {
    Row row = new Row(key, version);
    sendRows.add(row);
  }
  public void deleteRow(String key) {
    Row row = new Row(key);
    deleteRows.add(row);
  }

  public void deleteRow(String key, Integer version) {
    Row row = new Row(key, version);
    deleteRows.add(row);
  }

  /**
   * Returns the entry's own set, so changes made by the caller, or a later clear, show up on both
   * sides.
   */
  public HashSet getSendRows() {
    return sendRows;
  }
  
  public HashSet getDeleteRows() {
    return deleteRows;
  }
  
  
  /**
   * A non-static inner class, so each Row also holds a reference to the entry that created it.
   */
  public class Row {

    private String key;
    private Integer version;
    
    Row(String key) {
      this.key = key;
      this.version = null;
    }
    Row(String key, Integer version) {
      this.key = key;
      this.version = version;
    }

    public String getKey() { return this.key; }
    public Integer getVersion() { return this.version; }
    public void setKey(String key) { this.key = key; }
    public void setVersion(Integer version) { this.version = version; }
    
    @Override
    public String toString() {
      // An unversioned row prints as "Key=a version=null".
      return new StringBuffer().append("Key=").append(key).append(" version=").append(version).toString();
      }
    
    @Override
    public int hashCode() {
      // Sums the key and version hashes, with 0 for null. For example, Row("a", 1) hashes to 97 +
      // 1 = 98. Equal rows therefore always get equal hashes, as HashSet requires.
      return ((key==null) ? 0 : key.hashCode()) + ((version==null) ? 0 : version.hashCode());
      }
    
    /**
     * Two Rows are equal when their keys and their versions are equal, a null matching only a
     * null, so a set can hold Row(k) and Row(k, v) together.
     */
    @Override
    public boolean equals(Object obj) {
      if (obj==null || !(obj instanceof Row)) {
        return false;
        }
      Row row = ((Row) obj);
      return ((key==null) ? row.getKey()==null : key.equals(row.getKey()))
          && ((version==null) ? row.getVersion()==null : version.equals(row.getVersion()));
      }
  
  }
  
  
}
