/*
 * Persists resource groups received by realtime publishing into the content store: table rows are
 * written as they are met, asset types and assets are collected and saved afterwards in a fixed
 * dependency order, and tag lists are saved through a separate entry point. saveGroup and
 * saveTagGroup optionally wrap the work in one database transaction block. Each save step opens
 * its own store session via _newICSFor, logged in with the context's credentials. A save can be
 * followed by exporting the saved resource to a data store (_archive), after which the resource's
 * data is cleared. The static asset type manager is shared state: saveGroup resets it and the
 * type-check helpers read it lazily.
 */
package com.ralbevex.realtime.util;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.cs.core.util.ChunkedIterable;
import com.ralbevex.phoenix.tagging.TagManagerImpl;
import com.ralbevex.realtime.AssetTypeWrapper;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.ResourceGroupImpl;
import com.ralbevex.realtime.TaskStatus;
import com.ralbevex.realtime.packager.CSDTUtil;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.complexasset.ComplexAssetTypeDescriptor;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.attributes.AttributeManager;
import com.zalralix.gator.flexfilters.FlexFilterManager;
import com.zalralix.gator.flexgroups.FlexGroupManager;
import com.zalralix.gator.flexgrouptemplates.FlexGroupTemplateManager;
import com.zalralix.gator.flextemplates.FlexTemplateManager;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class for saving resources
 */
public final class ResourceSaveUtil2 {
	private static String selectPubids = "select id from Publication where name in ( ? )";
	private static String pubidEntryExistQuery = "select id from AssetPublication where pubid=? and assettype=? and assetid=?";
	/**
	 * Assets per save batch, read once at class load from the unpacker_batch_size system property
	 * with 20 as default; a non-numeric value makes Integer.parseInt fail class initialisation.
	 */
	private static final int _BATCH_SIZE = Integer.parseInt(System
			.getProperty("unpacker_batch_size","20"));
	/**
	 * Only the exact string "true" enables the transaction wrapper; any other value of
	 * runTransCode runs the saves directly, with no shared rollback.
	 */
	private static final boolean runTransCode = "true".equals(System
			.getProperty("runTransCode","true"));
	/**
	 * All save and archive progress is logged on this publish logger.
	 */
	private static Log publishLog = LogFactory
			.getLog("com.ralbevex.logging.cs.xcelerate.publish");
	/**
	 * Cached asset type manager shared by every call; saveGroup overwrites it on each call and
	 * _getATM fills it only when still null.
	 */
	@SuppressWarnings("unchecked")
	private static IAssetTypeManager atm = null;

	/**
	 * Save data for a group. Any resource contained that does not contain data
	 * will cause error. The unpacker determines how a resource of certain type
	 * should be saved. Transaction block is used to save the data.
	 * 
	 * @param context
	 *            the context where error occurs
	 * @param rgs
	 *            list of the resource groups to be saved
	 * @param messenger
	 *            messenger for this task
	 * @param taskStatus
	 *            the current status for this task
	 * @throws DataException
	 *             if any error occurs
	 */
	public static void saveGroup(final Context context, final ICS ics,
			final List<ResourceGroup> rgs, final Messenger messenger,
			final TaskStatus taskStatus,final DataStore ds) throws DataException {
		// Refresh the shared manager from the caller's session so the later type checks in
		// _saveAssets use it and not one from an earlier call.
		atm = AssetTypeManagerFactory.getATM(ics);
		if (runTransCode) {
			// One unit holds the whole save so a failure in any group aborts the block rather than
			// leaving some groups half written.
			TransactionBlock block = TransactionBlockFct.newTransactionBlock();
			block.add(new TransactionUnit() {
				public void execute() throws TransactionAbortException {
					try {
						_saveGroupTrans(context, rgs, messenger, taskStatus, ds);
					} catch (DataException e) {
						// Converting to TransactionAbortException is what tells the block to
						// abort; the original DataException travels inside it.
						throw new TransactionAbortException(e);
					}
				}
			});
			try {
				block.execute();
			} catch (Exception e) {
				// Whatever the block throws, including the abort above, reaches the caller as a
				// DataException.
				throw new DataException(e);
			}
		} else  {
			// Without the transaction each save commits on its own, so an error leaves the earlier
			// groups already written.
			_saveGroupTrans(context, rgs, messenger, taskStatus, ds);
		}
	}
	
	/**
	 * Update only tags for a group. Any resource contained that does not contain data
	 * or does not have tags will cause error. The unpacker determines how a resource of certain type
	 * should be saved. Transaction block is used to save the data.
	 * 
	 * @param context
	 *            the context where error occurs
	 * @param rg
	 *            the resource group to be saved
	 * @param messenger
	 *            messenger for this task
	 * @param taskStatus
	 *            the current status for this task
	 * @throws DataException
	 *             if any error occurs
	 */
	public static ResourceGroup saveTagGroup(final Context context, final ICS ics,
			final ResourceGroup rg, final Messenger messenger,
			final TaskStatus taskStatus,final DataStore ds) throws DataException {
		// An empty group is the starting value, replaced by the saved tags when either branch
		// completes.
		ResourceGroup resGroup=new ResourceGroupImpl();
		if (runTransCode) {
			TransactionBlock block = TransactionBlockFct.newTransactionBlock();
			try {
				// The unit is kept in a variable because the resulting group is read back from it
				// after execute returns.
				SaveTagTx transUnit=new SaveTagTx(context, rg, messenger, taskStatus, ds);
				block.add(transUnit);
				block.execute();
				resGroup=transUnit.getResGroup();
			} catch (Exception e) {
				throw new DataException(e);
			}
		} else  {
			// Direct path without a transaction, returning the group built by _saveTagGroup.
			resGroup = _saveTagGroup(context, rg, messenger, taskStatus,ds);
		}
		return resGroup;
	}

