/*
 * Manages one asset type whose data spans the base asset table plus four helpers: an element
 * catalog entry found by the root element value, and args, composition and map tables keyed by
 * asset ID. setupReferences must run before the install, read, save and delete paths, because it
 * builds the helpers those paths use. Reads fill the base fields first and then load the helper
 * data under a per-asset read lock. Saves write the base row first and then the catalog and helper
 * tables, and undo the work by hand on AssetException when no transaction block is current.
 * Deletes clear the helper data before the base row. The class also builds inspect field
 * descriptors, attribute definitions, slot data and reference lookups over the composition and map
 * tables.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.common.ArgStruct;
import com.zalralix.xcelerate.common.ArgsTable;
import com.zalralix.xcelerate.common.CompTable;
import com.zalralix.xcelerate.common.CompositionValues;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.common.MapTableManager;
import com.zalralix.xcelerate.common.MapValues;
import com.zalralix.xcelerate.common.SlotData;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.ICSElementManager;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.ISlotData;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base-table handling stays in AssetManager; each override here adds the matching step on the
 * element catalog and on the args, composition and map tables for the same asset ID.
 */
public class CSElementManager extends AssetManager implements ICSElementManager
{
    /**
     * Column holding the asset name. It is the first entry of CSElementDef, so install gives it
     * the constraint held in cc_Unique_NotNull.
     */
    public static final String NAME = "name";

    /**
     * Column whose value keys the element catalog entry. readlocaldata and deleteassetsNoLocks
     * read it back to find the catalog entries.
     */
    private static final String ROOTELEMENT = "rootelement";

    /**
     * Column filled from the Category lookup for this asset type. inspect and _getCategory both
     * build their choices from that lookup.
     */
    private static final String CATEGORY = "category";

    /**
     * Only debug and error messages are written through this logger.
     */
    private static final Log log = LogFactory		.getLog("com.ralbevex.logging.cs.xcelerate.template");


    /**
     * Typedef to the data. These data elements should be retained by the manager, and
     * their SQL typedefs, as they will be used to initialize the DB on install.
     */
    private static final AssetColDef[] CSElementDef =
            { new AssetColDef(NAME, 12, 255, true, false),
                    new AssetColDef(ROOTELEMENT, 12, 255, true, false),
                    new AssetColDef(CATEGORY, 12, 4, false, false, "Category")};

    /**
     * This and the helper fields below stay null until setupReferences runs, so install, read,
     * save and delete need that call first.
     */
    private ArgsTable argsTable = null;

    /**
     * Supplies the per-asset read and write locks taken in read and delete, keyed by
     * makeLockKey(assetID).
     */
    private ILockManager lockManager = null;

    /**
     * Holds composition values per asset ID. It also answers the slot lookups in getSlotInfo that
     * are not built from explicit input.
     */
    private CompTable compTable = null;

    /**
     * Holds map values per owning asset ID, and serves lookupKey.
     */
    private MapTableManager mapTable = null;

    /**
     * Entries here are found by root element name, not by asset ID.
     */
    private ElementCatalogTable elementCatalogTable = null;

    @Override
    public void setupReferences(ICS cs, IAssetTypeManager atMgr, String manName)	throws AssetException
    {
        // The superclass is set up first. The helpers are then built for this manager name, except
        // the catalog helper, which receives only cs.
        super.setupReferences(cs, atMgr, manName);
        compTable = new CompTable(cs, manName);
        mapTable = new MapTableManager(cs, manName);
        elementCatalogTable = new ElementCatalogTable(cs);
        lockManager = LockManagerFactory.make(cs);
        argsTable = new ArgsTable(cs, manName);
    }

    public ComplexAsset create()
    {
        // A null ID yields an instance with no asset ID yet.
        return create(null);
    }

    public ComplexAsset create(Long id)
    {
        // The instance is bound to this manager's handle and primary table, which
        // CSElementInstance uses for its own reads.
        return new CSElementInstance(csHandle,	assetPrimaryTableName, id);
    }

