package com.ralbevex.insite.utils;

import com.ralbevex.assetapi.def.AttributeTypeEnum;

import java.util.List;

/**
 * Consolidated schema definition interface to unify reading from different
 * sources such as AttributeDefs and AssociationDefs.
 * 
 * 
 */
public interface FieldDefinition
{
    /**
     * @return Maximum number of characters allowed for a text field.
     */
    int getSize();

    /**
     * @return The type of FieldDefinition (AttributeType or List or Asset)
     */
    AttributeTypeEnum getType();

    /**
     * @return name of field
     */
    public String getName();

    /**
     * @return description of field
     */
    public String getDescription();

    /**
     * The first value of {@code getLegalAssetTypes()} is returned, or null if
     * there is none.
     */
    String getLegalAssetType();

    /**
     * Asset types a field may reference. The implementations here expand a "*" setting into the
     * configured legal child types.
     */
    List<String> getLegalAssetTypes();

    /**
     * Subtypes allowed for the referenced assets, passed through from the wrapped definition.
     */
    List<String> getLegalSubTypes();

    /**
     * @return True if field is mandatory.
     */
    boolean isRequired();

    /**
     * @return whether embedded links are allowed in a text attribute.
     */
    boolean allowEmbeddedLinks();

    /**
     * @return True if field is editable.
     */
    boolean isEditable();

    /**
     * @return True if we can select multiple assets in a field.
     */
    boolean isMultivalued();

    /**
     * @return True if this field is a metadata field.
     */
    boolean isMetadata();

    /**
     * Setters are optional: an implementation throws UnsupportedOperationException for a property
     * it keeps fixed.
     */
    void setRequired(boolean isRequired);

    void setSize(int size);

    void setType(AttributeTypeEnum attrType);

    void setMultivalued(boolean isMultivalued);

    void setName(String name);

    void setDescription(String description);

    void setMetadata(boolean isMetadata);

    void setEditable(boolean isEditable);

    /**
     * Replaces the legal types with this single type, so getLegalAssetType returns it afterwards.
     */
    void setLegalAssetType(String assetType);

    void setLegalAssetTypes(List<String> assetTypes);

    void setLegalSubTypes(List<String> subTypes);
}