	/**
	 * Save an iterable group. Any resource contained that does not contain data
	 * will cause error. The unpacker determines how a resource of certain type
	 * should be saved.
	 * 
	 * @param context
	 *            the context where error occurs
	 * @param rgs
	 *            list of the resource groups to be saved
	 * @param messenger
	 *            messenger for this task
	 * @param taskStatus
	 *            the current status for this task
	 * @throws DataException
	 *             if any error occurs
	 */
	public static void _saveGroupTrans(Context context,
			List<ResourceGroup> rgs, Messenger messenger, TaskStatus taskStatus, DataStore ds)
			throws DataException {
		// Asset type resources from all groups, saved together after every group has been scanned.
		List<ResourceData> assettypes = new ArrayList<ResourceData>();
		// Assets bucketed by asset type name so each type can be saved in batches and the types in
		// dependency order.
		Map<String, List<ResourceData>> assetMap = new HashMap<String, List<ResourceData>>();
		Util.getICS(context);
		// Table rows are written during this scan, so all rows from every group reach the database
		// before any asset type or asset.
		for (ResourceGroup rg : rgs) {
			List<ResourceId> resources = rg.getResources();
			messenger.setLastAction("Saving group " + rg.getGroupId()
					+ " containing " + resources.size() + " resource(s)");

			// Each resource must carry its data; a bare id ends the whole save with a
			// DataException.
			for (ResourceId r : resources) {
				if (r instanceof ResourceData) {
					ResourceData rd = (ResourceData) r;
					// Example: Page:101 and Page:102 from two different groups both land in the
					// single "Page" bucket.
					if (ResourceType.ASSET.equals(rd.getType())) {
						String type = ((AssetId) rd.getResourceId()).getType();
						// add the asset to the bucket, creating a list if
						// necessary
						List<ResourceData> assetList = assetMap.get(type);
						if (null == assetList) {
							assetList = new ArrayList<ResourceData>();
							assetMap.put(type, assetList);
						}
						assetList.add(rd);
					} else if (ResourceType.ASSET_TYPE.equals(rd.getType())) {
						// Asset types are only collected here; their order of saving is worked out
						// in _saveAssetTypes.
						assettypes.add(rd);
					} else if (ResourceType.TABLE_ROW.equals(rd.getType())) {
						// For table rows the resource id is a map describing the target table
						// rather than an asset id.
						IList data = (IList) rd.getData();
						@SuppressWarnings("unchecked")
						Map<String, Object> resourceId = (Map<String, Object>) rd
								.getResourceId();
						String tablename = (String) resourceId.get("TABLENAME");
						String clearSQL = (String) resourceId
								.get("CLEAR_SQL_STATEMENT");
						// An optional CLEAR_SQL_STATEMENT is run before the import, so the table
						// can be emptied before its rows are replaced.
						if (Utilities.goodString(clearSQL)) {
							_clearRows(context, clearSQL, tablename);
						}
						_saveIList(context, tablename, data, messenger,
								taskStatus);
						//Archive resource if needed
						_archive(context,rd,ds,messenger);
						// Clearing the data after saving lets the payload be collected and marks
						// the resource as done.
						rd.setData(null);
					} else {
						// Any resource type other than asset, asset type and table row is rejected
						// here.
						throw new DataException(
								"This unpacker does not know to handle resource typed of "
										+ rd.getType());
					}
				} else {
					throw new DataException(
							"Resource does not contain data and can not be saved");
				}
			}
		}
		// Asset types go first so that every type definition exists before assets of those types
		// are saved.
		_saveAssetTypes(context, assettypes,messenger,taskStatus,ds);
		_saveAssets(context, assetMap, messenger,taskStatus,ds);
		
	}
		