    @Override
    public void install(Vector schema, String uploadDir,String aclList, boolean bTrack)	throws AssetException
    {
        // Each vector holds one ColumnConstraint, built from the code passed in. The vectors are
        // only handed to makeColDef, which applies them to the columns.
        Vector cc_Unique_NotNull = new Vector(2);
        cc_Unique_NotNull.addElement(new ColumnConstraint(csHandle, 3));
        Vector cc_Null = new Vector(2);
        cc_Null.addElement(new ColumnConstraint(csHandle, 1));
        Vector cc_NotNull = new Vector(2);
        cc_NotNull.addElement(new ColumnConstraint(csHandle, 2));

        // The name column gets the constraint held in cc_Unique_NotNull. Rootelement gets the one
        // in cc_NotNull.
        ColumnDefinition coldef = CSElementDef[0].makeColDef(csHandle, cc_Unique_NotNull);
        schema.addElement(coldef);
        coldef = CSElementDef[1].makeColDef(csHandle, cc_NotNull);
        schema.addElement(coldef);
        // Starts at index 2, so category, and any column later appended to CSElementDef, gets the
        // constraint held in cc_Null.
        for (int i = 2; i < CSElementDef.length; i++)
        {
            coldef = CSElementDef[i].makeColDef(csHandle, cc_Null);
            schema.addElement(coldef);
        }

        // The schema must already hold these columns when super.install runs. The three helper
        // tables are installed only after it succeeds, with the same ACL list.
        super.install(schema, uploadDir, aclList, bTrack);
        compTable.install(aclList);
        argsTable.install(aclList);
        mapTable.install(aclList);
    }

    @Override
    public void deinstall() throws AssetException
    {
        // Failures from the map and composition tables are held so that super.deinstall and the
        // args table still run. If several fail, only the last exception and its errno are kept.
        AssetException ae = null;
        int errno = 0;
        try
        {
            mapTable.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errno = csHandle.GetErrno();
        }
        try
        {
            compTable.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errno = csHandle.GetErrno();
        }
        // This call is not wrapped. If it throws, the args table is not deinstalled and any
        // failure held from the map or composition step is dropped.
        super.deinstall();

        try
        {
            argsTable.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errno = csHandle.GetErrno();
        }
        if (ae != null)
        {
            // super.deinstall and the args table may have changed the errno, so the saved one is
            // restored before rethrowing.
            csHandle.SetErrno(errno);
            throw ae;
        }
    }

    @Override
    public void delete(ComplexAsset ai) throws AssetException
    {
        // A null asset ID makes this method do nothing, not even take a lock.
        String assetID = ai.getAssetID();

        if (assetID != null)
        {
            String lockKey = makeLockKey(assetID);
            // The write lock covers every table delete and super.delete. The finally block
            // releases it even when one of them throws, and the steps after the failing one are
            // then skipped.
            lockManager.enterWriteLock(lockKey);
            try
            {
                // The catalog entry comes from the instance, not from a query, so the instance
                // should have been read through readlocaldata. The cast fails for any instance
                // that is not a CSElementInstance.
                elementCatalogTable.deleteEntry(((CSElementInstance) ai)
                        .getElementEntry());
                argsTable.delete(assetID);
                compTable.delete(assetID);
                mapTable.deleteOwner(assetID);
                super.delete(ai);
            }
            finally
            {
                lockManager.leaveWriteLock(lockKey);
            }
        }
    }

    @Override
    public void read(ComplexAsset ai, String assetID, int deptype,int loadoption) throws AssetException
    {
        // The base read and the helper-table load run under one read lock, so a concurrent delete
        // on the same key cannot split them.
        String lockKey = makeLockKey(assetID);
        lockManager.enterReadLock(lockKey);
        try
        {
            super.read(ai, assetID, deptype, loadoption);
            readlocaldata((CSElementInstance) ai);
        }
        finally
        {
            lockManager.leaveReadLock(lockKey);
        }
    }

