/*
 * Stores per-segment ratings for assets in a table named after the owning asset type, one row per
 * (asset id, segment) pair holding an in-rating and an out-rating. The table can be created on
 * demand. setRatingValues and getRatingValues both call install when the catalog reports the table
 * missing, and the rest assume it exists. Writes replace rather than update: each insert is
 * preceded by a delete of the same asset and segment, which keeps the unique index on those two
 * columns satisfied. Reads fill an AssetRatingValues, and mirror queues a delete followed by a row
 * send for each asset id.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.util.ChunkedListIterator;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Table access goes through the inherited BaseTable helpers (executeSQL, callCatalogManager,
 * deleteSQL, querySQL), bound to the table name fixed in the constructor.
 */
public class AssetRatingManager extends BaseTable{

    private static final String assetTypeField = "assettype";
    private static final String assetIDField = "assetid";
    public static final String segment = "segment";
    /**
     * The two rating column names double as field names in the addrow value list and as keys when
     * reading result rows.
     */
    public static final String inSegmentRating = "in_rating";
    public static final String outSegmentRating = "out_rating";

    //this assetType will be the asset type that is associated to this rating manager (used in some queries)
    private final String ownerAssetTypeName;


    public AssetRatingManager(ICS ics, String ownerAssetTypeName) {
        // The physical table name is the owner type plus a suffix, so owner type "Article" gives
        // the table "Article_Rtgs".
        super(ics, ownerAssetTypeName + "_Rtgs");
        this.ownerAssetTypeName = ownerAssetTypeName;
    }

    public void install(String aclList) throws AssetException {
        FTValList list = new FTValList();
        // Column type keywords for null, varchar and numeric are read from required properties
        // rather than written literally, so the DDL follows whatever those properties hold.
        final String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
        final String nullDescriptor = " " + nullValue;
        final String notNullDescriptor = " NOT NULL";
        final String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        final String numericValue = Properties.getRequiredProperty(getICS(), "cc.numeric");
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");
        list.setValString("colname0", assetTypeField);
        list.setValString("colvalue0", varcharValue + "(32)" + notNullDescriptor);
        list.setValString("colname1", assetIDField);
        list.setValString("colvalue1", "BIGINT" + notNullDescriptor);
        list.setValString("colname2", segment);
        list.setValString("colvalue2", varcharValue + "(32)" + nullDescriptor);
        list.setValString("colname3", inSegmentRating);
        // Ratings are stored as numeric(20,4), so up to four decimal places; getRatingValues drops
        // the fractional part again when reading.
        list.setValString("colvalue3", numericValue + "(20,4) " + nullValue);
        list.setValString("colname4", outSegmentRating);
        list.setValString("colvalue4", numericValue + "(20,4) " + nullValue);
        callCatalogManager(list);
        // The index name is "I" plus a generated id so repeated installs do not collide, and it
        // makes (assetid, segment) unique, which is why writes delete before inserting.
        executeSQL("CREATE UNIQUE INDEX I"
                    +
                    getICS().genID(true)
                    +
                    " ON "
                    +
                    getTableName()
                    +
                    " ("
                    +
                    assetIDField
                    +
                    ","
                    +
                    segment
                    +
                    ")");
    }