	/**
	 * Saves only TAGS resources of one group and returns a new group with the same id, holding one
	 * entry per resource whose saved tag list came back non-empty. Any other resource, or one
	 * without data, stops the save with a DataException; an exception from the tag manager is
	 * rethrown as a DataException naming the resource.
	 */
	protected static ResourceGroup _saveTagGroup(Context context,
			ResourceGroup rg, Messenger messenger, TaskStatus taskStatus,DataStore ds)
			throws DataException {
		ResourceGroup ret=new ResourceGroupImpl();
		ret.setGroupId(rg.getGroupId());
			List<ResourceId> resources = rg.getResources();
			messenger.setLastAction("Saving group " + rg.getGroupId()
					+ " containing " + resources.size() + " resource(s)");

			for (ResourceId r : resources) {
				if (r instanceof ResourceData && ResourceType.TAGS.equals(((ResourceData)r).getType())) {
					ResourceData rd = (ResourceData) r;
					@SuppressWarnings("unchecked")
					List<Tag> tags=(List<Tag>) rd.getData();
					publishLog.info("Saving tags for "+rd.getResourceId());
					try {
					// The saved tag list returned here replaces the incoming one, and that
					// returned list is what goes into the result group.
					tags=new TagManagerImpl(Util.getICS(context)).saveTags(tags, false, true);
					} catch (Exception e) {
						throw new DataException("Save failed for "+rd.getType()+" resource "+rd.getResourceId(),e);
					}
					// Null or empty results are left out of the returned group, yet still count as
					// saved below.
					if(null!=tags && !tags.isEmpty()){
					ResourceData rdi=new ResourceDataImpl<AssetId, List<Tag>>(((AssetId)rd.getResourceId()),ResourceType.TAGS,tags);
					ret.add(rdi);
					}
					taskStatus.incrementSaved(1);
				} else {
					throw new DataException(
							"Resource does not contain data and can not be saved");
				}
			}
			return ret;
	}

	/**
	 * Exports one saved resource to the given data store, using the ARCHIVETO value from the
	 * context's external parameters. Nothing is done when ds is null or the resource is a table
	 * row. Asset resources of the listed types only log and report that archiving is not
	 * supported; other failures from the export propagate to the caller.
	 */
	private static void _archive(Context context, ResourceData rd,
			DataStore ds, Messenger messenger) throws DataException {
			if(null!=ds 
					&&
					!ResourceType.TABLE_ROW.equals(rd.getType())){
				try{
					if(ResourceType.ASSET.equals(rd.getType()) || ResourceType.ASSETDATA.equals(rd.getType())){
						// The check applies to both ASSET and ASSETDATA resources, whose ids are
						// asset ids carrying a type name.
						List<String> notSupportedAssetTypes=Arrays.asList("Promotions", "Segments", "ScalarVals", "AttrTypes", "HistoryVals", "HFields");

						if(notSupportedAssetTypes.contains(((AssetId)rd.getResourceId()).getType()))
							throw new UnsupportedOperationException (((AssetId)rd.getResourceId()).getType()+" is not supported");
					}

			// The export reads its target from the ARCHIVETO variable, so it must be set on this
			// session before Export runs.
			ICS credICS = Util.getICS(context);
			credICS.SetVar("ARCHIVETO",
					(String) Util.getExternalParams(context).get("ARCHIVETO"));
			// A new single resource is built from the original's id, type and data, so the export
			// happens before the caller clears that data.
			CSDTUtil.Export(credICS,
					Collections.singletonList(new ResourceDataImpl<>(rd.getResourceId(),rd.getType(),rd.getData())),
					ds, false, new StringBuilder());
			}catch(UnsupportedOperationException e){
				// The unsupported exception thrown above is caught here, so such types never fail
				// the save.
				String b = "Archiving " + rd.getResourceId()+ " currently not supported.";
				publishLog.info(b);
				messenger.setLastAction(b);
			}
		}
	}

	/**
	 * Runs the given clear statement against the table in a fresh logged-in session before rows
	 * are imported; the result buffer is not read.
	 */
	private static void _clearRows(Context context, String clearSQL,
			String tablename) throws DataException {
		ICS ics = _newICSFor(context);
		StringBuffer buffer = new StringBuffer();
		ics.SQL(tablename, clearSQL, "_clear_", -1, false, buffer);
	}