    @Override
    public void read(ComplexAsset ai, FTValList list, int deptype, int loadoption) throws AssetException
    {
        // The asset ID is only taken from the instance after super.read fills it. So the base read
        // runs outside the lock, and only the helper-table load is locked.
        super.read(ai, list, deptype, loadoption);
        String assetID = ai.getAssetID();
        String lockKey = makeLockKey(assetID);
        lockManager.enterReadLock(lockKey);
        try
        {
            readlocaldata((CSElementInstance) ai);
        }
        finally
        {
            lockManager.leaveReadLock(lockKey);
        }
    }

    private void readlocaldata(CSElementInstance ai)	throws AssetException
    {
        // A new object has nothing stored in the helper tables yet, so its helper fields are left
        // as they are.
        if (ai.newObject())
        {
            return;
        }
        String assetID = ai.getAssetID();
        // The catalog is looked up by the root element already read from the base row, so the base
        // read must come before this method.
        String rootelement = ai.get(ROOTELEMENT);
        ai.setElementEntry(elementCatalogTable.getEntry(rootelement));
        ai.setArgs(argsTable.getArgs(assetID));
        ai.setCompValues(compTable.getCompValues(assetID));
        ai.setMapValues(mapTable.readValues(assetID));
    }

    public String getElementName(String assetId)
    {
        String name = null;
        try
        {
            ComplexAsset ca = create();
            // Goes through the three-argument read overload. Any AssetException is swallowed, so
            // null means either no root element or a failed read.
            read(ca, assetId, 3);
            name = ca.Get(ROOTELEMENT);
        }
        catch (AssetException e)
        {

        }
        return name;
    }

    /*
     * Get AssetId with this elementName
     */

    public static String GetAssetId(ICS ics, String elementName)
    {
        String assetId = null;
        // Finds the asset by its root element value rather than by ID, with no approval
        // dependency. Returns null when Load finds nothing.
        IAbstractBase ea = Asset.Load(ics, ROOTELEMENT, elementName,
                "CSElement", Integer.valueOf(IApprovalDependency.DEPTYPE_NONE), null);
        if (ea != null)
            assetId = ea.Get("id");
        return assetId;
    }

    @Override
    public void saveNoLocks(ComplexAsset assetInstance, boolean updateFlag, IAssetDataAccumulator ada) throws AssetException
    {
        String assetID = assetInstance.getAssetID();

        CSElementInstance ai = (CSElementInstance) assetInstance;
        CSElementInstance oldInst;
        // load runs only for an existing object. If it returns null, the save is handled like a
        // new asset. The else branch is reached only when load returned an instance, so oldInst is
        // always set there.
        if (ai.newObject() || ((oldInst = (CSElementInstance) load(assetID, 1)) == null))
        {
            try
            {
                super.saveNoLocks(ai, updateFlag, ada);
                // The existing catalog entry is removed before setEntry in two cases: the instance
                // asks to reuse an existing catalog entry, or an entry with the same element name
                // exists and updateFlag is true.
                if (ai.useExistingElementCatalog()
                        || ((elementCatalogTable.getEntry(ai.getElementEntry()
                        .getElementname()) != null) && updateFlag))
                {
                    elementCatalogTable.deleteEntry(ai.getElementEntry());
                }
                elementCatalogTable.setEntry(ai.getElementEntry());
                argsTable.setArgs(assetID, ai.getArgs());
                compTable.setCompValues(assetID, ai.getCompValues());
                mapTable.writeValues(assetID, ai.getMapValues());
            }
            catch (AssetException e)
            {
                // With no current transaction block, the work is undone here. The errno is saved
                // and restored around the undo so the caller still sees the original failure's
                // errno. With a block present, the exception is rethrown without undoing anything
                // here.
                TransactionBlock block = TransactionBlockFct.getCurrentBlock();
                if (null == block)
                {
                    int errno = csHandle.GetErrno();
                    abortNewAsset(ai);
                    csHandle.SetErrno(errno);
                }
                throw e;
            }
        }
        else
        {
            // Voiding keeps the base row through super.saveNoLocks but removes the catalog entry
            // and all helper rows. Failures on this path are not undone. This is why
            // deleteassetsNoLocks skips voided rows when it collects catalog entries.
            if (ai.isVoided())
            {
                super.saveNoLocks(ai, updateFlag, ada);
                elementCatalogTable.deleteEntry(ai.getElementEntry());
                argsTable.delete(assetID);
                compTable.delete(assetID);
                mapTable.deleteOwner(assetID);
            }
            else
            {
                try
                {
                    super.saveNoLocks(ai, updateFlag, ada);
                    // The catalog entry is replaced by a delete followed by a set with the
                    // instance's entry. The three helper tables are rewritten after it in the same
                    // order as for a new asset.
                    elementCatalogTable.deleteEntry(ai.getElementEntry());
                    elementCatalogTable.setEntry(ai.getElementEntry());

                    argsTable.setArgs(assetID, ai.getArgs());
                    compTable.setCompValues(assetID, ai.getCompValues());
                    mapTable.writeValues(assetID, ai.getMapValues());
                }
                catch (AssetException e)
                {
                    TransactionBlock block = TransactionBlockFct
                            .getCurrentBlock();
                    if (null == block)
                    {
                        int errno = csHandle.GetErrno();
                        // Writes back the values loaded into oldInst before the save began.
                        abortUpdatingAsset(oldInst, updateFlag, ada);
                        csHandle.SetErrno(errno);
                    }
                    throw e;
                }
            }
        }

    }

