/*
 * Stores which sites each owner id belongs to, as rows of an owner id and an optional site id in
 * one catalog table; a row with no site id stands for all sites. install creates the table and its
 * indexes through the catalog manager, and deinstall drops the table the same way. setSites
 * rewrites an owner's rows by first deleting them with deleteOwner and then adding one row per
 * kept site. getSites and getSitesMultiple read the rows back into SiteList objects, turning a
 * blank site id into setAll.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Only the table name varies between instances; the column names and types are statics shared by
 * every SitesTable.
 */
public class SitesTable extends BaseTable {
    private static final String idField = "id";
    //field names
    private static final String ownerIDField = "ownerid";
    private static final String pubIDField = "pubid";

    /**
     * Both columns use this type, so owner and site ids are stored as numbers even though callers
     * pass them as strings.
     */
    private static final String idType = "BIGINT";

    //constructor
    public SitesTable(ICS ics, String tableName) {
        super(ics,tableName);
    }


    //table installer
    public void install( String aclList ) throws AssetException {
        FTValList args = new FTValList();
        String nullValue = XcelProperties.getRequiredProperty(getICS(),"cc.null");
        XcelProperties.getRequiredProperty(getICS(),"cc.primary");
        // The configured null keyword is prefixed with a space so it can follow the type in the
        // column definition.
        String nullString = " " + nullValue;
        String notNullString = " " + "NOT NULL";
        args.setValString("ftcmd","createtable");
        args.setValString("aclList", aclList);
        args.setValString("systable", "obj");
        args.setValString("tablename", getTableName());
        args.setValString("uploadDir", "/");
        // Columns are numbered from 0 in colnameN/colvalueN pairs; the owner column must be set,
        // while the site column may be null, which is how an all-sites row is stored.
        args.setValString("colname0", ownerIDField);
        args.setValString("colvalue0", idType  + notNullString);
        args.setValString("colname1", pubIDField);
        args.setValString("colvalue1", idType + nullString );
        callCatalogManager(args);
        // indices
        executeSQL("CREATE UNIQUE INDEX I"+getICS().genID(true) +" ON "+getTableName()+" ("+ownerIDField+","+pubIDField+")");
        // The separate owner index serves the lookups and deletes, which filter on ownerid alone.
        executeSQL("CREATE INDEX I"+getICS().genID(true) +" ON "+getTableName()+" ("+ownerIDField+")");
    }

    //deinstall
    public void deinstall() throws AssetException {
        FTValList args = new FTValList();
        args.setValString("ftcmd","deletetable");
        args.setValString("tablename", getTableName());
        callCatalogManager(args);
    }

    /**
     * These expose the column names so other code can query this table without repeating the
     * literals.
     */
    public static String getSiteColumn() { return pubIDField; }
    public static String getOwnerColumn() { return ownerIDField; }