    public void deinstall() throws AssetException {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);
    }

    /**
     * With a segment id, only that one row is removed, and the id is passed through quoteSQLString
     * before concatenation; with null, every row of the asset is removed.
     */
    public void delete(long assetid, String segmentid) throws AssetException {
        if (segmentid != null) {
            executeSQL("DELETE FROM " + getTableName() + " WHERE " + assetIDField + "=" + assetid + " AND " + segment + "=" + quoteSQLString(segmentid));
        } else {
            executeSQL("DELETE FROM " + getTableName() + " WHERE " + assetIDField + "=" + assetid);
        }
    }

    /**
     * Removes all rating rows for many owner assets at once, issuing one IN query per chunk of ids
     * instead of one statement per id.
     */
    public void delete(Collection<Long> ownerids) throws AssetException {
        final String querypre = "SELECT id FROM " + getTableName() + " WHERE " + assetIDField + " IN (";
        // The ids are copied into a list and walked in chunks with a chunk-size argument of 50,
        // which bounds the length of each generated IN list.
        ChunkedListIterator iterator = new ChunkedListIterator(new ArrayList(ownerids), 50);

        while (iterator.hasNext()) {
            List<Long> chunk = (List<Long>) iterator.next();
            StringBuffer ids = new StringBuffer();
            boolean needscomma = false;
            for (Object id : chunk) {
                if (needscomma) {
                    ids.append(",");
                }
                needscomma = true;
                // Each element is round-tripped through its string form into a Long, so only a
                // numeric value is appended to the SQL text.
                Long lID = Long.valueOf(String.valueOf(id));
                ids.append(lID);
            }
            // deleteSQL receives a query selecting the key column plus that column's name, rather
            // than a DELETE statement.
            deleteSQL(querypre + ids.toString() + ")", "id");
        }
    }

    /**
     * Replaces the single row for this asset and segment; a null segment id makes the preceding
     * delete remove every row of the asset before the insert.
     */
    public void setRatingValues(String assettype, long assetid, String segmentid, String inRating, String outRating) throws AssetException {

        // Installs the table on first use with a fixed ACL list, so callers need not run install
        // beforehand.
        if (!isTableExist(getTableName())) {
            this.install("Browser,SiteGod,xceleditor,xceladmin");
        }

        // Deleting first keeps the insert from violating the unique index on (assetid, segment).
        delete(assetid, segmentid);
        FTValList list = new FTValList();
        list.setValString("ftcmd", "addrow");
        list.setValString("tablename", getTableName());

        list.setValString(assetTypeField, assettype);
        list.setValString(assetIDField, Long.toString(assetid));
        // The segment, in-rating and out-rating strings are stored as given, including null
        // values.
        list.setValString(segment, segmentid);
        list.setValString(inSegmentRating, inRating);
        list.setValString(outSegmentRating, outRating);

        callCatalogManager(list);
    }

    /**
     * Clears every existing rating of the asset, then writes each entry in order; setRatingValues
     * repeats the per-segment delete for every entry, which is harmless after the full clear.
     */
    public void setAllRatingValues(AssetId id, AssetRatingValues values) throws AssetException {
        delete(id.getId(), null);
        for (AssetRatingValues.AssetRating ar : values.getRatings()) {
            setRatingValues(id.getType(), id.getId(), ar.getSegId(), ar.getInRating(), ar.getOutRating());
        }
    }

    /**
     * Returns an empty AssetRatingValues when the asset has no rows, and creates the table if
     * absent; an install failure is only printed and the query still runs.
     */
    public AssetRatingValues getRatingValues(Long lObjectId) {
        if (!isTableExist(getTableName())) {
            try {
                this.install("Browser,SiteGod,xceleditor,xceladmin");
            } catch (AssetException e) {
                e.printStackTrace();
            }
        }
        final AssetRatingValues arv = new AssetRatingValues();
        final String sql = "SELECT * FROM " + getTableName() + " WHERE " + assetIDField + " = ? ";
        final PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(getTableName()));
        stmt.setElement(0, getTableName(), assetIDField);
        final StatementParam param = stmt.newParam();
        // The asset id is bound as a string parameter of the prepared statement rather than
        // concatenated into the SQL.
        param.setString(0, lObjectId.toString());

        IList result = querySQL(stmt, param, true);
        // Result rows are addressed 1-based, so the loop runs from 1 to numRows inclusive.
        for (int x = 1; x <= result.numRows(); x++) {
             result.moveTo(x);
             try {
                 final String segId = result.getValue(segment);
                 String inSegRating = result.getValue(inSegmentRating);
                 String outSegRating = result.getValue(outSegmentRating);
                 // Everything from the first dot onward is cut off, so a stored "3.5000" comes
                 // back as "3" and "12" stays "12".
                 int pos = inSegRating.indexOf(".");
                 if (pos != -1) {
                     inSegRating = inSegRating.substring(0, pos);
                 }
                 pos = outSegRating.indexOf(".");
                 if (pos != -1) {
                     outSegRating = outSegRating.substring(0, pos);
                 }
                 // AssetRating is an inner class, so it is created through the arv instance.
                 arv.add(arv.new AssetRating(segId, inSegRating, outSegRating));
             } catch (NoSuchFieldException ex) {
             
             }

         }
        return arv;
    }

    /**
     * For each asset, queues a delete of its rows on the target and then a send of its current
     * rows, both keyed by assetid; sending the delete first lets the target replace the rows
     * rather than add to them.
     */
    public void mirror(List<AssetId> assetids, IPubSession session, MirrorQueue mirrorQueue) {
        for (AssetId assetid : assetids) {
            mirrorQueue.sendDelete(getICS(), getTableName(), assetIDField, Long.valueOf(assetid.getId()));
            mirrorQueue.sendRow(getICS(), getTableName(), assetIDField, Long.valueOf(assetid.getId()));
        }

    }

    /**
     * A catalog type of -1 from ICS is taken to mean that no table of that name is registered.
     */
    private boolean isTableExist(String tableName) {
        return super.getICS().GetCatalogType(tableName) != -1;
    }
}
