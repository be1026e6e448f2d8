/*
 * Converts an asset received from elsewhere so that each asset ID it carries becomes the matching
 * local ID, using idMap and an IdMappingFacilitator. The IAsset entry point resolves the local ID
 * and turns the asset into MutableAssetData. It then rewrites that data through the
 * MutableAssetData overload and converts it back to an IAsset under the local ID. That overload
 * sets the asset's own ID and then rewrites attribute values, associations and parents in place,
 * guided by the type definition. Finally it rebuilds the Publist attribute from the given sites
 * plus the sites the local asset already has in the database.
 */
package com.ralbevex.realtime.idmapping;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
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
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.common.DimParentRelationshipImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Rewrites remote asset IDs found in attributes, associations, parents and sites to local IDs
 * 
 */
public class AssetIdRewriter {

    private static Log log                = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");

    /**
     * All remote-to-local lookups in this class go through this one instance.
     */
    private IdMappingFacilitator idMapper = new IdMappingFacilitator();
    /**
     * Returns the Publication name of each site linked to an asset id in AssetPublication. The
     * single placeholder is bound to the local asset id as text.
     */
    private final static String siteIdQuery = "select oc.name as name from Publication oc, AssetPublication ap where oc.id=ap.pubid AND ap.assetid=?";
        
	/**
	 * This method takes the IAsset from the caller, converts it to asset data and passes it to rewriteIDs
     * @param ics
     * @param asset
     * @param remoteId
     * @param idMap
     * @param siteIds
     * @return
     * @throws DataException 
	 */
	public IAsset rewriteIDs(final ICS ics, final IAsset asset, final AssetId remoteId,final Map<String, String> idMap, List<String> siteIds) throws DataException 
	{
        // Resolved first because the local type name, not the remote one, selects the type
        // definition below.
        final AssetId localId = _lookupOrCreateLocalId(ics, remoteId, idMap);
        AssetTypeDefManager atDef = new AssetTypeDefManagerImpl(ics);
        AssetTypeDef atd = null;
        try {
        	// The subtype is read from the IAsset here, while the overload below reads it from the
        	// converted data.
        	atd = atDef.findByName(localId.getType(), asset.getSubtype(ics));
        } catch (AssetAccessException e) {
            throw new DataException(e);
        }

        // Converted under the remote ID; the overload below replaces it with the local ID inside
        // assetData.
        MutableAssetData assetData = Util.iAssetToAssetData(ics, remoteId, asset);

        final IAssetAssociation[] assocs = asset.GetAssetAssociations();

        // Applies only when the IAsset reports no associations at all (null or an empty array) and
        // the type defines at least one.
        if (((null == assocs) || (assocs.length == 0))) {
            if (!atd.getAssociations().isEmpty()) {

                // asset has no associations: set an empty one for the first association definition
                assetData.setAssociation(atd.getAssociations().get(0).getName(), new ArrayList<AssetId>());

            }
        }

        // rewriteIDs will iterate through attributes and attempt to regenerate
        // UIDs for custom, Associations, and categories, and store them as assetData
                
        assetData = rewriteIDs(ics, assetData, remoteId, idMap, siteIds);
        
        // Converting back with localId means the returned IAsset carries the local ID rather than
        // the remote one.
        IAsset rewrittenAsset =  Util.assetDataToIAsset(ics, localId, assetData);
                
        return rewrittenAsset;
    }
	