    /**
     * Returns an empty SiteList when the owner has no rows.
     */
    public ISiteList getSites( String ownerID ) throws AssetException {
        SiteList wsl = new SiteList();
        PreparedStmt pStmt = new PreparedStmt("SELECT "+pubIDField+" FROM "+getTableName()+" WHERE "+
                           ownerIDField+"=?", Collections.singletonList(getTableName()));
        // The owner id is bound as a VARCHAR parameter rather than spliced into the SQL text.
        pStmt.setElement(0, Types.VARCHAR);
        StatementParam param = pStmt.newParam();
        param.setString(0, ownerID);
        IList x = querySQL(pStmt, param, true);
        if ( x.hasData() ) {
            try {
                // Rows are visited from 1 upward until moveToRow reports no such row.
                for ( int i=0;x.moveToRow(3,i+1);i++ ) {
                    String str = x.getValue(pubIDField);
                    if ( str == null || str.length() == 0 )  {
                        // an empty site id means all sites
                        wsl.setAll();
                    } else {
                        // A non-numeric site id makes the Long constructor throw
                        // NumberFormatException, which is not caught here.
                        wsl.addSite(new Long(str));
                    }
                }
            } catch (NoSuchFieldException e) {
                // A missing pubid column sets the MISSING_FIELD error code on the ICS before the
                // exception is rethrown as AssetException.
                getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage());
            }
        }
        return wsl;
    }

    /**
     * Groups the rows of several owners by owner id in one query; owners with no rows are absent
     * from the returned map rather than mapped to empty lists.
     */
    public Map<String, SiteList> getSitesMultiple(String[] ownerIDs) throws AssetException
    {
        HashMap<String, SiteList> map = new HashMap<String, SiteList>();

        // a null array means all owners; an empty one means none
        if (ownerIDs == null || (ownerIDs != null && (ownerIDs.length > 0)))
        {

            StringBuffer query = new StringBuffer("SELECT * ");

            query.append(" FROM ").append(getTableName());
            if (ownerIDs != null)
            {
                // With two ids the query becomes "SELECT *  FROM <table> WHERE ownerid IN(?,?)",
                // one placeholder per id.
                query.append(" WHERE ").append(ownerIDField).append(" IN(");
                for (int i=0; i < ownerIDs.length; i++)
                {
                    if (i > 0)
                        query.append(",");
                    query.append("?");
                }
                query.append(")");
            }

            PreparedStmt pStmt = new PreparedStmt(query.toString(), Collections.singletonList(getTableName()));
            StatementParam param = pStmt.newParam();
            if (ownerIDs != null)
            {
                for (int i = 0; i < ownerIDs.length; i++)
                {
                    // Each placeholder gets its VARCHAR type and its value at the same index.
                    pStmt.setElement(i, Types.VARCHAR);
                    param.setString(i, ownerIDs[i]);
                }
            }
            IList x  = querySQL(pStmt, param, true);

            if (x.hasData())
            {
                try
                {
                    for (int i = 0; x.moveToRow(3,i+1);i++)
                    {
                        String ownerID = x.getValue(ownerIDField);
                        // A SiteList is created the first time an owner id appears and is reused
                        // for that owner's later rows.
                        SiteList wsl = map.get(ownerID);
                        if (wsl == null)
                        {
                            wsl = new SiteList();
                            map.put(ownerID, wsl);
                        }

                        String str = x.getValue(pubIDField);
                        if ( str == null || str.length() == 0 )
                        {
                            // an empty site id means all sites
                            wsl.setAll();
                        }
                        else
                        {
                            wsl.addSite(new Long(str));
                        }
                    }
                }
                catch (NoSuchFieldException e)
                {
                    getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                    throw new AssetException(e.getMessage());
                }
            }
        }
        return map;
    }

    /**
     * The id is put into the SQL text only after toNumericID has parsed it as a long.
     */
    public void deleteOwner(String ownerID) throws AssetException {
        executeSQL("DELETE FROM "+getTableName()+" WHERE "+
                          ownerIDField+"="+toNumericID(ownerID));
    }

    /**
     * Parses and reprints the id, so "007" becomes "7"; a null or non-numeric id raises
     * AssetException and no SQL is run.
     */
    private static String toNumericID(String id) throws AssetException {
        try {
            return Long.toString(Long.parseLong(id));
        } catch (NumberFormatException e) {
            throw new AssetException(e.getMessage());
        }
    }

    public void setSites(String ownerID, ISiteList sitelist) throws AssetException {
        // Passes no PublicationCache, so every site in the list is stored.
        this.setSites(ownerID, sitelist, null);
    }

    public void setSites(String ownerID, ISiteList sitelist, PublicationCache pc) throws AssetException {
        // Existing rows are removed first, so the call replaces rather than merges; if the insert
        // is later skipped, the owner is left with no rows.
        this.deleteOwner(ownerID);
        FTValList args = new FTValList();
        args.setValString("ftcmd", "addrows");
        args.setValString("tablename", getTableName());
        // i counts stored rows and suffixes the ownerid/pubid argument names, starting at 0.
        int i=0;
        Long sites[] = sitelist.getAllSites();

        // no site list: store a single row without a site id, meaning all sites
        if (sites == null) {
            // Only ownerid0 is set, so the single row gets a null site id, which getSites reads
            // back as all sites.
            args.setValString(ownerIDField+i, ownerID);
            ++i;
        } else {
            // Example: sites 10 and 20 with a cache holding only 20 yield ownerid0 plus pubid0=20,
            // and no second row.
            for (int j=0; j<sites.length; j++) {
                String siteID = sites[j].toString();
                // if the publication cache isn't passed, or it's non-null and has the site, then we record it.
                if (pc == null || pc.checkPublication(siteID)) {
                    args.setValString(ownerIDField+i, ownerID);
                    args.setValString(pubIDField+i, siteID);
                    ++i;
                }

            }
        }
        // When the cache filtered out every site, no addrows call is made.
        if (i > 0) {
            callCatalogManager(args);
        }
    }


}