    /**
     * Each restore step has its own try block, so one failure does not stop the rest. Errors are
     * ignored because the caller rethrows the original exception. The base row is saved again
     * last, from the old instance.
     */
    private void abortUpdatingAsset(CSElementInstance oldInst,
                                    boolean updateFlag, IAssetDataAccumulator ada)
    {
        try
        {
            elementCatalogTable.setEntry(oldInst.getElementEntry());
        }
        catch (AssetException ye)
        { /* ignore */
        }
        String assetID = oldInst.getAssetID();
        try
        {
            argsTable.setArgs(assetID, oldInst.getArgs());
        }
        catch (AssetException ye)
        { /* ignore */
        }
        try
        {
            compTable.setCompValues(assetID, oldInst.getCompValues());
        }
        catch (AssetException ye)
        { /* ignore */
        }
        try
        {
            mapTable.writeValues(assetID, oldInst.getMapValues());
        }
        catch (AssetException ye)
        { /* ignore */
        }
        try
        {
            super.saveNoLocks(oldInst, updateFlag, ada);
        }
        catch (AssetException ye)
        { /* ignore */
        }

    }

    /**
     * Removes whatever the failed first save may have written, in the same order as delete:
     * catalog, args, composition, map, then the base row. Each step ignores its own failure so the
     * later steps still run.
     */
    private void abortNewAsset(CSElementInstance ai)
    {
        try
        {
            elementCatalogTable.deleteEntry(ai.getElementEntry());
        }
        catch (AssetException ye)
        { /* ignore */
        }
        String assetID = ai.getAssetID();
        try
        {
            argsTable.delete(assetID);
        }
        catch (AssetException ye)
        { /* ignore */
        }
        try
        {
            compTable.delete(assetID);
        }
        catch (AssetException ye)
        { /* ignore */
        }
        try
        {
            mapTable.deleteOwner(assetID);
        }
        catch (AssetException ye)
        { /* ignore */
        }
        try
        {
            super.delete(ai);
        }
        catch (AssetException ye)
        { /* ignore */
        }
    }

