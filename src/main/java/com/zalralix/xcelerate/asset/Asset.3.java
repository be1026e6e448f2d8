package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.AssetRatingManager;
import com.zalralix.xcelerate.common.DimParentManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.EmbeddedReferenceTableFactory;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IEmbeddedReferenceTable;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.RatableUtil;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import org.apache.commons.logging.Log;

/**
 * Default implementation of {@link IAsset} interface
 */
public class Asset extends AbstractObject implements IAsset,
	IAbstractNode,
	DimensionableAssetInstance,
	DimensionableAssetParentInstance
{
    /**
     * Defaults to 1 and is returned unchanged by getLoadOption.
     */
    private int m_loadoption = 1;
    /**
     * A static flag. It is a separate member from the useDimension(ics, type) check used when
     * deleting.
     */
    public static boolean useDimension = true;

    /**
     * Invokes DeleteHeterogeneousAssetsOneTypeNoLock by reflection on the class named in the asset
     * type's "logic" field, so a type can supply its own delete logic. The method is invoked with
     * a null receiver, so it must be static with the (ICS, String, Hashtable) signature. Failures
     * map to -10001 (class), -10002 (method) or -10003 (invocation). If the type lookup returns
     * null, nothing is invoked and the current errno is returned.
     */
    public static int callDeleteHeterogeneousAssetsOneTypeNoLock(ICS ics, String assettype, Hashtable assetTypeMap)
    {
	int rval = 0;
	String sClass = null;

	try
	{
	    AssetType at = Asset.LookupAssetType(ics, assettype);
	    if (at != null)
	    {
		sClass = at.Get("logic");
		Class clazz = Class.forName(sClass);
		Class[] paramTypes = { ICS.class, String.class, Hashtable.class };
		Method method =
		    clazz.getMethod("DeleteHeterogeneousAssetsOneTypeNoLock", paramTypes);
		rval = ((Integer) method.invoke(null, new Object[] { ics, assettype, assetTypeMap })).intValue();
		return rval;
	    }
	}
	catch (ClassNotFoundException exception)
	{
	    String sMessage =
		"Error: could not find class " + sClass + " in Asset.callDeleteHeterogeneousAssetsOneTypeNoLock()";
	    getLog().error(sMessage, exception);
	    ErrorCode.Set(ics, -10001, sMessage);
	}
	catch (NoSuchMethodException exception)
	{
	    String sMessage =
		"Error: could not find method DeleteHeterogeneousAssetsOneTypeNoLock in Asset.callDeleteHeterogeneousAssetsOneTypeNoLock()";
	    getLog().error(sMessage, exception);
	    ErrorCode.Set(ics, -10002, sMessage);
	}
	catch (InvocationTargetException ex)
	{
	    Throwable target = ex.getTargetException();
	    String sMessage =
		"Error: error invoking method DeleteHeterogeneousAssetsOneTypeNoLock in Asset.callDeleteHeterogeneousAssetsOneTypeNoLock()";
	    getLog().error(sMessage, target);
	    ErrorCode.Set(ics, -10003, sMessage);
	}
	catch (Exception exception)
	{
	    String sMessage =
		"Error: error invoking method DeleteHeterogeneousAssetsOneTypeNoLock in Asset.callDeleteHeterogeneousAssetsOneTypeNoLock()";
	    getLog().error(sMessage, exception);
	    ErrorCode.Set(ics, -10003, sMessage);
	}

	return ics.GetErrno();
    }

    public static int DeleteHeterogeneousAssetsOneTypeNoLock(ICS ics, String assetType, Hashtable assetTypeMap)
    {
	// Removing the entry, rather than reading it, is what lets the caller's do-while move on to
	// the next type. A type that is not in the map returns 0.
	Map assetsOfType = (Map) assetTypeMap.remove(assetType);
	if (assetsOfType != null)
	{
	    return callDeleteAssetsNoLock(ics, assetType, assetsOfType);
	}
	return 0;
    }

    /**
     * assetTypeMap maps a type name to a Map of that type's ids. Ids are read from the values for
     * locking and deletion, but referrers are checked with containsKey, so each id must be both
     * key and value. Every type passes canEdit and the referrer check before anything is deleted,
     * so a failure leaves all rows in place. On success the map is emptied.
     */
    public static int DeleteHeterogeneousAssets(ICS ics, Hashtable assetTypeMap)
    {
	int count = 0;
	for (Enumeration typeNames = assetTypeMap.keys(); typeNames.hasMoreElements();)
	{
	    String assetTypeName = (String) typeNames.nextElement();
	    Map assetsOfType = (Map) assetTypeMap.get(assetTypeName);
	    count += assetsOfType.size();
	}
	// The first pass only sizes the lock array. The second pass must visit exactly the same ids,
	// or the index runs past the end.
	String[] lockNames = new String[count];
	count = 0;
	for (Enumeration typeNames = assetTypeMap.keys(); typeNames.hasMoreElements();)
	{
	    String assetTypeName = (String) typeNames.nextElement();
	    Map assetsOfType = (Map) assetTypeMap.get(assetTypeName);
	    for (Iterator idValues = assetsOfType.values().iterator(); idValues.hasNext();)
	    {
		String assetid = (String) idValues.next();
		// A non-numeric id throws NumberFormatException here, before any lock is entered. It is
		// not the AssetException caught below.
		lockNames[count++] = GetLockName(assetTypeName, new Long(assetid));
	    }
	}

	try
	{
	    ILockManager lockManager = LockManagerFactory.make(ics);
	    String[] readLock = new String[] { "Asset" };
	    // The locks are held across both the checks and the deletions. The finally block releases
	    // them with the same arrays, even on the early returns.
	    lockManager.enterLocks(readLock, null, lockNames);
	    try
	    {
		FTValList emptyList = new FTValList();
		IList allAssetTypes =
		    AssetType.List(ics, emptyList, null);
		for (Enumeration typeNames = assetTypeMap.keys(); typeNames.hasMoreElements();)
		{
		    String assetTypeName = (String) typeNames.nextElement();
		    Map assetsOfType = (Map) assetTypeMap.get(assetTypeName);

		    int result = canEdit(ics, assetTypeName, assetsOfType);

		    if (result < 0)
		    {
			return result;
		    }
		    FTValList assetList = new FTValList();

		    result = NotifyGetReferringToAssets(ics, allAssetTypes, assetsOfType, assetList);
		    if (result < 0)
		    {
			// error or no can do
			return result;
		    }

		    // now if there are any get referring to assets need to either
		    // error or
		    // they need to be included in the delete set
		    if (!assetList.isEmpty())
		    {
			for (Enumeration referers = assetList.keys(); referers.hasMoreElements();)
			{
			    String assetid = (String) referers.nextElement();
			    String assettype = assetList.getValString(assetid);
			    // A referring asset outside the delete set aborts the whole call with -12074. The
			    // AssetException is caught below, and the method returns ics.GetErrno().
			    if (!assetTypeMap.containsKey(assettype))
			    {
				// something else gets it
				ErrorCode.Set(ics, -12074);

				throw new AssetException("Asset is referenced by " + assettype + " with id, " + assetid);
			    }
			    Map assetsmap = (Map) assetTypeMap.get(assettype);
			    if (!assetsmap.containsKey(assetid))
			    {
				// something else gets it
				ErrorCode.Set(ics, -12074);

				throw new AssetException("Asset is referenced by " + assettype + " with id, " + assetid);

			    }
			}
		    }
		}
		if (allAssetTypes != null)
		{
		    ics.RegisterList(null, allAssetTypes);
		}
		// each call removes the deleted type from the map
		int rval;
		// The loop ends only when the map is empty (returns 0) or a call returns a negative value.
		// Each pass relies on the called method removing the first key, otherwise the same type
		// would be picked again.
		do
		{
		    Enumeration typeNames = assetTypeMap.keys();
		    if (!typeNames.hasMoreElements())
		    {
			return 0;
		    }
		    String assetTypeName = (String)typeNames.nextElement();
		    rval = callDeleteHeterogeneousAssetsOneTypeNoLock(ics, assetTypeName, assetTypeMap); 
		} while (rval >= 0);
		return rval;
	    }
	    finally
	    {
		lockManager.leaveLocks(readLock, null, lockNames);
	    }
	} catch(AssetException ex)
	{
	    getLog().error("Asset.DeleteHeterogeneousAssets exception ", ex);
	    return ics.GetErrno();
	}
    }
    
    /**
     * Takes no locks itself. An empty map returns 0 without any database work. The ids are the
     * map's values and must parse as longs. Steps run in this order: asset rows, AssetPublication
     * rows, relation tree, dimension data, ratings, embedded references, then the "deleteassets"
     * event.
     */
    public static int DeleteAssetsNoLock(ICS ics, String sAssetType, Map assetids)
    {

	Log log = getLog();
	DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
	int result = 0;

	int numAssets = assetids.size();
	if (numAssets > 0) {
	    try
	    {
		FTValList alist = new FTValList();
		alist.setValString("ftcmd", "deleterows");
		alist.setValString("tablename", sAssetType);
		alist.setValString("Delete uploaded file(s)", "yes"); // "yes" will be handled by catalog manager to delete all uploaded files
		FTValList aplist = new FTValList();
		aplist.setValString("ftcmd", "deleterows");
		aplist.setValString("tablename", "AssetPublication");
		aplist.setValString("tablekey", "id");
		
		aplist.setValString("primarykey", "id");
		String apquery = "Select id from AssetPublication where assetid in ";
		String aquery = "Select id from " + sAssetType + " where id in ";
		
		Iterator iter = assetids.values().iterator();
		int count = 0;
		int i = 0;
		int acount = 0;
		int apcount = 0;
		while (i < numAssets && iter.hasNext())
		{
		    // build string of ids to process 100 at a time
		    count++;
		    boolean needcomma = false;
		    StringBuffer ids = new StringBuffer();
		    // Ids go into the IN list 100 per query. count*100 is the end of the current batch, so
		    // 250 ids give batches of 100, 100 and 50.
		    while (i < count * 100 && i < numAssets)
		    {

			if (needcomma)
			{
			    ids.append(",");
			}
			needcomma = true;
			// Each id is parsed and re-rendered as a long, so only a numeric literal enters the IN
			// list. A non-numeric value throws NumberFormatException, which neither catch below
			// handles.
			ids.append(Long.parseLong(String.valueOf(iter.next())));
			i++;

		    }

		    

		    String fullquery = aquery + "(" + ids.toString() + ")";
		    log.debug("Asset.DeleteAssetsNoLock " + fullquery);
		    IList adelete = ics.SQL(sAssetType, fullquery, "temp", -1, true, new StringBuffer());
		    if (adelete != null)
		    {
			ics.RegisterList(adelete.getName(), null);
		    }
		    if (adelete != null && adelete.hasData())
		    {

			// move through the results
			for(int j = 0;adelete.moveToRow(3, j + 1);j++)
		    
			{
			    // acount keeps growing across batches, so the keys id0, id1, ... stay unique and
			    // all rows go into one deleterows call.
			    alist.setValString("id" + acount, adelete.getValue("id"));
		         
			    acount++;
		         
			}
		     
		    }


		    fullquery = apquery + "(" + ids.toString() + ")";
		    log.debug("Asset.DeleteAssetsNoLock " + fullquery);
		    IList apdelete = ics.SQL("AssetPublication",  apquery + "(" + ids.toString() + ")", "temp", -1, true, new StringBuffer());


		    if (apdelete != null)
		    {
			ics.RegisterList(apdelete.getName(), null);
		    }
		    if (apdelete != null && apdelete.hasData())
		    {

			// move through the results
			for(int j = 0;apdelete.moveToRow(3, j + 1);j++)
		    
			{
			    aplist.setValString("id" + apcount, apdelete.getValue("id"));
		         
			    apcount++;
		         
			}
		     
		    }

		}


		// The catalog manager runs once, after all batches, and only if some row was found. The
		// cache is updated only when that call succeeds with a non-negative errno.
		if (acount > 0)
		{
		    if (!ics.CatalogManager(alist))
		    {
			result = ics.GetErrno();
			String msg =
			    "errno=" + ics.GetErrno() + " on call to catalog manager to delete assets of type '"
				+ sAssetType + "'";
			log.error(msg);
			ErrorCode.Set(ics, result, msg);
		    }
		    else
		    {
			// CatalogManager can return true and still leave a negative errno, so that is checked
			// as well.
			result = ics.GetErrno();
			if (result < 0)
			{

			    ErrorCode.Set(ics, result,
				"Error: errno=" + result + " on call to catalog manager to delete assets of type '" + sAssetType
				    + "'");

			} else
			{
			    // The cache is updated for every requested id, including ids that had no row in
			    // the table.
			    for(Iterator iterator = assetids.values().iterator();iterator.hasNext();)
			    {
				String id = (String)iterator.next();
				Asset.handleCachePostSave(ics, new AssetIdImpl(sAssetType, Long.parseLong(id)));
			    }
			}
		    }
		}
		// The AssetPublication delete runs whatever the outcome of the asset-table delete. Its
		// errno becomes the new result.
		if (apcount > 0)
		{
		    if (!ics.CatalogManager(aplist))
		    {
			result = ics.GetErrno();
			String msg =
			    "errno=" + ics.GetErrno() + " on call to catalog manager to delete assets of type '"
				+ sAssetType + "'" + " from AssetPublication. ";
			log.error(msg);
			ErrorCode.Set(ics, result, msg);
		    }
		    else
		    {
			result = ics.GetErrno();
			if (result < 0)
			{

			    ErrorCode.Set(ics, result,
				"Error: errno=" + result + " on call to catalog manager to delete assets of type '" + sAssetType
				    + "'" + " from AssetPublication.");

			}
		    }
		}

		// now handle tree entries
		iter = assetids.values().iterator();
		// One list is reused for every asset. Only otype and oid are overwritten on each pass.
		FTValList list = new FTValList();
		list.setValString("treename", "AssetRelationTree");
		list.setValString("ftcmd", "findnode");
		list.setValString("where", "oid,otype");

		for (i = 0; i < numAssets && iter.hasNext(); i++)
		{

		    list.setValString("otype", (String) sAssetType);
		    list.setValString("oid", String.valueOf(iter.next()));

		    ics.TreeManager(list);
		    if (ics.GetErrno() < 0)
		    {
			// Clearing the errno keeps a failed findnode from surfacing in the later checks on
			// this request.
			ics.ClearErrno();

			// no error - just not a relation
			continue;
		    }

		    IList relations = ics.GetList("AssetRelationTree");
		    if (relations == null || !relations.hasData())
		    {
			continue;
		    }
		    FTValList list2 = new FTValList();
		    list2.setValString("treename", "AssetRelationTree");
		    list2.setValString("ftcmd", "delchildren");
		    for(int j = 0;relations.moveToRow(3, j + 1);j++)
		    
			{
			// Every relation row becomes node0, node1, ..., so one delchildren call per asset
			// removes them all.
			list2.setValString("node" + j, relations.getValue("nid"));
		         
			}
		     
		    ics.TreeManager(list2);
		    // A tree failure is recorded in result, but the loop goes on with the remaining
		    // assets.
		    if (ics.GetErrno() < 0)
		    {
			result = ics.GetErrno();
			String msg =
			    "errno=" + ics.GetErrno()
				+ " on call to tree manager to delete relations of assets of type '" + sAssetType + "'";
			log.error(msg);
			ErrorCode.Set(ics, result, msg);
		    } 
		}
		AssetType type = LookupAssetType(ics, sAssetType);
			
		// The set removes duplicate ids. String.valueOf accepts both Long and String map values.
		java.util.Collection<Long> ownerAssets = new HashSet<Long>();
		for(Object id: assetids.values())
		{
		    Long lID = Long.valueOf(String.valueOf(id));
		    ownerAssets.add(lID);
		}
		if (useDimension(ics, sAssetType))
		{
		    // remove the dimension data for those removed assets
		    AssetDimensionManager admgr = 
			dsmf.getAssetDimensionManager(type.getStorageName());
		    admgr.delete(ownerAssets);  
		    // remove dimension table entries for those removed assets
		    DimParentManager dtm = dsmf.getDimGroupManager(type.getStorageName());
		    dtm.delete(ownerAssets);
		}
		if (RatableUtil.getInstance().isRatableAssetType(ics, sAssetType))
		{
		    AssetRatingManager arm = new AssetRatingManager(ics, type.getStorageName());
		    arm.delete(ownerAssets); 
		}
		  
		IEmbeddedReferenceTable ert = EmbeddedReferenceTableFactory.make(ics);
		ert.deleteAssets(assetids);

		log.debug("Asset.DeleteAssetsNoLock calling event manager");
		IEventManager em = EventManagerFactory.make(ics);
		Hashtable args = new Hashtable();
		args.put("assettype", sAssetType);
		args.put("assetids", assetids);
		// The event always fires with the original map, even when an earlier step left a negative
		// result.
		em.triggerEvent("deleteassets", args);
	    }
	    catch (AssetException ex)
	    {
		log.error("Asset.DeleteAssets exception ", ex);
		result = ics.GetErrno();
	    }
	    catch (NoSuchFieldException ex)
	    {
		// will not get this on IList fields
		log.error("Asset.DeleteAssets exception ", ex);

	    }
	}

	return result;
    }

    /**
     * Return data list for all instances of the specified asset type
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param aArgument
     *            Cannot be <code>null</code>. Will cause possible
     *            <code>NullPointerException</code>. Table/column combinations
     *            are used as WHERE clauses and AND'd together
     * @param sOrder
     *            Comma-delimited list of columns to order by.
     *            <code>null</code> indicates inclusion of an ORDER BY clause to
     *            be ignored
     * @param sAssetType
     *            Asset type to retrieve
     * 
     * @return <code>IList</code> of selected objects
     */
    public static IList List(ICS ics, FTValList aArgument, String sOrder, String sAssetType)
    {
	return AbstractObject.List(ics, aArgument, sOrder, sAssetType);
    }

    /**
     * Return data list for all instances of the specified asset type
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param aArgument
     *            Cannot be <code>null</code>. Will cause possible
     *            <code>NullPointerException</code>. Table/column combinations
     *            are used as WHERE clauses and AND'd together
     * @param sOrder
     *            Comma-delimited list of columns to order by.
     *            <code>null</code> indicates inclusion of an ORDER BY clause to
     *            be ignored
     * @param sAssetType
     *            Asset type to retrieve
     * @param pubid
     *            id used to limit asset list. If null, no restriction on
     *            publication.
     * 
     * @return <code>IList</code> of selected objects
     */
    public static IList List(ICS ics, FTValList aArgument, String sOrder, String sAssetType, Long pubid)
    {
	return List(ics, aArgument, sOrder, sAssetType, pubid, false);
    }

    /**
     * Return data list for all instances of the specified asset type
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param aArgument
     *            Cannot be <code>null</code>. Will cause possible
     *            <code>NullPointerException</code>. Table/column combinations
     *            are used as WHERE clauses and AND'd together
     * @param sOrder
     *            Comma-delimited list of columns to order by.
     *            <code>null</code> indicates inclusion of an ORDER BY clause to
     *            be ignored
     * @param sAssetType
     *            Asset type to retrieve
     * @param pubid
     *            id used to limit asset list. If null, no restriction on
     *            publication.
     * @param bExcludeVoided
     *            Specifies that assets with status "VO" must be excluded from
     *            results
     * 
     * @return <code>IList</code> of selected objects
     */
    public static IList List(ICS ics, FTValList aArgument, String sOrder, String sAssetType, Long pubid,
	boolean bExcludeVoided)
    {
	// Validate sOrder
	if ((sOrder != null) && sOrder.length() > 0 && !_validateOrderBy(sOrder, sAssetType))
	{
	    IllegalArgumentException iae =
		new IllegalArgumentException("Invalid order field specified: " + sOrder);
	    getLog().error("Invalid order field specified: " + sOrder, iae);
	    throw iae;
	}

	// With no publication filter and voided assets allowed, the unfiltered list is returned
	// directly.
	if (pubid == null && !bExcludeVoided)
	{
	    return List(ics, aArgument, sOrder, sAssetType);
	}
	String query = null;
	ArrayList alColnames = new ArrayList();
	ArrayList alColtypes = new ArrayList();
	ArrayList alTables = new ArrayList(3);
	alTables.add(sAssetType);

	// Assets linked to publication 0 are returned along with those of the given pubid.
	if (pubid != null)
	{
	    // SELECT() with pubid
	    query =
		"SELECT " + sAssetType + ".* FROM " + sAssetType + ","
		    + "AssetPublication"
		    + " WHERE (" + "AssetPublication" + ".pubid=" + pubid.toString() + " OR "
		    + "AssetPublication" + ".pubid=0) AND " + sAssetType + ".id="
		    + "AssetPublication" + ".assetid";
	    if (bExcludeVoided)
	    {
		query += " AND " + sAssetType + ".status!='VO'";
	    }
	    alTables.add("AssetPublication");
	}
	else
	{

	    // List() without pubid
	    query =
		"SELECT * FROM " + sAssetType + " WHERE " + sAssetType + ".status!='VO'";
	}

	// Each argument key must be a column in the type's catalog definition, or an
	// IllegalArgumentException is thrown. The values are bound as parameters, never concatenated.
	Enumeration e = aArgument.keys();
	if (e.hasMoreElements())
	{
	    IList cataloglist = ContentCatalog.CatalogDef(ics, sAssetType);

	    while (e.hasMoreElements())
	    {
		String colname = e.nextElement().toString();
		String coltype = null;

		// Find correct coltype for the colname
		cataloglist.moveToRow(0, 0);
		try
		{
		    // A linear scan of the catalog rows runs for each argument, stopping at the first
		    // COLNAME match.
		    do
		    {
			if (cataloglist.getValue("COLNAME").equals(colname))
			{
			    coltype = cataloglist.getValue("COLTYPE");
			    break;
			}
		    } while (cataloglist.moveToRow(1, 0));
		}
		catch (NoSuchFieldException ex)
		{
		    // should not happen
		    getLog().error("Asset.List error: " + ex.getMessage() + " pagename:" + ics.GetVar("pagename"),
			ex);
		}
		if (coltype == null)
		{ // The table column does not exist

		    IllegalArgumentException iae =
			new IllegalArgumentException("Invalid column specified: " + colname);
		    getLog().error("Invalid column specified: " + colname, iae);
		    throw iae;
		}
		alColnames.add(colname);
		alColtypes.add(coltype);
		query += " AND " + sAssetType + "." + colname + "=?";
	    }
	    ics.RegisterList(cataloglist.getName(), null);

	}

	if (sOrder != null)
	{
	    query += " ORDER BY ";
	    StringTokenizer tok = new StringTokenizer(sOrder, ",");
	    while (tok.hasMoreTokens())
	    {
		String field = tok.nextToken();
		// Unqualified fields are prefixed with the type's table. AssetPublication also has an id
		// column, so a bare "id" would be ambiguous in the join.
		if (field.startsWith(sAssetType + "."))
		{
		    query += field;
		}
		else
		{
		    query += sAssetType + "." + field;
		}
		if (tok.hasMoreTokens())
		    query += ",";
	    }
	}

	PreparedStmt stmt = new PreparedStmt(query, alTables);
	StatementParam data = stmt.newParam();

	for (int i = 0; i < alColnames.size(); i++)
	{
	    String colname = alColnames.get(i).toString();
	    String coltype = alColtypes.get(i).toString();

	    // Parameter index i follows the order in which the "=?" clauses were appended above.
	    stmt.setElement(i, sAssetType, colname);
	    // need to treat long, double, and datetime differently

	    if (coltype.equals("(integer)"))
	    {
		try
		{
		    // The value is parsed as base 10. A parse failure is logged and rethrown to the
		    // caller.
		    data.setLong(i, (long) Long.parseLong(aArgument.getValString(colname), 10));
		}
		catch (NumberFormatException nfe)
		{
		    getLog().error("Exception encountered while converting to long data type.", nfe);
		    throw nfe;
		}
	    }
	    else if (coltype.equals("(double)"))
	    {
		try
		{
		    data.setDouble(i, (double) Double.parseDouble(aArgument.getValString(colname)));
		}
		catch (NumberFormatException nfe)
		{
		    getLog().error("Exception encountered while converting to double data type.", nfe);
		    throw nfe;
		}
	    }
	    else if (coltype.equals("(date/time)"))
	    {
		try
		{
		    // Timestamp.valueOf accepts only the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...], for
		    // example "2000-01-01 00:00:00".
		    data.setTimeStamp(i, (Timestamp) Timestamp.valueOf(aArgument.getValString(colname)));
		}
		catch (IllegalArgumentException iae)
		{
		    getLog().error("Exception encountered while converting to timestamp data type.", iae);
		    throw iae;
		}
	    }
	    else
	    {
		data.setString(i, aArgument.getValString(colname));
	    }
	}

	IList rval = ics.SQL(stmt, data, true);

	if (rval != null)
	{
	    // Any errno left by positioning on the first row or by registering the list is cleared, so
	    // the caller sees only the list.
	    rval.moveTo(1);
	    ics.GetErrno();
	    ics.RegisterList(rval.getName(), null);
	    ics.ClearErrno();

	}
	return rval;
    }

    /**
     * Create a generic or generated asset type from its name, then load the
     * asset object from the database, unless it is found in the cache.
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param lObjectId
     *            Id of object to load
     * @param bLock
     *            <code>true</code> to lock the object
     * @param sAssetType
     *            Asset type to load
     * 
     * @return <code>IAsset</code> object of specified type loaded from DB
     */
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType)
    {

        // The cache is checked with load option 2. A hit is returned after tracking its
        // dependencies with type -1, and no read is done.
        IAsset result = (IAsset) getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId),  2, iObjectVersion);
	
	if (null == result)
	{
	    if(isAssetCacheAvailable(ics, sAssetType))
	    {
	        ics.SetVar("forceUseRealFileName", "true");
	    }
	    
	    result = CreateIAsset(ics, sAssetType, lObjectId);

	    if (result != null)
	    {
	        // A non-zero Read result turns the whole load into null.
	        if (result.Read(ics, lObjectId, iObjectVersion, bLock) != 0)
	        {
	            result = null;
	        }
	        else 
	        {
	        
                    // Only an object whose id equals the requested id goes into the cache. A read
                    // yielding another id is still returned, but not cached.
                    if (result.GetObjectId().equals(lObjectId))
	            {
                        handleCachePostRead(ics, result, 2, iObjectVersion);
	            }            
	        }
	    }
	}
	else
	{
	    result.trackCachedDependencies(ics, -1);
	}
	
	return result;
    }

    /**
     * Create a generic or generated asset type from its name, then load the
     * asset object from the database.
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param sField
     *            Load by key field name
     * @param sValue
     *            Load by key field value
     * @param sAssetType
     *            Asset type to load
     * 
     * @return <code>IAsset</code> object of specified type loaded from DB
     */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site)
    {
	// This lookup bypasses the cache. site is added to the read criteria only when it is non-null.
	IAsset result = CreateIAsset(ics, sAssetType);
	if (result != null)
	{
	    FTValList list = new FTValList();

	    list.setValString(sField, sValue);
	    if(site != null)
	    {
		list.setValString("site", site);
	    }
	    if (result.Read(ics, list) != 0)
	    {
		result = null;
	    }
	}
	return result;
    }
    @Override
    public int getLoadOption()
    {
	return m_loadoption;
    }
    /**
     * Create a generic or generated asset type from its name, then load the
     * asset object from the database, unless it is found in the cache.
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param lObjectId
     *            Id of object to load
     * @param bLock
     *            <code>true</code> to lock the object
     * @param sAssetType
     *            Asset type to load
     * @param loadoption
     *            whether to load the referenced assets
     * 
     * @return <code>IAsset</code> object of specified type loaded from DB
     */
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType,
	Integer iDepType, int loadoption)
    {
	IAsset result = null;
	result = (IAsset) getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId),  loadoption, iObjectVersion);
	if (null == result)
	{
	    if(isAssetCacheAvailable(ics, sAssetType))
	    {
	        ics.SetVar("forceUseRealFileName", "true");
	    }
	    // A null dependency type defaults to -1, the same value the cache-only load uses.
	    int depType = (iDepType == null) ? -1 : iDepType.intValue();
	    result = CreateIAsset(ics, sAssetType, lObjectId);
	    if (result != null)
	    {
	        if (result.Read(ics, lObjectId, iObjectVersion, bLock, depType, loadoption) != 0)
	        {
	            result = null;
	        }	       
	        else 
	        {
	        
                    // The cache key uses the caller's loadoption, so the same asset can be cached
                    // once per option.
                    if (result.GetObjectId().equals(lObjectId))
                    {
                        handleCachePostRead(ics, result, loadoption, iObjectVersion);
                    }	            
	        }	        
	    }
	}
	else
	{
	    int depType = (iDepType == null) ? -1 : iDepType.intValue();
	    result.trackCachedDependencies(ics, depType);
	}
	return result;
    }

    /**
     * Create a generic or generated asset type from its name, then load the
     * asset object from the database.
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param sField
     *            Load by key field name
     * @param sValue
     *            Load by key field value
     * @param sAssetType
     *            Asset type to load
     * @param loadoption
     *            whether to load the referenced assets
     *            
     * @return <code>IAsset</code> object of specified type loaded from DB
     */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, int loadoption, String site)
    {
	IAsset result = null;

	int depType = (iDepType == null) ? -1 : iDepType.intValue();

	result = CreateIAsset(ics, sAssetType);
	if (result != null)
	{
	    FTValList list = new FTValList();

	    list.setValString(sField, sValue);
	    if(site != null)
	    {
		list.setValString("site", site);
	    }
	    if (result.Read(ics, list, depType, loadoption) != 0)
	    {
		result = null;
	    }
	}
	return result;
    }

    /**
     * Create a generic or generated asset type from its name, then load the
     * asset object from the database.
     * 
     * @param ics
     *            <code>ICS</code> request context
     * @param lObjectId
     *            Id of object to load
     * @param bCheckOut
     *            <code>true</code> to check out the object
     * @param sAssetType
     *            Asset type to load
     * 
     * @return <code>IAsset</code> object of specified type loaded from DB
     */
    public static IAsset callLoad(ICS ics, Long lObjectId, Integer iObjectVersion, String sAssetType, boolean bCheckOut)
    {
	// Delegates to the full callLoad with the fixed values 2 and -1.
	return callLoad(ics, lObjectId, iObjectVersion, sAssetType, bCheckOut, 2, -1);
    }

}