	/**
	 * Saves every asset of one type in batches, each batch in its own session, then archives and
	 * clears each batch's resources. Complex assets are collected and saved together with
	 * Asset.SaveAll; other assets are saved one at a time. For tracked types, existing assets are
	 * checked out before saving and checked in after. doChunking false puts the whole list in one
	 * batch.
	 */
	@SuppressWarnings("unchecked")
	private static void _saveOneAssetType(Context context,
			List<ResourceData> resData, String assetType, Messenger messenger,
			TaskStatus taskStatus, boolean doChunking,DataStore ds) throws DataException {

		// A temporary session is opened only to ask whether the type is tracked; the answer holds
		// for all batches.
		ICS tempICS = _newICSFor(context);
		boolean tracked = tempICS.IsTracked(assetType);
		tempICS = null;
		// Whether the type is complex is decided from the very first asset and then applied to
		// every asset of the list.
		boolean checked = false;
		boolean complexAsset = false;
		int errno = 0, dataSize = resData.size();
		// Example: 45 assets with the default size 20 give batches of 20, 20 and 5; with chunking
		// off all 45 form one batch.
		int batchsize = doChunking ? Math.min(_BATCH_SIZE, dataSize)
				: dataSize;

		messenger.setLastAction("Saving " + dataSize + " assets of type "
				+ assetType + " in batches of " + batchsize);
		// The iterator yields one Iterable per batch over resData in order.
		Iterator iterator = new ChunkedIterable(resData, batchsize).iterator();
		while (iterator.hasNext()) {
			Iterable<ResourceData> chunk = (Iterable<ResourceData>) iterator
					.next();
			// A new logged-in session per batch, shared by every save, check-out and check-in of
			// that batch.
			ICS batchIcs = _newICSFor(context);
			List<IAsset> assetsToSave = new ArrayList<IAsset>();
			List<ResourceData> theList = new ArrayList<ResourceData>();
			for (ResourceData rData : chunk) {
				theList.add(rData);
				IAsset asset = (IAsset) rData.getData();
				// The type check runs only once, for the first asset of the first batch.
				if (!checked) {
					if (asset instanceof ComplexAsset) {
						complexAsset = true;
					}
					checked = true;
				}
				// Each asset is preprocessed on the batch session before it is initialised or
				// saved.
				Util.PreprocessAsset(batchIcs, asset);

				// Complex assets are only initialised and queued here; their save happens after
				// the loop, together as one batch.
				if (complexAsset) {
					try {
						((ComplexAsset) asset).initialize(batchIcs);
						assetsToSave.add(asset);
					} catch (AssetException e) {
						messenger
								.setLastAction("ERROR: Deserialization failed for "
										+ rData.getResourceId().toString());
						throw new DataException(e);
					}
				} else {
					publishLog.info(">> Attempting to save asset "
							+ asset.getAssetType(batchIcs).getStorageName()
							+ ":" + asset.GetObjectId());
					try {
						// Only assets that already exist are checked out; new assets of a tracked
						// type are saved directly.
						if (tracked
								&& Util.objectExists(batchIcs, assetType,
										asset.GetObjectId())) {
							errno = Asset.callCheckOut(batchIcs, assetType,
									asset.GetObjectId(), null);
							if (errno < 0) {
								throw new DataException(
										"Asset checkout failed for asset  "
												+ assetType + ":"
												+ asset.GetObjectId()
												+ ", with error number " + errno,
										errno);
							}
						}
						// A negative return value means the save failed.
						errno = asset.Save(batchIcs, true);
						
						if (errno < 0) {
							messenger
									.setLastAction("ERROR: Save failed for "
											+ rData.getResourceId().toString());
							// On a failed save the checkout is undone before throwing; -10012 from
							// the undo is tolerated, any other negative value replaces the save
							// error.
							if (tracked) {
								errno = asset.UndoCheckOut(batchIcs, false);
								if (errno < 0 && errno != -10012) {
									throw new DataException(
											"Error undoCheckout in asset: "
													+ batchIcs
															.GetVar("errdetail1"),
											errno);
								}
							}
							throw new DataException(
									"Asset save failed for asset " + assetType
											+ ":" + asset.GetObjectId(), errno);
						}
					} finally {
						// Checkin individual assets if necessary
						if (tracked) {
							// The finally block checks the asset in for every tracked type,
							// whether the save succeeded or threw; -10012 is tolerated here too.
							errno = asset.CheckIn(batchIcs,
									"Published With Realtime publishing",
									false);

							if (errno < 0 && errno != -10012) {
								throw new DataException(
										"Error checking in asset: "
												+ batchIcs
														.GetVar("errdetail1"),
										errno);
							}
						}
					}
					// Non-complex assets are counted one by one, only after save and check-in both
					// succeeded.
					taskStatus.incrementSaved(1);
					messenger.setLastAction("Wrote " + assetType + ":"
							+ asset.GetObjectId());
				}
			} // end asset loop
			// Holds only the assets actually checked out, so that only those are checked in again.
			List<IAsset> checkedOutAsset = new ArrayList<IAsset>();
			boolean savedAll = false;
			// save complex assets
			if (complexAsset) {
				// Complex assets are logged all at once because they are saved together in one
				// call.
				_logAssets(assetsToSave);
				try {
					// Checkout complex assets if necessary
					if (tracked) {
						// _checkOut returns just the assets that existed and were checked out; new
						// ones are absent from the list.
						checkedOutAsset = _checkOut(batchIcs, assetType,
								assetsToSave);
					}
					// One SaveAll call stores the whole batch; a negative errno signals failure
					// for the batch.
					errno = Asset.SaveAll(batchIcs, assetType,
							assetsToSave.toArray(new IAsset[0]), true);
					savedAll = true;
				} finally {
					// On failure the message lists every id of the batch followed by errdetail1,
					// errdetail2 and so on, read until the first missing variable.
					if (errno < 0) {
						StringBuilder sb = new StringBuilder();
						for (IAsset a : assetsToSave) {
							sb.append(a.GetObjectId() + ",");
						}
						sb.append("    ");
						int i = 1;
						String temp;
						// Example: ids 101 and 102 with errdetail1 "A" and errdetail2 "B" give
						// "101,102,    AB".
						while (true) {
							temp = batchIcs.GetVar("errdetail" + i);
							if (null == temp) {
								break;
							}
							sb.append(temp);
							i++;
						}
						messenger.setLastAction("ERROR: Save failed with error "
								+ errno + " for " + assetType + ": " + sb);
						// Checkin complex assets
						if (tracked) {
							// Check-in runs before the exception so a failed batch does not stay
							// checked out.
							_checkin(batchIcs, assetType, checkedOutAsset);
						}
						throw new DataException("Asset save failed for "
								+ assetType + ":" + sb, errno);
					}
					// Checkin complex assets if necessary
					if (tracked) {
						_checkin(batchIcs, assetType, checkedOutAsset);
					}
					// Counted only when SaveAll returned without throwing and with no negative
					// code.
					if (savedAll) {
						taskStatus.incrementSaved(assetsToSave.size());
						for (IAsset a : assetsToSave) {
							messenger.setLastAction("Wrote " + assetType + ":"
									+ a.GetObjectId());
						}
					}
				}
			}
			// Archive and clear run only after the whole batch saved, since any failure above has
			// already thrown.
			for (ResourceData rData : theList) {
				_archive(context, rData, ds, messenger);
				rData.setData(null);
			}

			batchIcs = null;
		}// end batch loop
	}

