/*
 * Deletes the single resource named by a data store key in the query. The key is resolved to a
 * resource descriptor. Assets are then deleted through the asset data manager and element catalog
 * entries through the catalog table. Deleted asset ids are written into the query's response
 * inside an assetid element, and failures are gathered into the returned list instead of being
 * thrown.
 */
package com.ralbevex.csdt.service.impl;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;
import com.ralbevex.realtime.packager.FSDataStore;
import com.zalralix.xcelerate.common.ElementCatalogTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeleteService extends CSDTService {
	private List<DSKeyInfo> keys;
	/**
	 * Filled by both execute and deleteAsset; because the factory builds a new service per
	 * command, it starts empty for each request.
	 */
	private ArrayList<String> errorList = new ArrayList<String>();

	public ArrayList<String> execute(ICS ics, ServiceQueryValueObject valObj) {
		ArrayList<ResourceData> resIdList = new ArrayList<ResourceData>();
		_logger.debug("Delete service is called with valObj "
				+ valObj);
		try {
			String dskey = valObj.getDSKeys();
			// When the key fails goodString, nothing is resolved and the response becomes just
			// <assetid></assetid>.
			if (Utilities.goodString(dskey)) {
				resIdList.add(FSDataStore.getResourceId(ics, dskey));
			}
			StringBuilder output = new StringBuilder();
			deleteAsset(ics, resIdList, output);
			// Reached only if resolving the key succeeded; a resolution failure skips setting the
			// response and records a "Delete Error : ..." message instead.
			valObj.setResponse(output.toString());
		} catch (Exception ex) {
			String errorMsg = "Delete Error : " + ex.getMessage();
			errorList.add(errorMsg);
			_logger.error("Error while deleting assets : " + ex.getMessage(), ex);
		}
		return errorList;
	}

	private void deleteAsset(ICS ics, ArrayList<ResourceData> assetIdList, StringBuilder output) {
		AssetDataManager adm = new AssetDataManagerImpl(ics);
		try {
			output.append("<assetid>");
			for (ResourceData resId : assetIdList) {
				try {
					_logger.info("Deleting " + resId);
					// Both asset kinds carry an AssetId; only these are echoed, as for example
					// "Page:123,", so the list keeps a trailing comma and catalog deletions add
					// nothing to it.
					if (ResourceType.ASSET.equals(resId.getType())
							|| ResourceType.ASSETDATA.equals(resId.getType())) {
						AssetId aid = (AssetId)resId.getResourceId();
						adm.delete(Collections.singletonList(aid));
						output.append(aid.getType() + ":" + aid.getId() + ",");
					}else if (ResourceType.ELEMENTCATALOG.equals(resId.getType())) {
						String elmtname = (String) resId.getResourceId();
						ElementCatalogTable ect = new ElementCatalogTable(ics);
						ect.deleteEntries(elmtname);
					} else {
						// Thrown inside the per-resource try, so an unsupported type is logged and
						// listed while any remaining resources are still processed.
						throw new UnsupportedOperationException("Deleting "
								+ resId.getType()
								+ " resources is not supported.");
					}
				} catch (Exception e) {
					String errorMsg = "Delete Error " + resId + " : "
							+ e.getMessage();
					errorList.add(errorMsg);
					_logger.error("Error while deleting " + resId + ". Error : "
							+ errorMsg, e);
				}
			}
		} finally {
			// Placed in finally so the closing tag is written even if an unchecked error escapes
			// the loop.
			output.append("</assetid>");
		}
	}

}