    /**
     * This method iterates through attributes and rewrite their IDs.
     * @param ics
     * @param assetData
     * @param remoteId
     * @param idMap
     * @return assetData
     * @throws DataException
     */    
    public MutableAssetData rewriteIDs(final ICS ics, final MutableAssetData assetData, final AssetId remoteId,
            final Map<String, String> idMap, final List<String> siteIds) throws DataException {
        	
        // Resolved again from the same remoteId because this overload is public and can be called
        // without the IAsset step.
        final AssetId localId = _lookupOrCreateLocalId(ics, remoteId, idMap);

        final String subtype = assetData.getAssetTypeDef().getSubtype();
        AssetTypeDefManager atDef = new AssetTypeDefManagerImpl(ics);
        AssetTypeDef atd = null;
        try {
            // Lookup failures become DataException, so callers handle a single checked type.
            atd = atDef.findByName(localId.getType(), subtype);
        } catch (AssetAccessException e) {
            throw new DataException(e);
        }
        // The asset's own ID is replaced before any dependency is rewritten. assetData is changed
        // in place, and the same object is returned.
        assetData.setAssetId(localId);

        // Attributes
        for (AttributeDef attr : atd.getAttributeDefs()) {

            // Each defined attribute's data is rewritten in place; the overload ignores a null
            // value.
            this.rewriteIDs(ics, assetData.getAttributeData(attr.getName()), attr, idMap, siteIds);
        }
               
        // Associations
        for (final AssetAssociationDef assoc : atd.getAssociations()) {
        	// saves new assoc into assetData            
            this.rewriteIDs(ics, assetData,assoc, idMap);
         }
        
        // ParentIDs
        if (!atd.getParentDefs().isEmpty()) {
        	// Parents are read and rewritten only when the type defines parent relationships.
        	this.rewriteParentIDs(ics, assetData, idMap);
        }
        // Runs for every asset, even when siteIds is null; Publist changes only when siteIds has
        // entries.
        this.rewriteSiteIDs(ics, localId, assetData, siteIds);
                
        return assetData;
    }          
    
    
    /**
     * Rewrite Association and save as localIDs into MutableAssetData created by  rewriteIDs
     * @param ics
     * @param assetData
     * @param assoc
     * @param idMap
     * @throws DataException
     */
    private void rewriteIDs(final ICS ics, MutableAssetData assetData,final AssetAssociationDef assoc,final Map<String, String> idMap) throws DataException {
        // Null or empty associations are left untouched. Otherwise the list is replaced by a new
        // one in the same order. Example: [Article:11, Image:12] becomes the local IDs of those
        // two assets, still in that order.
        List<AssetId> associatedAssets = assetData.getAssociatedAssets(assoc.getName());
        if (null != associatedAssets && associatedAssets.size() > 0) {
            List<AssetId> rewrittenAssocs = new ArrayList<AssetId>();
            String assocName = assoc.getName();
            for (AssetId aid : associatedAssets) {
                 rewrittenAssocs.add(this._lookupOrCreateLocalId(ics, aid, idMap));            
            }
            assetData.setAssociation(assocName, rewrittenAssocs);
        }    
    }
    
   /**
    * Rewrite Custom Attributes and Dimensions
    * @param ics
    * @param val
    * @param attr
    * @param idMap
    * @throws DataException
    */    
    private void rewriteIDs(final ICS ics, AttributeData val, AttributeDef attr, final Map<String, String> idMap, final List<String> additionalSites) throws DataException {
    	// Returning here also ends the recursion for a list column that has no value in a given
    	// row.
    	if (val == null) {
            // null happens if parsed type did not match our Def
            return;
        }
        // Branches as the extractor does: ID-holding types by type, list rows recursively, and the
        // two Dimension attributes by name. Other attributes are left as they are.
        final AttributeTypeEnum type = attr.getType();

        if (AttributeTypeEnum.ASSETREFERENCE.equals(type) || AttributeTypeEnum.ASSET.equals(type)) {

            try {
                if (AttributeDefProperties.ValueCount.SINGLE.equals(attr.getProperties().getValueCount())
                        || AttributeDefProperties.ValueCount.SINGLEUNIQUE.equals(attr.getProperties().getValueCount())) {
                    // Single values are replaced with setData; multi-valued ones are replaced with
                    // setDataAsList.
                    final AssetId referencedAsset = (AssetId) val.getData();

                    if (null != referencedAsset) {
                        final AssetId localId = this._lookupOrCreateLocalId(ics, referencedAsset, idMap);
                        val.setData(localId);
                    }
                } else {
                	// multivalued Asset references
                    List<AssetId> aids = (List<AssetId>)val.getDataAsList();
                    // A new list is built instead of editing the old one, and null entries are
                    // dropped. Example: [A:1, null, B:2] becomes a two-element list of local IDs.
                    if (null != aids) {
                        List<AssetId> idList = new ArrayList<AssetId>();                        
                        for (AssetId referencedAsset : aids) {
                            if (null != referencedAsset) {
                                final AssetId localId = this._lookupOrCreateLocalId(ics, referencedAsset, idMap);
                                idList.add(localId);
                            }
                        }
                        val.setDataAsList(idList);
                    }

                }
            } catch (java.lang.ClassCastException e) {
                // Names the failing attribute on standard error, then rethrows the original
                // exception.
                System.err.println("Exception for attribute " + attr.getName());
                throw e;
            }
        }
        else if (AttributeTypeEnum.LIST.equals(type)) {
        	Map<String, AttributeDef> defMap = attr.getProperties().getDataMap();        	      
        	List<Object> vallist = (List<Object>) val.getDataAsList();
        	for(Object vals0 : vallist) {
        		Map<String, AttributeData> vals1 = (Map<String, AttributeData>) vals0;
        		for (String key : defMap.keySet()) {        			
	        		// Each row's column value is rewritten in place through its column definition,
	        		// so no row map needs replacing.
	        		rewriteIDs(ics, vals1.get(defMap.get(key).getName()), defMap.get(key), idMap, additionalSites);
        		}        		
        	}
        	
        } else if ("Dimension".equals(attr.getName())) {
            Set<Dimension> vals = (Set<Dimension>)val.getData();
            Set<Dimension> mappedVals = new HashSet<Dimension>();
            for(Dimension dim : vals) {
                final AssetId localId = this._lookupOrCreateLocalId(ics, dim.getId(), idMap);
                // Each Dimension object is changed in place, then gathered into a new set that
                // replaces the attribute value.
                dim.setId(localId);
                mappedVals.add(dim);
            }
            val.setData(mappedVals);
        } else if ("Dimension-parent".equals(attr.getName())) {
            Set<DimensionableAssetInstance.DimensionParentRelationship> vals = (Set<DimensionableAssetInstance.DimensionParentRelationship>) val.getData();      
            Set<DimensionableAssetInstance.DimensionParentRelationship> mappedVals = new HashSet<DimensionableAssetInstance.DimensionParentRelationship>();
            for(DimensionableAssetInstance.DimensionParentRelationship dim : vals) {
                final AssetId localId = this._lookupOrCreateLocalId(ics, dim.getParent(), idMap);
                // Relationships are rebuilt rather than edited, keeping the group and swapping in
                // the local parent.
                final DimensionableAssetInstance.DimensionParentRelationship localDim = new DimParentRelationshipImpl(dim.getGroup(), localId);
                mappedVals.add(localDim);
            }
            val.setData(mappedVals);
        }        
    }      