	/**
	 * Checks in every given asset and throws one DataException afterwards listing each asset whose
	 * check-in returned a negative code other than -10012; the error detail comes from errdetail1
	 * of the session.
	 */
	private static void _checkin(ICS ics, String assettype,
			List<IAsset> assetsToSave) throws DataException {
		List<AssetId> failed = new ArrayList<AssetId>();
		int errno = 0;
		for (IAsset asset : assetsToSave) {
			errno = asset.CheckIn(ics, "Published With Realtime publishing",
					false);
			if (errno < 0 && errno != -10012) {
				failed.add(new AssetIdImpl(assettype, asset.GetObjectId().longValue()));
			}
		}
		// All assets are attempted before failing, so one bad check-in does not leave the rest
		// checked out.
		if (failed.size() > 0) {
			throw new DataException("Error checking in assets: " + failed
					+ ". Error detail " + ics.GetVar("errdetail1"), errno);
		}
	}

	/**
	 * Checks out each asset that already exists and returns those in order; assets not yet stored
	 * are skipped. On the first failure every asset checked out so far by this call is undone
	 * before the DataException is thrown, so the caller never sees a partial checkout.
	 */
	private static List<IAsset> _checkOut(ICS ics, String assetType,
			List<IAsset> assetsToSave) throws DataException {
		List<IAsset> checkedoutAssets = new ArrayList<IAsset>();
		for (IAsset asset : assetsToSave) {
			if (Util.objectExists(ics, assetType, asset.GetObjectId())) {
				int errno = Asset.callCheckOut(ics, assetType,
						asset.GetObjectId(), null);
				if (errno < 0) {
					// if checkout fails for an asset, undo checkout on all
					// checked out assets
					for (IAsset checkedout : checkedoutAssets) {
						// The undo result is ignored; the original checkout error is what gets
						// reported.
						checkedout.UndoCheckOut(ics, true);
					}
					throw new DataException("Asset checkout failed for asset  "
							+ assetType + ":" + asset.GetObjectId()
							+ ", with error number " + errno, errno);
				}
				// Only successfully checked-out assets are added, which is the list _checkin later
				// walks.
				checkedoutAssets.add(asset);
			}
		}
		return checkedoutAssets;
	}

