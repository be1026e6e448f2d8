// Stand-in for the maker's asset API AssetDataManagerImpl, over the ICS's database: an asset is the row of its type's
// table with that id, an attribute a column of it; its sites (Publist) are its AssetPublication rows, its tags
// (fwtags) its FW_Tag rows, its associations the children of its node in the AssetRelationTree (by association
// code). Rows are read with SelectTo and written with CatalogManager, so what a job writes it reads back. Tags,
// associations and flex parents are not written here (the asset's own Save and the tag manager write them). A new
// asset gets the status and the created/updated columns its caller left unset.
package com.ralbevex.assetapi.data;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.common.CatalogRows;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.Query;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Every call is served from the ICS database, and each type's definition is cached per manager in
 * defs. Reading turns a row into an AssetDataImpl through toData, which fetches the site, tag and
 * association lists with further selects. Writing builds one CatalogManager row command through
 * rowArgs, then rewrites the site rows when the data holds a Publist.
 */
public class AssetDataManagerImpl implements AssetDataManager {

	private final ICS ics;
	private final Map<String, AssetTypeDef> defs = new HashMap<String, AssetTypeDef>();

	public AssetDataManagerImpl(ICS ics) {
		this.ics = ics;
	}

	AssetTypeDef def(String type) throws AssetAccessException {
		AssetTypeDef d = defs.get(type);
		if (d == null) {
			d = new AssetTypeDefManagerImpl(ics).findByName(type, null);
			defs.put(type, d);
		}
		return d;
	}

	public Iterable<AssetData> read(List<AssetId> ids) throws AssetAccessException {
		List<AssetData> ret = new ArrayList<AssetData>();
		for (AssetId id : ids) {
			ret.add(load(id, null));
		}
		return ret;
	}

	public Iterable<MutableAssetData> readForUpdate(List<AssetId> ids) throws AssetAccessException {
		List<MutableAssetData> ret = new ArrayList<MutableAssetData>();
		for (AssetId id : ids) {
			ret.add(load(id, null));
		}
		return ret;
	}

	public AssetData readAttributes(AssetId id, List<String> attributeNames) throws AssetAccessException {
		return load(id, attributeNames);
	}

	private AssetDataImpl load(AssetId id, List<String> names) throws AssetAccessException {
		List<Map<String, String>> rows = CatalogRows.select(ics, id.getType(), Collections.singletonMap("id", String.valueOf(id.getId())),
				null, 1);
		if (rows.isEmpty()) {
			throw new AssetNotExistException("No asset " + id.getType() + ":" + id.getId());
		}
		return toData(id.getType(), rows.get(0), names);
	}

	public Iterable<AssetData> read(Query query) throws AssetAccessException {
		String type = query.getAssetType();
		Map<String, String> equal = new LinkedHashMap<String, String>();
		List<Object[]> others = new ArrayList<Object[]>();
		Condition c = query.getCondition();
		if (c != null) {
			for (Object[] t : c.getTerms()) {
				// Only the first EQUALS term on a column goes into the select. Later ones on the
				// same column, and NOT_EQUALS and LIKE terms, are checked on each returned row by
				// matches. A term with any other operator is not checked at all, so it lets every
				// row through.
				if (t[1] == OpTypeEnum.EQUALS && !equal.containsKey((String) t[0])) {
					equal.put((String) t[0], value(t[2]));
				} else {
					others.add(t);
				}
			}
		}
		if (query.getSubtype() != null && def(type).getAttributeDef("subtype", false) != null) {
			equal.put("subtype", query.getSubtype());
		}
		// The row limit is applied only after matches has filtered in memory, so the select itself
		// reads every row that fits the equal terms.
		int max = query.getProperties() == null ? -1 : query.getProperties().getMaxRows();
		List<AssetData> ret = new ArrayList<AssetData>();
		for (Map<String, String> row : CatalogRows.select(ics, type, equal, null, -1)) {
			if (max > 0 && ret.size() >= max) {
				break;
			}
			if (matches(row, others)) {
				ret.add(toData(type, row, query.getAttributeNames()));
			}
		}
		return ret;
	}

	private static boolean matches(Map<String, String> row, List<Object[]> terms) {
		for (Object[] t : terms) {
			String have = column(row, (String) t[0]);
			String want = value(t[2]);
			if (t[1] == OpTypeEnum.EQUALS && !want.equals(have)) {
				return false;
			}
			if (t[1] == OpTypeEnum.NOT_EQUALS && want.equals(have)) {
				return false;
			}
			if (t[1] == OpTypeEnum.LIKE && (have == null || !like(want).matcher(have).matches())) {
				return false;
			}
		}
		return true;
	}

	/** An SQL LIKE pattern (% any run, _ one character) as a regular expression. */
	private static Pattern like(String pattern) {
		StringBuilder sb = new StringBuilder();
		for (char ch : pattern.toCharArray()) {
			if (ch == '%') {
				sb.append(".*");
			} else if (ch == '_') {
				sb.append('.');
			} else {
				sb.append(Pattern.quote(String.valueOf(ch)));
			}
		}
		return Pattern.compile(sb.toString(), Pattern.DOTALL);
	}

