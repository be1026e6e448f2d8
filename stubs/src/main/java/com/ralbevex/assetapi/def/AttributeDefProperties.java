// Stand-in for the maker's asset API AttributeDefProperties: the properties of one attribute definition (size, value count,
// enumerated values, referenced asset type, nested definitions ...), held as plain fields.
package com.ralbevex.assetapi.def;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttributeDefProperties {

	/** Key of an asset-reference map that accepts an asset of any type. */
	public static final String ANYTYPE = "*";

	/** How many values an attribute holds. */
	public enum ValueCount {
		SINGLE, SINGLEUNIQUE, MULTI, MULTI_ORDERED
	}

	/** The enumerated values of an attribute (value -> label) and its default value. */
	public static class EnumData {

		private final String defaultValue;
		private final Map<String, String> values;

		public EnumData(String defaultValue, Map<String, String> values) {
			this.defaultValue = defaultValue;
			this.values = values == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(values);
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public Map<String, String> getValues() {
			return values;
		}
	}

	private int size;
	private ValueCount valueCount = ValueCount.SINGLE;
	private EnumData enumData;
	private boolean editable = true;
	private int startEnum;
	private int endEnum;
	private int minElementCount;
	private Map<String, String> assetRef;
	private Map<String, AttributeDef> dataMap;
	private String assetType;
	private List<String> subtypes;
	private boolean allowEmbeddedLinks;

	public AttributeDefProperties copy() {
		AttributeDefProperties p = new AttributeDefProperties();
		p.size = size;
		p.valueCount = valueCount;
		p.enumData = enumData;
		p.editable = editable;
		p.startEnum = startEnum;
		p.endEnum = endEnum;
		p.minElementCount = minElementCount;
		p.assetRef = assetRef == null ? null : new HashMap<String, String>(assetRef);
		p.dataMap = dataMap == null ? null : new LinkedHashMap<String, AttributeDef>(dataMap);
		p.assetType = assetType;
		p.subtypes = subtypes == null ? null : new ArrayList<String>(subtypes);
		p.allowEmbeddedLinks = allowEmbeddedLinks;
		return p;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public ValueCount getValueCount() {
		return valueCount;
	}

	public void setValueCount(ValueCount valueCount) {
		this.valueCount = valueCount;
	}

	public EnumData getEnumData() {
		return enumData;
	}

	public void setEnumData(EnumData enumData) {
		this.enumData = enumData;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setStartEnum(int startEnum) {
		this.startEnum = startEnum;
	}

	public void setEndEnum(int endEnum) {
		this.endEnum = endEnum;
	}

	public void setMinElementCount(int minElementCount) {
		this.minElementCount = minElementCount;
	}

	public Map<String, String> getAssetRef() {
		return assetRef;
	}

	public void setAssetRef(Map<String, String> assetRef) {
		this.assetRef = assetRef;
	}

	public Map<String, AttributeDef> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, AttributeDef> dataMap) {
		this.dataMap = dataMap;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	/** The legal subtypes; empty when the attribute names none. */
	public List<String> getSubtypes() {
		return subtypes == null ? new ArrayList<String>() : subtypes;
	}

	public void setSubtypes(List<String> subtypes) {
		this.subtypes = subtypes;
	}

	public boolean isAllowEmbeddedLinks() {
		return allowEmbeddedLinks;
	}
}