	/**
	 * Saves the asset buckets in dependency order: AttrTypes, Dimension, DimensionSet and HFields
	 * first, then complex types by manager kind (attribute, filter, parent definition, definition,
	 * parent), then every remaining type, and AdvCols last. Removing a type from assetTypes, a key
	 * set view of assetMap, also drops its bucket, so later passes skip it.
	 */
	private static void _saveAssets(Context context,
			Map<String, List<ResourceData>> assetMap, Messenger messenger,
			TaskStatus taskStatus, DataStore ds) throws DataException {
		List<ResourceData> advCols = null;
		@SuppressWarnings("unchecked")
		Set<String> assetTypes = assetMap.keySet();
		// Each of these four named types is saved before any other type and in this sequence, with
		// chunking on.
		String specialAssetType = "AttrTypes";
		if (assetTypes.contains(specialAssetType)) {
			List<ResourceData> resData = assetMap.get(specialAssetType);
			_saveOneAssetType(context, resData, specialAssetType, messenger,
					taskStatus, true,ds);
			// Removing through the key set view deletes the map entry, so the type is not saved
			// again later.
			assetTypes.remove(specialAssetType);
		}
		specialAssetType = "Dimension";
		if (assetTypes.contains(specialAssetType)) {
			List<ResourceData> resData = assetMap.get(specialAssetType);
			_saveOneAssetType(context, resData, specialAssetType, messenger,
					taskStatus, true,ds);
			assetTypes.remove(specialAssetType);
		}
		specialAssetType = "DimensionSet";
		if (assetTypes.contains(specialAssetType)) {
			List<ResourceData> resData = assetMap.get(specialAssetType);
			_saveOneAssetType(context, resData, specialAssetType, messenger,
					taskStatus, true,ds);
			assetTypes.remove(specialAssetType);
		}
		specialAssetType = "HFields";
		if (assetTypes.contains(specialAssetType)) {
			List<ResourceData> resData = assetMap.get(specialAssetType);
			_saveOneAssetType(context, resData, specialAssetType, messenger,
					taskStatus, true,ds);
			assetTypes.remove(specialAssetType);
		}
		// One session serves all the type checks below; the saves themselves open their own
		// sessions.
		ICS ics = _newICSFor(context);

		// AdvCols are saved after all other asset types
		advCols = assetMap.remove("AdvCols");
		// Types saved in a pass are collected here and removed after the loop, as removing while
		// iterating the key set would break the iteration.
		Set<String> toRemove = new HashSet<String>();
		// Attribute types are saved first among complex types, in batches.
		for (String assetType : assetMap.keySet()) {
			List<ResourceData> resData = assetMap.get(assetType);
			try {
				if (AssetUtil.isComplexAsset(ics, assetType)
						&& isAttributeType(ics, assetType)) {
					_saveOneAssetType(context, resData, assetType, messenger,
							taskStatus, true,ds);
					toRemove.add(assetType);
				}
			} catch (AssetAccessException e) {
				throw new DataException(e);
			}
		}
		// toRemove keeps growing across passes; removing already missing keys again has no effect.
		assetTypes.removeAll(toRemove);

		for (String assetType : assetMap.keySet()) {
			List<ResourceData> resData = assetMap.get(assetType);
			try {
				if (AssetUtil.isComplexAsset(ics, assetType)
						&& isFilterType(ics, assetType)) {
					_saveOneAssetType(context, resData, assetType, messenger,
							taskStatus, true,ds);
					toRemove.add(assetType);
				}
			} catch (AssetAccessException e) {
				throw new DataException(e);
			}
		}
		assetTypes.removeAll(toRemove);

		// Parent definition, definition and parent types are saved with chunking off, each type in
		// a single batch.
		for (String assetType : assetMap.keySet()) {
			List<ResourceData> resData = assetMap.get(assetType);
			try {
				if (AssetUtil.isComplexAsset(ics, assetType)
						&& isParentDefType(ics, assetType)) {
					// doChunking false here makes every asset of the type one SaveAll call.
					_saveOneAssetType(context, resData, assetType, messenger,
							taskStatus, false,ds);
					toRemove.add(assetType);
				}
			} catch (AssetAccessException e) {
				throw new DataException(e);
			}
		}
		assetTypes.removeAll(toRemove);

		// Definition types follow parent definitions; this includes PageDefinition, see isDefType.
		for (String assetType : assetMap.keySet()) {
			List<ResourceData> resData = assetMap.get(assetType);
			try {
				if (AssetUtil.isComplexAsset(ics, assetType)
						&& isDefType(ics, assetType)) {
					_saveOneAssetType(context, resData, assetType, messenger,
							taskStatus, false,ds);
					toRemove.add(assetType);
				}
			} catch (AssetAccessException e) {
				throw new DataException(e);
			}
		}
		assetTypes.removeAll(toRemove);

		// Parent types follow the definitions they depend on.
		for (String assetType : assetMap.keySet()) {
			List<ResourceData> resData = assetMap.get(assetType);
			try {
				if (AssetUtil.isComplexAsset(ics, assetType)
						&& isParentType(ics, assetType)) {
					_saveOneAssetType(context, resData, assetType, messenger,
							taskStatus, false,ds);
					toRemove.add(assetType);
				}
			} catch (AssetAccessException e) {
				throw new DataException(e);
			}
		}
		assetTypes.removeAll(toRemove);

		// Whatever is left, complex or not, is saved in batches in the map's iteration order.
		for (String assetType : assetMap.keySet()) {
			List<ResourceData> resData = assetMap.get(assetType);
			_saveOneAssetType(context, resData, assetType, messenger,
					taskStatus, true,ds);
		}

		// AdvCols was taken out of the map before the passes, so it is saved only here, after
		// every other type.
		if (null != advCols) {
			_saveOneAssetType(context, advCols, "AdvCols", messenger,
					taskStatus, true,ds);
		}

	}

	/**
	 * Returns true when the type's asset manager is a FlexFilterManager; a lookup failure is
	 * swallowed and reads as false.
	 */
	private static boolean isFilterType(ICS ics, String assetType) {
		boolean ret = false;

		IAssetTypeManager atm = _getATM(ics);
		try {
			IAssetManager manager = atm.locateAssetManager(assetType);
			if (null != manager && manager instanceof FlexFilterManager) {
				ret = true;
			}
		} catch (AssetException e) {
		}

		return ret;
	}

	/**
	 * Returns true when the type's asset manager is an AttributeManager; a lookup failure yields
	 * false.
	 */
	private static boolean isAttributeType(ICS ics, String assetType) {
		boolean ret = false;

		IAssetTypeManager atm = _getATM(ics);
		try {
			IAssetManager manager = atm.locateAssetManager(assetType);
			if (null != manager && manager instanceof AttributeManager) {
				ret = true;
			}
		} catch (AssetException e) {
		}

		return ret;
	}

	/**
	 * Returns the shared manager, creating it from the given session only when no call has set it
	 * yet.
	 */
	@SuppressWarnings("unchecked")
	private static IAssetTypeManager _getATM(ICS ics) {
		if (null == atm) {
			atm = AssetTypeManagerFactory.getATM(ics);
		}
		return atm;
	}

