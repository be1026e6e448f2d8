// Stand-in for the maker's asset API AssetTypeDefManagerImpl: builds an asset type's definition from the database:
// its description from the AssetType table, an attribute per column of the type's table (typed from the catalog's
// column type) plus the sites (Publist) and tags (fwtags) every asset has, its named associations from the
// AssocNamed table. Flex parent definitions are not kept here.
package com.ralbevex.assetapi.def;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.CatalogRows;
import com.ralbevex.assetapi.util.AssetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AssetTypeDefManagerImpl implements AssetTypeDefManager {

	/** The attribute of an asset's sites (ids), kept in the AssetPublication table. */
	public static final String PUBLIST = "Publist";

	/** The attribute of an asset's tags (names), kept in the FW_Tag table. */
	public static final String FWTAGS = "fwtags";

	private final ICS ics;

	public AssetTypeDefManagerImpl(ICS ics) {
		this.ics = ics;
	}

	public AssetTypeDef findByName(String assetType, String subtype) throws AssetAccessException {
		List<Map<String, String>> type = CatalogRows.select(ics, "AssetType", Collections.singletonMap("assettype", assetType), null, 1);
		if (type.isEmpty()) {
			throw new AssetAccessException("No asset type " + assetType);
		}
		List<AttributeDef> attrs = new ArrayList<AttributeDef>();
		for (String[] col : CatalogRows.columns(ics, assetType)) {
			attrs.add(newAttributeDef(col[0], col[1], col[2]));
		}
		attrs.add(multiValued(PUBLIST, AttributeTypeEnum.STRING));
		attrs.add(multiValued(FWTAGS, AttributeTypeEnum.ARRAY));
		List<AssetAssociationDef> assocs = new ArrayList<AssetAssociationDef>();
		for (Map<String, String> row : CatalogRows.select(ics, "AssocNamed", Collections.singletonMap("assettype", assetType), null, -1)) {
			String sub = row.get("subtype");
			if (subtype == null || sub == null || sub.length() == 0 || "*".equals(sub) || subtype.equals(sub)) {
				assocs.add(new Association(row.get("name"), row.get("description"), row.get("childassettype"),
						"true".equalsIgnoreCase(row.get("multivalued")) || "T".equalsIgnoreCase(row.get("multivalued"))));
			}
		}
		return new TypeDef(assetType, subtype, type.get(0).get("description"), attrs, assocs,
				new AssetTypeDefProperties(AssetUtil.isFlexAsset(ics, assetType)));
	}

	/**
	 * An attribute for a table column; the column type (the catalog's "(text)", "(integer)", "(double)", "(date/time)", "(binary)",
	 * " (upload):") names the data type, a whole number being a long (ids among them); a name starting with "url" makes a URL.
	 */
	static AttributeDef newAttributeDef(String name, String colType, String colSize) {
		String t = colType == null ? "" : colType.toUpperCase(Locale.ENGLISH);
		AttributeTypeEnum type;
		if (t.contains("UPLOAD") || t.contains("BINARY")) {
			type = AttributeTypeEnum.BLOB;
		} else if (name.startsWith("url")) {
			type = AttributeTypeEnum.URL;
		} else if (t.contains("INTEGER")) {
			type = AttributeTypeEnum.LONG;
		} else if (t.contains("DOUBLE")) {
			type = AttributeTypeEnum.FLOAT;
		} else if (t.contains("DATE")) {
			type = AttributeTypeEnum.DATE;
		} else {
			type = AttributeTypeEnum.STRING;
		}
		AttributeDefProperties props = new AttributeDefProperties();
		if (colSize != null && colSize.matches("\\d+")) {
			props.setSize(Integer.parseInt(colSize));
		}
		return new Attribute(name, type, props);
	}

	private static AttributeDef multiValued(String name, AttributeTypeEnum type) {
		AttributeDefProperties props = new AttributeDefProperties();
		props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		return new Attribute(name, type, props);
	}

	private static final class TypeDef implements AssetTypeDef {

		private final String name;
		private final String subtype;
		private final String description;
		private final List<AttributeDef> attrs;
		private final List<AssetAssociationDef> assocs;
		private final AssetTypeDefProperties props;

		TypeDef(String name, String subtype, String description, List<AttributeDef> attrs, List<AssetAssociationDef> assocs,
				AssetTypeDefProperties props) {
			this.name = name;
			this.subtype = subtype;
			this.description = description;
			this.attrs = attrs;
			this.assocs = assocs;
			this.props = props;
		}

		public String getName() {
			return name;
		}

		public String getSubtype() {
			return subtype;
		}

		public String getDescription() {
			return description;
		}

		public List<AttributeDef> getAttributeDefs() {
			return attrs;
		}

		public AttributeDef getAttributeDef(String attrName, boolean meta) {
			for (AttributeDef a : attrs) {
				if (a.getName().equalsIgnoreCase(attrName) && a.isMetaDataAttribute() == meta) {
					return a;
				}
			}
			return null;
		}

		public List<AssetAssociationDef> getAssociations() {
			return assocs;
		}

		public List<AttributeDef> getParentDefs() {
			return new ArrayList<AttributeDef>();
		}

		public AssetTypeDefProperties getProperties() {
			return props;
		}
	}

	private static final class Attribute implements AttributeDef {

		private String name;
		private String description;
		private AttributeTypeEnum type;
		private AttributeDefProperties props;
		private boolean mandatory;
		private boolean meta;

		Attribute(String name, AttributeTypeEnum type, AttributeDefProperties props) {
			this.name = name;
			this.description = name;
			this.type = type;
			this.props = props;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public AttributeTypeEnum getType() {
			return type;
		}

		public void setType(AttributeTypeEnum type) {
			this.type = type;
		}

		public AttributeDefProperties getProperties() {
			return props;
		}

		public void setProperties(AttributeDefProperties props) {
			this.props = props;
		}

		public boolean isDataMandatory() {
			return mandatory;
		}

		public void setIsMandatory(boolean mandatory) {
			this.mandatory = mandatory;
		}

		public boolean isMetaDataAttribute() {
			return meta;
		}

		public void setIsMetadataAttribute(boolean meta) {
			this.meta = meta;
		}

		public String toString() {
			return name + ":" + type;
		}
	}

	private static final class Association implements AssetAssociationDef {

		private String name;
		private String description;
		private List<String> childTypes = new ArrayList<String>();
		private List<String> subtypes = new ArrayList<String>();
		private boolean multiple;

		Association(String name, String description, String childType, boolean multiple) {
			this.name = name;
			this.description = description;
			if (childType != null) {
				childTypes.add(childType);
			}
			this.multiple = multiple;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public List<String> getLegalChildAssetTypes() {
			return childTypes;
		}

		public void setLegalChildAssetTypes(List<String> types) {
			this.childTypes = types;
		}

		public List<String> getSubTypes() {
			return subtypes;
		}

		public void setSubTypes(List<String> subtypes) {
			this.subtypes = subtypes;
		}

		public boolean isMultiple() {
			return multiple;
		}

		public void setMultiple(boolean multiple) {
			this.multiple = multiple;
		}
	}
}
