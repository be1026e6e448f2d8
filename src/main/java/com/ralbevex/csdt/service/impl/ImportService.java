/*
 * Imports resources from a file-system data store into the content server. Remote mode requires a
 * store uploaded in CSDT_VARNAME, which is ingested into a temporary store and removed at the end;
 * local mode reads the named store. Resources are picked in one of two ways: explicit file names
 * (edit mode) are mapped to store keys, or an id and site filter runs over the store listing. For
 * remote edit requests, mergeNeeded compares the server's element code with the store's main.xml
 * hash. On a mismatch it returns that code framed by markers, and nothing is imported. In every
 * other case the packager's Import runs, the report goes to valObj's response and errors go to the
 * returned list.
 */
package com.ralbevex.csdt.service.impl;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.util.CSDTServiceUtil;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.packager.CSDTUtil;
import com.ralbevex.realtime.packager.FSDataStore;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImportService extends CSDTService {

	/**
	 * Holds error and notice messages for this request only; the response text itself is set on
	 * valObj.
	 */
	private ArrayList<String> outputList = new ArrayList<String>();

	@Override
	public ArrayList<String> execute(ICS ics, ServiceQueryValueObject valObj) {
		_logger.debug("Import service is called with valObj " + valObj);

		final String storeId = valObj.getDataStoreName();
		final boolean isRemote = valObj.isRemote();

		// Checked before any temporary store exists, so this early return needs no cleanup.
		if (isRemote && ics.GetCgi(CSDT_VARNAME) == null) {
			outputList.add("Import Error : no datastore was uploaded.");
			return outputList;
		}
		// This runs outside the try below, so an ingest failure wrapped by _populateDatastore
		// propagates out of execute.
		final FSDataStore ds = _populateDatastore(ics, storeId, isRemote);

		ArrayList<ResourceData> resIdList = new ArrayList<ResourceData>();
		boolean editMode = false;
		try {
			if (valObj.getFileNames() != null
					&& valObj.getFileNames().trim().length() > 0) {
				ArrayList<String> fileList = new ArrayList<String>();
				// Only a comma after the first character triggers tokenizing; "a.xml,b.xml" is
				// split by CSDTServiceUtil.tokenize, while "a.xml" is kept as a single name.
				if (valObj.getFileNames().indexOf(",") > 0) {
					fileList = CSDTServiceUtil
							.tokenize(valObj.getFileNames(), null);
				} else {
					fileList.add(valObj.getFileNames());
				}
				for (String fileName : fileList) {
					DSKeyInfo storableKey = ds.getKeyForFilename(fileName);
					// File names with no matching key in the store are skipped without a message.
					if (null != storableKey) {
						resIdList.add(new ResourceDataImpl(storableKey
								.getName(), ResourceType.DSKEY, null));
					}
				}
				// Edit mode is set even when no name matched, leaving an empty list for the steps
				// below.
				editMode = true;
			} else {
				resIdList = _getIds(ds, valObj.getIds(),
						valObj.getSourceSiteNames());
			}

			StringBuilder output = new StringBuilder();
			String code;
			// Short-circuiting means mergeNeeded runs only for remote edit requests; a conflict
			// yields "Merge Needed__BEGIN__" followed by the server code and "__END__".
			if (editMode && isRemote
					&& (code = mergeNeeded(ics, ds, resIdList)) != null) {
				output.append(MERGE_NEEDED);
				output.append(BEGINMSG);
				output.append(code);
				output.append(ENDMSG);
			} else {
				importData(ics, resIdList, valObj.getIsDeps(),
						valObj.getIsIdMapping(),
						_toSiteList(valObj.getTargetSiteNames()), ds, output);
			}
			valObj.setResponse(output.toString());
		} catch (Exception ex) {
			String errorMsg = "Import Error : " + ex.getMessage();
			outputList.add(errorMsg);
			_logger.error("Error while importing assets : "
					+ ex.getMessage(), ex);
		} finally {
			try {
				// The temporary remote store is removed after every outcome; a removal error is
				// rethrown unchecked.
				if (isRemote) {
					ds.removeAll();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return outputList;
	}

	private FSDataStore _populateDatastore(ICS ics, String storeId,
			boolean isRemote) {
		FSDataStore ds;
		if (isRemote) {
			ds = FSDataStore.getInstance(ics, COM.FutureTense.Interfaces.Utilities
					.tempFolder(), ics.genID(false) + "");
			try {
				FTVAL val = ics.GetCgi(CSDT_VARNAME);
				ds.ingest(val.getStream());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			ds = FSDataStore.getInstance(ics, storeId);
		}
		return ds;
	}

	/**
	 * <p>
	 * Returns the server's root element text for the resources, or null when
	 * the datastore's main.xml storable for the resource carries the same
	 * hash as the server's text, or carries no hash at all.
	 */
	private String mergeNeeded(ICS ics, FSDataStore ds, List<ResourceData> ress)
			throws Exception {
		String code = null;

		// TODO what if we have more than one asset?
		for (ResourceData resds : ress) {
			// Entries here are DSKEY descriptors whose id is the key text, so the key is resolved
			// to find the real resource.
			String dskey = (String) resds.getResourceId();
			ResourceData res = FSDataStore.getResourceId(ics, dskey);
			String rootelement = null;
			// A catalog entry's name is its root element directly; for Template or CSElement
			// assets the rootelement attribute is read; any other type leaves it null and is
			// skipped.
			if (ResourceType.ELEMENTCATALOG.equals(res.getType())) {
				rootelement = (String) res.getResourceId();
			} else if (ResourceType.ASSETDATA.equals(res.getType())
					|| ResourceType.ASSET.equals(res.getType())) {
				// for elementcatalog
				AssetId resid = (AssetId) res.getResourceId();
				String type = resid.getType();
				if ("Template".equals(type) || "CSElement".equals(type)) {
					final AssetDataManager adm = new AssetDataManagerImpl(ics);
					final AssetData ad = adm.read(
							Collections.singletonList(resid)).iterator().next();

					rootelement = (String) ad.getAttributeData("rootelement")
							.getData();
				}
			}
			if (Utilities.goodString(rootelement)) {
				ElementCatalogTable ec = new ElementCatalogTable(ics);
				IElementCatalogEntry entry = ec.getEntry(rootelement);
				code = entry.getUrlFileData();

				// The server hash is String.hashCode in decimal, e.g. code "abc" gives "96354",
				// compared as text with the stored @hashval.
				String serverHashVal = String.valueOf(code.hashCode());

				// code is reassigned for each resource that has a root element, so the returned
				// value reflects the last such resource processed.
				List<Storable> storables = ds.get(dskey);
				for (Storable es : storables) {
					// A main.xml storable whose hash differs from the server's leaves code set,
					// which signals a conflict to the caller.
					if (((String) es.getProperties().get("_storable_type"))
							.indexOf(".main.xml") > -1) {
						String clientHashVal = (String) es.getProperties()
								.get("@hashval");
						if (!Utilities.goodString(clientHashVal)) {
							code = null;
							_logger
									.warn(res
											+ " did not have a "
											+ "@hashval"
											+ " property so it could not be compared to that on the server."
											+ " This is probably because you have an older export of it. To enable conflict detection, please"
											+ " re-export your templates at your convenience.");
						} else if (clientHashVal.equals(serverHashVal)) {
							code = null;
						}
					}
				}
			}
		}
		return code;
	}

	private List<String> _toSiteList(String sites) {
		// An empty or missing value yields null rather than an empty list; "a,b" becomes ["a","b"]
		// with any spaces kept.
		List<String> ret = null;

		if (Utilities.goodString(sites)) {
			ret = Arrays.asList(sites.split(","));
		}
		return ret;

	}

	private ArrayList<ResourceData> _getIds(FSDataStore ds, String idsStr,
			String siteNamesStr) throws DataStoreException, ParseException {
		// Every key the filtered listing returns becomes a DSKEY descriptor.
		List<DSKeyInfo> keys = CSDTServiceUtil.listDS(ds, idsStr, siteNamesStr);

		ArrayList<ResourceData> resIdList = new ArrayList<ResourceData>();
		for (DSKeyInfo keyInfo : keys) {
			ResourceData res = new ResourceDataImpl<String, Object>(keyInfo.getName(),
					ResourceType.DSKEY, null);
			resIdList.add(res);
		}
		return resIdList;

	}

	private void importData(ICS ics, ArrayList<ResourceData> assetIdList,
			boolean includeDeps, boolean overrideId,
			List<String> targetSiteNames, FSDataStore ds, StringBuilder output) {
		try {
			// overrideId comes from the query's id-mapping flag; failures are put in the returned
			// list, not in the report text.
			CSDTUtil.Import(ics, assetIdList, ds, includeDeps, overrideId,
					targetSiteNames, output);
			// The empty-selection notice is added after Import has run.
			if (assetIdList.isEmpty()) {
				outputList.add("No such resource(s).");
			}
		} catch (Exception e) {
			String errorMsg = "Import Error: " + e.getMessage();
			outputList.add(errorMsg);
			_logger.error("Error while importing: " + errorMsg, e);
		}
	}
}