	/**
	 * True for types managed by a FlexTemplateManager and, by name, for PageDefinition; lookup
	 * errors give false.
	 */
	private static boolean isDefType(ICS ics, String assetType) {
		boolean ret = false;

		IAssetTypeManager atm = _getATM(ics);
		try {
			@SuppressWarnings("unchecked")
			IAssetManager manager = atm.locateAssetManager(assetType);
			if (null != manager && manager instanceof FlexTemplateManager) {
				ret = true;
			} else if ("PageDefinition".equalsIgnoreCase(assetType)) {
				// PageDefinition is matched case-insensitively and only when the manager check
				// above did not already succeed.
				ret = true;
			}
		} catch (AssetException e) {
		}

		return ret;
	}

	/**
	 * True when the type's manager is a FlexGroupTemplateManager; lookup errors give false.
	 */
	private static boolean isParentDefType(ICS ics, String assetType) {
		boolean ret = false;

		IAssetTypeManager atm = _getATM(ics);
		try {
			@SuppressWarnings("unchecked")
			IAssetManager manager = atm.locateAssetManager(assetType);
			if (null != manager && manager instanceof FlexGroupTemplateManager) {
				ret = true;
			}
		} catch (AssetException e) {
		}

		return ret;
	}

	/**
	 * True when the type's manager is a FlexGroupManager; lookup errors give false.
	 */
	private static boolean isParentType(ICS ics, String assetType) {
		boolean ret = false;

		IAssetTypeManager atm = _getATM(ics);
		try {
			IAssetManager manager = atm.locateAssetManager(assetType);
			if (null != manager && manager instanceof FlexGroupManager) {
				ret = true;
			}
		} catch (AssetException e) {
		}

		return ret;
	}

	/**
	 * Logs each queued complex asset by storage name and id before the batch save.
	 */
	private static void _logAssets(List<IAsset> assetsToSave) {
		for (IAsset asset : assetsToSave) {
			publishLog.info(">> Attempting to save asset "
					+ asset.getAssetType(null).getStorageName() + ":"
					+ asset.GetObjectId());
		}
	}

	/**
	 * Saves collected asset types in dependency order. The AttrTypes type goes first and alone;
	 * then passes save types whose complex asset class is an attribute, group template, template
	 * and group manager, in that order; a final pass with no class filter saves whatever is left.
	 * Each saved resource has its data cleared, which later passes use to skip it.
	 */
	@SuppressWarnings("unchecked")
	private static void _saveAssetTypes(Context context,
			List<ResourceData> assettypes, Messenger messenger,
			TaskStatus taskStatus, DataStore ds) throws DataException {
		ICS ics = _newICSFor(context);

		// Only the first AttrTypes resource is saved here; the loop stops right after it.
		for (ResourceData rd : assettypes) {
			AssetTypeWrapper data = (AssetTypeWrapper) rd.getData();
			// Every resource that is not AttrTypes is passed over in this loop.
			if (!"AttrTypes".equals(data.getAssettypeDescriptor().getAssetType())) {
				continue;
			}
			String logmsg = "Saving asset type " + rd.getResourceId();
			publishLog.info(logmsg);
			messenger.setLastAction(logmsg);
			data.save(ics);
			taskStatus.incrementSaved(1);
			rd.setData(null);
			// Unlike saveAssetTypes, this path does not archive the AttrTypes resource.
			break;
		}

		// Each pass returns the resources it did not save, and only those go on to the next pass.
		List<ResourceData> notSavedAssetTypes = saveAssetTypes(context, assettypes, AttributeManager.class.getName(), messenger, taskStatus,ds);
		notSavedAssetTypes = saveAssetTypes(context, notSavedAssetTypes, FlexGroupTemplateManager.class.getName(), messenger, taskStatus,ds);
		notSavedAssetTypes = saveAssetTypes(context, notSavedAssetTypes, FlexTemplateManager.class.getName(), messenger, taskStatus,ds);
		notSavedAssetTypes = saveAssetTypes(context, notSavedAssetTypes, FlexGroupManager.class.getName(), messenger, taskStatus,ds);
		// A null class type saves every remaining resource regardless of its logic, so no asset
		// type is left unsaved.
		saveAssetTypes(context, notSavedAssetTypes, null, messenger, taskStatus,ds);

	}

