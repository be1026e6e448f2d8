/*
 * Stores per-owner thumbnail files in a catalog table named after a primary table with "_Thumb"
 * appended, holding one row per owner id and theme. install and deinstall create and drop the
 * table through catalog manager commands, with the thumbnail column stored as an uploaded file
 * under the configured thumbnail directory. getThumbnailValues reads an owner's rows into a
 * ThumbnailValues map, copying each file to a temp file first. setThumbnailValues writes such a
 * map back by deleting the owner's rows and adding fresh ones. Owner ids are always parsed as
 * longs before they go into SQL text.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ThumbnailTable extends BaseTable {
  private static final String idField = "id";
  private static final String ownerIDField = "cs_ownerid";
  private static final String themeField = "cs_variant";
  private static final String thumbnailField = "urlthumbnail";
  private static final String DOH = "DOH!";
  protected static final String SELECT_STAR_FROM_ = "SELECT * FROM ";
  protected static final String _WHERE_ = " WHERE ";
  protected static final String EQUALS = "=";
  private static final int MAX_COPY = 64 * 1024;

  /**
   * The table name is derived from the primary table, so "Page" gives "Page_Thumb".
   */
  public ThumbnailTable(ICS ics, String primaryTableName) {
    super(ics, primaryTableName + "_Thumb");
  }

  /**
   * The column definitions are passed as numbered pairs colname0/colvalue0 through
   * colname2/colvalue2, and the catalog manager reads them in that numbering. The uploadDir value
   * is where the file column's contents are stored. The unique index on (owner id, theme) allows
   * at most one thumbnail per theme for each owner.
   */
  public void install(String aclList) throws AssetException {
    FTValList list = new FTValList();
    String nullValue = XcelProperties.getRequiredProperty(getICS(),
        "cc.null");
    String nullDescriptor = " " + nullValue;
    String notNullDescriptor = " NOT NULL";
    String varcharValue = XcelProperties.getRequiredProperty(getICS(),
        "cc.varchar");
    XcelProperties.getRequiredProperty(getICS(), "cc.primary");
    String thumbnailValue = XcelProperties.getRequiredPath(getICS(),
        "xcelerate.thumbnaildir");

    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", thumbnailValue);

    int offset = 0;
    String colname;
    String colvalue;

    colname = "colname" + Integer.toString(offset);
    colvalue = "colvalue" + Integer.toString(offset);
    list.setValString(colname, ownerIDField);
    list
        .setValString(colvalue, "BIGINT" + notNullDescriptor);
    offset++;

    colname = "colname" + Integer.toString(offset);
    colvalue = "colvalue" + Integer.toString(offset);
    list.setValString(colname, themeField);
    list.setValString(colvalue, varcharValue + "(32)" + nullDescriptor);
    offset++;

    colname = "colname" + Integer.toString(offset);
    colvalue = "colvalue" + Integer.toString(offset);
    list.setValString(colname, thumbnailField);
    list.setValString(colvalue, varcharValue + "(255)" + notNullDescriptor);

    callCatalogManager(list);

    // Create an index.
    String sql = "CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON "
        + getTableName() + " (" + ownerIDField + "," + themeField + ")";
    executeSQL(sql);
  }

  /**
   * Drops the whole table through the catalog manager's deletetable command.
   */
  public void deinstall() throws AssetException {
    AssetException ae = null;
    int errcode = 0;
    FTValList list = new FTValList();
    list.setValString("ftcmd", "deletetable");
    list.setValString("tablename", getTableName());
    callCatalogManager(list);
    if (ae != null) {
      getICS().SetErrno(errcode);
      throw ae;
    }
  }

  /**
   * Selects the row ids for the owner and passes them to deleteSQL, which removes those rows by
   * the id column.
   */
  public void delete(String ownerid) throws AssetException {
    String query = "SELECT id FROM " + getTableName()
        + _WHERE_ + ownerIDField + EQUALS + ownerIdLiteral(ownerid);
    deleteSQL(query, idField);
  }

  /**
   * Round-trips the id through Long so only a plain decimal number reaches the SQL text, for
   * example "0042" becomes "42". Text such as "abc" raises an AssetException instead.
   */
  private static String ownerIdLiteral(String ownerid) throws AssetException {
    try {
      return Long.toString(Long.parseLong(ownerid));
    } catch (NumberFormatException e) {
      throw new AssetException("Invalid owner id: " + ownerid);
    }
  }

  /**
   * Builds a comma list of validated ids, so {"7","12"} gives "IN (7,12)". One bad id aborts the
   * whole call before any delete runs.
   */
  public void deleteOwners(String[] ownerids) throws AssetException {
    StringBuffer ids = new StringBuffer();
    boolean needscomma = false;

    for (int i = 0; i < ownerids.length; i++) {
      if (needscomma) {
        ids.append(",");
      }
      needscomma = true;
      ids.append(ownerIdLiteral(ownerids[i]));
    }
    String query = "SELECT id FROM " + getTableName()
        + _WHERE_ + ownerIDField + " IN (" + ids.toString() + ")";
    deleteSQL(query, idField);
  }

  public ThumbnailValues createThumbnailValues() {
    return new ThumbnailValues();
  }

  public ThumbnailValues getThumbnailValues(String ownerid)
      throws AssetException {
    String query = SELECT_STAR_FROM_ + getTableName()
        + _WHERE_ + ownerIDField + EQUALS + ownerIdLiteral(ownerid);
    IListBasic x = querySQL(query);
    ThumbnailValues values = new ThumbnailValues();
    try {
      // Rows are addressed from 1, and the loop ends when moveToRow reports that there is no row
      // i+1.
      for (int i = 0; x.moveToRow(3, i + 1); i++) {
        String theme = x.getValue(themeField);
        String filename = x.getValue(thumbnailField);
        FTVAL value = x.getFileContents(thumbnailField);
        try {
          FTVAL newFileValue = copyFile(value);
          values.addThumbnail(theme, filename, newFileValue);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return values;
    } catch (NoSuchFieldException e) {
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * Copies the stream into a new temp file in 64 KB chunks. It then wraps the temp path as a
   * BLOB-file FTVAL, using a throwaway list keyed by DOH, so the returned value refers to the copy
   * and not the table's file. The output stream is closed before the input stream.
   */
  private static FTVAL copyFile(FTVAL input) throws Exception {
    InputStream is = input.getStream();
    try {
      File file = Utilities.createTempFile(true);
      String outputFile = file.getAbsolutePath();
      OutputStream os = new FileOutputStream(file);
      try {
        // Copy from inputfile to outputfile
        byte[] data = new byte[MAX_COPY];
        for (;;) {
          int amt = is.read(data);
          if (amt == -1)
            break;
          os.write(data, 0, amt);
        }
        FTValList list = new FTValList();
        list.setValBLOBFile(DOH, outputFile);
        return list.getVal(DOH);
      } finally {
        os.close();
      }
    } finally {
      is.close();
    }
  }

  /**
   * The owner ends up with exactly the themes in values that have a non-empty file name. If there
   * are none, no rows are added, so the owner is left with no thumbnails at all.
   */
  public void setThumbnailValues(String ownerid, ThumbnailValues values)
      throws AssetException {
    // Rather than update over what is already there, we just delete every
    // thing matching the ownerid and add a bunch of new rows.
    delete(ownerid);

    // Now add things
    FTValList list = new FTValList();
    list.setValString("ftcmd", "addrows");
    list.setValString("tablename", getTableName());
    String[] themeArray = values.getThemes();
    // j counts only the rows actually added, which keeps the field suffixes contiguous. For themes
    // A (empty name), B and C, B is sent as row 0 and C as row 1.
    int j = 0;
    for (int i = 0; i < themeArray.length; i++) {
      String filename = values.getFileName(themeArray[i]);
      if (filename != null && filename.length() > 0) {
        // The stored file name is split into its file part and folder part for the addrows
        // command.
        list.setValString(thumbnailField + j + "_file",
            Utilities.fileFromSpec(filename));
        list.setValString(thumbnailField + j + "_folder",
            Utilities.pathFromSpec(filename));
        FTVAL filedata = values.getFileData(themeArray[i]);
        list.setVal(thumbnailField + j, filedata);
        list.setValString(ownerIDField + j, ownerid);
        list.setValString(themeField + j, themeArray[i]);
        j++;
      }
    }
    if (j > 0) {
      callCatalogManager(list);
    }
  }
}
