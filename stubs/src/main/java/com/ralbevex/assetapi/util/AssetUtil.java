// Stand-in for the maker's asset API AssetUtil, over the ICS's database: asset existence and status from the type's
// table, the kind of an asset type from the logic class in the AssetType table (complex, asset maker, proxy, and the
// flex family roles by the logic class's package), descriptions, subtypes, upload folders (SystemInfo.defdir), and the
// cache tags to flush kept in the ICS. The flex family tables (which attribute type belongs to which flex type) are
// not kept here: those lookups fail with AssetAccessException.
package com.ralbevex.assetapi.util;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.CatalogRows;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.basic.interfaces.AssetException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetUtil {

	private static final String COMPLEX = "com.zalralix.assetframework.complexasset.Complexasset";
	private static final String ASSET_MAKER = "com.zalralix.assetmaker.asset.AMAsset";
	private static final String PROXY = "com.zalralix.xcelerate.asset.ProxyAssetType";
	private static final String FLEX = "com.zalralix.gator.";

	/** The logic class of an asset type, or null for an unknown type. */
	private static String logic(ICS ics, String assetType) {
		try {
			List<Map<String, String>> rows = CatalogRows.select(ics, "AssetType", Collections.singletonMap("assettype", assetType), null, 1);
			return rows.isEmpty() ? null : rows.get(0).get("logic");
		} catch (AssetAccessException e) {
			return null;
		}
	}

	private static boolean logicIs(ICS ics, String assetType, String cls) {
		return cls.equalsIgnoreCase(logic(ics, assetType));
	}

	/** Whether the type's logic class sits in the flex package of that role ("" for any flex role). */
	private static boolean flexRole(ICS ics, String assetType, String rolePackage) {
		String l = logic(ics, assetType);
		return l != null && l.startsWith(FLEX + rolePackage);
	}

	public static boolean isComplexAsset(ICS ics, String assetType) throws AssetAccessException {
		return logicIs(ics, assetType, COMPLEX);
	}

	public static boolean isAMAsset(ICS ics, String assetType) {
		return logicIs(ics, assetType, ASSET_MAKER);
	}

	public static boolean isProxyAssetType(ICS ics, String assetType) throws AssetAccessException {
		return logicIs(ics, assetType, PROXY);
	}

	public static boolean isFlexAsset(ICS ics, String assetType) throws AssetAccessException {
		return flexRole(ics, assetType, "") && !isFlexAttribute(ics, assetType) && !isFlexDef(ics, assetType)
				&& !isFlexParentDef(ics, assetType) && !isFlexFilter(ics, assetType);
	}

	public static boolean isFlexAttribute(ICS ics, String assetType) {
		return flexRole(ics, assetType, "attributes.");
	}

	public static boolean isFlexDef(ICS ics, String assetType) {
		return flexRole(ics, assetType, "flextemplates.");
	}

	public static boolean isFlexParentDef(ICS ics, String assetType) {
		return flexRole(ics, assetType, "flexgrouptemplates.");
	}

	public static boolean isFlexFilter(ICS ics, String assetType) {
		return flexRole(ics, assetType, "flexfilters.");
	}

	public static String getAttributeType(ICS ics, String flexAssetType) throws AssetAccessException {
		throw new AssetAccessException("The flex family of " + flexAssetType + " is not known");
	}

	// A type outside the flex families has no parent type (null).
	public static String getParentAssetType(ICS ics, String flexAssetType) throws AssetAccessException {
		if (!isFlexAsset(ics, flexAssetType)) {
			return null;
		}
		throw new AssetAccessException("The flex family of " + flexAssetType + " is not known");
	}

	/** The flex attribute of that name; none is known outside the flex family tables, so null. */
	public static AttributeDef getFlexAttributeDef(ICS ics, String flexAssetType, String name) {
		return null;
	}

	/** The logic class of each asset type that exists, by type. */
	public static Map<String, String> getAssetLogicInfo(ICS ics, List<String> assetTypes, int unused) throws AssetException {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		for (String t : assetTypes) {
			String l = logic(ics, t);
			if (l != null) {
				ret.put(t, l);
			}
		}
		return ret;
	}

	public static boolean assetExists(ICS ics, String assetType, long id) {
		return row(ics, assetType, id) != null;
	}

	public static boolean isAssetVoided(ICS ics, String assetType, long id) {
		Map<String, String> row = row(ics, assetType, id);
		return row != null && "VO".equals(row.get("status"));
	}

	private static Map<String, String> row(ICS ics, String assetType, long id) {
		try {
			List<Map<String, String>> rows = CatalogRows.select(ics, assetType, Collections.singletonMap("id", String.valueOf(id)), null, 1);
			return rows.isEmpty() ? null : rows.get(0);
		} catch (AssetAccessException e) {
			return null;
		}
	}

	public static String getSubtype(ICS ics, AssetId id) {
		Map<String, String> row = row(ics, id.getType(), id.getId());
		return row == null ? null : row.get("subtype");
	}

	/** Subtype ids are the ids of flex definitions; a basic asset's subtype has none, so null. */
	public static String getSubtypeId(ICS ics, AssetId id) {
		return null;
	}

	public static String getSubtypeIdWithName(ICS ics, String assetType, String subtype) throws AssetAccessException {
		throw new AssetAccessException("No subtype id for " + assetType + "/" + subtype + ": the flex definitions are not known");
	}

	/** The subtypes the type's assets carry, in the order first met. */
	public static List<String> getSubtypes(ICS ics, String assetType, String pubid) throws AssetAccessException {
		Set<String> ret = new LinkedHashSet<String>();
		for (Map<String, String> row : CatalogRows.select(ics, assetType, Collections.<String, String> emptyMap(), null, -1)) {
			String s = row.get("subtype");
			if (s != null && s.length() > 0) {
				ret.add(s);
			}
		}
		return new ArrayList<String>(ret);
	}

	/** The folder the type's upload files are kept in (its SystemInfo defdir). */
	public static String getDocBase(ICS ics, String assetType, boolean isFlex, AttributeTypeEnum type) throws AssetAccessException {
		List<Map<String, String>> rows = CatalogRows.select(ics, "SystemInfo", Collections.singletonMap("tblname", assetType), null, 1);
		if (rows.isEmpty() || rows.get(0).get("defdir") == null) {
			throw new AssetAccessException("No upload folder for " + assetType);
		}
		return rows.get(0).get("defdir");
	}

	public static String getAssetTypeDescription(String assetType) {
		return getAssetTypeDescriptionMap().get(assetType);
	}

	/** Every asset type's description, by type, read through a new ICS. */
	public static Map<String, String> getAssetTypeDescriptionMap() {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		try {
			for (Map<String, String> row : CatalogRows.select(Factory.newCS(), "AssetType", Collections.<String, String> emptyMap(),
					"assettype", -1)) {
				ret.put(row.get("assettype"), row.get("description"));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return ret;
	}

	/** "type:id", as an AssetId prints, back to the id; null for anything else. */
	public static AssetId toAssetId(String s) {
		int i = s.lastIndexOf(':');
		if (i <= 0) {
			return null;
		}
		try {
			return new AssetDataManagerImpl.Id(s.substring(0, i), Long.parseLong(s.substring(i + 1)));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** An attribute type by its position in AttributeTypeEnum. */
	public static AttributeTypeEnum attributeTypeToEnum(int type) {
		return type >= 0 && type < AttributeTypeEnum.values().length ? AttributeTypeEnum.values()[type] : null;
	}

	/** A value count by its position in ValueCount. */
	public static AttributeDefProperties.ValueCount valueCountToEnum(int valueMethod) {
		AttributeDefProperties.ValueCount[] v = AttributeDefProperties.ValueCount.values();
		return valueMethod >= 0 && valueMethod < v.length ? v[valueMethod] : null;
	}

	private static String tagsKey(boolean afterPublish) {
		return AssetUtil.class.getName() + ".tagsToFlush." + afterPublish;
	}

	/** Remembers a cache tag to flush now (false) or after publishing (true), in the ICS. */
	@SuppressWarnings("unchecked")
	public static void addTagToFlush(ICS ics, String tag, boolean afterPublish) {
		Set<String> tags = (Set<String>) ics.GetObj(tagsKey(afterPublish));
		if (tags == null) {
			tags = new LinkedHashSet<String>();
			ics.SetObj(tagsKey(afterPublish), tags);
		}
		tags.add(tag);
	}

	/** The tags remembered to flush, which are forgotten by this call. */
	@SuppressWarnings("unchecked")
	public static Set<String> getTagsToFlush(ICS ics, boolean afterPublish) {
		Set<String> tags = (Set<String>) ics.GetObj(tagsKey(afterPublish));
		ics.SetObj(tagsKey(afterPublish), null);
		return tags == null ? new LinkedHashSet<String>() : tags;
	}

	/** Removes the publish session's rows from the AssetPublishList. */
	public static void cleanUpAPL(ICS ics, String pubsessionId) throws AssetAccessException {
		for (Map<String, String> row : CatalogRows.select(ics, "AssetPublishList", Collections.singletonMap("pubsession", pubsessionId),
				null, -1)) {
			FTValList args = new FTValList();
			args.setValString("ftcmd", "deleterow");
			args.setValString("tablename", "AssetPublishList");
			args.setValString("id", row.get("id"));
			CatalogRows.catalog(ics, args);
		}
	}
}