    // describe the CSElement fields and add them to the inspected field list
    @Override
    public FTValList inspect(String subtype, FTValList inputfields,
                             String pubid) throws AssetException
    {
        FTValList fieldList;
        // A null input list starts an empty list. Otherwise the caller's list is filled in place
        // and also returned.
        if (inputfields == null)
        {
            fieldList = new FTValList();
        } else
        {
            fieldList = inputfields;
        }
        // The composition and map values add their own field descriptors before the CSElement
        // fields are set.
        CompositionValues.inspect(csHandle, subtype, fieldList, pubid);
        MapValues.inspect(csHandle, subtype, fieldList, pubid);
        // Category must be a dropdown list, so let's build the field now
        try
        {
            // The descriptor is the UI form prefix plus an enum of quoted code/description pairs.
            // For example, rows a/Alpha and b/Beta give prefix + editable optional string
            // enum["a"="Alpha","b"="Beta"] with a trailing space.
            String value = Asset.getUIForm(csHandle, getAssetTypeName(),
                    CATEGORY, "Category");
            value += "editable optional string enum[";
            FTValList where = new FTValList();
            where.setValString("assettype", getAssetTypeName());
            IList categoryCodes = ContentCatalog.Lookup(csHandle, "Category",
                    where, null);
            // With no category rows, no category descriptor is set here.
            if ((categoryCodes != null) && categoryCodes.hasData())
            {
                value += "\""
                        + categoryCodes.getValue("category") + "\"";
                value += "=\""
                        + categoryCodes.getValue("description")
                        + "\"";
                // The first row is read before the loop. Each successful moveToRow call appends
                // one more pair.
                while (categoryCodes.moveToRow(1, 0))
                {
                    value += ",\""
                            + categoryCodes.getValue("category")
                            + "\"";
                    value += "=\""
                            + categoryCodes
                            .getValue("description") + "\"";
                }
                value += "] ";
                fieldList.setValString(CATEGORY, value);
            }
            if (categoryCodes != null)
            {
                // Runs whenever Lookup returned a list, even an empty one. It passes the list's
                // name with null after the values have been read.
                csHandle.RegisterList(categoryCodes.getName(), null);
            }
        }
        catch (NoSuchFieldException e)
        {
        }

        // These fixed descriptors are set after the category step and before super.inspect, which
        // receives the filled list.
        fieldList.setValString(ROOTELEMENT, "editable required string 255");
        fieldList.setValString("elementname", "editable required string 255");
        fieldList.setValString("description", "editable optional string 255");
        fieldList.setValString("resdetails1", "editable optional string 255");
        fieldList.setValString("resdetails2", "editable optional string 255");
        fieldList.setValString("url", "editable required file");
        fieldList = super.inspect(subtype, fieldList, pubid);
        return fieldList;
    }

    public IAssetTypeProperties getAssetTypeProperties() throws AssetException
    {
        // Marks the type as core, without subtypes, not rendered with a template, and with unique
        // names.
        IAssetTypeProperties props = new AssetTypeProperties();
        props.setCanAddSubtypes(false);
        props.setIsCoreAssetType(true);
        props.setRenderUsingTemplate(false);
        props.setNameMustBeUnique(true);
        return props;
    }

    @Override
    public ISlotData getSlotInfo(String templateID, String slotname, String site, String context, String assettype, String assetid,
                        String tname, String theme, FTValList inputargs, boolean isInputPacked) throws AssetException
    {
        ISlotData ret;

        // The slot is built directly only when assettype, assetid and tname are all non-empty.
        // Theme may be null or empty on this path.
        if (assettype != null && assettype.length() > 0 && assetid != null && assetid.length() > 0 && tname != null && tname.length() > 0)
		{            // assettype + assetid + tname (+theme) given explicitly: build the slot data from them
            // The guard keeps the long message from being built unless debug logging is on.
            if (log.isDebugEnabled())
            {
                log
                        .debug("Returning slot data for '" + slotname + "' based on explicit input: " + "site=" + site + ", context=" + context
                                + ", assettype=" + assettype + ", assetid=" + assetid + ", tname=" + tname + ", variant=" + theme);
            }
            ret = new SlotData(site, context, assettype, assetid, tname, theme, inputargs);
        }
		else
		{
            if (log.isDebugEnabled())
            {
                log
                        .debug("Loading slot data for '" + slotname + "' from composition table: " + "site=" + site + ", context=" + context
                                + ", assettype=" + assettype + ", assetid=" + assetid + ", tname=" + tname + ", variant=" + theme);
            }
            // Any missing piece of explicit input sends the lookup to the composition table. A
            // null result is returned as is, after the debug note.
            ret = compTable.getSlotInfo(templateID, slotname, site, context, assettype, assetid, tname, theme, inputargs, isInputPacked);
            if (ret == null)
            {
                log.debug("No slot data found.");
            }
        }

        return ret;
    }