	private static String column(Map<String, String> row, String name) {
		return row.get(name);
	}

	private AssetDataImpl toData(String type, Map<String, String> row, List<String> names) throws AssetAccessException {
		AssetTypeDef d = def(type);
		String idValue = column(row, "id");
		AssetId id = new Id(type, Long.parseLong(idValue));
		AssetDataImpl data = new AssetDataImpl(id, d);
		for (AttributeDef a : d.getAttributeDefs()) {
			if (names != null && !containsIgnoreCase(names, a.getName())) {
				continue;
			}
			if (AssetTypeDefManagerImpl.PUBLIST.equals(a.getName())) {
				data.addAttribute(a, values("AssetPublication", "assetid", "assettype", id, "pubid"));
			} else if (AssetTypeDefManagerImpl.FWTAGS.equals(a.getName())) {
				data.addAttribute(a, values(TAG_TABLE, "resourceid", "resourcetype", id, "name"));
			} else {
				data.addAttribute(a, toValue(type, idValue, a, column(row, a.getName())));
			}
		}
		for (String assoc : associationNames(d)) {
			data.setAssociation(assoc, associated(id, assoc));
		}
		data.setAssociationsLoaded();
		return data;
	}

	private static final String TAG_TABLE = "FW_Tag";

	/** One column of the rows of table that belong to the asset (voided rows left out). */
	private List<String> values(String table, String idColumn, String typeColumn, AssetId id, String column)
			throws AssetAccessException {
		Map<String, String> where = new LinkedHashMap<String, String>();
		where.put(idColumn, String.valueOf(id.getId()));
		where.put(typeColumn, id.getType());
		List<String> ret = new ArrayList<String>();
		for (Map<String, String> row : CatalogRows.select(ics, table, where, null, -1)) {
			if (!"VO".equals(column(row, "status"))) {
				ret.add(column(row, column));
			}
		}
		return ret;
	}

	/** Replaces the asset's AssetPublication rows by one per site of its Publist, when the data holds one. */
	private void writeSites(AssetData a) throws AssetAccessException {
		if (!a.getAttributeNames().contains(AssetTypeDefManagerImpl.PUBLIST)) {
			return;
		}
		AttributeData sites = a.getAttributeData(AssetTypeDefManagerImpl.PUBLIST);
		AssetId id = a.getAssetId();
		Map<String, String> where = new LinkedHashMap<String, String>();
		where.put("assetid", String.valueOf(id.getId()));
		where.put("assettype", id.getType());
		for (Map<String, String> row : CatalogRows.select(ics, "AssetPublication", where, null, -1)) {
			deleteRow("AssetPublication", column(row, "id"));
		}
		for (Object site : sites.getDataAsList()) {
			FTValList args = new FTValList();
			args.setValString("ftcmd", "addrow");
			args.setValString("tablename", "AssetPublication");
			args.setValString("id", ics.genID(true));
			args.setValString("pubid", siteId(value(site)));
			args.setValString("assettype", id.getType());
			args.setValString("assetid", String.valueOf(id.getId()));
			CatalogRows.catalog(ics, args);
		}
	}

	/** A site named by its id stays so; one named by its name (as imported data names it) gives its Publication id. */
	private String siteId(String site) throws AssetAccessException {
		if (site.matches("\\d+")) {
			return site;
		}
		List<Map<String, String>> rows = CatalogRows.select(ics, "Publication", Collections.singletonMap("name", site), null, -1);
		if (rows.isEmpty()) {
			throw new AssetAccessException("no site " + site);
		}
		return column(rows.get(0), "id");
	}

		private void deleteRow(String table, String id) throws AssetAccessException {
		FTValList args = new FTValList();
		args.setValString("ftcmd", "deleterow");
		args.setValString("tablename", table);
		args.setValString("id", id);
		CatalogRows.catalog(ics, args);
	}

