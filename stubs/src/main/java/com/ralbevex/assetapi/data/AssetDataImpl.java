// Stand-in for the maker's asset API AssetDataImpl: an asset's attribute values (by name, in the order of the type's
// definitions), its associations (name -> assets) and parents, held in memory. AssetDataManagerImpl fills and
// writes it; one made by hand finds its type definition through the current session.
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.system.SessionFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Attributes are keyed by their lower-cased name, so lookups ignore case; when the type definition
 * was given, asking for an attribute the type defines but the data lacks adds it with no value, so
 * it then shows in getAttributeNames and in the rows written from this data.
 */
public class AssetDataImpl implements MutableAssetData {

	private AssetId id;
	private AssetTypeDef def;
	private final Map<String, AttributeData> attributes = new LinkedHashMap<String, AttributeData>();
	private final Map<String, List<AssetId>> associations = new LinkedHashMap<String, List<AssetId>>();
	private List<AssetId> parents = new ArrayList<AssetId>();
	private boolean associationsLoaded;

	public AssetDataImpl(AssetId id) {
		this.id = id;
	}

	public AssetDataImpl(AssetId id, AssetTypeDef def) {
		this.id = id;
		this.def = def;
	}

	public AssetId getAssetId() {
		return id;
	}

	public void setAssetId(AssetId id) {
		this.id = id;
	}

	public AssetTypeDef getAssetTypeDef() {
		if (def == null) {
			AssetTypeDefManager m = (AssetTypeDefManager) SessionFactory.getSession().getManager(AssetTypeDefManager.class.getName());
			try {
				def = m.findByName(id.getType(), null);
			} catch (AssetAccessException e) {
				throw new IllegalStateException("no definition of asset type " + id.getType(), e);
			}
		}
		return def;
	}

	private static String key(String name) {
		return name.toLowerCase(Locale.ENGLISH);
	}

	/** Adds (or replaces) an attribute with its definition and value. */
	public AttributeData addAttribute(AttributeDef attrDef, Object value) {
		Attribute a = new Attribute(attrDef);
		a.setData(value);
		attributes.put(key(attrDef.getName()), a);
		return a;
	}

	public AttributeData getAttributeData(String name) {
		AttributeData a = attributes.get(key(name));
		if (a == null && def != null) {
			AttributeDef ad = def.getAttributeDef(name, false);
			if (ad == null) {
				ad = def.getAttributeDef(name, true);
			}
			if (ad != null) {
				a = addAttribute(ad, null);
			}
		}
		return a;
	}

	public AttributeData getAttributeData(String name, boolean immediateOnly) {
		return getAttributeData(name);
	}

	public List<AttributeData> getAttributeData() {
		return new ArrayList<AttributeData>(attributes.values());
	}

	public List<String> getAttributeNames() {
		List<String> names = new ArrayList<String>();
		for (AttributeData a : attributes.values()) {
			names.add(a.getAttributeName());
		}
		return names;
	}

	public List<String> getAssociationNames() {
		return new ArrayList<String>(associations.keySet());
	}

	public List<AssetId> getAssociatedAssets(String associationName) {
		List<AssetId> l = associations.get(associationName);
		return l == null ? new ArrayList<AssetId>() : l;
	}

	public void setAssociation(String associationName, List<AssetId> assets) {
		associations.put(associationName, new ArrayList<AssetId>(assets));
	}

	/** Marks the associations as read, so an empty association list means the asset has none. */
	public void setAssociationsLoaded() {
		associationsLoaded = true;
	}

	/**
	 * Returns just the list set by setParents, the same list as getImmediateParents; no parents of
	 * parents are looked up here.
	 */
	public List<AssetId> getParents() {
		return parents;
	}

	public List<AssetId> getImmediateParents() {
		return parents;
	}

	public void setParents(List<AssetId> parents) {
		this.parents = new ArrayList<AssetId>(parents);
	}

	public String toString() {
		return id + " " + attributes.values();
	}

	/** One attribute's definition and values. */
	private static final class Attribute implements AttributeData {

		private final AttributeDef def;
		private List<Object> values = new ArrayList<Object>();

		Attribute(AttributeDef def) {
			this.def = def;
		}

		public String getAttributeName() {
			return def.getName();
		}

		public AttributeDef getAttributeDef() {
			return def;
		}

		public AttributeTypeEnum getType() {
			return def.getType();
		}

		public Object getData() {
			return values.isEmpty() ? null : values.get(0);
		}

		public List getDataAsList() {
			return values;
		}

		public void setData(Object data) {
			if (data instanceof List) {
				setDataAsList((List<?>) data);
			} else {
				values = new ArrayList<Object>();
				if (data != null) {
					values.add(data);
				}
			}
		}

		public void setDataAsList(List<?> data) {
			values = data == null ? new ArrayList<Object>() : new ArrayList<Object>(data);
		}

		public String toString() {
			return def.getName() + "=" + (values.size() == 1 ? values.get(0) : values);
		}
	}

	/** The bytes of an upload attribute, with the file name and the table cell they come from. */
	public static final class Blob implements BlobObject, BlobObject.BlobAddress {

		private final String filename;
		private byte[] data;
		private final String table;
		private final String idColumn;
		private final Object identifier;
		private final String column;

		public Blob(String filename, byte[] data, String table, String idColumn, Object identifier, String column) {
			this.filename = filename;
			this.data = data;
			this.table = table;
			this.idColumn = idColumn;
			this.identifier = identifier;
			this.column = column;
		}

		public String getFilename() {
			return filename;
		}

		public InputStream getBinaryStream() {
			return data == null ? null : new ByteArrayInputStream(data);
		}

		public byte[] getBinaryData() {
			return data;
		}

		public void setBinaryData(byte[] data) {
			this.data = data;
		}

		public BlobAddress getBlobAddress() {
			return table == null ? null : this;
		}

		public String getTableName() {
			return table;
		}

		public String getIdentifierColumnName() {
			return idColumn;
		}

		public Object getIdentifier() {
			return identifier;
		}

		public String getColumnName() {
			return column;
		}

		public String toString() {
			return filename;
		}
	}
}
