/*
 * Adapts an attribute definition to the FieldDefinition contract, forwarding most reads and writes
 * to the wrapped definition and its properties object. The constructor attaches an empty
 * properties object when none is present, so every other method can call getProperties() without a
 * null check. Legal asset types are kept in a lazily filled list. getLegalAssetTypes builds that
 * list from the properties, or from a new ICS for the Manualrecs field, and the two legal-type
 * setters overwrite it. Once filled, the cached list is returned as is, so later changes made
 * directly to the wrapped definition's asset type are not seen.
 */
package com.ralbevex.insite.utils;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper object for AttributeDef, which exposes more functionality to be used
 * for serializing and deserializing AttributeDef objects.
 * 
 * 
 */
public class AttributeDefinition implements FieldDefinition
{
    /**
     * Wrapped definition; the constructor dereferences it at once, so it must not be null.
     */
    private AttributeDef attributeDef;

    /**
     * Cache of legal asset types; null means it has not been built yet, or that a Manualrecs
     * lookup failed and must be retried.
     */
    List<String> legalTypes;

    /**
     * @param attributeDef
     *            Attribute to wrap
     */
    public AttributeDefinition(AttributeDef attributeDef)
    {
        this.attributeDef = attributeDef;
        this.legalTypes = null;
        // Makes sure properties exist before any getter such as getSize or isEditable dereferences
        // them.
        AttributeDefProperties props = attributeDef.getProperties();
        if (props == null)
        {
            props = new AttributeDefProperties();
            this.attributeDef.setProperties(props);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#isRequired()
     */
    public boolean isRequired()
    {
        return attributeDef.isDataMandatory();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getSize()
     */
    public int getSize()
    {
        return attributeDef.getProperties().getSize();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#isEditable()
     */
    public boolean isEditable()
    {
        return attributeDef.getProperties().isEditable();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getType()
     */
    public AttributeTypeEnum getType()
    {
        return attributeDef.getType();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#isMultivalued()
     */
    public boolean isMultivalued()
    {
        // MULTI and MULTI_ORDERED both count as multivalued; SINGLE and any other value count as
        // single.
        AttributeDefProperties.ValueCount valueCount = attributeDef.getProperties().getValueCount();
        return ((valueCount == AttributeDefProperties.ValueCount.MULTI)
                || (valueCount == AttributeDefProperties.ValueCount.MULTI_ORDERED));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#allowEmbeddedLinks()
     */
    public boolean allowEmbeddedLinks()
    {
        return attributeDef.getProperties().isAllowEmbeddedLinks();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getName()
     */
    public String getName()
    {
        return attributeDef.getName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getDescription()
     */
    public String getDescription()
    {
        return attributeDef.getDescription();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#isMetadata()
     */
    public boolean isMetadata()
    {
        return attributeDef.isMetaDataAttribute();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getLegalAssetType()
     */
    public String getLegalAssetType()
    {
        // This local shadows the cache field, which getLegalAssetTypes fills as a side effect.
        // Example: [Article] gives Article, and an empty list gives null.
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
        return attributeDef.getProperties().getSubtypes();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#getLegalAssetTypes()
     */
    public List<String> getLegalAssetTypes()
    {
        // A cached result is returned first, including a list set through setLegalAssetType or
        // setLegalAssetTypes.
        if (this.legalTypes != null)
        {
            return legalTypes;
        }
        else
        {
            // The list is assigned before the lookup so that the non-star branch below has a list
            // to add to.
            legalTypes = new ArrayList<String>();
        }

        // For Manualrecs the types come from a new ICS. If that throws, the trace is printed and
        // an empty list is returned without being cached, so later calls try again.
        if (FieldDefinitionBuilder.MANUALRECS.equals(this.getName()))
        {
            try
            {
                ICS ics = Factory.newCS();
                legalTypes = InSiteEditingUtil.getLegalChildTypes(ics);
            } catch (Exception ex)
            {
                ex.printStackTrace();
                legalTypes = null;
                return new ArrayList<String>();
            }
        }
        else
        {
            // Example: asset type "Image" caches [Image], while "*" caches the list from
            // InSiteEditingUtil.getLegalChildTypes() instead.
            String legalAssetType = attributeDef.getProperties().getAssetType();
            if ("*".equals(legalAssetType))
            {
                legalTypes = InSiteEditingUtil.getLegalChildTypes();
            }
            else
            {
                legalTypes.add(legalAssetType);
            }
        }

        return legalTypes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setRequired(boolean)
     */
    public void setRequired(boolean isRequired)
    {
        // Writes the mandatory flag that isRequired reads back through isDataMandatory.
        attributeDef.setIsMandatory(isRequired);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setSize(int)
     */
    public void setSize(int size)
    {
        attributeDef.getProperties().setSize(size);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setType(com.ralbevex.assetapi.def.AttributeTypeEnum)
     */
    public void setType(AttributeTypeEnum type)
    {
        attributeDef.setType(type);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setMultivalued(boolean)
     */
    public void setMultivalued(boolean isMultivalued)
    {
        // A multivalued field is always stored as MULTI_ORDERED, never as plain MULTI;
        // isMultivalued reads both back as true.
        attributeDef.getProperties().setValueCount(
                isMultivalued ? AttributeDefProperties.ValueCount.MULTI_ORDERED
                        : AttributeDefProperties.ValueCount.SINGLE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setName(java.lang.String)
     */
    public void setName(String name)
    {
        attributeDef.setName(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setDescription(java.lang.String)
     */
    public void setDescription(String description)
    {
        attributeDef.setDescription(description);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setMetadata(boolean)
     */
    public void setMetadata(boolean isMetadata)
    {
        attributeDef.setIsMetadataAttribute(isMetadata);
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
        if (this.attributeDef == null){
            return;
        }
        // The properties asset type and the cache are updated together, so getLegalAssetTypes
        // returns exactly [assetType] without reading the properties again.
        attributeDef.getProperties().setAssetType(assetType);
        if (this.legalTypes != null)
        {
            // The cached list object is reused and emptied in place rather than replaced.
            legalTypes.clear();
        }
        else
        {
            this.legalTypes = new ArrayList<String>();
        }

        this.legalTypes.add(assetType);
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
        // Unlike setLegalAssetType, this changes only the cache and leaves the properties asset
        // type as it was. The given list is copied in, so later changes to it are not seen here.
        if (this.legalTypes != null)
        {
            legalTypes.clear();
        }
        else
        {
            this.legalTypes = new ArrayList<String>();
        }

        this.legalTypes.addAll(assetTypes);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.insite.utils.FieldDefinition#setEditable(boolean)
     */
    public void setEditable(boolean isEditable)
    {
        attributeDef.getProperties().setEditable(isEditable);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralbevex.insite.utils.FieldDefinition#setLegalSubTypes(java.util.List)
     */
    public void setLegalSubTypes(List<String> subTypes)
    {
        // Subtypes are stored on the properties object, which getLegalSubTypes reads back.
        attributeDef.getProperties().setSubtypes(subTypes);
    }
}