    @Override
    public void getAssetDependencies(AssetList assetDeps,ComplexAsset ca) throws AssetException
    {
        // Adds the base dependencies, then those of the instance's composition and map values. The
        // instance must be a CSElementInstance with those values loaded.
        super.getAssetDependencies(assetDeps, ca);
        ((CSElementInstance) ca).getCompValues().getAssetDependencies(
                csHandle, assetDeps);
        ((CSElementInstance) ca).getMapValues().getAssetDependencies(
                csHandle, assetDeps);
    }

    public void removeAssetDependency(String assetType, String assetID) throws AssetException
    {
        // Only the composition and map tables hold references to other assets, so the args table
        // and the catalog are not touched.
        compTable.deleteAssetReference(assetType, assetID);
        mapTable.deleteAssetReference(assetType, assetID);
    }

    public void listAssetReferers(String assetType, String assetID, FTValList referringAssets) throws AssetException
    {
        // Both tables append to the same caller-owned list. Referers found in each table are added
        // in turn.
        compTable.listAssetReferers(assetType, assetID, referringAssets);
        mapTable.listAssetReferers(assetType, assetID, referringAssets);
    }

    /**
     * Get the rootelement name for assetID
     *
     * @param assetID
     */
    @Override
    public String getRootelementName(String assetID) throws AssetException
    {
        String rootelement = null;
        // asset ids are numeric; anything else is not put into the query
        try
        {
            // Only numeric IDs reach the concatenated query. For example, "123" passes, while
            // "12a" returns null without querying.
            Long.parseLong(assetID);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        String qry = "SELECT rootelement FROM " + assetPrimaryTableName + " WHERE id=" + assetID;
        IList list = QuerySQL(qry);
        try
        {
            // With no matching row, or a missing column caught below, the result stays null.
            if ( list != null && list.hasData() )
            {
                rootelement = list.getValue("rootelement");
            }
        }
        catch (NoSuchFieldException e)
        {

        }

        return rootelement;
    }


    /**
     * Call base class deleteassetsNoLocks (); Also update child tables;
     *
     * NO LOCKS!
     */
    @Override
    public void deleteassetsNoLocks(Map assetids)  throws AssetException
    {
        // Only the map's values are used as asset IDs; the keys just drive iteration. For values
        // "10" and "11", ids becomes "10,11".
        StringBuffer assets = new StringBuffer();
        int num = assetids.size();
        String[] cselementids = new String[num];
        // An empty map does nothing, and super.deleteassetsNoLocks is not called either.
        if ( num > 0 )
        {
            boolean needscomma = false;
            Set keys = assetids.keySet();
            Iterator it = keys.iterator();
            int i = 0;
            while ( it.hasNext() )
            {
                if ( needscomma )
                {
                    assets.append(",");
                }
                needscomma = true;

                String key = (String) it.next();
                String assetid = (String) assetids.get(key);
                assets.append(assetid);
                cselementids[i] = assetid;
                i++;
            }
            String ids = assets.toString();
            // Builds the query Select rootelement from the primary table, where id is in (10,11)
            // and status is not the quoted VO. Voided rows are left out because saving a voided
            // asset already removed its catalog entry.
            String query = "Select "
                    + ROOTELEMENT
                    + " from "
                    + assetPrimaryTableName
                    + " where " + "id" + " in ("
                    + ids
                    + ") and "
                    + "status"
                    + "<>"
                    + quoteSQLString("VO");
            IList rootelements = QuerySQL(query);

            try
            {
                if ( rootelements != null && rootelements.hasData() )
                {
                    // The array is sized from numRows. Each successful moveToRow call fills the
                    // next slot with that row's root element.
                    String[] roots = new String[rootelements.numRows()];
                    i = 0;
                    while ( rootelements.moveToRow(3, i + 1) )
                    {
                        roots[i] = rootelements.getValue(ROOTELEMENT);
                        i++;
                    }
                    elementCatalogTable.deleteEntries(roots);
                }
                // Helper rows are removed for every ID, voided or not, before the base rows are
                // deleted by super.
                argsTable.deleteOwners(cselementids);
                compTable.deleteOwners(cselementids);
                mapTable.deleteOwners(cselementids);
                super.deleteassetsNoLocks(assetids);
            }
            catch ( NoSuchFieldException ex )
            {
                // A missing column is rethrown as an AssetException that carries the original
                // message text.
                throw new AssetException("CSElementManager.deleteassetsNoLocks exception " + ex);
            }
        }
    }

    /**
     * Shares the asset, then adjusts it for the publication names
     */
    @Override
    public void share(ComplexAsset aI, String pubids) throws AssetException
    {
        CSElementInstance ai = (CSElementInstance) aI;
        // The superclass shares the asset first. The instance then adjusts itself for the
        // publication names through csHandle.
        super.share(aI, pubids);
        ai.adjustForPubnames(csHandle);
    }

    @Override
    public String[] getAssetTypeDependents() throws AssetException
    {
        // Copies the superclass dependents and appends SiteEntry. For example, ["A","B"] becomes
        // ["A","B","SiteEntry"].
        String[] starting = super.getAssetTypeDependents();
        String[] allDependents = new String[starting.length + 1];
        int i;
        for (i = 0; i < starting.length; i++)
        {
            allDependents [i] = starting [i];
        }
        allDependents [i] = "SiteEntry";
        return allDependents;
    }

    @Override
    public String lookupKey(Long pubid, String assetID, String key,	String substitution) throws AssetException
    {
        // Key lookups are served only from the map table.
        return mapTable.lookupKey(pubid, assetID, key, substitution);
    }

    /**
     *
     * @param subType String
     * @return a list of AttributeDef objects
     */
    protected List<AttributeDef> getAttributesDefinitions(String subType)
    {
        // Order is the three CSElement-specific definitions, then the seven shared ones. Only
        // _getCategory can throw here, and it runs first of the seven. So on failure the error is
        // logged and just the first three definitions are returned.
        List<AttributeDef> attributeList = new ArrayList<AttributeDef>();

        try {
            // These are the 3 unique attr that a CSelement asset has
            attributeList.add(CompositionValues.getCompositionAttributeDef(csHandle));
            attributeList.add(MapValues.getMappingAttributeDef(csHandle));
            attributeList.add(ArgStruct.getArgumentsAttributeDef(csHandle));

            // plus the 7 attr from the global list that a CSElement asset has.
            attributeList.add(this._getCategory(csHandle));
            attributeList.add(this._getRootelement(csHandle));
            attributeList.add(this._getDescription(csHandle));
            attributeList.add(this._getElementname(csHandle));
            attributeList.add(this._getResdetails1(csHandle));
            attributeList.add(this._getResdetails2(csHandle));
            attributeList.add(this._getUrl(csHandle));

        } catch (NoSuchFieldException nsfe) {
            log.error("Unexpected failure reading attribute definitions ", nsfe);
        }

        // The result is passed through cloneAttributeDefList rather than returning the local list.
        return this.cloneAttributeDefList(attributeList);

    }

    /**
     *
     * @param ics   ICS handle
     * @return  AttributeDef  An attribute definition for global.category
     * @throws NoSuchFieldException If a category column cannot be read
     */
    private AttributeDef _getCategory(ICS ics) throws NoSuchFieldException{

        FTValList where = new FTValList();
        where.setValString("assettype", this.getAssetTypeName());
        // Same lookup as in inspect, filtered to this asset type.
        IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);

        Map<String, String> categoryenumValues = new HashMap<String, String>();

        if ((null != categoryCodes) && categoryCodes.hasData()) {
            int x = 0;
            // Runs numRows times, reading the current row and then moving on. A repeated category
            // code keeps the description from its last row.
            while (x < categoryCodes.numRows()) {
                String category = categoryCodes.getValue("category");
                String disp = categoryCodes.getValue("description");
                categoryenumValues.put(category, disp);
                x++;
                categoryCodes.moveToRow(1, 0);
            }
        }

        if (categoryCodes != null) {
            // Runs even when the lookup returned no rows.
            ics.RegisterList(categoryCodes.getName(), null);
        }

        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, categoryenumValues);
        String displayName = Asset.getUIName(ics, this.getAssetTypeName(), CATEGORY, "Category");

