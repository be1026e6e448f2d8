/*
 * Keeps, for each replication owner, one row per source asset recording its new id, source and new
 * names, source asset type and a one-character mode. install creates the columns through the
 * catalog manager and then adds a unique index, so it must run before any other call. Reads and
 * deletes put the owner id straight into SQL text after ownerIdValue has normalised it. getAssets
 * turns each row into a ReplicatedAsset through buildReplicatedAssets, and setAssets writes rows
 * back, adding those without an id and updating those with one.
 */
package com.zalralix.xcelerate.sitebuilder;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicatedAsset;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * This table keeps track of source asset identifiers and their new
 * identifiers.
*/

public class AssetsTable extends BaseTable {

    private static final String TABLENAME = "Replicate_Assets";
    /**
     * Row key: buildReplicatedAssets reads it back into each asset, and setAssets and setAsset
     * send it to pick the row to update.
     */
    private static final String idField              = "id";
    private static final String owneridField         = "cs_ownerid";
    private static final String srcassetidField      = "cs_srcassetid";
    private static final String newassetidField      = "cs_newassetid";
    private static final String srcnameField         = "cs_srcname";
    private static final String newnameField         = "cs_newname";
    private static final String srcassettypeField    = "cs_srcassettype";
    private static final String modeField            = "cs_mode";

   // -------------------------------------------------
    public AssetsTable(ICS ics)
    {
        super(ics, TABLENAME);
    }

