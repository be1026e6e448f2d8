/*
 * Walks one asset and records in the caller's idMap an ID mapping for the asset itself and for
 * each asset it depends on. An IAsset is first converted to MutableAssetData. The type definition
 * found by type and subtype then drives three passes: attribute values, declared associations and,
 * when the type defines parents, the parent list. Attribute values are inspected recursively, so
 * asset references inside list attributes and the Dimension and Dimension-parent attributes are
 * also reached. Each ID found is handed to the IdMappingFacilitator field, which writes into
 * idMap.
 */
package com.ralbevex.realtime.idmapping;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extract IDs of Asset Dependencies
 * 
 */
class AssetIdExtractor {

    private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");

    /**
     * One facilitator per extractor. The asset's own mapping and every dependency's mapping go
     * through it, with the ICS context passed on each call.
     */
    IdMappingFacilitator idMapper = new IdMappingFacilitator();

    /**
     * Extract IDs of Asset Dependencies
     * 
     * @param ics
     * @param asset
     * @param aid
     * @param idMap
     * @throws DataException
     */
    public void extractIDs(final ICS ics, final IAsset asset, final AssetId aid,
            final Map<String, String> idMap) throws DataException {
        // Converts the IAsset under the same aid, so the overload below can read attributes,
        // associations and parents from MutableAssetData.
        final MutableAssetData assetData = Util.iAssetToAssetData(ics, aid, asset);
        extractIDs(ics, assetData, aid, idMap);

    }

