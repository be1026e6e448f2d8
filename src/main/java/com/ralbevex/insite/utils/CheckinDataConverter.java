/*
 * Converts CheckinData to and from XML with XStream, writing its asset id, asset type, comment and
 * keep-checked-out flag as four child elements in that order. Reading accepts those children in
 * any order and collects them into locals, and only then builds the CheckinData. A field whose
 * element is absent keeps its default: id 0, type and comment null, flag false.
 */
package com.ralbevex.insite.utils;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XMLStream serializer/deserializer for InSite checkin data structure
 * 
 * 
 */
public class CheckinDataConverter implements Converter {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java
	 * .lang.Class)
	 */
	public boolean canConvert(Class cls) {
		// Matches this exact class only; subclasses are not handled.
		if (cls == CheckinData.class)
			return true;
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object,
	 * com.thoughtworks.xstream.io.HierarchicalStreamWriter,
	 * com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	public void marshal(Object checkinData, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		CheckinData data = (CheckinData) checkinData;
		writer.startNode("assetId");
		writer.setValue(String.valueOf(data.getAssetId()));
		writer.endNode();
		writer.startNode("assetType");
		writer.setValue(data.getAssetType());
		writer.endNode();
		writer.startNode("comment");
		String comment = data.getComment();
		// A null comment is written as an empty element.
		writer.setValue(comment == null ? "" : comment);
		writer.endNode();
		writer.startNode("keepCheckedOut");
		writer.setValue(String.valueOf(data.getKeepCheckedOut()));
		writer.endNode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks
	 * .xstream.io.HierarchicalStreamReader,
	 * com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		long assetId = 0;
		String assetType = null;
		String comment = null;
		boolean keepCheckedOut = false;

		// Each child is entered with moveDown and left with moveUp, which keeps the reader on the
		// parent between iterations.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if ("assetId".equals(reader.getNodeName())) {
				String strAssetId = reader.getValue();
				// A missing value stops the whole conversion. A non-numeric value such as "12a" is
				// reported as a ConversionException with the parse error as its cause.
				if (strAssetId == null) {
					throw new ConversionException(
							"Empty string in assetId attribute");
				}
				try {
					assetId = Long.parseLong(strAssetId);
				} catch (NumberFormatException e) {
					throw new ConversionException(
							"Invalid value in assetId attribute", e);
				}
			} else if ("assetType".equals(reader.getNodeName())) {
				assetType = reader.getValue();
				if (assetType == null) {
					throw new ConversionException(
							"Empty string in assetType attribute");
				}
			} else if ("comment".equals(reader.getNodeName())) {
				comment = reader.getValue();
			} else if ("keepCheckedOut".equals(reader.getNodeName())) {
				// Boolean.valueOf gives true only for "true" in any letter case; any other text,
				// and a missing value, give false.
				keepCheckedOut = Boolean.valueOf(reader.getValue());
			} else {
				// Any element name other than the four known ones is rejected rather than skipped.
				throw new ConversionException(
						"unknown node while deserializing CheckinData:"
								+ reader.getNodeName());
			}
			reader.moveUp();
		}

		CheckinData asset = new CheckinData();
		asset.setAssetType(assetType);
		asset.setAssetId(assetId);
		asset.setKeepCheckedOut(keepCheckedOut);
		asset.setComment(comment);
		return asset;
	}
}