   // -------------------------------------------------
    private static String ownerIdValue(String ownerid) throws AssetException
    {
        // Parses the trimmed text as a long and prints it again, so " 0042 " becomes "42". Null,
        // empty, non-numeric or out-of-range input all reach the throw.
        if (ownerid != null) {
            try {
                // Only the printed long is returned, so the text placed in the WHERE clauses of
                // getAssets, deleteOwner and getTemplateNames is always digits with an optional
                // leading minus.
                return Long.toString(Long.parseLong(ownerid.trim()));
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        throw new AssetException("Invalid owner id: " + ownerid);
    }

   // -------------------------------------------------
    /**
     * Creates the assets table.
     */
    public void install() throws AssetException
    {
        FTValList list = new FTValList();
        // Column types are read from properties, so the same DDL adapts to the database's own type
        // names.
        String nullstr   = XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String varchar   = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String cchar   = XcelProperties.getRequiredProperty(getICS(), "cc.char");
        String primary   = XcelProperties.getRequiredProperty(getICS(), "cc.primary");
        String datetime   = XcelProperties.getRequiredProperty(getICS(), "cc.datetime");
        String ccbigint   = XcelProperties.getRequiredProperty(getICS(), "cc.bigint");
        String adminrole = XcelProperties.getRequiredProperty(getICS(), "xcelerate.adminrole");
        
        nullstr = " " + nullstr;
        String notnull = " NOT NULL";

        list.setValString("ftcmd",      "createtable");
        list.setValString("aclList",    adminrole + ",SiteGod,Browser");
        list.setValString("systable",   "obj");
        list.setValString("tablename",  getTableName());


        String assetid = ccbigint;
        String ownerid = ccbigint;
        String srcassetid = ccbigint;
        String newassetid = ccbigint;
        String srcname = varchar + "(64)";
        String newname = varchar + "(64)";
        String src = varchar + "(32)";
        String mode = cchar + "(1)";
        
        // Columns go in as numbered colnameN/colvalueN pairs from 0 to 6. Owner, source id and
        // mode are NOT NULL; the new id, the names and the type may be empty.
        list.setValString("colname0",   owneridField);
        list.setValString("colvalue0",  ownerid + notnull);
        list.setValString("colname1",   srcassetidField);
        list.setValString("colvalue1",  srcassetid + notnull);
        list.setValString("colname2",   newassetidField);
        list.setValString("colvalue2",  newassetid);
        list.setValString("colname3",   srcnameField);
        list.setValString("colvalue3",  srcname);
        list.setValString("colname4",   newnameField);
        list.setValString("colvalue4",  newname);
        list.setValString("colname5",   srcassettypeField);
        list.setValString("colvalue5",  src);
        list.setValString("colname6",   modeField);
        list.setValString("colvalue6",  mode + notnull);

        // The index is created only after the catalog manager has made the table. The genID suffix
        // gives each install a distinct index name. Uniqueness on (owner, source asset id) means a
        // second add for the same pair is rejected by the database.
        callCatalogManager(list);
        // one row per owner and source asset
        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON "
                + getTableName() + " (" + owneridField +"," + srcassetidField + ")");       
    }

   // -------------------------------------------------
    /**
     * Deletes the assets table.
     */
    public void deinstall() throws AssetException
    {
        FTValList list;

        list = new FTValList();

        list.setValString("ftcmd",    "deletetable");
        list.setValString("tablename", getTableName());

        callCatalogManager(list);
    }

   // -------------------------------------------------
    /**
     * Gets the replicated assets from the table that belong
     * to the owner id passed in.
     *
     * @param ownerid The owner id for a replication tree
     * @return The replicated assets, or null if none exist.
     */
    public IReplicatedAsset[] getAssets(String ownerid) throws AssetException
    {
        // SELECT * brings back every field that buildReplicatedAssets reads, including the row id.
        IList x = querySQL("SELECT *" +
                " FROM " + getTableName() +
                " WHERE " + owneridField + "=" + ownerIdValue(ownerid));
        // Callers get null rather than an empty array when the owner has no rows.
        if (!x.hasData()) {
            return(null);
        }
        x.moveToRow(3,1);
        
        // Sized from numRows. Rows are numbered from 1, and moveToRow returns false past the last
        // row, which ends the loop. With 3 rows, i runs 0..2 and moveToRow(3,4) stops it.
        IReplicatedAsset[] rval = new IReplicatedAsset[x.numRows()];
        for (int i=0; x.moveToRow(3,i+1); i++) {
            rval[i] = buildReplicatedAssets(x);
            
        }

        return rval;
    }

   // -------------------------------------------------
    private IReplicatedAsset buildReplicatedAssets(IList x) throws AssetException
    {
        ReplicatedAsset ra = new ReplicatedAsset();
        try {
            String id = x.getValue(idField);
            ra.setID(id);
            ra.setSrcId(x.getValue(srcassetidField));
            ra.setNewId(x.getValue(newassetidField));
            ra.setSrcName(x.getValue(srcnameField));
            ra.setNewName(x.getValue(newnameField));
            ra.setSrcAssetType(x.getValue(srcassettypeField));
            ra.setMode(x.getValue(modeField));
            return ra;
        } catch (NoSuchFieldException e) {
            // A missing column sets the MISSING_FIELD errno on ICS before the AssetException
            // carries the message up.
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }

   // -------------------------------------------------
    /**
     * Stores the assets for a specified owner. Assets without an id
     * are added as new rows; assets with an id update their existing rows.
     *
     * @param ownerid The owner of the replication tree.
     * @param assets The replicated assets; null entries are skipped.
     */
    public void setAssets(String ownerid, IReplicatedAsset[] assets) throws AssetException
    {

        // Adds and updates go in two separate batches, each with its own counter, so every list
        // numbers its fields from 0 without gaps. For example, [new, existing, null, new] gives
        // addlist rows 0 and 1 and updatelist row 0.
        FTValList addlist = new FTValList();
        addlist.setValString("tablename", getTableName());
        addlist.setValString("ftcmd", "addrows");

        FTValList updatelist = new FTValList();
        updatelist.setValString("tablename", getTableName());
        updatelist.setValString("ftcmd", "updaterows");
        int addcount =0, updatecount=0;

        // assets itself must not be null; only its entries may be.
        for (int i=0; i<assets.length; i++) {
            if (assets[i] == null) {
                continue;
            }
            // A null id marks an asset never stored, so it is added. Any other id updates the row
            // with that id.
            if (assets[i].getID() == null) {
                addlist.setValString(owneridField + addcount,ownerid);
                addlist.setValString(srcassetidField + addcount,assets[i].getSrcId());
                addlist.setValString(newassetidField + addcount,assets[i].getNewId());
                addlist.setValString(srcnameField  + addcount,assets[i].getSrcName());
                addlist.setValString(newnameField + addcount,assets[i].getNewName());
                addlist.setValString(srcassettypeField + addcount,assets[i].getSrcAssetType());
                addlist.setValString(modeField + addcount,assets[i].getMode());
                addcount++;
            } else {
                // The id goes with the other fields so the catalog manager can find the row to
                // overwrite. ownerid is written as given, without ownerIdValue.
                updatelist.setValString(idField + updatecount,assets[i].getID());
                updatelist.setValString(owneridField + updatecount,ownerid);
                updatelist.setValString(srcassetidField + updatecount,assets[i].getSrcId());
                updatelist.setValString(newassetidField + updatecount,assets[i].getNewId());
                updatelist.setValString(srcnameField  + updatecount,assets[i].getSrcName());
                updatelist.setValString(newnameField + updatecount,assets[i].getNewName());
                updatelist.setValString(srcassettypeField + updatecount,assets[i].getSrcAssetType());
                updatelist.setValString(modeField + updatecount,assets[i].getMode());
                updatecount++;
            }
        }

        // The catalog manager is called only for a non-empty batch, and adds are sent before
        // updates.
        if ( addcount > 0 )
            callCatalogManager(addlist);

        if ( updatecount > 0 )
            callCatalogManager(updatelist);

    }
    
 // -------------------------------------------------
    /**
     * Set a row in the table for a specified owner.
     *
     * @param ownerid The owner of the replication tree.
     * @param asset The replicated asset.
     */
    public void setAsset(String ownerid, IReplicatedAsset asset) throws AssetException
    {

        // A null asset does nothing. Otherwise one row, chosen by the asset's id, is rewritten
        // with all of its fields.
        if (asset != null) {
            FTValList list = new FTValList();
                list.setValString("tablename", getTableName());
                list.setValString("ftcmd", "updaterow2"); 
                list.setValString(idField, asset.getID()); 
                list.setValString(owneridField,ownerid);
                list.setValString(srcassetidField,asset.getSrcId());
                list.setValString(newassetidField,asset.getNewId());
                list.setValString(srcnameField,asset.getSrcName());
                list.setValString(newnameField,asset.getNewName());
                list.setValString(srcassettypeField,asset.getSrcAssetType());
                list.setValString(modeField,asset.getMode());

            callCatalogManager(list);
        }         	

    }

   // -------------------------------------------------
    /**
     * Deletes all of the rows for the owner id specified.
     *
     * @param ownerID The owner of the replication tree.
     */
    public void deleteOwner(String ownerID) throws AssetException
    {
        // Removes every mapping of the owner in one statement. The owner id passes through
        // ownerIdValue first, so bad input throws before any SQL runs.
        executeSQL("DELETE FROM " + getTableName() +
                " WHERE " + owneridField + "=" + ownerIdValue(ownerID));
    }

   // -------------------------------------------------
    /**
     * Gets the list of Template names from the "cs_srcname" table field
     * that exist in the replication tree of the given owner id
     *
     * @param ownerid The owner id for a replication tree
     * @return The list of distinct template names in an IList object. Each
     *         row will have a field, tname, which is the source template name.
     */
    public IList getTemplateNames(String ownerid) throws AssetException
    {
        // Only rows whose source type is exactly 'Template' count, and DISTINCT folds repeated
        // names into one. The list is returned as the query gives it, even when empty, unlike
        // getAssets, which returns null.
        IList x = querySQL("SELECT DISTINCT " + srcnameField + " AS tname" +
                " FROM " + getTableName() +
                " WHERE " + owneridField + "=" + ownerIdValue(ownerid) + " AND " +
                srcassettypeField + "='Template'");

        return x;
    }




}
