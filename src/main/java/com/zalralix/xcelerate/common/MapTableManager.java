package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Low-level access object for manipulating the map table values.
 * The map table has the following columns:
 *   cs_ownerid -- ID of the owning asset
 *   cs_siteid -- site ID
 *   cs_key  -- key string
 *   cs_type -- what the value points to (asset or name)
 *   cs_value -- value string (unparsed)
 * @see MapValues
 */

public class MapTableManager extends BaseTable
{
    static final private Log log =
        LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");

    /** {@value}. Name of the id field */
    protected final static String idField = "id";
    /** {@value}. Name of the ownerid field */
    protected final static String ownerIDField = "cs_ownerid";
    /** {@value}. Name of the siteid field */
    protected final static String siteIDField = "cs_siteid";
    /** {@value}. Name of the key field */
    protected final static String keyField = "cs_key";
    /** {@value}. Name of the type field */
    protected final static String typeField = "cs_type";
    /** {@value}. Name of the value field */
    protected final static String valueField = "cs_value";

    /** Prefix string for the cached map table info */
    protected final static String PREFIX = "_MAPCACHE_";

    /**
     * The name of the asset (usually the base asset name)
     */
    protected String assetName;

    /**
     * @param ics -- ICS context
     * @param assetType -- name to use for this data item
     */

    public MapTableManager(ICS ics, String assetType) throws AssetException
    {
        // The table is named after the type with "_Map" appended. assetName keeps the bare type,
        // which listAssetReferers reports.
        super(ics,assetType+"_Map");
        assetName = assetType;
    }

