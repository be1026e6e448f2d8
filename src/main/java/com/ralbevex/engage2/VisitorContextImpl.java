/*
 * Reads and writes one visitor's data through an IVisitorDataManager that the constructor obtains
 * from the ICS. Scalar attributes, history records and the visitor alias all go through that
 * shared manager. The history reads clamp their date range first, and getHistory renames each
 * "fld_" field to the name of the HFields asset with that id. Failures are wrapped in
 * AssetAccessException.
 */
package com.ralbevex.engage2;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.VisitorContext;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.interfaces.IVisitorDataManager;
import com.zalralix.gator.interfaces.VisitorDataManagerFactory;
import com.zalralix.xcelerate.asset.Asset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitorContextImpl implements VisitorContext {

	ICS _ics;
	private IVisitorDataManager _vdm;
	public VisitorContextImpl(ICS ics) throws AssetAccessException {
		_ics = ics;
		try {
			_vdm = VisitorDataManagerFactory.getVDM(_ics);
		} catch (AssetException e) {
			throw new AssetAccessException(e);
		}
	}

	public void setAttribute(String name, String value) throws AssetAccessException {
		try {
			_vdm.setScalarDatum(name, value);
		} catch (AssetException e) {
			throw new AssetAccessException("Error setting attribute " + name + " to " + value, e);
		}
	}

	public String getAttribute(String name) throws AssetAccessException {
		try {
			return _vdm.getScalarDatum(name);
		} catch (AssetException e) {
			throw new AssetAccessException("Error getting attribute " + name, e);
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.VisitorContext#setHistoryAttribute(java.lang.String, java.util.Map)
	 */
	public void setHistoryAttribute(String definitionName, Map<String, String> values) throws AssetAccessException {
		try {
			ListObject listobj = new ListObject();
			StringBuilder commaSepCols = new StringBuilder();
			for (String key : values.keySet()) {
				if (commaSepCols.length() > 0) {
					commaSepCols.append(",");
				}
				commaSepCols.append(key);
			}
			// Each map entry becomes one field,value row, so {"sku":"A1"} gives the row field=sku,
			// value=A1.
			listobj.setColumns("field,value");
			for (String key : values.keySet()) {
				listobj.startNewRow();
				listobj.setColumnValue("field", key);
				listobj.setColumnValue("value", values.get(key));
			}
			_vdm.recordHistoryDatum(definitionName, listobj.getList());
 		} catch (Exception e) {
			throw new AssetAccessException("Error setting history attribute " + definitionName, e);
		}
	}

		public int getHistoryCount(String historyDef, long startdate, long enddate) throws AssetAccessException {
			// A negative start becomes 0, and an end of 0 or less means no upper bound, so (-5, 0)
			// is read as (0, Long.MAX_VALUE).
			if(startdate < 0) startdate = 0;
			if(enddate <= 0) enddate = Long.MAX_VALUE;
			try {
				return _vdm.getHistoryDatumCount(historyDef, startdate, enddate, null);
			} catch (Exception e) {
				throw new AssetAccessException("Error retrieving history items for " + historyDef, e);
			}
		}
		
		public double getHistorySum(String historyDef, String field, long startdate, long enddate) throws AssetAccessException {
			if(startdate < 0) startdate = 0;
			if(enddate <= 0) enddate = Long.MAX_VALUE;
			try {
				// The manager returns the sum as a string, so a value that can't be parsed is
				// wrapped like any other failure.
				return Double.parseDouble(_vdm.getHistoryDatumSum(historyDef, startdate, enddate, null, field));
			} catch (Exception e) {
				throw new AssetAccessException("Error retrieving history items for " + historyDef, e);
			}
		}
		@SuppressWarnings("unchecked")
		public List<Map<String,String>> getHistory(String historyDef, long startdate, long enddate) throws AssetAccessException {
		if(startdate < 0) startdate = 0;
		if(enddate <= 0) enddate = Long.MAX_VALUE;
		try {
			List<Map<String,String>> retval = new ArrayList<Map<String,String>>();
			List<Map<String,String>> rawMaps = _vdm.getHistory(historyDef, startdate, enddate);
			String attrName;
			// Only keys starting with "fld_" are kept, with their suffix read as an HFields asset
			// id, so "fld_1234" becomes the name of asset 1234. The recordedtimestamp entry is
			// copied to every map.
			for (Map<String,String> rawMap : rawMaps) {
				Map<String,String> goodMap = new HashMap<String,String>();
				for(Map.Entry entry: rawMap.entrySet())
				{
					String key = (String) entry.getKey();
					if (key.startsWith("fld_")) {
						// The name is null when the lookup finds nothing, so several unknown
						// fields share the null key and the last one written wins.
						attrName = _getAttributeName(key.substring("fld_".length()));
						goodMap.put(attrName, (String) entry.getValue());
					}
				}
				goodMap.put("recordedtimestamp", rawMap.get("recordedtimestamp"));
				retval.add(goodMap);
			}
			return retval;
		} catch (Exception e) {
			throw new AssetAccessException("Error retrieving history items for " + historyDef, e);
		}
	}

	/**
	 * A non-numeric id throws NumberFormatException, which getHistory's catch wraps.
	 */
	private String _getAttributeName(final String id) throws NoSuchFieldException {
		IList ilist = Asset.List(_ics, "HFields", Long.valueOf(Long.parseLong(id)), null);
		String name = null;
		if (ilist!=null) {
			name = ilist.getValue("name");
		}
		return name;
	}
	
	public void linkWith(String name) throws AssetAccessException {
		try {
			// Links this visitor's data to the given name under the alias type "name".
			_vdm.setAlias("name", name);
		} catch (AssetException e) {
			throw new AssetAccessException("Error setting visitor alias to " + name, e);
		}

	}

}