        // The last constructor argument is false here. It is true for rootelement, elementname and
        // url.
        AttributeDef attdef = new AttributeDefImpl(CATEGORY, displayName, AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);

        AttributeDefProperties categoryProperties = new AttributeDefProperties();
        categoryProperties.setEnumData(enumData);
        attdef.setProperties(categoryProperties);

        return attdef;
    }

    /**
     * MANDATORY
     *
     * @param ics ICS handle
     * @return AttributeDef  An attribute definition for global.rootelement
     */
    private AttributeDef _getRootelement(ICS ics){

        // Rootelement, elementname, description and the two resdetails fields share this pattern:
        // size 255, editable, metadata, empty display name. They differ only in the column name
        // and the last constructor flag.
        AttributeDefProperties props = new AttributeDefProperties();
        props.setSize(255);
        props.setEditable(true);

        AttributeDef attdef = new AttributeDefImpl(ROOTELEMENT, "", AttributeTypeEnum.STRING, true);
        attdef.setIsMetadataAttribute(true);

        attdef.setProperties(props);
        return attdef;
    }
    /**
     * MANDATORY attribute
     *
     * @param ics ICS handle
     * @return AttributeDef  An attribute definition for global.elementname
     */
    private AttributeDef _getElementname(ICS ics){

        AttributeDefProperties props = new AttributeDefProperties();
        props.setSize(255);
        props.setEditable(true);

        AttributeDef attdef = new AttributeDefImpl("elementname", "", AttributeTypeEnum.STRING, true);
        attdef.setIsMetadataAttribute(true);

        attdef.setProperties(props);
        return attdef;
    }
    /**
     * An attribute definition for global.description
     *
     * @param ics ICS handle
     * @return AttributeDef  An attribute definition for global.description
     */
    private AttributeDef _getDescription(ICS ics){

        AttributeDefProperties props = new AttributeDefProperties();
        props.setSize(255);
        props.setEditable(true);

        AttributeDef attdef = new AttributeDefImpl("description", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);

        attdef.setProperties(props);
        return attdef;
    }
    /**
     * An attribute definition for global.resdetails1
     *
     * @param ics ICS handle
     * @return AttributeDef  An attribute definition for global.resdetails1
     */
    private AttributeDef _getResdetails1(ICS ics){

        AttributeDefProperties props = new AttributeDefProperties();
        props.setSize(255);
        props.setEditable(true);

        AttributeDef attdef = new AttributeDefImpl("resdetails1", "", AttributeTypeEnum.STRING,false);
        attdef.setIsMetadataAttribute(true);

        attdef.setProperties(props);
        return attdef;
    }

    /**
     * An attribute definition for global.resdetails2
     *
     * @param ics ICS handle
     * @return AttributeDef  An attribute definition for global.resdetails2
     */
    private AttributeDef _getResdetails2(ICS ics){

        AttributeDefProperties props = new AttributeDefProperties();
        props.setSize(255);
        props.setEditable(true);

        AttributeDef attdef = new AttributeDefImpl("resdetails2", "", AttributeTypeEnum.STRING,false);
        attdef.setIsMetadataAttribute(true);

        attdef.setProperties(props);
        return attdef;
    }
    /**
     * An attribute definition for global.url
     *
     * @param ics ICS handle
     * @return AttributeDef  An attribute definition for global.url
     */
    private AttributeDef _getUrl(ICS ics){

        // Unlike the other fixed attributes, url is of type URL and its properties are never
        // marked editable.
        AttributeDefProperties props = new AttributeDefProperties();
        props.setSize(255);

        AttributeDef attdef = new AttributeDefImpl("url", "", AttributeTypeEnum.URL,true);
        attdef.setIsMetadataAttribute(true);

        attdef.setProperties(props);
        return attdef;
    }

}