    /**
     * Install a map table.
     * @param acls -- a list of the ACL strings to create the table with
     */
    public void install(String acls) throws AssetException
    {
        FTValList list = new FTValList();
        String nullvalue = XcelProperties.getRequiredProperty(getICS(),"cc.null");
        String nullstring = " " + nullvalue;
        String notnull = " NOT NULL";
        // Column type spellings come from properties so the DDL follows the database in use.
        String varchar = XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
        list.setValString("ftcmd","createtable");
        list.setValString("aclList",acls);
        list.setValString("systable","obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir","/");
        list.setValString("colname0",ownerIDField);
        list.setValString("colvalue0","BIGINT" + notnull);
        list.setValString("colname1",keyField);
        list.setValString("colvalue1",varchar+"(64)"+notnull);
        list.setValString("colname2",siteIDField);
        list.setValString("colvalue2","BIGINT"+notnull);
        list.setValString("colname3",typeField);
        list.setValString("colvalue3",varchar+"(32)"+nullstring);
        list.setValString("colname4",valueField);
        // cs_type and cs_value are the nullable columns. The leading space in nullstring keeps it
        // apart from "(32)" and "(255)".
        list.setValString("colvalue4",varchar+"(255)"+nullstring);

        callCatalogManager(list);
        // The unique index on (site, owner, key) allows at most one value per key per site for
        // each owner. The index name uses a generated id so each table gets a distinct index.
        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" +
                   siteIDField + "," + ownerIDField + "," + keyField + ")");
    }
    
    /**
     * Remove a map table.
     */
    public void deinstall()  throws AssetException
    {
        AssetException ae = null;
        int errcode = 0;
        
        FTValList list = new FTValList();
        
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        
        callCatalogManager(list);
        if (ae != null)
        {
            getICS().SetErrno(errcode);
            throw ae;
        }
    }

    /**
     * Read the various map table value settings and return them
     * as a MapValue object.
     */
    public MapValues readValues(String ownerid) throws AssetException
    {
        PreparedStmt prepstmt = new PreparedStmt (
                "SELECT * FROM " + getTableName() + " WHERE " + ownerIDField + "= ?",
                Collections.singletonList(getTableName()));
        prepstmt.setElement(0,getTableName(),ownerIDField);
        StatementParam param = prepstmt.newParam();
        // A non-numeric ownerid throws NumberFormatException here, before the try below, so no
        // errno is set.
        param.setLong(0,Long.parseLong(ownerid));
        IList x = querySQL(prepstmt,param,true);

        // The trace buffer exists only when trace is on. Every append below is guarded by a null
        // check.
        StringBuffer bf = log.isTraceEnabled() ? 
            new StringBuffer("Retrieved [" + x.numRows() + 
                             "] mapped values for template [" + ownerid + "]") : 
            null;
        MapValues rval = new MapValues();
        if(x.hasData())
        {
            try
            {
                // Rows are numbered from 1. The loop ends when moveToRow finds no row at i+1.
                for(int i=0;x.moveToRow(3,i+1); i++)
                {
                    Long site = Long.valueOf(x.getValue(siteIDField));
                    String key = x.getValue(keyField);
                    String type = x.getValue(typeField);
                    String value = x.getValue(valueField);
                    // An empty type is treated as null, the same as a row written without a type.
                    if(type != null && type.length() == 0)
                        type=null;
                    rval.setKey(site, key, type, value);
                    if(bf != null)
                        bf.append('\n')
                            .append("\tMatch: site [").append(site).append(']')
                            .append(" key [").append(key).append(']')
                            .append(" value [").append(value).append(']')
                            .append(" type [").append(type).append(']');
                }
            }
            catch(NoSuchFieldException e)
            {
                if(bf != null)
                    bf.append(" FAILURE!! :").append(e.toString());
                // -12001 marks a missing column. -12007 below marks a site id that does not parse
                // as a long.
                getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.toString(),false);
            }
            catch(NumberFormatException e)
            {
                if(bf != null)
                    bf.append(" FAILURE!! :").append(e.toString());
                getICS().SetErrno(XcelErrorCode.BAD_VALUE);
                throw new AssetException(e.toString(),false);
            }
            finally
            {
                // Logging in finally records the rows read so far and the failure text even when
                // an exception is thrown.
                if(bf != null)
                    log.trace(bf);
            }
        }
        return rval;
    }


    /**
     * Using an ownerID and the values contained in values,
     * write the key/value pairs to the database (tied to the given
     * owner ID).  Rewrites all values.
     */

    public void writeValues(String ownerid, MapValues values) throws AssetException
    {
        // Clear out whatever's out there
        deleteOwner(ownerid);

        // The owner's old rows, and its cached entry, were removed first, so the new rows cannot
        // collide on the unique index. The delete and the add are separate calls, so a failed add
        // leaves the owner with no rows.
        FTValList list = new FTValList();
        list.setValString("tablename",this.getTableName());
        list.setValString("ftcmd","addrows");
        Iterator iter = values.getKeys();
        int i=0;
        while(iter.hasNext())
        {
            MapValues.SiteKey sk = (MapValues.SiteKey) iter.next();
            Long site = sk.getSiteID();
            String key = sk.getKey();
            String type = values.getType(site,key);
            String value = values.getValue(site,key);
            // Row columns carry the row index as a suffix: the first row uses cs_siteid0 and
            // cs_key0, the second cs_siteid1, and so on.
            list.setValString(siteIDField+i,site.toString());
            list.setValString(keyField+i,key);
            list.setValString(ownerIDField+i,ownerid);
            // A null type leaves the type column unset for that row.
            if(type != null)
                list.setValString(typeField+i,type);
            list.setValString(valueField+i,value);
            i++;
        }
        // With no values, addrows is skipped and the owner is left with no rows.
        if(i > 0)
        {
            callCatalogManager(list);
        }
    }

    /**
     * Remove all values for a given ownerID
     */
    public void deleteOwner(String ownerid) throws AssetException
    {
        deleteOwners(new String[] { ownerid });
    }

    /**
     * Function for removing all values for a set of ownerIDs.
     */
    public void deleteOwners(String[] ownerids) throws AssetException
    {
        StringBuffer ids = new StringBuffer();
        boolean needscomma = false;
        for(int i=0;i<ownerids.length;i++)
        {
            // For {"12","34"} this builds "12,34".
            if(needscomma)
                ids.append(",");
            needscomma=true;
            // owner IDs are numeric; parsing keeps arbitrary text out of the SQL
            ids.append(Long.parseLong(ownerids[i]));
            // findCache does not create a cache. Only entries already cached are dropped.
            HashMap ht = findCache();
            if(ht != null)
                ht.remove(ownerids[i]);
        }
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + " " +
                   "IN (" + ids.toString() + ")");
    }

    /**
     * Remove all references to an asset.  The asset may be removed or moved.
     */
    public void deleteAssetReference(String assetType, String assetID) throws AssetException
    {
        // The whole cache is dropped because the owners referring to this asset are not known
        // without a query.
        deleteCache();
        // Asset references are stored as "type:id" with cs_type "asset". For example, template
        // 1234 is stored as "template:1234".
        String delValue = assetType + ":" + assetID;
        executeSQL("DELETE FROM " + getTableName() + " " +
                   "WHERE " + valueField + "=" + quoteSQLString(delValue) + " AND " +
                   typeField + "=" + quoteSQLString("asset"));
    }


    /**
     * Find the asset owners that refer to a particular asset.  The results are returned
     * into referringAssets.  The format of a result name is
     * <ownerid> = <asset type>
     * The ownerid is a unique ID like '1234567' and the asset type is almost certainly a
     * type like 'template' or 'program'.
     */
    public void listAssetReferers(String assetType, String assetID,
                                  FTValList referringAssets) throws AssetException
    {
        PreparedStmt ps = new PreparedStmt(
                "SELECT " + ownerIDField + " FROM " + getTableName() +  " " +
                "WHERE " + valueField + "= ? AND " + typeField + "= ?",
                Collections.singletonList(getTableName()));
        ps.setElement(0,getTableName(),valueField);
        ps.setElement(1,getTableName(),typeField);
        StatementParam param = ps.newParam();
        param.setString(0,assetType+":"+assetID);
        param.setString(1,"asset");
        IList x = querySQL(ps,param,true);

        try{
            if(x.hasData())
            {
                for(int i=0;x.moveToRow(3,i+1); i++)
                {
                    String ownerID = x.getValue(ownerIDField);
                    // Results are keyed by owner id, so an owner referring through several keys
                    // sets the same name repeatedly.
                    referringAssets.setValString(ownerID,assetName);
                }
            }
        }catch(NoSuchFieldException e)
        {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage(),false);
        }
    }

    /**
     * Using the ownerid and a key, do a lookup of the value or assetID it refers to.
     * Values read from the table are cached per owner.
     *
     * <p>
     * @param pubid -- site ID
     * @param ownerid -- 12345678 usually the ID number of a template
     * @param key -- this is the key under which the value was entered, i.e. 'NavBar'
     * @param replaceDigits -- match value passed on to the value lookup
     * @throws AssetException
     */

    public String lookupKey(Long pubid, String ownerid, String key, String replaceDigits)
        throws  AssetException
    {
        if(log.isDebugEnabled()) {
            log.debug("Retrieving mapped value belonging to template ["+ownerid+
                      "] site ["+pubid+"] key ["+key+"] match ["+replaceDigits+"]");
        }
        // The cache is an ICS object named PREFIX plus the table name. It is shared by every
        // manager for this table in the same ICS context.
        HashMap ht = getCache();
        MapValues rval = (MapValues) ht.get(ownerid);
        if(rval == null)
        {
            rval = readValues(ownerid);
            // An empty result is cached too, so owners with no rows are not queried again.
            ht.put(ownerid,rval);
        }
        return rval.getKeyValue(pubid,key,replaceDigits);
    }

    /**
     * Get an instance of a HashMap downloaded from the mapping table.
     * @return instance of the cached HashMap
     */
    protected HashMap getCache()
    {
        String objectName = PREFIX + getTableName();
        Object o = getICS().GetObj(objectName);
        // Anything else stored under this name is replaced by a fresh map.
        if(o == null || !(o instanceof HashMap))
        {
            o = new HashMap();
            getICS().SetObj(objectName,o);
        }
        return (HashMap) o;
    }

    /**
     * Look for a possible instance of a HashMap downloaded from the mapping table
     * without creating it.
     * @return instance of the cached HashMap -- possibly null
     */
    protected HashMap findCache()
    {
        String objectName = PREFIX + getTableName();
        Object o = getICS().GetObj(objectName);
        if(o != null && o instanceof HashMap)
            return (HashMap) o;
        else return null;
    }

    /**
     * Delete the cache used for lookups in this table.
     */
    protected void deleteCache()
    {
        String objectName = PREFIX + getTableName();
        // Clearing the object makes the next getCache start with an empty map.
        getICS().SetObj(objectName,null);
    }
}
