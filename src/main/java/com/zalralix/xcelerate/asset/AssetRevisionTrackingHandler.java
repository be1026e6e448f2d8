/*
 * Saves snapshots of asset data for revision tracking and restores them. getSerializedData turns
 * one asset into Storable records and writes them to a file-system data store under a key made
 * from type, id and version. getObject reads those records back and turns them into asset data.
 * revertTo loads a snapshot, writes it into an IAsset, saves it, and then restores the snapshot's
 * audit columns. Every directory argument goes through getDataDir, so snapshots sit under an
 * REVISIONDIR subfolder. A new Serializer or Deserializer is built on each call, with the JAXB
 * asset converters loaded by class name.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.RevisionTracking.RevisionTrackingDataHandler;
import COM.FutureTense.RevisionTracking.RevisionTrackingError;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetDataStrategyFactory;
import com.ralbevex.assetapi.data.AssetDataWriteStrategy;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.mda.Dimension;
import com.ralbevex.realtime.DefaultDeserializerImpl;
import com.ralbevex.realtime.DefaultSerializerImpl;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.packager.FSDataStore;
import com.ralbevex.realtime.packager.SerializerDependencyFilter;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The implementation of <code>RevisionTrackingDataHandler</code> for the asset data object model. This utilizes the
 * Realtime APIs.
 */
public class AssetRevisionTrackingHandler implements RevisionTrackingDataHandler {
	/**
	 * Subfolder name that getDataDir appends to each base directory; it is public and not final,
	 * so changing it moves where every method reads and writes.
	 */
	public static String	REVISIONDIR	= "rtStorage";

	/*
	 * (non-Javadoc)
	 * @see COM.FutureTense.RevisionTracking.RevisionTrackingDataHandler#isDataSerialized(COM.FutureTense.Interfaces.ICS,
	 * java.lang.String)
	 */
	@Override
	public boolean isDataSerialized(final ICS ics, final String type) {
		try {
			// True only for a type that loads as an asset type and is either untracked or tracked
			// in the new format; any exception gives false.
			return (_isAssetType(ics, type)) && ((!ics.IsTracked(type)) || ics.IsTrackedNewFormat(type));
		}
		catch (Exception e) {
			return false;
		}
	}

	private boolean _isAssetType(ICS ics, String type) {
		// A type is treated as an asset type exactly when AssetType.Load returns non-null.
		AssetType assettype = AssetType.Load(ics, type);
		return (null != assettype);
	}

