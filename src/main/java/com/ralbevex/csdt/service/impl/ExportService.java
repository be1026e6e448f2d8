/*
 * Exports resources chosen from the content server into a file-system data store. In local mode
 * the named store is filled and kept. In remote mode a temporary store is made under the temp
 * folder, and it is optionally seeded from the uploaded CSDT_VARNAME stream. That store is
 * streamed back to the client as a zip and removed afterwards. Listing beans are turned into
 * resource descriptors and passed to the packager's Export together with the dependency flag.
 * Report text and messages are returned in the list.
 */
package com.ralbevex.csdt.service.impl;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.util.CSDTServiceUtil;
import com.ralbevex.csdt.service.util.CSListingBean;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.packager.CSDTUtil;
import com.ralbevex.realtime.packager.FSDataStore;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ExportService extends CSDTService {
	/**
	 * Gathers messages from both execute and _export for this one request.
	 */
	ArrayList<String> outputList = new ArrayList<String>();

	@Override
	public ArrayList<String> execute(final ICS ics, ServiceQueryValueObject valObj) {
		_logger.debug("Export service is called with valObj " + valObj);
		final String storeId = valObj.getDataStoreName();
		final boolean isRemote = valObj.isRemote();
		FSDataStore ds;
		if (isRemote) {
			final File tempFolder = new File(Utilities.tempFolder());
			_logger.debug("Getting data store with base: " + tempFolder.getAbsolutePath());
			// ics.genID(false) gives the temporary store a distinct name, so concurrent remote
			// requests do not share a directory.
			ds = FSDataStore.getInstance(ics, tempFolder.getAbsolutePath(), ics.genID(false));
			try {
				FTVAL val = ics.GetCgi(CSDT_VARNAME);
				if (val != null && !val.isEmpty())
					ds.ingest(val.getStream());
			} catch (Exception e) {
				// A failed ingest removes the partly built temporary store before rethrowing
				// unchecked; a cleanup failure is only logged, so the original cause is the one
				// that propagates.
				try {
					ds.removeAll();
				} catch (Exception e2) {
					_logger.error("Error removing temporary data store: " + e2.getMessage(), e2);
				}
				throw new RuntimeException(e);
			}
		} else {
			ds = FSDataStore.getInstance(ics, storeId);
		}
		try {
			ArrayList<ResourceData> resIdList = selectFromCS(ics, valObj.getIds(), valObj.getSourceSiteNames(),
					valObj.getModifiedSince());
			StringBuilder output = new StringBuilder();
			_export(ics, resIdList, ds, valObj.getIsDeps(), output);
			// Only remote requests stream the zip; local exports stay in the named store.
			if (isRemote) {
				_stream(ics, ds);
			}
			// Any "No such resource(s)." added by _export sits before this report in the list.
			outputList.add(output.toString());
		} catch (Exception e) {
			String errorMsg = "Export Error : " + e.getMessage();
			outputList.add(errorMsg);
			_logger.error("Error occurred while exporting assets : " + e.getMessage(), e);
		} finally {
			try {
				// The temporary store is removed whether the export succeeded or not; an error
				// here is rethrown unchecked.
				if (isRemote) {
					ds.removeAll();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return outputList;
	}

	/**
	 * Adapts OutputStream onto ICS.StreamBinary one byte per call; since only write(int) is
	 * overridden, OutputStream's inherited array writes also arrive byte by byte.
	 */
	private static class MyOutputStream extends OutputStream {
		private ICS ics;

		public MyOutputStream(ICS ics) {
			this.ics = ics;
		}
		@Override
		public void write(int b) throws IOException {
			byte[] bytes = {(byte)b};
			ics.StreamBinary(bytes, 0, bytes.length);
		}
		
	}
	private void _stream(ICS ics, FSDataStore ds) throws Exception {
		// Sent before any bytes so the client receives the body as a zip.
		ics.StreamHeader("Content-Type", "application/zip");
		OutputStream out = new MyOutputStream(ics);
		ds.stream(ds.keys(), false, out); 
	}

	private ArrayList<ResourceData> selectFromCS(ICS ics, String idsStr, String siteNamesStr, String modDate) throws NoSuchFieldException {
		ArrayList<ResourceData> resIdList = new ArrayList<ResourceData>();
		ArrayList<CSListingBean> beans = CSDTServiceUtil.listCS(ics, idsStr,
				siteNamesStr, modDate);
		for(CSListingBean bean :beans){
			ResourceData res = null;
			String resType = bean.getType();
			String id = bean.getId();
			// A leading "@" marks a non-asset resource whose remainder names a ResourceType
			// constant, e.g. "@ELEMENTCATALOG" with the id kept as text; valueOf throws on an
			// unknown name.
			if(resType.startsWith("@")){
				String type = resType.substring(1); 
				res = new ResourceDataImpl<String, Object>(id, ResourceType.valueOf(type), null);
			}else{
				// Otherwise the type is an asset type and the id must be numeric, e.g.
				// "Page","123" becomes an ASSETDATA descriptor; a non-numeric id throws
				// NumberFormatException, caught in execute.
				AssetId assetId = new AssetIdImpl(resType, Long.parseLong(id));
				res = new ResourceDataImpl<AssetId, Object>(assetId, ResourceType.ASSETDATA, null);
			}
			resIdList.add(res);
		}
		return resIdList;
	}

	private void _export(ICS ics, ArrayList<ResourceData> iresIdList, FSDataStore ds, boolean includeDeps,
			StringBuilder output) {
		try {
			CSDTUtil.Export(ics, iresIdList, ds, includeDeps, output);
			// The empty-selection notice goes to the returned list, not into the report text.
			if (iresIdList.isEmpty()) {
				outputList.add("No such resource(s).");
			}
		} catch (Exception e) {
			// Export failures are written into the report rather than rethrown, and the
			// base-directory line below is appended in either case.
			String errorMsg = "Export Error: " + e.getMessage();
			output.append(errorMsg);
			_logger.error("Error while exporting: " + errorMsg, e);
		}
		output.append("\nOutput saved to " + ds.getBaseDir() + "\n");
	}
}
