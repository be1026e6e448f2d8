/*
 * Resolves a field name to a FieldDefinition by first classifying the name and then looking it up
 * in the asset's type definition. Names with an association prefix become an AssocFieldDefinition.
 * The exact name Manualrecs and plain attribute names become an AttributeDefinition, and Group_
 * names search the parent definitions. Slot_ names get a synthesized asset-valued definition that
 * needs no asset data. Every other kind requires assetData and throws AssetAccessException without
 * it.
 */
package com.ralbevex.insite.utils;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;

import java.util.Iterator;
import java.util.List;

/**
 * A Utility class to retrieve a {@code FieldDefinition} given a Field Name and
 * corresponding AssetData.
 * 
 * 
 */
public class FieldDefinitionBuilder
{

    /**
     * Exact name of the static list field; AttributeDefinition also compares against it to choose
     * its ICS lookup.
     */
    public final static String MANUALRECS               = "Manualrecs";
    /**
     * Prefix followed by the association name; for example, "Association-named:Related" looks up
     * the association named Related.
     */
    public final static String NAMEDASSOCIATION         = "Association-named:";
    public final static String UNNAMEDASSOCIATION       = "Association-unnamed";

    public final static String ATTRIBUTE_PREFIX         = "Attribute_";
    private final static String CSELEMENT = "CSElement";
    private final static String SITEENTRY = "SiteEntry";
    public final static String SLOT_PREFIX              = "Slot_";
    public final static String GROUP_PREFIX             = "Group_";

    /**
     * Kinds of field name; the kind picks which branch of getFieldDefinition builds the
     * definition.
     */
    private enum FieldType
    {
        ASSOCIATION, ATTRIBUTE, STATICLIST, STANDALONESLOT, PARENT;

        public static FieldType getFieldType(String fieldName)
        {
            FieldType type = null;

            // A null name leaves the type null, and the switch in getFieldDefinition then throws
            // NullPointerException, so a name is required.
            if (fieldName != null)
            {
                // Association prefixes are checked first, so they win over every other rule. The
                // Manualrecs test is an exact match while the others are prefix tests, and
                // anything left over is an attribute name. Example: "Group_Sections" gives PARENT,
                // and "body" gives ATTRIBUTE.
                if (fieldName.startsWith(UNNAMEDASSOCIATION)
                        || fieldName.startsWith(NAMEDASSOCIATION))
                {
                    type = ASSOCIATION;
                }
                else if (fieldName.equals(MANUALRECS))
                {
                    type = STATICLIST;
                }
                else if (fieldName.startsWith(SLOT_PREFIX))
                {
                    type = STANDALONESLOT;
                }
                else if (fieldName.startsWith(GROUP_PREFIX))
                {
                    type = PARENT;
                }
                else
                {
                    type = ATTRIBUTE;
                }
            }
            return type;
        }
    }