	/*
	 * (non-Javadoc)
	 * @see COM.FutureTense.RevisionTracking.RevisionTrackingDataHandler#getSerializedData(COM.FutureTense.Interfaces.ICS,
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String getSerializedData(ICS ics, String storageBaseDir, String type, String id, String version) {
		try {
			storageBaseDir = getDataDir(storageBaseDir);
			Serializer ser = getSerializer(ics);
			if (!_isAssetType(ics, type)) {
				return null;
			}

			// A non-numeric id makes Long.parseLong throw, and the catch below turns that into a
			// null result.
			List<Storable> stores = ser.execute(new ResourceDataImpl<AssetIdImpl, Object>(new AssetIdImpl(type,
			        Long.parseLong(id)), ResourceType.ASSETDATA, null));
			// Key example: type Article, id 123 and version 4 give the string form of
			// ResourceType.ASSETDATA followed by "-Article-123.4"; the caller later passes this
			// key back as objectData.
			String storeId = ResourceType.ASSETDATA + "-" + type + "-" + id;
			storeId += "." + version;
			// The store is opened with the same key it is written under, so getObject can find it
			// with objectData alone.
			FSDataStore fsDataStore = FSDataStore.getInstance(ics, storageBaseDir, storeId);
			fsDataStore.put(storeId, stores);
			return storeId;
		}
		catch (Exception e) {
			// Any serialization or store failure is reported as null rather than thrown.
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see COM.FutureTense.RevisionTracking.RevisionTrackingDataHandler#revertTo(COM.FutureTense.Interfaces.ICS,
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Object revertTo(ICS ics, String objectData, String baseDir, String type, String id)
	        throws RevisionTrackingError {
		baseDir = getDataDir(baseDir);
		// The id is null here, so the key chosen depends on getObject's single-key branch.
		AssetDataImpl d = (AssetDataImpl) getObject(ics, objectData, baseDir, null);
		try {
			// The IAsset is created for the snapshot's own type and id, so Save overwrites the
			// existing asset in place.
			IAsset asset = Asset.CreateIAsset(ics, d.getAssetId().getType(), Long.valueOf(
			        d.getAssetId().getId()));
			getIAsset(ics, d, asset);
			asset.LoadAssetPub(ics);
			asset.Save(ics);
			// update the asset info so we don't basically save as overwrite by another user
			FTValList ftValList = new FTValList();
			// This updaterow targets the asset's own table and row id and sets updatedby,
			// updateddate, status and fw_uid from the snapshot.
			ftValList.setValString("tablename", d.getAssetId().getType());
			ftValList.setValString("ftcmd", "updaterow");
			ftValList.setValString("id", String.valueOf(d.getAssetId().getId()));
			// always set updatedby info on rollback when the asset is saved
			String updatedBy = (String) d.getAttributeData("updatedby", true).getData();
			ftValList.setValString("updatedby", updatedBy);
			Date uDt = (Date) d.getAttributeData("updateddate", true).getData();
			// The snapshot's Date is formatted as a JDBC date string so it can be placed in the
			// row update.
			String updatedDate = Util.formatJdbcDate(uDt);
			ftValList.setValString("updateddate", updatedDate);
			String status = (String) d.getAttributeData("status", true).getData();
			ftValList.setValString("status", status);
			String fw_uid = (String) d.getAttributeData("fw_uid", true).getData();
			ftValList.setValString("fw_uid", fw_uid);
			// This runs after Save, so the snapshot's audit values are the last ones written to
			// these columns.
			ics.CatalogManager(ftValList);

			// Each associated asset that no longer exists is collected so it can be reported;
			// associations that still exist need no action here.
			List<AssetId> noneExistingAssociations = new ArrayList<AssetId>();
			Iterable<String> names = d.getAssociationNames();
			Iterator<String> i = names.iterator();
			if (null != names && i.hasNext()) {
				while (i.hasNext()) {
					List<AssetId> ids = d.getAssociatedAssets(i.next());

					for (AssetId assetid : ids) {
						if (!AssetUtil.assetExists(ics, assetid.getType(), assetid.getId())) {
							noneExistingAssociations.add(assetid);
						}
					}
				}
			}

			List<AssetId> parents = d.getParents();
			List<AssetId> noneExistingParents = new ArrayList<AssetId>();
			if (null != parents) {
				for (AssetId assetid : parents) {
					if (!AssetUtil.assetExists(ics, assetid.getType(), assetid.getId())) {
						noneExistingParents.add(assetid);
					}
				}
			}

			// The Dimension attribute is read as a collection; a null or empty value skips the
			// check.
			java.util.Collection<Dimension> dimensions = (java.util.Collection<Dimension>) d.getAttributeData(
			        "Dimension");
			List<AssetId> noneExistingDimensions = new ArrayList<AssetId>();
			if (null != dimensions && (dimensions.size() > 0)) {
				for (Dimension dimension : dimensions) {
					if (!AssetUtil.assetExists(ics, dimension.getId().getType(), dimension.getId().getId())) {
						noneExistingDimensions.add(dimension.getId());
					}
				}
			}

			// The asset has already been saved at this point, so the error only reports what was
			// dropped. Example message: "Asset X was rolled back, but parent assets [..] do not
			// exist in cs, anymore and the asset was rolled back without those information."
			if (noneExistingAssociations.size() > 0 || noneExistingParents.size() > 0 ||
			        noneExistingDimensions.size() > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("Asset " + d.getAssetId() + " was rolled back, but ");
				if (noneExistingAssociations.size() > 0) {
					sb.append("association assets " + noneExistingAssociations.toString() + " do not exist in cs, ");
				}
				if (noneExistingParents.size() > 0) {
					sb.append("parent assets " + noneExistingParents + " do not exist in cs, ");
				}
				if (noneExistingDimensions.size() > 0) {
					sb.append("dimension assets " + noneExistingDimensions + " do not exist in cs ");
				}
				sb.append("anymore and the asset was rolled back without those information.");
				throw RevisionTrackingError.ROLLBACK_NONECOMPLETE(sb.toString());
			}

			return d;
		}
		catch (RevisionTrackingError r) {
			// This rethrows so the generic catch below does not swallow the incomplete-rollback
			// error.
			throw r;
		}
		catch (Exception e) {
			// Any other failure returns null instead of the restored data.
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see COM.FutureTense.RevisionTracking.RevisionTrackingDataHandler#getObject(COM.FutureTense.Interfaces.ICS,
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Object getObject(final ICS ics, String objectData, final String baseDir, String id) {
		// objectData names the store and baseDir is its root, so the same pair used when writing
		// must be passed here.
		FSDataStore fsDataStore = FSDataStore.getInstance(ics, baseDir, objectData);
		try {
			final List<DSKeyInfo> keys = fsDataStore.keys();
			// With exactly one key, that key is used whatever id says. Otherwise the first key
			// whose name ends with id is used; for example id "123.4" selects "...-Article-123.4".
			// If no key matches, id is used as given.
			if (keys.size() != 1) {
				for (final DSKeyInfo key : keys) {
					if (key.getName().endsWith(id)) {
						id = key.getName();
						break;
					}
				}
			} else {
				id = keys.get(0).getName();
			}
			List<Storable> stores = fsDataStore.get(id);
			if (null == objectData) {
				return null;
			}
			try {
				Deserializer deser = getDeserializer(ics);
				ResourceData data = deser.execute(stores);

				// For asset snapshots the payload is the asset data that revertTo and getIAsset
				// cast it to.
				return data.getData();
			}
			catch (Exception e) {
				return null;
			}
		}
		catch (DataStoreException dse) {
			// Store read failures give null, the same result as a deserialization failure.
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see COM.FutureTense.RevisionTracking.RevisionTrackingDataHandler#untrack(java.lang.String)
	 */
	@Override
	public void untrack(String baseDir) {
		baseDir = getDataDir(baseDir);
		// Only the REVISIONDIR subfolder under baseDir is emptied, not baseDir itself.
		Utilities.emptyFolder(baseDir, true);
	}

