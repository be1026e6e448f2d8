/*
 * Lists the keys of the named file-system data store that match the requested ids and sites. Each
 * key is split into a resource type and an id, and its stored metadata is added to make an
 * eight-field row. The rows are framed with the same separators and markers as the server listing
 * and set as the query's response. The returned list is always empty.
 */
package com.ralbevex.csdt.service.impl;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.util.CSDTServiceUtil;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;
import com.ralbevex.realtime.packager.FSDataStore;

import java.util.ArrayList;
import java.util.List;

public class ListDSService extends CSDTService {
	/**
	 * These hide the base class constants, which have the same values; references in this class
	 * resolve to these copies.
	 */
	public static final String ROWSEP = ":_:_:";
	public static final String BEGINMSG = "__BEGIN__";
	public static final String ENDMSG = "__END__";
	private static final String FIELDSEP = ":::___:::";

	public ArrayList<String> execute(ICS ics, ServiceQueryValueObject valObj) {
		_logger.debug("ListDS service is called with valObj " + valObj);
		String storeId = valObj.getDataStoreName();
		FSDataStore ds = FSDataStore.getInstance(ics, storeId);
		valObj.setResponse(BEGINMSG
				+ listKeys(ds, valObj.getIds(), valObj.getSourceSiteNames())
				+ ENDMSG);

		return new ArrayList<String>();
	}

	public String listKeys(FSDataStore ds, String idsStr, String siteNamesStr) {
		StringBuilder sb = new StringBuilder();
		try {
			List<DSKeyInfo> keys = CSDTServiceUtil.listDS(ds, idsStr,
					siteNamesStr);
			for (DSKeyInfo key : keys) {
				String storableKey = key.getName();
				// Null or blank key names produce no row.
				if (storableKey != null && storableKey.trim().length() > 0) {
					String restype = null;
					String sites = null;
					String resid = null;
					String name = null;
					// The key splits at its first hyphen, e.g. "Template-12-a" gives type
					// "Template" and id "12-a"; a key without a hyphen makes substring throw,
					// which is rethrown below.
					int indxSep = storableKey.indexOf("-");
					restype = storableKey.substring(0, indxSep);
					resid = storableKey.substring(indxSep + 1);
					name = key.getNaturalName();
					sites = key.getSites();
					// Field order is type, id, natural name, element file, description,
					// JDBC-formatted modified date, sites, main file.
					sb.append(
							_serializeRow(restype, resid, name, key
									.getElementFile(), key.getDescription(), Util
									.formatJdbcDate(key.getModifedDate()),
									sites, key.getMainFile())).append(ROWSEP);
				}
			}
		} catch (Exception e) {
			// Any failure is rethrown unchecked, so execute ends before setting a response.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private String _serializeRow(String type, String id, String name,
			String element, String descr, String modDate, String sites,
			String main) {
		return new StringBuilder(type).append(FIELDSEP).append(id).append(
				FIELDSEP).append(name).append(FIELDSEP).append(element).append(
				FIELDSEP).append(descr).append(FIELDSEP).append(modDate)
				.append(FIELDSEP).append(sites).append(FIELDSEP).append(main)
				.toString();
	}
}