    private FieldDefinitionBuilder()
    {
        // hiding constructor from public 
    }
    /**
     * Retrieve a field definition with {@code fieldName} from the content in
     * {@code assetData}
     * 
     * @param fieldName
     *            Name of field to be described. Valid values are user-named
     *            attribute names, "Manualrecs" and "Association".:
     *            associationName.
     * @param assetData
     *            Asset with field definition. For standalone slots,
     *            {@code assetData} can be null.
     * @return A new {@code FieldDefinition} instance reporting the
     *         characteristics of the field name in this schema definition
     */
    public static FieldDefinition getFieldDefinition(String fieldName, AssetData assetData)
            throws NoSuchFieldException, AssetAccessException
    {
        AssetTypeDef typeDef = null;
        AttributeDef attributeDef = null;
        FieldDefinition fieldDef = null;
        FieldType fieldType = FieldType.getFieldType(fieldName);

        switch (fieldType)
        {
            case ATTRIBUTE :
                if (assetData == null)
                {
                    throw new AssetAccessException(
                            "No asset data provided - unable to retrieve asset type definition");
                }

                typeDef = assetData.getAssetTypeDef();

                if (fieldName.startsWith(FieldDefinitionBuilder.ATTRIBUTE_PREFIX))
                {
                    // Example: "Attribute_body" is looked up as "body"; a name without the prefix
                    // is used as given.
                    fieldName = fieldName.substring(ATTRIBUTE_PREFIX.length());
                }

                // The lookup runs with false first and, if nothing is found, again with true; the
                // exception is thrown only when both fail.
                attributeDef = typeDef.getAttributeDef(fieldName, false);

                if (attributeDef == null)
                {
                    attributeDef = typeDef.getAttributeDef(fieldName, true);
                }

                if (attributeDef == null)
                {
                    throw new AssetAccessException("Unable to find attribute with name: " + "'"
                            + fieldName + "'" + " for asset " + assetData.getAssetId()
                            + ". Please check that both attribute and asset exists."
                            + "\nAllowed attribute name values are "
                            + "'Manualrecs', " + "'Association-named:<assocName>', "
                            + "'Group_<parentDefinitionName>', " + "<fieldName>'");
                }

                fieldDef = new AttributeDefinition(attributeDef);
                break;

            case STATICLIST :
                if (assetData == null)
                {
                    throw new AssetAccessException(
                            "No asset data provided - unable to retrieve asset type definition");
                }

                typeDef = assetData.getAssetTypeDef();

                // Unlike the attribute branch, this looks up with true only and has no fallback.
                attributeDef = typeDef.getAttributeDef(fieldName, true);
                fieldDef = new AttributeDefinition(attributeDef);
                break;

            case ASSOCIATION :
                if (assetData == null)
                {
                    throw new AssetAccessException(
                            "No asset data provided - unable to retrieve asset type definition");
                }

                typeDef = assetData.getAssetTypeDef();
                List<AssetAssociationDef> assocDefinitions = typeDef.getAssociations();
                String assocName = null;

                if (fieldName.startsWith(UNNAMEDASSOCIATION))
                {
                    // The unnamed association is matched by the name "-".
                    assocName = "-";
                }
                else
                {
                    assocName = fieldName.substring(NAMEDASSOCIATION.length());
                }

                AssetAssociationDef assocDef = null;

                // The first association whose name equals assocName wins; a name with no match
                // throws below.
                for (AssetAssociationDef assocDefinition : assocDefinitions)
                {
                    if (assocDefinition.getName().equals(assocName))
                    {
                        assocDef = assocDefinition;
                        break;
                    }
                }

                if (assocDef == null)
                {
                    throw new AssetAccessException("Unknown association name '" + assocName
                            + "' for asset type " + assetData.getAssetId().getType());
                }

                fieldDef = new AssocFieldDefinition(assocDef);
                break;

            case STANDALONESLOT :
                // Example: "Slot_main" yields a definition named and described as "main".
                final String slotName = fieldName.substring(SLOT_PREFIX.length());
                final AttributeDef dummy = new AttributeDefImpl(slotName,
                        AttributeTypeEnum.ASSET);
                // Properties are attached before wrapping, so the AttributeDefinition constructor
                // keeps this object and the setters below write to it.
                AttributeDefProperties props = new AttributeDefProperties();
                dummy.setProperties(props);
                fieldDef = new AttributeDefinition(dummy);
                fieldDef.setEditable(true);
                // The result is a single-valued, optional, editable, non-metadata asset field.
                fieldDef.setMultivalued(false);
                fieldDef.setRequired(false);
                fieldDef.setMetadata(false);
                // CSElement and SiteEntry are appended only when absent, so neither appears twice.
                // setLegalAssetTypes then copies this list into the definition's own cache.
                final List<String> assetTypes = InSiteEditingUtil.getLegalChildTypes();
                if (!assetTypes.contains(CSELEMENT)){
                	assetTypes.add(CSELEMENT);
                }
                if (!assetTypes.contains(SITEENTRY)){
                	assetTypes.add(SITEENTRY);
                }
				fieldDef.setLegalAssetTypes(assetTypes);
				fieldDef.setDescription(slotName);
                break;

            case PARENT :
                if (assetData == null)
                {
                    throw new AssetAccessException(
                            "No asset data provided - unable to retrieve asset type definition");
                }

                typeDef = assetData.getAssetTypeDef();
                List<AttributeDef> parentDefs = typeDef.getParentDefs();
                String parentDefName = fieldName.substring(GROUP_PREFIX.length());

                // Parent definitions are matched by exact name, and the first match is wrapped.
                for (Iterator iterator = parentDefs.iterator(); iterator.hasNext(); /* empty */)
                {
                    AttributeDef parentDef = (AttributeDef) iterator.next();

                    if (parentDefName != null && parentDefName.equals(parentDef.getName()))
                    {
                        fieldDef = new AttributeDefinition(parentDef);
                        break;
                    }
                }

                // With no match, fieldDef stays null and null is returned rather than an exception
                // being thrown.
                break;
        }
        return fieldDef;
    }

}
