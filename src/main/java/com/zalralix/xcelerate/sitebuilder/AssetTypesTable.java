package com.zalralix.xcelerate.sitebuilder;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * This table keeps track of source asset types and their new
 * asset types for a replication owner.
*/

public class AssetTypesTable extends BaseTable {

    private static final String TABLENAME = "Replicate_AssetTypes";
    private static final String idField              = "id";
    private static final String owneridField         = "cs_ownerid";
    private static final String srcassettypeField     = "cs_srcassettype";
    private static final String newassettypeField       = "cs_newassettype";
    
   // -------------------------------------------------
    public AssetTypesTable(ICS ics)
    {
        super(ics, TABLENAME);
    }

   // -------------------------------------------------
    private static String ownerIdValue(String ownerid) throws AssetException
    {
        // The owner id is normalized before it is concatenated into SQL text: only the decimal
        // form of a parsed long is returned. For example, " 0042 " becomes "42". Null or
        // non-numeric input throws AssetException.
        if (ownerid != null) {
            try {
                return Long.toString(Long.parseLong(ownerid.trim()));
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        throw new AssetException("Invalid owner id: " + ownerid);
    }

   // -------------------------------------------------
    /**
     * Creates the asset types table.
     */
    public void install() throws AssetException
    {
        FTValList list = new FTValList();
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
        String src = varchar + "(32)";
        String newa = varchar + "(32)";

        // The owner id and the source type are required; the new asset type may be null.
        list.setValString("colname0",   owneridField);
        list.setValString("colvalue0",  ownerid + notnull);
        list.setValString("colname1",   srcassettypeField);
        list.setValString("colvalue1",  src + notnull);
        list.setValString("colname2",   newassettypeField);
        list.setValString("colvalue2",  newa);
        
        // The unique index can only be created once the table exists. Its name comes from genID,
        // so each install gets a fresh index name.
        callCatalogManager(list);
        // one row per owner and source asset type
        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" +
                owneridField +"," + srcassettypeField + ")");

    }

   // -------------------------------------------------
    /**
     * Deletes the asset types table.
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
     * Gets the list of asset types from the table that belong
     * to the owner id passed in.
     *
     * @param ownerid The owner id for a replication tree
     * @return The list of asset types in an IList object, empty if none exist.
     *         Each row will have a field, srcassettype, which is the source
     *         asset type; and newassettype, which is the new asset type.
     */
    public IList getAssetTypes(String ownerid) throws AssetException
    {
        // The aliases match the field names that setAssetTypes reads, so a list returned here can
        // be passed back to it.
        IList x = querySQL("SELECT " + srcassettypeField + " AS srcassettype," +
                newassettypeField + " AS newassettype" +
                " FROM " + getTableName() +
                " WHERE " + owneridField + "=" + ownerIdValue(ownerid));
        // An empty result is replaced by a zero-row list with the same two columns, so callers
        // never receive null.
        if (!x.hasData()) {
            return new DoubleStringList(0,"srcassettype","newassettype");
        }

        return x;
    }

   // -------------------------------------------------
    /**
     * Sets the list of asset types for a specified owner. This is done by
     * first deleting all of the old asset types and replacing them with
     * this list.
     *
     * @param ownerid The owner of the replication tree.
     * @param assettypes The list of asset types. Each row should have a field,
     *         srcassettype, which indicates the source asset type, and
     *         a field newassettype, which indicates the replacement asset type.
     */
    public void setAssetTypes(String ownerid, IList assettypes) throws AssetException
    {
        // The old rows are deleted first, so passing an empty list clears all of the owner's asset
        // types.
        deleteOwner(ownerid);
        FTValList list = new FTValList();
        list.setValString("tablename", getTableName());
        list.setValString("ftcmd", "addrows");
        try {
            if (!assettypes.hasData()) return;
            int i=0;
            // Reading starts at the list's current row. Each row gets a numeric suffix; for
            // example, the second row fills cs_ownerid1, cs_srcassettype1 and cs_newassettype1.
            do {
                list.setValString(owneridField+i,ownerid);
                list.setValString(srcassettypeField+i,assettypes.getValue("srcassettype"));
                list.setValString(newassettypeField+i,assettypes.getValue("newassettype"));
                i++;
            } while (assettypes.moveToRow(1,0));

            callCatalogManager(list);
        } catch (NoSuchFieldException ex) {
            throw new AssetException("AssetTypes.setAssetTypes exception" + ex);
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
        // An invalid owner id throws before any SQL runs.
        executeSQL("DELETE FROM " + getTableName() +
                " WHERE " + owneridField + "=" + ownerIdValue(ownerID));
    }
}