	private String getDataDir(final String baseDir) {
		// Repeated calls give the same result: "/data/rtStorage" comes back unchanged, while
		// "/data" has REVISIONDIR joined to it with Utilities.fileName.
		return (baseDir.endsWith(REVISIONDIR) || baseDir.endsWith(Utilities.osSafeSpec(REVISIONDIR))) ? baseDir
		        : Utilities.fileName(baseDir, REVISIONDIR);
	}

	public static Serializer getSerializer(final ICS ics) throws Exception {
		return _getSerializer(com.ralbevex.realtime.util.Util.getContext(ics));
	}

	private static Serializer _getSerializer(final Context context) throws Exception {
		DefaultSerializerImpl ser = new DefaultSerializerImpl();
		ser.setContext(context);
		// The JAXB serializer is created by reflection and wrapped in a dependency filter; a
		// missing class throws, and callers catch that.
		ser.setAssetDataSerializer(new SerializerDependencyFilter((Serializer) Class.forName(
		        "com.ralbevex.rest.util.AssetJAXBSerializer").newInstance()));
		return ser;
	}

	/**
	 * Works like getSerializer, but the JAXB deserializer is used without a dependency filter.
	 */
	public static Deserializer getDeserializer(final ICS ics) throws Exception {
		DefaultDeserializerImpl des = new DefaultDeserializerImpl();
		des.setContext(com.ralbevex.realtime.util.Util.getContext(ics));
		des.setAssetDataDeserializer((Deserializer) Class.forName("com.ralbevex.rest.util.AssetJAXBDeserializer").newInstance());
		return des;
	}

	/**
	 * set values of the specified IAsset from serialized data
	 * @param ics
	 * @param baseDir base dir where to retrieve data
	 * @param serializedData location key where the data is retrieved
	 * @param asset asset where the values are set
	 * @throws AssetException
	 */
	public void getIAsset(ICS ics, String baseDir, String serializedData, IAsset asset) throws AssetException {
		baseDir = getDataDir(baseDir);
		// Fails early if the storage folder is missing, instead of returning nothing.
		if (!Utilities.fileExists(baseDir)) {
			throw new AssetException("folder " + baseDir + " does not exist for retrieving tracked assets");
		}

		// The asset's own id is used to pick the matching key when the store holds more than one.
		AssetData data = (AssetData) getObject(ics, serializedData, baseDir, asset.Get("id"));
		if (null == data) {
			// If no data is found, the asset is left unchanged and no error is raised.
			return;
		}
		getIAsset(ics, data, asset);
	}

	/**
	 * set values of the specified IAsset from AssetData
	 * @param ics
	 * @param data AssetData to read the values
	 * @param asset asset where the values are set
	 * @throws AssetException
	 */
	public void getIAsset(ICS ics, AssetData data, IAsset asset) throws AssetException {
		try {
			// The write strategy is chosen by the asset type and by whether that type is a flex
			// type.
			AssetDataWriteStrategy writeStrategy = (AssetDataStrategyFactory.getWriteStrategy(ics, data.getAssetId()
			        .getType(), AssetUtil.isFlexAsset(ics, data.getAssetId().getType())));
			((AssetDataImpl) data).setAssociationsLoaded();
			writeStrategy.populateInstance(asset, data, false, false);
			// The id is set explicitly as a Long after the other values are filled in.
			asset.Set("id", Long.valueOf(data.getAssetId().getId()));
		}
		catch (AssetAccessException e) {
			// Access failures are wrapped so callers handle only AssetException.
			throw new AssetException(e);
		}
	}

}
