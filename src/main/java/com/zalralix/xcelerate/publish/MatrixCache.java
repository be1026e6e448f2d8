/*
 * Caches, for one target, the approved-asset rows and dependency lists read through
 * ApprovedAssetsTable and ApprovedAssetDependencies, so repeated lookups during an approval pass
 * are served from memory. Each loaded row is stored twice: a clone in databaseHash as the loaded
 * state, and a working copy in newValueHash and assetHash that callers receive. writeChanges sends
 * back only the working copies that no longer equal their clones. Fetching a dependency list,
 * singly or in batches, also bulk-loads the asset rows it points to, in chunks no larger than
 * maxAtOneTime.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MatrixCache
{
	ICS                       ics;
	ApprovedAssetsTable       assetTable;
	ApprovedAssetDependencies depsTable;
	Long                      targetID;

	/**
	 * Parent lists keyed by asset ID; newParentHash, oldParentHash and parentHash each hold
	 * MatrixDeps from a different parent query on depsTable.
	 */
	Hashtable                 newParentHash  = new Hashtable();
	Hashtable                 oldParentHash  = new Hashtable();
	Hashtable                 parentHash     = new Hashtable();
	/**
	 * Child lists keyed by the owning row ID, from depsTable.getNew and getOld; a cached empty
	 * MatrixDeps means the lookup was done and found nothing.
	 */
	Hashtable                 newChildHash   = new Hashtable();
	Hashtable                 oldChildHash   = new Hashtable();
	/**
	 * databaseHash maps row ID to a clone of the record as loaded, the baseline that writeChanges
	 * compares against.
	 */
	Hashtable                 databaseHash   = new Hashtable();
	/**
	 * newValueHash maps row ID to the working record handed to callers; assetHash maps asset ID to
	 * that same object, or to an empty MatrixRecord once an asset is known to have no row for this
	 * target.
	 */
	Hashtable                 newValueHash   = new Hashtable();
	Hashtable                 assetHash      = new Hashtable();

	/**
	 * Batch size for every chunked query; being static, each new MatrixCache rereads the property
	 * and the result applies to all instances.
	 */
	private static int maxAtOneTime = 250;

    private static final Log approve_log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.approval");

	public MatrixCache(ICS ics, ApprovedAssetsTable aat, ApprovedAssetDependencies aad, Long targetID)
	{
		super();
		this.ics = ics;
		this.assetTable = aat;
		this.depsTable = aad;
		this.targetID = targetID;
		_getApprovalDependencyChunkSize(ics);
	}

	/**
	 * Accepts the property only in 1..1000; a value out of range, or one that can't be read or
	 * parsed as an int, falls back to 250 with a warning. For example 0 or 1500 give 250, while
	 * 400 is used as is.
	 */
	private void _getApprovalDependencyChunkSize(ICS ics)
	{
		try {
			String maxAtOneTimeStr = XcelProperties.getProperty(ics, "xcelerate.approval.dependency.chunksize");
			maxAtOneTime = Integer.parseInt(maxAtOneTimeStr);
			if (maxAtOneTime <= 0 || maxAtOneTime > 1000) {
				maxAtOneTime = 250;
				approve_log.warn("Value of xcelerate.approval.dependency.chunksize in futuretense_xcel.ini should be between 1 and 1000, Using default value 250. ");
			}
        } catch (Exception ex) {
        	approve_log.warn(" Not able to read xcelerate.approval.dependency.chunksize from futuretense_xcel.ini, Using default value 250. ");
        	maxAtOneTime = 250;
		}
		
	}

	public Long getTargetID() { return targetID; }
	
	/**
	 * Forgets one record, by row ID in the two row maps and by asset ID in assetHash, but empties
	 * all five dependency caches, since any of them may list it. Other cached rows stay, so later
	 * dependency reads requery only the lists and the dropped record.
	 */
	public void cleanup(Long rowID, Long assetID) 
	{
		databaseHash.remove(rowID);
		newValueHash.remove(rowID);
		assetHash.remove(assetID);
		
		newChildHash.clear();
		oldChildHash.clear();
		newParentHash.clear();
		oldParentHash.clear();
		parentHash.clear();
	}
	
	/**
	 * Gathers every working record whose equals check against its loaded clone fails and passes
	 * them in one MatrixEnum to updateAssets; unchanged records are not sent.
	 */
	public void writeChanges() throws AssetException
	{
		MatrixEnum			me = new MatrixEnum();

		for (Enumeration enoom = newValueHash.elements(); enoom.hasMoreElements(); )
		{
			MatrixRecord mr = (MatrixRecord)enoom.nextElement();
			MatrixRecord oldguy = (MatrixRecord)databaseHash.get(mr.getRowID());
					
			if (!mr.equals(oldguy))
			{	
				me.addRecord(mr);
			}
		}
		assetTable.updateAssets( me );
	}
	
	/**
	 * Looks up by asset ID alone and, on a miss, queries this target's row for the type and ID. A
	 * found row is cached as clone plus working copy; when none exists an empty MatrixRecord is
	 * stored so the miss is remembered and not queried again.
	 */
	public MatrixRecord getApprovedAsset(String assetType, Long assetID) throws AssetException
	{
		MatrixRecord rval = (MatrixRecord)assetHash.get(assetID);
		
		if (rval == null)
		{
			IList x = assetTable.getApprovedAsset(targetID, assetType, assetID);
			
			if (x.hasData())
			{
				rval = cacheRow(x);
				databaseHash.put(rval.getRowID(), rval.clone());
				newValueHash.put(rval.getRowID(), rval);
			}
			else
			{
				rval = new MatrixRecord();
			}
			assetHash.put(assetID, rval);
		}

		// A record without a row ID, as the empty placeholder is, is reported to the caller as
		// null.
		if (rval.getRowID() == null)
			return null;
		else
			return rval;
	}

	/**
	 * Looks up by row ID in newValueHash, so it also finds rows loaded by the batch loaders.
	 * Nothing is cached when the query returns no data, so such a row ID is queried again on every
	 * call and null is returned.
	 */
	public MatrixRecord getApprovedAsset(Long rowID) throws AssetException
	{
		MatrixRecord rval = (MatrixRecord)newValueHash.get(rowID);
		
		if (rval == null)
		{
			IList x = assetTable.getApprovedAsset(rowID);
			
			if (x.hasData())
			{
				rval = cacheRow(x);
				databaseHash.put(rval.getRowID(), rval.clone());
				newValueHash.put(rval.getRowID(), rval);
				assetHash.put(rval.getAssetID(), rval);
			}
		}
		return rval;
	}

	/**
	 * Builds a MatrixRecord from whichever row x is currently on. A missing column sets
	 * MISSING_FIELD on ics and is rethrown as AssetException.
	 */
	private MatrixRecord cacheRow(IList x) throws AssetException
	{
		try
		{
			// Non-numeric ID text raises NumberFormatException, which is not mapped to an errno
			// here.
			Long rowID = new Long(x.getValue(assetTable.getIDColumn()));
			String assetType = x.getValue(assetTable.getAssetTypeColumn());
			Long assetID = new Long(x.getValue(assetTable.getAssetIDColumn()));
			String versionString = x.getValue(assetTable.getAssetVersionColumn());
			Integer assetVersion = null;
			// Empty version text leaves the version null rather than failing the parse.
			if (versionString != null && versionString.length() > 0)
				assetVersion = new Integer(versionString);
			String assetDate = x.getValue(assetTable.getAssetDateColumn());
			boolean isVoided = ApprovedAssetsTable.stringToBoolean(x.getValue(assetTable.getAssetVoidedColumn()));	
			int tStatus = ApprovedAssetsTable.stringToState(x.getValue(assetTable.getTStatusColumn()));
			int tReason = ApprovedAssetsTable.stringToReason(x.getValue(assetTable.getTReasonColumn()));
			int status = ApprovedAssetsTable.stringToState(x.getValue(assetTable.getStatusColumn()));
			int reason = ApprovedAssetsTable.stringToReason(x.getValue(assetTable.getReasonColumn()));
			boolean locked = ApprovedAssetsTable.stringToBoolean(x.getValue(assetTable.getLockColumn()));
			Integer lastAssetVersion = null;
			boolean lastAssetVoided = false;
			String lastAssetDate = x.getValue(assetTable.getLastAssetDateColumn());
			// An empty last-asset date is treated as absent; the last-asset voided flag and
			// version are read only when a date is present, otherwise they stay false and null.
			if (lastAssetDate != null && lastAssetDate.length() == 0)
				lastAssetDate = null;
			if (lastAssetDate != null)
			{
				lastAssetVoided = ApprovedAssetsTable.stringToBoolean(x.getValue(assetTable.getLastAssetVoidedColumn()));	
				versionString = x.getValue(assetTable.getLastAssetVersionColumn());
				if (versionString != null && versionString.length() > 0)
					lastAssetVersion = new Integer(versionString);
			}
			
			MatrixRecord rval = new MatrixRecord(
				rowID,
				assetType, 
				assetID, 
				assetVersion,
				assetDate,
				isVoided,
				tStatus,
				tReason,
				status, 
				reason,
				locked,
				lastAssetVersion,
				lastAssetDate,
				lastAssetVoided);
			
			return rval;
		}
		catch (NoSuchFieldException e)
		{
			ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}
	
	/**
	 * Loads the old child list for one row once, then bulk-loads the asset rows of every listed
	 * child that assetHash lacks, so later lookups for those children come from memory.
	 */
	public MatrixDeps getOldChildren(Long rowID) throws AssetException
	{
		MatrixDeps rval = (MatrixDeps)oldChildHash.get(rowID);
		if (rval == null)
		{
			IList children = depsTable.getOld(rowID);
			rval = loadDeps(children);
			oldChildHash.put(rowID, rval);
			preLoadChildren(rval);
		}
		return rval;
	}

	/**
	 * Batch form of getOldChildren: IDs already cached are skipped and duplicates collapse in
	 * tList before the rest are fetched in chunks.
	 */
	public void preloadOldChildren(Long [] rowIDs)
		throws AssetException
	{
		Hashtable tList = new Hashtable();
		int i;
		for (i = 0; i < rowIDs.length; i++)
		{
			Long rowID = rowIDs[i];
			// rowIDs must not contain null, since Hashtable rejects null keys.
			if (oldChildHash.get(rowID) == null)
				tList.put(rowID, rowID);
		}
		int processedSoFar = 0;
		int totalCount = tList.size();
		Enumeration enoom = tList.elements();
		while (processedSoFar < totalCount)
		{
			// When the remainder fits in one chunk it is sent whole and the loop ends; with 600
			// uncached IDs and a chunk size of 250 the calls are 250, 250, then 100. With no
			// uncached IDs the loop body never runs.
			if (totalCount - processedSoFar <= maxAtOneTime)
			{
				preloadOldRowChildren(enoom, totalCount - processedSoFar);
				break;
			}
			preloadOldRowChildren(enoom, maxAtOneTime);
			processedSoFar += maxAtOneTime;
		}

		// Lists for all requested IDs, cached before or not, are gathered so their children are
		// preloaded in one pass.
		i = 0;
		MatrixDeps [] deps = new MatrixDeps[rowIDs.length];
		while (i < rowIDs.length)
		{
			Long rowID = rowIDs[i];
			// Every requested ID has an entry by now, because the batch loader installs an empty
			// list for each ID it queries.
			deps[i++] = (MatrixDeps)oldChildHash.get(rowID);
		}
		preLoadChildren(deps);
	}

	/**
	 * Takes the next numberToDo IDs from the shared enumeration, so successive calls walk disjoint
	 * slices of it. An empty MatrixDeps is cached for each ID before the query, so IDs with no old
	 * children still count as loaded.
	 */
	private void preloadOldRowChildren(Enumeration enoom, int numberToDo)
		throws AssetException
	{
		Long [] assetIDs = new Long[numberToDo];
		int i = 0;
		while (i < numberToDo)
		{
			Long assetID = (Long)enoom.nextElement();
			assetIDs[i++] = assetID;
			oldChildHash.put(assetID, new MatrixDeps());
		}

		IList list = depsTable.getOld(assetIDs);
		try
		{
			// Rows are walked from 1 until moveToRow fails; each is appended to the list of its
			// owner ID, which must be one of the IDs cached above.
			for (i = 0; list.moveToRow(3, i + 1); i += 1)
			{
				Long rowID = new Long(list.getValue(depsTable.getOwnerIDColumn()));
				MatrixDeps rowData = (MatrixDeps)oldChildHash.get(rowID);
				rowData.addRecord(list);
			}
		}
		catch (NoSuchFieldException e)
		{
			ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		finally
		{
			// The list is released even when a row fails to load.
			depsTable.discardList(list);
		}
	}

	/**
	 * True also when an empty list was cached, so a row with no new children still counts as
	 * loaded.
	 */
	public boolean alreadyLoadedNewChildren(Long rowID)
	{
		return (newChildHash.get(rowID) != null);
	}

	/**
	 * Counterpart of getOldChildren using depsTable.getNew and newChildHash.
	 */
	public MatrixDeps getNewChildren(Long rowID) throws AssetException
	{
		MatrixDeps rval = (MatrixDeps)newChildHash.get(rowID);
		if (rval == null)
		{
			IList children = depsTable.getNew(rowID);
			rval = loadDeps(children);
			newChildHash.put(rowID, rval);
			preLoadChildren(rval);
		}
		return  rval;
	}

	/**
	 * Same scheme as preloadOldChildren, using newChildHash and depsTable.getNew.
	 */
	public void preloadNewChildren(Long [] rowIDs)
		throws AssetException
	{
		Hashtable tList = new Hashtable();
		int i;
		for (i = 0; i < rowIDs.length; i++)
		{
			Long rowID = rowIDs[i];
			if (newChildHash.get(rowID) == null)
				tList.put(rowID, rowID);
		}
		int processedSoFar = 0;
		int totalCount = tList.size();
		Enumeration enoom = tList.elements();
		while (processedSoFar < totalCount)
		{
			if (totalCount - processedSoFar <= maxAtOneTime)
			{
				preloadNewRowChildren(enoom, totalCount - processedSoFar);
				break;
			}
			preloadNewRowChildren(enoom, maxAtOneTime);
			processedSoFar += maxAtOneTime;
		}

		i = 0;
		MatrixDeps [] deps = new MatrixDeps[rowIDs.length];
		while (i < rowIDs.length)
		{
			Long rowID = rowIDs[i];
			deps[i++] = (MatrixDeps)newChildHash.get(rowID);
		}
		preLoadChildren(deps);
	}

	/**
	 * Same as preloadOldRowChildren, filling newChildHash from one getNew query per chunk.
	 */
	private void preloadNewRowChildren(Enumeration enoom, int numberToDo)
		throws AssetException
	{
		Long [] assetIDs = new Long[numberToDo];
		int i = 0;
		while (i < numberToDo)
		{
			Long assetID = (Long)enoom.nextElement();
			assetIDs[i++] = assetID;
			newChildHash.put(assetID, new MatrixDeps());
		}

		IList list = depsTable.getNew(assetIDs);
		try
		{
			for (i = 0; list.moveToRow(3, i + 1); i += 1)
			{
				Long rowID = new Long(list.getValue(depsTable.getOwnerIDColumn()));
				MatrixDeps rowData = (MatrixDeps)newChildHash.get(rowID);
				rowData.addRecord(list);
			}
		}
		catch (NoSuchFieldException e)
		{
			ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		finally
		{
			depsTable.discardList(list);
		}
	}

	/**
	 * Copies every row of inputDeps into a MatrixDeps presized to its row count; a missing column
	 * maps to MISSING_FIELD as in cacheRow.
	 */
	private MatrixDeps loadDeps(IList inputDeps)
		throws AssetException
	{
		MatrixDeps rval = new MatrixDeps(inputDeps.numRows());
		try
		{
			for (int i = 0; inputDeps.moveToRow(3, i + 1); i += 1)
			{
				rval.addRecord(inputDeps);
			}
			return rval;
		}
		catch (NoSuchFieldException e)
		{
			ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Keyed by asset ID only; an empty cached list still counts as loaded.
	 */
	public boolean alreadyLoadedOldParents(String assetType, Long assetID)
	{
		return oldParentHash.get(assetID) != null;
	}

	/**
	 * Fetches all old parents of the asset for this target once; the parent records are then
	 * bulk-loaded by their row IDs through preLoadParents.
	 */
	public MatrixDeps getOldParents(String assetType, Long assetID) throws AssetException
	{
		MatrixDeps rval = (MatrixDeps)oldParentHash.get(assetID);
		if (rval == null)
		{
			IList parents = depsTable.getAllOldParents(targetID, assetType, assetID);
			rval = loadDeps(parents);
			oldParentHash.put(assetID, rval);
			preLoadParents(rval);
		}
		return rval;
	}

	/**
	 * assetTypes and assetIDs are parallel arrays, and assetTypes must be at least as long as
	 * assetIDs. tList maps ID to type, so its keys drive the batches; when an asset ID repeats,
	 * the type given last is kept.
	 */
	public void preloadOldParents(String [] assetTypes, Long [] assetIDs)
		throws AssetException
	{
		Hashtable tList = new Hashtable();
		int i;
		for (i = 0; i < assetIDs.length; i++)
		{
			Long assetID = assetIDs[i];
			String assetType = assetTypes[i];
			if (oldParentHash.get(assetID) == null)
				tList.put(assetID, assetType);
		}
		int processedSoFar = 0;
		int totalCount = tList.size();
		Enumeration enoom = tList.keys();
		while (processedSoFar < totalCount)
		{
			if (totalCount - processedSoFar <= maxAtOneTime)
			{
				preloadOldAssetParents(enoom, tList, totalCount - processedSoFar);
				break;
			}
			preloadOldAssetParents(enoom, tList, maxAtOneTime);
			processedSoFar += maxAtOneTime;
		}

		i = 0;
		MatrixDeps [] deps = new MatrixDeps[assetIDs.length];
		while (i < assetIDs.length)
		{
			Long assetID = assetIDs[i];
			deps[i++] = (MatrixDeps)oldParentHash.get(assetID);
		}
		preLoadParents(deps);
	}

	/**
	 * Fills matching ID and type arrays for the chunk and caches an empty list per asset first.
	 * Returned rows are attributed by the dependency table's asset ID column, not the owner column
	 * used for children.
	 */
	private void preloadOldAssetParents(Enumeration enoom, Hashtable tList, int numberToDo)
		throws AssetException
	{
		Long [] assetIDs = new Long[numberToDo];
		String [] assetTypes = new String[numberToDo];
		int i = 0;
		while (i < numberToDo)
		{
			Long assetID = (Long)enoom.nextElement();
			String assetType = (String)tList.get(assetID);
			assetIDs[i] = assetID;
			assetTypes[i++] = assetType;
			oldParentHash.put(assetID, new MatrixDeps());
		}

		IList list = depsTable.getAllOldParents(targetID, assetTypes, assetIDs);
		try
		{
			for (i = 0; list.moveToRow(3, i + 1); i += 1)
			{
				Long assetID = new Long(list.getValue(depsTable.getAssetIDColumn()));
				MatrixDeps rowData = (MatrixDeps)oldParentHash.get(assetID);
				rowData.addRecord(list);
			}
		}
		catch (NoSuchFieldException e)
		{
			ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		finally
		{
			depsTable.discardList(list);
		}
	}

	/**
	 * Unlike the old and new parent caches, parentHash has no batch loader; each asset is queried
	 * on its own via getAllParents.
	 */
	public MatrixDeps getParents(String assetType, Long assetID) throws AssetException
	{
		MatrixDeps rval = (MatrixDeps)parentHash.get(assetID);
		if (rval == null)
		{
			IList parents = depsTable.getAllParents(targetID, assetType, assetID);
			rval = loadDeps(parents);
			parentHash.put(assetID, rval);
			preLoadParents(rval);
		}
		return rval;
	}

	/**
	 * New-parent counterpart of getOldParents, cached in newParentHash.
	 */
	public MatrixDeps getNewParents(String assetType, Long assetID) throws AssetException
	{
		MatrixDeps rval = (MatrixDeps)newParentHash.get(assetID);
		if (rval == null)
		{
			IList parents = depsTable.getAllNewParents(targetID, assetType, assetID);
			rval = loadDeps(parents);
			newParentHash.put(assetID, rval);
			preLoadParents(rval);
		}
		return rval;
	}

	/**
	 * Same scheme as preloadOldParents, using newParentHash and getAllNewParents.
	 */
	public void preloadNewParents(String [] assetTypes, Long [] assetIDs)
		throws AssetException
	{
		Hashtable tList = new Hashtable();
		int i;
		for (i = 0; i < assetIDs.length; i++)
		{
			Long assetID = assetIDs[i];
			String assetType = assetTypes[i];
			if (newParentHash.get(assetID) == null)
				tList.put(assetID, assetType);
		}
		int processedSoFar = 0;
		int totalCount = tList.size();
		Enumeration enoom = tList.keys();
		while (processedSoFar < totalCount)
		{
			if (totalCount - processedSoFar <= maxAtOneTime)
			{
				preloadNewAssetParents(enoom, tList, totalCount - processedSoFar);
				break;
			}
			preloadNewAssetParents(enoom, tList, maxAtOneTime);
			processedSoFar += maxAtOneTime;
		}

		i = 0;
		MatrixDeps [] deps = new MatrixDeps[assetIDs.length];
		while (i < assetIDs.length)
		{
			Long assetID = assetIDs[i];
			deps[i++] = (MatrixDeps)newParentHash.get(assetID);
		}
		preLoadParents(deps);
	}


	/**
	 * Same as preloadOldAssetParents, filling newParentHash from one getAllNewParents query per
	 * chunk.
	 */
	private void preloadNewAssetParents(Enumeration enoom, Hashtable tList, int numberToDo)
		throws AssetException
	{
		Long [] assetIDs = new Long[numberToDo];
		String [] assetTypes = new String[numberToDo];
		int i = 0;
		while (i < numberToDo)
		{
			Long assetID = (Long)enoom.nextElement();
			String assetType = (String)tList.get(assetID);
			assetIDs[i] = assetID;
			assetTypes[i++] = assetType;
			newParentHash.put(assetID, new MatrixDeps());
		}

		IList list = depsTable.getAllNewParents(targetID, assetTypes, assetIDs);
		try
		{
			for (i = 0; list.moveToRow(3, i + 1); i += 1)
			{
				Long assetID = new Long(list.getValue(depsTable.getAssetIDColumn()));
				MatrixDeps rowData = (MatrixDeps)newParentHash.get(assetID);
				rowData.addRecord(list);
			}
		}
		catch (NoSuchFieldException e)
		{
			ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		finally
		{
			depsTable.discardList(list);
		}
	}

	/**
	 * Parent dependency records are resolved by row ID: only row IDs missing from newValueHash are
	 * gathered, deduplicated in tList, and fetched in chunks by parentLoadBlock.
	 */
	private void preLoadParents(MatrixDeps list) throws AssetException
	{
		MatrixDepRecord mdr;
		MatrixRecord mr;
		Hashtable tList = new Hashtable();
		
		for (int i = 0; i < list.getSize(); i++)
		{
			mdr = list.fetchRecord(i);
			Long rowID = mdr.getRowID();
			mr = (MatrixRecord)newValueHash.get(rowID);
			
			if (mr == null)
			{
				tList.put(rowID, rowID);
			}
		}
		int processedSoFar = 0;
		int totalCount = tList.size();
		Enumeration enoom = tList.elements();
		while (processedSoFar < totalCount)
		{
			if (totalCount - processedSoFar <= maxAtOneTime)
			{
				parentLoadBlock(enoom, totalCount - processedSoFar);
				break;
			}

			parentLoadBlock(enoom, maxAtOneTime);
			processedSoFar += maxAtOneTime;
		}
	}

	/**
	 * Pools the row IDs from all lists into one set before chunking, so a parent shared by several
	 * lists is fetched once; no entry of lists may be null.
	 */
	private void preLoadParents(MatrixDeps [] lists) throws AssetException
	{
		MatrixDepRecord mdr;
		MatrixRecord mr;
		Hashtable tList = new Hashtable();

		int j = 0;
		while (j < lists.length)
		{
			MatrixDeps list = lists[j++];
			for (int i = 0; i < list.getSize(); i++)
			{
				mdr = list.fetchRecord(i);
				Long rowID = mdr.getRowID();
				mr = (MatrixRecord)newValueHash.get(rowID);
			
				if (mr == null)
				{
					tList.put(rowID, rowID);
				}
			}
		}
		int processedSoFar = 0;
		int totalCount = tList.size();
		Enumeration enoom = tList.elements();
		while (processedSoFar < totalCount)
		{
			if (totalCount - processedSoFar <= maxAtOneTime)
			{
				parentLoadBlock(enoom, totalCount - processedSoFar);
				break;
			}
			parentLoadBlock(enoom, maxAtOneTime);
			processedSoFar += maxAtOneTime;
		}
	}

	/**
	 * Fetches the given row IDs in one query and caches each returned row in all three record
	 * maps. No placeholder is stored for a row ID that comes back empty, so a later preload
	 * gathers it again.
	 */
	private void parentLoadBlock(Enumeration enoom, int count)
		throws AssetException
	{
		Long [] qList = new Long[count];
		int j = 0;
		while (j < count)
			qList[j++] = (Long)enoom.nextElement();
		
		IList assetRows = assetTable.getApprovedAssetList(qList);
		try
		{
			for (j = 0; assetRows.moveToRow(3, j + 1); j++)
			{
				MatrixRecord rval = cacheRow(assetRows);
				databaseHash.put(rval.getRowID(), rval.clone());
				newValueHash.put(rval.getRowID(), rval);
				assetHash.put(rval.getAssetID(), rval);
			}
		}
		finally
		{
			assetTable.discardList(assetRows);
		}
	}

	/**
	 * Child dependency records are resolved by asset ID and type for this target, skipping IDs
	 * already in assetHash, including ones cached as empty placeholders.
	 */
	private void preLoadChildren(MatrixDeps list)
		throws AssetException
	{
		MatrixDepRecord mdr;
		MatrixRecord mr;
		Hashtable tList = new Hashtable();
		
		for (int i = 0; i < list.getSize(); i++)
		{
			mdr = list.fetchRecord(i);
			Long assetID = mdr.getAssetID();
			String assetType = mdr.getAssetType();
			mr = (MatrixRecord)assetHash.get(assetID);

			if (mr == null)
			{
				tList.put(assetID, assetType);
			}
		}
		int processedSoFar = 0;
		int totalCount = tList.size();
		Enumeration enoom = tList.keys();
		while (processedSoFar < totalCount)
		{
			if (totalCount - processedSoFar <= maxAtOneTime)
			{
				childLoadBlock(enoom, tList, totalCount - processedSoFar);
				break;
			}
			childLoadBlock(enoom, tList, maxAtOneTime);
			processedSoFar += maxAtOneTime;
		}
	}

	/**
	 * Pools the asset IDs from all lists before chunking, so a child shared by several lists is
	 * fetched once.
	 */
	private void preLoadChildren(MatrixDeps [] lists)
		throws AssetException
	{
		MatrixDepRecord mdr;
		MatrixRecord mr;
		Hashtable tList = new Hashtable();

		int j = 0;
		while (j < lists.length)
		{
			MatrixDeps list = lists[j++];		
			for (int i = 0; i < list.getSize(); i++)
			{
				mdr = list.fetchRecord(i);
				Long assetID = mdr.getAssetID();
				String assetType = mdr.getAssetType();
				mr = (MatrixRecord)assetHash.get(assetID);

				if (mr == null)
				{
					tList.put(assetID, assetType);
				}
			}
		}
		int processedSoFar = 0;
		int totalCount = tList.size();
		Enumeration enoom = tList.keys();
		while (processedSoFar < totalCount)
		{
			if (totalCount - processedSoFar <= maxAtOneTime)
			{
				childLoadBlock(enoom, tList, totalCount - processedSoFar);
				break;
			}
			childLoadBlock(enoom, tList, maxAtOneTime);
			processedSoFar += maxAtOneTime;
		}
	}

	/**
	 * Takes the next count IDs from the shared enumeration and their types from tList, keeping
	 * both arrays index-aligned for the query.
	 */
	void childLoadBlock(Enumeration enoom, Hashtable tList, int count)
		throws AssetException
	{
		Long [] idList = new Long[count];
		String [] typeList = new String[count];
		
		for (int j = 0; j < count; j++)
		{
			Long assetID = (Long)enoom.nextElement();
			String assetType = (String)tList.get(assetID);
			idList[j] = assetID;
			// empty placeholder so assets without an approved row are not queried again
			assetHash.put(assetID, new MatrixRecord());
			typeList[j] = assetType;
		}
		IList assetRows = assetTable.getApprovedAssetList(targetID, typeList, idList);
		try
		{		
			// A returned row replaces its asset's placeholder in assetHash and is cached under its
			// row ID in the two row maps.
			for (int j = 0; assetRows.moveToRow(3, j + 1); j++)
			{
				MatrixRecord rval = cacheRow(assetRows);
				databaseHash.put(rval.getRowID(), rval.clone());
				newValueHash.put(rval.getRowID(), rval);
				assetHash.put(rval.getAssetID(), rval);
			}
		}
		finally
		{
			assetTable.discardList(assetRows);
		}
	}

	
	/**
	 * Enumeration over a Vector of records, used to hand the changed records from writeChanges to
	 * updateAssets; it is filled by addRecord, read once and has no reset.
	 */
	public class MatrixEnum implements Enumeration
	{
		private Vector		enumVector;
		private int			index;
		
		public MatrixEnum() {
			super();
			enumVector = new Vector();
			index = 0;
		}
		public void addRecord(MatrixRecord mr)
		{
			enumVector.addElement(mr);
		}
		/**
		 * Past the end it returns null, so callers should test hasMoreElements first.
		 */
		public Object nextElement() 
		{
			if (index == enumVector.size())
				return null;
			else
			{
				Object o = enumVector.elementAt(index);
				index += 1;
				return o;
			}
		}
		public boolean hasMoreElements()
		{
			return index < enumVector.size();
		}	
	}
}
