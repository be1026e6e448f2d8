/*
 * Manages the "Publication_Replicate" table, which stores per-owner replication specs: each row
 * pairs an owner id with an object name, object id and copy mode. install and deinstall create and
 * drop the table through the catalog manager. getSpecs reads an owner's rows into spec items.
 * setSpecs replaces them by deleting every row for the owner and then adding the new ones in a
 * single batch.
 */
package com.zalralix.xcelerate.site;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISpecItem;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

public class PublicationReplicateTable
        extends BaseTable {
    private static final String TABLENAME = "Publication_Replicate";
    private static final String idField = "id";
    private static final String owneridField = "cs_ownerid";
    private static final String objectField = "cs_object";
    private static final String objectidField = "cs_objectid";
    private static final String copymodeField = "cs_copymode";

    public PublicationReplicateTable(ICS ics) {
        super(ics,
                "Publication_Replicate");
    }

    /**
     * Column types come from required "cc.*" properties, so the SQL types follow whatever the
     * configured database maps them to; the table's access list is the admin role plus SiteGod and
     * Browser.
     */
    public void install()
            throws AssetException {
        FTValList list = new FTValList();
        String nullValue = XcelProperties.getRequiredProperty(getICS(),
                "cc.null");
        String varcharValue = XcelProperties.getRequiredProperty(getICS(),
                "cc.varchar");
        String charValue = XcelProperties.getRequiredProperty(getICS(),
                "cc.char");
        String primaryValue = XcelProperties.getRequiredProperty(getICS(),
                "cc.primary");
        String dateTimeValue = XcelProperties.getRequiredProperty(getICS(),
                "cc.datetime");
        String bigIntValue = XcelProperties.getRequiredProperty(getICS(),
                "cc.bigint");

        String adminValue = XcelProperties.getRequiredProperty(getICS(),
                "xcelerate.adminrole");
        // The owner id and object name columns get " NOT NULL", while the object id and copy mode
        // columns get the configured null suffix.
        String descNotNull = " " + nullValue;
        String idNotNull = " NOT NULL";

        list.setValString("ftcmd",
                "createtable");
        list.setValString("aclList",
                adminValue + ",SiteGod,Browser");
        list.setValString("systable",
                "obj");
        list.setValString("tablename",
                getTableName());
        String rowType = bigIntValue;
        String ownerType = bigIntValue;
        String objectType = varcharValue + "(64)";
        String objectidType = bigIntValue;
        String copymodeType = charValue;
        // Columns are passed as numbered pairs, colname0/colvalue0 through colname3/colvalue3, and
        // the index links each name to its type.
        list.setValString("colname0",
                "cs_ownerid");
        list.setValString("colvalue0",
                ownerType + idNotNull);
        list.setValString("colname1",
                "cs_object");
        list.setValString("colvalue1",
                objectType + idNotNull);
        list.setValString("colname2",
                "cs_objectid");
        list.setValString("colvalue2",
                objectidType + descNotNull);
        list.setValString("colname3",
                "cs_copymode");
        list.setValString("colvalue3",
                copymodeType + descNotNull);
        callCatalogManager(list);
    }

    public void deinstall()
            throws AssetException {
        FTValList list = new FTValList();
        list.setValString("ftcmd",
                "deletetable");
        list.setValString("tablename",
                getTableName());
        callCatalogManager(list);
    }

    /**
     * Removes every row for the owner; setSpecs relies on this to clear old specs before it adds
     * new ones.
     */
    public void delete(String ownerid)
            throws AssetException {
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + "cs_ownerid" + "=" + ownerIdLiteral(ownerid));
    }

    /**
     * Produces the owner id text spliced into SQL: a null id gives the word null, and anything
     * else must parse as a long, so " 42 " becomes "42" and "abc" throws AssetException.
     */
    private static String ownerIdLiteral(String ownerid)
            throws AssetException {
        if (ownerid == null) {
            return "null";
        }
        try {
            return String.valueOf(Long.parseLong(ownerid.trim()));
        } catch (NumberFormatException e) {
            throw new AssetException(e.getMessage());
        }
    }

    public ISpecItem[] getSpecs(String ownerid)
            throws AssetException {
        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + "cs_ownerid" + "=" + ownerIdLiteral(ownerid));

        // An owner with no rows yields null, not an empty array, so callers must check for null.
        if (!x.hasData()) {
            return null;
        }
        x.moveToRow(3, 1);

        ISpecItem[] rval = new ISpecItem[x.numRows()];
        // Fills one item per row: with two rows, i=0 reads row 1 and i=1 reads row 2, then
        // moveToRow for row 3 returns false and the loop ends.
        for (int i = 0; x.moveToRow(3, i + 1); i++) {
            rval[i] = buildSpecItem(x);
        }
        return rval;
    }

    /**
     * Reads the list's current row; a missing column sets the MISSING_FIELD error number on ICS
     * before it throws AssetException.
     */
    private ISpecItem buildSpecItem(IList x)
            throws AssetException {
        SpecItem si = new SpecItem();
        try {
            si.setObjectName(x.getValue("cs_object"));
            si.setObjectId(x.getValue("cs_objectid"));
            si.setCopyMode(x.getValue("cs_copymode"));
            return si;
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Replace semantics: existing rows go first, so an empty specs array leaves the owner with no
     * rows, and no addrows call is made.
     */
    public void setSpecs(String ownerid,
                         ISpecItem[] specs)
            throws AssetException {
        delete(ownerid);

        FTValList addlist = new FTValList();
        addlist.setValString("tablename",
                getTableName());
        addlist.setValString("ftcmd",
                "addrows");
        int addcount = 0;
        for (int i = 0; i < specs.length; i++) {
            // Each row's values use keys suffixed by its index, such as cs_ownerid0 and
            // cs_object0, so one addrows command inserts all rows.
            addlist.setValString("cs_ownerid" + addcount,
                    ownerid);
            addlist.setValString("cs_object" + addcount,
                    specs[i].getObjectName());
            addlist.setValString("cs_objectid" + addcount,
                    specs[i].getObjectId());
            addlist.setValString("cs_copymode" + addcount,
                    specs[i].getCopyMode());
            addcount++;
        }
        if (addcount > 0)
            callCatalogManager(addlist);
    }
}
