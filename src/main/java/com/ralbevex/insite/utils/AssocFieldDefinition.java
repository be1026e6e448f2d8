/*
 * Adapts an association definition to the FieldDefinition contract, so callers can treat
 * associations and attributes alike. Required, metadata and embedded links are fixed at false,
 * size at 256 and editable at true, and the setters for these throw UnsupportedOperationException
 * instead of changing anything. Name, description, multiplicity, legal child types and subtypes
 * are read from and written to the wrapped definition, so a change made through this wrapper lands
 * directly on it. getType and getLegalAssetType are derived from isMultivalued and
 * getLegalAssetTypes, so they follow later changes to the wrapped definition.
 */
package com.ralbevex.insite.utils;

import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;

import java.util.Collections;
import java.util.List;

/**
 * Wrapper object for AssetAssociationDef that implements the FieldDefinition
 * interface, for normalization with AttributeDef.
 * 
 * 
 */
public class AssocFieldDefinition implements FieldDefinition
{
    /**
     * Wrapped definition that every non-fixed getter and setter goes to; the constructor does not
     * check it for null.
     */
    AssetAssociationDef assocDef;

    /**
     * @param assocDef
     *            Definition to wrap.
     */
    public AssocFieldDefinition(AssetAssociationDef assocDef)
    {
        this.assocDef = assocDef;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#isRequired()
     */
    public boolean isRequired()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getSize()
     */
    public int getSize()
    {
        // Fixed length reported for every association field; setSize refuses to change it.
        return 256;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#isEditable()
     */
    public boolean isEditable()
    {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getType()
     */
    public AttributeTypeEnum getType()
    {
        // Derived from multiplicity: a definition that allows several children reports LIST, and a
        // single-valued one reports ASSET.
        if (isMultivalued())
        {
            return AttributeTypeEnum.LIST;
        }
        else
        {
            return AttributeTypeEnum.ASSET;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#allowEmbeddedLinks()
     */
    public boolean allowEmbeddedLinks()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#isMultivalued()
     */
    public boolean isMultivalued()
    {
        return assocDef.isMultiple();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getName()
     */
    public String getName()
    {
        return assocDef.getName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getDescription()
     */
    public String getDescription()
    {
        return assocDef.getDescription();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#isMetadata()
     */
    public boolean isMetadata()
    {
        return false;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getLegalAssetType()
     */
    public String getLegalAssetType()
    {
        // Example: legal types [Article, Image] give Article, and an empty list gives null.
        List<String> legalTypes = getLegalAssetTypes();
        String legalType = null;
        if (!legalTypes.isEmpty())
        {
            legalType = legalTypes.get(0);
        }

        return legalType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getLegalSubTypes()
     */
    public List<String> getLegalSubTypes()
    {
        return assocDef.getSubTypes();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getLegalAssetTypes()
     */
    public List<String> getLegalAssetTypes()
    {
        List<String> assetTypes = assocDef.getLegalChildAssetTypes();

        // A "*" entry anywhere in the list stands for every legal child type, so the whole list,
        // including any other entries, is replaced by the one from
        // InSiteEditingUtil.getLegalChildTypes().
        if (assetTypes.contains("*"))
        {
            assetTypes = InSiteEditingUtil.getLegalChildTypes();
        }

        return assetTypes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setRequired(boolean)
     */
    public void setRequired(boolean isRequired)
    {
        // Required is fixed at false, so this setter only signals that the value cannot be
        // changed.
        throw new UnsupportedOperationException(
                "isRequired cannot be set for AssocFieldDefinition (always false)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setSize(int)
     */
    public void setSize(int size)
    {
        throw new UnsupportedOperationException(
                "size cannot be set for AssocFieldDefinition (always 256)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setType(com.ralbevex.assetapi.def.AttributeTypeEnum)
     */
    public void setType(AttributeTypeEnum type)
    {
        // The type is always derived from multiplicity, so setMultivalued is what changes the
        // value getType reports.
        throw new UnsupportedOperationException(
                "type cannot be set for AssocFieldDefinition");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setMultivalued(boolean)
     */
    public void setMultivalued(boolean isMultivalued)
    {
        // This also flips getType between LIST and ASSET, because getType reads the same flag.
        assocDef.setMultiple(isMultivalued);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setName(java.lang.String)
     */
    public void setName(String name)
    {
        assocDef.setName(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setDescription(java.lang.String)
     */
    public void setDescription(String description)
    {
        assocDef.setDescription(description);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setMetadata(boolean)
     */
    public void setMetadata(boolean isMetadata)
    {
        throw new UnsupportedOperationException(
                "isMetadata cannot be set for AssocFieldDefinition (always false)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.insite.utils.FieldDefinition#setLegalAssetType(java.lang.String
     * )
     */
    public void setLegalAssetType(String assetType)
    {
        // Replaces all legal child types with a one-element list from Collections.singletonList,
        // which cannot be modified in place afterwards.
        assocDef.setLegalChildAssetTypes(Collections
                .singletonList(assetType));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.insite.utils.FieldDefinition#setLegalAssetTypes(java.util.
     * List)
     */
    public void setLegalAssetTypes(List<String> assetTypes)
    {
        // The list is handed straight to the wrapped definition; the wrapper keeps no copy of its
        // own.
        assocDef.setLegalChildAssetTypes(assetTypes);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setEditable(boolean)
     */
    public void setEditable(boolean isEditable)
    {
        throw new UnsupportedOperationException(
                "isEditable cannot be set for AssocFieldDefinition (always true)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.insite.utils.FieldDefinition#setLegalSubTypes(java.util.List)
     */
    public void setLegalSubTypes(List<String> subTypes)
    {
        // Subtypes go straight to the wrapped definition, which getLegalSubTypes reads back.
        assocDef.setSubTypes(subTypes);
    }

}