	/**
	 * One pass over asset type resources. With a class type given, only complex types whose
	 * complex asset class name equals it are saved and archived; the rest are returned. With null,
	 * every resource is saved. Resources with cleared data and the AttrTypes type are skipped and
	 * not returned.
	 */
	@SuppressWarnings("unchecked")
	private static List<ResourceData> saveAssetTypes(Context context,
			List<ResourceData> assettypes, String classType,Messenger messenger,
			TaskStatus taskStatus, DataStore ds) throws DataException {
		ICS ics = _newICSFor(context);
		List<ResourceData> notSavedAssetTypes = new ArrayList<ResourceData>();
		for (ResourceData rd : assettypes) {
			messenger.setLastAction("Saving asset type " + rd.getResourceId());
			AssetTypeWrapper data = (AssetTypeWrapper) rd.getData();
			// already saved asset types have their data cleared
			if (null == data) {
				// Skipped resources are not added to the returned list, so they drop out of all
				// later passes.
				continue;
			}
			String assetType=data.getAssettypeDescriptor().getAssetType();
			String logic=data.getAssettypeDescriptor().getLogic();
			// AttrTypes was already handled by _saveAssetTypes and is never saved here.
			if ("AttrTypes".equals(assetType)) {
				continue;
			}
			// Filtered pass: the type must be complex and its class must match to be saved now.
			if (null != classType) {
				// Non-complex types are always deferred to the final unfiltered pass.
				if (ComplexAsset.class.getName().equals(logic)) {
					String complexAsset = ((ComplexAssetTypeDescriptor) data
							.getAssettypeDescriptor()).getComplexAssetClass();
					// Example: with classType set to AttributeManager's class name, a complex type
					// whose descriptor names that class is saved; a template type is returned for
					// a later pass.
					if (classType.equals(complexAsset)) {
						// save assettype here
						publishLog.info("Attempting to save Asset Type "
								+ data.getAssettypeDescriptor().getAssetType());
						data.save(ics);
						//Archive resource if needed
						_archive(context,rd,ds,messenger);
						taskStatus.incrementSaved(1);
						rd.setData(null);
					} else {
						notSavedAssetTypes.add(rd);
					}
				} else {
					// not a complex asset
					notSavedAssetTypes.add(rd);
				}
			} else {
				// just save the asset type
				publishLog.info("Attempting to save Asset Type "
						+ data.getAssettypeDescriptor().getAssetType());
				// Final pass: saved, archived and counted without any check of logic.
				data.save(ics);
				//Archive resource if needed
				_archive(context,rd,ds,messenger);
				taskStatus.incrementSaved(1);
				rd.setData(null);
			}
		}
		return notSavedAssetTypes;
	}

	/**
	 * Writes every row of an IList into the named table through replacerow catalog commands in a
	 * fresh session. Columns whose name starts with "url" get file content plus derived _file and
	 * _folder values. A null or empty list does nothing; a missing column aborts with a
	 * RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	private static void _saveIList(Context context, String tablename,
			IList list, Messenger messenger, TaskStatus taskStatus)
			throws DataException {
		ICS ics = _newICSFor(context);
		// Nothing is counted for a null or empty list.
		if (null != list && list.hasData()) {
			messenger.setLastAction("Importing data for table " + tablename);
			int i = 0;
			int numOfCols = list.numColumns();
			List<String> colNames = new ArrayList<String>();
			for (int j = 0; j < numOfCols; j++) {
				colNames.add(list.getColumnName(j));
			}
			// Rows are 1-based: i starts at 0 and moveTo(i + 1) visits rows 1, 2 and so on until
			// it returns false.
			while (list.moveTo(i + 1)) {
				FTValList vals = new FTValList();
				for (String name : colNames) {
					try {
						String value = list.getValue(name);
						// For url columns the stored value is the file content, while the cell's
						// own value is split into file name and folder.
						if (name.startsWith("url")) {
							String fileValue = list.getFileString(name);
							vals.setValString(name, fileValue);
							// Add file values
							String filename = Utilities.fileFromSpec(value);
							String foldername = Utilities.pathFromSpec(value);
							// Example: a column urlbody gets urlbody, urlbody_file and
							// urlbody_folder entries in the command.
							vals.setValString(name + "_file", filename);
							vals.setValString(name + "_folder", foldername);
						} else {
							vals.setValString(name, value);
						}
					} catch (NoSuchFieldException e) {
						Util.pubLogger.error(e, e);
						messenger.setLastAction("ERROR: Cannot import data for table "+ tablename);
						throw new RuntimeException(
								"Cannot import data for table " + tablename, e);
					}
				}
				i++;
				vals.setValString("tablename", tablename);
				// replacerow writes each row by replacing the existing one rather than only
				// inserting.
				vals.setValString("ftcmd", "replacerow");
				ics.CatalogManager(vals);
			}
			// The whole table counts as one saved resource, however many rows were written.
			taskStatus.incrementSaved(1);
		}
	}

	/**
	 * Opens a new content store session and logs in with the context's user name and password; any
	 * non-zero error code after login throws a DataException. When the external parameters hold
	 * cs_sessionid it is copied to PUBSESSIONID on the new session.
	 */
	private static ICS _newICSFor(Context context) throws DataException {
		ICS ics;
		try {
			// Failure to create the session is reported as a DataException.
			ics = Factory.newCS();
		} catch (Exception e) {
			throw new DataException(e);
		}
		FTValList cmds = new FTValList();
		// Login goes through a catalog manager command built from these values.
		cmds.put("ftcmd", "login");
		cmds.put("username", context.getUserName());
		cmds.put("password", context.getPassword());
		ics.CatalogManager(cmds);
		// GetErrno reflects the login command just run, so zero means the session is usable.
		if (0 != ics.GetErrno()) {
			throw new DataException("login ics with " + context
					+ " failed with error code " + ics.GetErrno());
		}
		// The session id is copied only when present, so the variable is left unset otherwise.
		if (null != Util.getExternalParams(context).get("cs_sessionid")) {
			ics.SetVar("PUBSESSIONID", (String) Util.getExternalParams(context).get("cs_sessionid"));
		}
		return ics;
	}
}