    /**
     * Rewrite parentIDs.
     * @param ics
     * @param assetData
     * @param idMap
     * @throws DataException
     */    
    private void rewriteParentIDs(final ICS ics, final MutableAssetData assetData, final Map<String, String> idMap) throws DataException {
        final List<AssetId> rewrittenParents;
        try {
        rewrittenParents = new ArrayList<AssetId>();
        // The parent list is replaced as a whole, in its original order. A failure reading or
        // setting parents becomes DataException.
        for (final AssetId remoteParent : assetData.getParents()) {
            final AssetId id = this._lookupOrCreateLocalId(ics, remoteParent, idMap);
            rewrittenParents.add(id);
        }
        assetData.setParents(rewrittenParents);
        } catch (AssetAccessException e) {
            throw new DataException(e);
        }
    }
    
    /**
     * Rewrite siteIDs: sets Publist to the additional sites plus the sites the local asset is already shared to
     * @param ics
     * @param localId
     * @param assetData
     * @param additionalSites
     * @throws DataException
     */

    private void rewriteSiteIDs(final ICS ics, final AssetId localId, final AssetData assetData, final List<String> additionalSites ) throws DataException   {        
        // lookup existing sites of the asset
        List<String> tbls = new ArrayList<String>();
        tbls.add("Publication");
        tbls.add("AssetPublication");
        // The table names passed with the statement are the two tables the query reads.
        PreparedStmt stmt = new PreparedStmt(siteIdQuery, tbls);
        stmt.setElement(0, Types.VARCHAR);
        StatementParam data = stmt.newParam();
        // The numeric id is bound as a string to match the VARCHAR element type set above.
        data.setString(0, String.valueOf(localId.getId()));
        List<String> siteList = new ArrayList<String>();     
 
        try {
           // IList rows are numbered from 1, so the loop runs from 1 to numRows and moveTo selects
           // each row before name is read.
           IList currentSiteList = ics.SQL(stmt, data, true);
           
           if(currentSiteList != null ) {
	           //Loop through all publications and add names to an array          
	           for (int i=1;i <= currentSiteList.numRows();i++){
	        	   currentSiteList.moveTo(i);
	        	   String siteName = currentSiteList.getValue("name");
	               siteList.add(siteName);
	         
	           }           
           }
        } catch (Exception e) {
    	   // Any failure in the query or in reading its rows is wrapped as DataException.
    	   throw new DataException(e);
        }
        // Publist is replaced only when sites were passed in. It then holds those sites first and
        // the existing sites after, with nothing de-duplicated. Example: additional [A] and
        // existing [B, C] give [A, B, C], while existing [A] would give [A, A].
        if(additionalSites != null  && additionalSites.size() > 0 ) {                        
            final AttributeData sites = assetData.getAttributeData("Publist");         
            List<String> allSites = new ArrayList<String>(additionalSites);
            allSites.addAll(siteList);
            sites.setData(allSites);
        
        }
    }
    
    /**
     * Gets LocalId's from IdMappingFacilitator instance 
     * @param ics
     * @param remoteId
     * @param idMap
     * @return
     * @throws DataException
     */
    private AssetId _lookupOrCreateLocalId(final ICS ics, final AssetId remoteId, final Map<String, String> idMap) throws DataException {

        // Passes true as the final flag, whereas IdMapKeeper's ResourceId lookup passes false. The
        // result is cast to AssetId because ResourceType.ASSET is requested.
        return (AssetId) this.idMapper
                .getLocalIdForRemoteId(Util.getContext(ics), remoteId, ResourceType.ASSET, idMap, true);
    }
}