    /**
     * 
     * @param ics
     * @param assetData
     * @param aid
     * @param idMap
     * @throws DataException
     */
    public void extractIDs(final ICS ics, final MutableAssetData assetData, final AssetId aid,
            final Map<String, String> idMap) throws DataException {

        // The subtype comes from the data's own type definition and the type name from aid. The
        // definition found from both decides which attributes and associations are visited below.
        final String subtype = assetData.getAssetTypeDef().getSubtype();

        AssetTypeDefManager atDef = new AssetTypeDefManagerImpl(ics);
        AssetTypeDef atd = null;
        try {
            atd = atDef.findByName(aid.getType(), subtype);
        } catch (AssetAccessException e) {
            // Lookup failures surface as DataException, the checked exception this method
            // declares.
            throw new DataException(e);
        }
        // The asset itself is mapped before any dependency, so idMap already holds its entry if a
        // later pass throws.
        this.idMapper.addMappingFor(Util.getContext(ics), aid, ResourceType.ASSET, idMap);

        // Attributes
        for (AttributeDef attr : atd.getAttributeDefs()) {
            // Each attribute the type defines is looked up by name in the data. The overload below
            // decides from the attribute type whether the value can hold asset IDs.
            _lookForIDs(ics, assetData.getAttributeData(attr.getName()), attr, idMap);
        }

        // Associations
        for (final AssetAssociationDef assoc : atd.getAssociations()) {
            // get association from assetData
           _lookForIDs(ics, assetData, assoc, idMap);
        }

        // Parents
        if (!atd.getParentDefs().isEmpty()) {
            try {
                for (final AssetId temp : assetData.getParents()) {
                    _noteAssetMapping(ics, temp, idMap);
                }
            } catch (final AssetAccessException e) {
                // Failures reading parents are rethrown unchecked, unlike the type lookup above,
                // which becomes DataException.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Notes the mapping of every asset associated through the given
     * association.
     * 
     * @param ics
     * @param assetData
     * @param assoc
     * @param idMap
     * @throws DataException
     */    
    private void _lookForIDs(final ICS ics, final MutableAssetData assetData, final AssetAssociationDef assoc,
            Map<String, String> idMap) throws DataException {

        // Association names come from the type definition, so only associations the type declares
        // are read. Each listed asset gets its own mapping.
        List<AssetId> associatedAssets = assetData.getAssociatedAssets(assoc.getName());
        for (AssetId aid : associatedAssets) {
            this._noteAssetMapping(ics, aid, idMap);
        }

    }

    /**
     * Used to look into a complex attribute and extract IDs of dependencies
     * 
     * @param ics
     * @param val
     * @param attr
     * @param idMap
     * @throws DataException
     */
    private void _lookForIDs(final ICS ics, final AttributeData val, final AttributeDef attr,
            Map<String, String> idMap) throws DataException {
        // Chooses first by attribute type, then by attribute name: ASSETREFERENCE or ASSET values
        // hold IDs directly, LIST values hold rows of nested attributes, and the two Dimension
        // names hold sets of dimension objects. Any other attribute contributes nothing.
        AttributeTypeEnum type = attr.getType();
        if (AttributeTypeEnum.ASSETREFERENCE.equals(type) || AttributeTypeEnum.ASSET.equals(type)) {
            try {
                // SINGLE and SINGLEUNIQUE values are read as one AssetId; every other value count
                // is read as a list.
                if (AttributeDefProperties.ValueCount.SINGLE.equals(attr.getProperties().getValueCount())
                        || AttributeDefProperties.ValueCount.SINGLEUNIQUE.equals(attr.getProperties().getValueCount())) {
                    final AssetId referencedAsset = (AssetId) val.getData();

                    // An unset single reference is skipped rather than mapped.
                    if (null != referencedAsset) {
                        this._noteAssetMapping(ics, referencedAsset, idMap);
                    }
                } else {
                    // multivalued Asset references
                    List<AssetId> aids = (List<AssetId>) val.getDataAsList();
                    if (null != aids) {
                        for (AssetId referencedAsset : aids) {
                            this._noteAssetMapping(ics, referencedAsset, idMap);
                        }
                    }
                }
            } catch (java.lang.ClassCastException e) {
                // Prints the attribute name and rethrows, so the caller still gets the cast
                // failure and the output shows which attribute held unexpected data.
                System.err.println("Exception for attribute " + attr.getName());
                throw e;
            }
        } else if (AttributeTypeEnum.LIST.equals(type)) {
            // defMap gives the definition of each column of the list attribute. Each row is a map
            // from column name to that column's AttributeData.
            Map<String, AttributeDef> defMap = attr.getProperties().getDataMap();
            List<Object> vallist = (List<Object>) val.getDataAsList();
            if (null == vallist) {
                return;
            }
            for(Object vals0 : vallist) {
                Map<String, AttributeData> vals1 = (Map<String, AttributeData>) vals0;
                for (String key : defMap.keySet()) {
                    // Each column value of each row goes back through this method with its own
                    // definition. Example: a list attribute with 2 rows and 3 columns makes 6
                    // nested calls.
                    _lookForIDs(ics, vals1.get(defMap.get(key).getName()), defMap.get(key), idMap);
                }                
            }
        } else if ("Dimension".equals(attr.getName())) {
            Set<IAsset> vals = (Set<IAsset>)val.getData();
            for(IAsset dim : vals) {
                // Each dimension is mapped under the type name Dimension with its object ID.
                final AssetId tempId = new AssetIdImpl("Dimension", dim.GetObjectId());
                this._noteAssetMapping(ics, tempId, idMap);
            }
        } else if ("Dimension-parent".equals(attr.getName())) {
            Set<DimensionableAssetInstance.DimensionParentRelationship> vals = (Set<DimensionableAssetInstance.DimensionParentRelationship>) val.getData();      
            for(DimensionableAssetInstance.DimensionParentRelationship dim : vals) {
                // Only the parent of each relationship is mapped; its group is not.
                final AssetId tempId = dim.getParent();
                this._noteAssetMapping(ics, tempId, idMap);
            }
        }
    }

    /**
     * Adds the mapping for this assetID to idMap via the IdMappingFacilitator instance
     * 
     * @param ics
     * @param aid
     * @param idMap
     * @throws DataException
     */
    private void _noteAssetMapping(final ICS ics, final AssetId aid, Map<String, String> idMap) throws DataException {
        // Same call as for the asset itself in extractIDs, always with ResourceType.ASSET.
        this.idMapper.addMappingFor(Util.getContext(ics), aid, ResourceType.ASSET, idMap);
    }

}