	private static boolean containsIgnoreCase(List<String> names, String name) {
		for (String n : names) {
			if (n.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private static List<String> associationNames(AssetTypeDef d) {
		List<String> names = new ArrayList<String>();
		for (com.ralbevex.assetapi.def.AssetAssociationDef a : d.getAssociations()) {
			names.add(a.getName());
		}
		return names;
	}

	/** The assets under the asset's node in the AssetRelationTree with that association code, by rank. */
	private List<AssetId> associated(AssetId id, String assoc) throws AssetAccessException {
		List<AssetId> ret = new ArrayList<AssetId>();
		Map<String, String> node = new LinkedHashMap<String, String>();
		node.put("oid", String.valueOf(id.getId()));
		node.put("otype", id.getType());
		for (Map<String, String> parent : CatalogRows.select(ics, "AssetRelationTree", node, null, -1)) {
			Map<String, String> child = new LinkedHashMap<String, String>();
			child.put("nparentid", column(parent, "nid"));
			child.put("ncode", assoc);
			for (Map<String, String> c : CatalogRows.select(ics, "AssetRelationTree", child, "nrank", -1)) {
				ret.add(new Id(column(c, "otype"), Long.parseLong(column(c, "oid"))));
			}
		}
		return ret;
	}

	Object toValue(String table, String id, AttributeDef a, String raw) {
		AttributeTypeEnum t = a.getType();
		if (raw == null || (raw.length() == 0 && t != AttributeTypeEnum.STRING)) {
			return null;
		}
		switch (t) {
		case LONG:
			return new BigDecimal(raw).longValue();
		case INT:
			return new BigDecimal(raw).intValue();
		case FLOAT:
		case MONEY:
			return Float.valueOf(raw);
		case DATE:
		case DATETIME:
			try {
				return new Date(Timestamp.valueOf(raw).getTime());
			} catch (IllegalArgumentException e) {
				return null;
			}
		case BLOB:
			return new AssetDataImpl.Blob(raw, CatalogRows.fileData(ics, table, "id", id, a.getName()), table, "id", id, a.getName());
		default:
			return raw;
		}
	}

	static String value(Object o) {
		if (o instanceof Date) {
			return new Timestamp(((Date) o).getTime()).toString();
		}
		if (o instanceof AssetId) {
			return String.valueOf(((AssetId) o).getId());
		}
		if (o instanceof BlobObject) {
			return ((BlobObject) o).getFilename();
		}
		return o == null ? "" : String.valueOf(o);
	}

	public MutableAssetData newAssetData(String assetType, String subtype) throws AssetAccessException {
		AssetTypeDef d = def(assetType);
		AssetDataImpl data = new AssetDataImpl(new Id(assetType, Long.parseLong(ics.genID(true))), d);
		if (subtype != null && subtype.length() > 0 && d.getAttributeDef("subtype", false) != null) {
			data.getAttributeData("subtype").setData(subtype);
		}
		return data;
	}

	public void insert(List<AssetData> assets) throws AssetAccessException {
		for (AssetData a : assets) {
			fillNew(a);
			CatalogRows.catalog(ics, rowArgs("addrow", a, false));
			writeSites(a);
		}
	}

	/** A new asset's status and who made and updated it when, as an asset's save gives them, where the caller set none. */
	private void fillNew(AssetData a) {
		Date now = new Date();
		String user = ics.GetSSVar("username");
		Object[] unset = { "status", "PL", "createddate", now, "createdby", user, "updateddate", now, "updatedby", user };
		for (int i = 0; i < unset.length; i += 2) {
			AttributeData attr = a.getAttributeData((String) unset[i]);
			if (attr != null && attr.getData() == null) {
				attr.setData(unset[i + 1]);
			}
		}
	}

	public void update(List<AssetData> assets, boolean overwrite) throws AssetAccessException {
		for (AssetData a : assets) {
			CatalogRows.catalog(ics, rowArgs("updaterow", a, overwrite));
			writeSites(a);
		}
	}

	/** The CatalogManager arguments for the asset's row: id and every attribute (empty values only when clearing them). */
	private static FTValList rowArgs(String cmd, AssetData a, boolean clearEmpty) {
		FTValList args = new FTValList();
		args.setValString("ftcmd", cmd);
		args.setValString("tablename", a.getAssetId().getType());
		args.setValString("id", String.valueOf(a.getAssetId().getId()));
		for (AttributeData attr : a.getAttributeData()) {
			String name = attr.getAttributeName();
			if ("id".equalsIgnoreCase(name) || AssetTypeDefManagerImpl.PUBLIST.equals(name) || AssetTypeDefManagerImpl.FWTAGS.equals(name)) {
				continue;
			}
			Object v = attr.getData();
			if (v instanceof AssetDataImpl.Blob && ((AssetDataImpl.Blob) v).getBinaryData() != null) {
				args.setValBLOB(name, ((AssetDataImpl.Blob) v).getBinaryData());
				args.setValString(name + "_file", ((AssetDataImpl.Blob) v).getFilename());
			} else if (v != null || clearEmpty) {
				args.setValString(name, value(v));
			}
		}
		return args;
	}

	/**
	 * Only the asset's own row is deleted; its AssetPublication, FW_Tag and AssetRelationTree rows
	 * stay.
	 */
	public void delete(List<AssetId> ids) throws AssetAccessException {
		for (AssetId id : ids) {
			deleteRow(id.getType(), String.valueOf(id.getId()));
		}
	}

	/** An asset id as this manager makes them; equal to any AssetId of the same type and id. */
	public static final class Id implements AssetId, java.io.Serializable {

		private static final long serialVersionUID = 1L;
		private final String type;
		private final long id;

		public Id(String type, long id) {
			this.type = type;
			this.id = id;
		}

		public long getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public boolean equals(Object o) {
			return o instanceof AssetId && ((AssetId) o).getId() == id && type.equals(((AssetId) o).getType());
		}

		public int hashCode() {
			return 29 * type.hashCode() + (int) (id ^ (id >>> 32));
		}

		public String toString() {
			return type + ":" + id;
		}
	}
}
