// Stand-in for the maker's asset API AttributeDef: the definition of one asset attribute (name, type, properties); the project's AttributeDefImpl implements it.
package com.ralbevex.assetapi.def;

public interface AttributeDef {

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	AttributeTypeEnum getType();

	void setType(AttributeTypeEnum type);

	AttributeDefProperties getProperties();

	void setProperties(AttributeDefProperties properties);

	boolean isDataMandatory();

	void setIsMandatory(boolean mandatory);

	boolean isMetaDataAttribute();

	void setIsMetadataAttribute(boolean metaData);
}
