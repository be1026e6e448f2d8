/*
 * Holds an asset's thumbnails as a map from theme name to a ThumbnailValue, which pairs a file
 * name with its FTVAL data. scatter and gather move the map to and from ICS variables under
 * "<prefix>Thumbnail:" names. writeObject and the stream-based constructor and readObject use a
 * hand-written format: a version, an entry count, then for each entry the theme string followed by
 * the entry's own version, data and file name. ThumbnailTable fills and reads the map through
 * addThumbnail, getThemes, getFileName and getFileData. inspect and getThumbnailAttributeDef
 * describe the same shape as an editable array of theme/thumb structs.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AttributeDefImpl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ThumbnailValues implements Serializable {
  private static final long serialVersionUID = -7974202658332303739L;
  protected static final int VERSION = 1;
  public static final String THUMBNAILNAME = "Thumbnail";
  public static final String THEME = "theme";
  public static final String THUMB = "thumb";
  private static final String EMPTY = "";
  private static final String COLON = ":";
  private Hashtable hashtable = new Hashtable();

  public ThumbnailValues() {
    
  }
  
  /**
   * Reads the format written by writeObject, and any version other than 1 raises IOException.
   */
  public ThumbnailValues(ObjectInputStream is) throws IOException, ClassNotFoundException {
    int version = is.readInt();
    if (version != VERSION)
      throw new IOException("Bad version " + this.getClass().getName());
    int count = is.readInt();
    while (count-- > 0) {
      String theme = (String) is.readObject();
      ThumbnailValue tv = new ThumbnailValue(is);
      hashtable.put(theme, tv);
    }
  }

  /**
   * Adds the entries it reads to whatever the map already holds, without clearing it first.
   */
  public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
    int version = is.readInt();
    if (version != VERSION)
      throw new IOException("Bad version " + this.getClass().getName());
    int count = is.readInt();
    while (count-- > 0) {
      String theme = (String) is.readObject();
      ThumbnailValue tv = new ThumbnailValue(is);
      hashtable.put(theme, tv);
    }
  }

  /**
   * Entries are written in hashtable enumeration order, and the count written first tells a reader
   * how many theme/value pairs follow.
   */
  public void writeObject(ObjectOutputStream os) throws IOException {
    os.writeInt(VERSION);
    os.writeInt(this.hashtable.size());
    for (Enumeration e = this.hashtable.keys(); e.hasMoreElements();) {
      String theme = (String) e.nextElement();
      os.writeObject(theme);
      ThumbnailValue tv = (ThumbnailValue) this.hashtable.get(theme);
      tv.writeObject(os);
    }
  }

  /**
   * Does nothing when the Thumbnail attribute is filtered out by attributes and excludeFlag.
   * Themes are sorted so the indexes are stable. For prefix "A:" and one theme "dark", it sets
   * A:Thumbnail:Total=1, A:Thumbnail:0:theme=dark, A:Thumbnail:0:thumb_file, an empty
   * A:Thumbnail:0:thumb_folder, and A:Thumbnail:0:thumb holding the data.
   */
  public void scatter(ICS ics, String prefix, boolean excludeFlag,
      FTValList attributes) {
    if (!ComplexAsset.isAttrEnabled(attributes, excludeFlag,
        THUMBNAILNAME))
      return;
    String newPrefix = prefix + THUMBNAILNAME + COLON;
    ics.SetVar(newPrefix + "Total", Integer
        .toString(hashtable.size()));
    String[] sortArray = new String[hashtable.size()];
    int i = 0;
    for (Enumeration enoom = this.hashtable.keys(); enoom.hasMoreElements();) {
      sortArray[i++] = (String) enoom.nextElement();
    }
    Arrays.sort(sortArray);
    for (i = 0; i < sortArray.length; i++) {
      String newerPrefix = newPrefix + i + COLON;
      ics.SetVar(newerPrefix + THEME, sortArray[i]);
      ThumbnailValue tv = (ThumbnailValue) hashtable.get(sortArray[i]);
      String thumbName = newerPrefix + THUMB;
      ics.SetVar(thumbName + "_file", tv.getFileName());
      ics.SetVar(thumbName + "_folder", EMPTY);
      ics.SetVar(thumbName, tv.getData());
    }
  }

  @SuppressWarnings("unused")
  private void setVar(ICS ics,String fieldname, String value) {
    if ((value != null) && value.length() == 0)
      value = null;
    if (value != null)
      ics.SetVar(fieldname, value);
    else
      ics.SetVar(fieldname, EMPTY);
  }

  /**
   * Reads back the variable layout that scatter writes, and replaces the current map when the
   * attribute is enabled. Entries missing a theme, file name or data are skipped. A missing or
   * non-numeric Total leaves the map empty.
   */
  public void gather(ICS ics, String prefix, boolean excludeFlag,
      FTValList attributes) {
    if (!ComplexAsset.isAttrEnabled(attributes, excludeFlag,
        THUMBNAILNAME))
      return;
    try {
      clearThumbnails();
      String newPrefix = prefix + THUMBNAILNAME + COLON;
      int count = Integer.parseInt(ics.GetVar(newPrefix
          + "Total"));
      for (int i = 0; i < count; i++) {
        String newerPrefix = newPrefix + i + COLON;
        String theme = ics.GetVar(newerPrefix + THEME);
        String thumbName = newerPrefix + THUMB;
        String filename = ics.GetVar(thumbName + "_file");
        FTVAL data = ics.GetCgi(thumbName);
        if (theme != null && filename != null && data != null) {
          hashtable.put(theme, new ThumbnailValue(filename, data));
        }
      }
    } catch (NumberFormatException e) {
    }
  }

  private String getVar(ICS ics, String fieldname) {
    String rval = ics.GetVar(fieldname);
    if (rval == null)
      return rval;
    if (rval.length() == 0)
      return null;
    return rval;
  }

  /**
   * Declares Thumbnail as an editable, optional array with at least 0 elements, where each element
   * is a struct with a required string theme and a required file thumb.
   */
  public static void inspect(ICS ics, String subtype,
      FTValList fields, String pubid) throws AssetException {
    fields.setValString(THUMBNAILNAME,
        "editable optional array 0 struct[theme=required string unlimited,thumb=required file]");
  }

  /**
   * Builds the same shape as inspect as an AttributeDef. It is a multi-valued metadata array whose
   * single element type is a struct with theme (STRING) and thumb (URL), both marked true.
   */
  public static AttributeDef getThumbnailAttributeDef(ICS ics) {
    final AttributeDef themeDef = new AttributeDefImpl("theme", "", AttributeTypeEnum.STRING, true);
    final AttributeDef thumbDef = new AttributeDefImpl("thumb", "", AttributeTypeEnum.URL, true);
    final Map attMap = new HashMap();
    attMap.put("theme", themeDef);
    attMap.put("thumb", thumbDef);
    final AttributeDef structDef = new AttributeDefImpl("Structure Thumbnail",  AttributeTypeEnum.STRUCT);
    final AttributeDefProperties structProps = new AttributeDefProperties();
    structProps.setDataMap(attMap);
    structDef.setProperties(structProps);
    final AttributeDefProperties thumbnailAttProps = new AttributeDefProperties();
    thumbnailAttProps.setEditable(Boolean.TRUE);
    thumbnailAttProps.setMinElementCount(0);
    thumbnailAttProps.setDataMap(Collections.singletonMap(structDef.getName(), structDef));
    final AttributeDef attdef = new AttributeDefImpl(THUMBNAILNAME, "", AttributeTypeEnum.ARRAY, false);
    attdef.setIsMetadataAttribute(true);
    attdef.setProperties(thumbnailAttProps);
    thumbnailAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
    return attdef;
  }

  public void clearThumbnails() {
    this.hashtable.clear();
  }

  /**
   * Order follows hashtable enumeration and is not sorted, unlike scatter.
   */
  public String[] getThemes() {
    String[] rval = new String[this.hashtable.size()];
    int i = 0;
    for (Enumeration enoom = this.hashtable.keys(); enoom.hasMoreElements();) {
      String tname = (String) enoom.nextElement();
      rval[i++] = tname;
    }
    return rval;
  }

  public String getFileName(String theme) {
    ThumbnailValue tv = (ThumbnailValue) this.hashtable.get(theme);
    if (tv == null)
      return null;
    return tv.getFileName();
  }

  public FTVAL getFileData(String theme) {
    ThumbnailValue tv = (ThumbnailValue) this.hashtable.get(theme);
    if (tv == null)
      return null;
    return tv.getData();
  }

  /**
   * An existing entry for the same theme is replaced.
   */
  public void addThumbnail(String theme, String filename, FTVAL data) {
    this.hashtable.put(theme, new ThumbnailValue(filename, data));
  }

  public void deleteThumbnail(String theme) {
    this.hashtable.remove(theme);
  }

  /**
   * Inner class, so each instance is tied to an enclosing ThumbnailValues.
   */
  public class ThumbnailValue implements Serializable {
    private static final long serialVersionUID = 6914009433442212929L;
    protected static final int VERSION = 1;
    private FTVAL data;
    private String filename;

    public ThumbnailValue(String filename, FTVAL data) {
      this.data = data;
      this.filename = filename;
    }
    /**
     * Field order must match writeObject: the version, then the FTVAL data, then the file name.
     */
    public ThumbnailValue(ObjectInputStream is) throws IOException, ClassNotFoundException {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + this.getClass().getName());
      this.data = new FTVAL();
      this.data.readObject(is);
      this.filename = (String) is.readObject();
    }
    public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + this.getClass().getName());
      this.data = new FTVAL();
      this.data.readObject(is);
      this.filename = (String) is.readObject();
    }
    /**
     * Writes its own version before the data, so readers check two version numbers per entry.
     */
    public void writeObject(ObjectOutputStream os) throws IOException {
      os.writeInt(VERSION);
      this.data.writeObject(os);
      os.writeObject(this.filename);
    }

    public String getFileName() {
      return this.filename;
    }
    public FTVAL getData() {
      return this.data;
    }
  }
}
