/*
 * Static helpers that move engage data through the ICS. One registers assets as a named list, two
 * read objects stored under fixed names, one appends selection reasons to a stored map, and one
 * turns a list of segment ids into segment names. The getters only cast what GetObj returns, so
 * they yield null when nothing is stored under the name.
 */
package com.ralbevex.engage2;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.xcelerate.asset.Asset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EngageUtil {

	/**
	 * Registers the given assets as the "AssetList" list on the ICS.
	 */
	@SuppressWarnings("unchecked")
	public static void setRecommendationList(ICS _ics, List<AssetId> recommendedAssets) {
		// Each asset becomes one assettype,assetid row, and an empty input registers a list with
		// no rows.
		ListObject listobj = new ListObject();
		listobj.setColumns("assettype,assetid");
		for (AssetId aid : recommendedAssets) {
			listobj.startNewRow();
			listobj.setColumnValue("assettype", aid.getType());
			listobj.setColumnValue("assetid", String.valueOf(aid.getId()));
		}
		_ics.RegisterList("AssetList", listobj.getList());
	}

	/**
	 * @return Map of segment name -> ranking
	 */
	public static Map<String, String> getConfidenceMap(ICS ics) {
		Map<String, String> confmap = (Map<String, String>) ics.GetObj("SegmentConfidenceMap");
		return confmap;
	}

	/**
	 * @return A list of String
	 */
	public static List<String> getVisitorSegments(ICS ics) {
		List<String> segmentNames = (List<String>) ics.GetObj("__VisitorSegments__");
		return segmentNames;
	}


	public static void logReason(ICS ics, AssetId aid, String reason) {
		// Reasons are kept only if a map is already stored under this name; this method never
		// creates one.
		Map<String,StringBuilder> map = (Map<String, StringBuilder>) ics.GetObj("__SelectionReasonsMap__");
		if (null != map) {
			// The key is String.valueOf(aid), so it depends on AssetId's toString, and a null aid
			// gives the key "null".
			String aidStr = String.valueOf(aid);
			StringBuilder sb = map.get(aidStr);
			if (null == sb) {
				sb = new StringBuilder();
				map.put(aidStr, sb);
			}
			// Reasons are appended with no separator, so "a" and then "b" yield "ab".
			sb.append(reason);
		}
	}

	public static List<String> ilist2segmentNames(ICS ics, IList ilist) {
		List<String> segNames = new ArrayList<String>();
		if (ilist != null && ilist.hasData()) {
			try
			{
					// Each row costs one asset lookup. A row whose lookup returns null is skipped,
					// so the result can be shorter than the input.
					for (int i=1;i<= ilist.numRows();i++) {
					ilist.moveTo(i);
					String id = ilist.getValue("assetid");
					// look up the name - expensive to do asset lookups
					IList assetlist = Asset.List(ics, "Segments", Long.valueOf(Long.parseLong(id)), null);
					if (assetlist!=null) {
						String name = assetlist.getValue("name");
						segNames.add(name);
					}
				}
			}
			catch(NoSuchFieldException e) {
			throw new RuntimeException(e);

			}
		}
		return segNames;
	}

}
