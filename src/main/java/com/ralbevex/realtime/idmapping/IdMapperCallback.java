/*
 * Collects and applies ID mappings for published resources. On serialization it hands each
 * resource and a string-to-string map to an extractor or mapping method, and keeps that map in the
 * serializer map under "__IDMAP__". On deserialization it reads the same key from the incoming
 * parameters and replaces each resource's data with what the matching rewriter returns. Both
 * directions branch on the resource type: assets and asset data go to AssetIdExtractor or
 * AssetIdRewriter, the other ID-bearing types go to an IdMappingFacilitator method, and catalog,
 * parameter, table-row, filter and manifest resources pass through untouched. Any failure,
 * including an unrecognised type, surfaces as a DataException.
 */
package com.ralbevex.realtime.idmapping;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.SerializationCallback;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdMapperCallback implements SerializationCallback{

		
	
	/**
	 * Needed for the cast of the "__IDMAP__" entry, which serMap holds as a plain Object.
	 */
	@SuppressWarnings({ "unchecked" })
	public void onSerializerExecute(Context Context,
			Map<Object, Object> serMap, ResourceData rData)
			throws DataException {
		ICS ics = Util.getICS(Context);
		
		// The map is created on first use and stored back in serMap, so every later call that
		// receives the same serMap adds to one shared map instead of starting a new one.
		Map<String, String> idMap = (Map<String, String>)serMap.get("__IDMAP__");
		
		if (null == idMap) {
			idMap = new HashMap<String, String>();
			serMap.put("__IDMAP__", idMap);
		}
		
		// One facilitator serves whichever non-asset branch runs; the asset branches construct
		// their own AssetIdExtractor instead.
		IdMappingFacilitator idMapper = new IdMappingFacilitator();
		
		try {
			AssetId aid;
			
			// ASSET and ASSETDATA both cast the resource id to AssetId and differ only in the data
			// type given to the extractor; an id of another type fails with ClassCastException,
			// which the catch below wraps.
			switch(rData.getType()){
			case ASSET: 
					IAsset asset = (IAsset)rData.getData();
					aid = (AssetId)rData.getResourceId();
					new AssetIdExtractor().extractIDs(ics, asset, aid, idMap);
					break;
				case ASSETDATA:
					MutableAssetData assetData = (MutableAssetData)rData.getData();
					aid = (AssetId)rData.getResourceId();
					new AssetIdExtractor().extractIDs(ics, assetData, aid, idMap);
					break;
				case ASSET_TYPE:
					idMapper.addAssetTypeMappings(Context, rData.getData(), idMap);
					break;
				case STARTMENU:
					idMapper.addStartMenuMappings(Context, rData.getData(), idMap);
					break;
				case ASSETTYPE_CATEGORY:
					idMapper.addAssetTypeCategoryMappings(Context, rData.getData(), idMap);
					break;
				case EXTERNALCLIENT:
					idMapper.addExternalClientMappings(Context, rData.getData(), idMap);
					break;
				case ROLE: 
					idMapper.addRoleMappings(Context, rData.getData(), idMap);
					break;
				case SAVEDSEARCH:
					idMapper.addSavedSearchMappings(Context, rData.getData(), idMap);
					break;
				case TREETAB:
					idMapper.addTreetabMappings(Context, rData.getData(), idMap);
					break;
				case WORKFLOW: 
					idMapper.addWorkflowMappings(Context, rData.getData(), idMap);
					break;
				case WORKFLOW_ASSGACTION: 
					idMapper.addWfAsgActionMappings(Context, rData.getData(), idMap);
					break;
				case WORKFLOW_CONDITION: 
					idMapper.addWorkflowConditionMappings(Context, rData.getData(), idMap);
					break;
				case WORKFLOW_DDLKACTION: 
					idMapper.addWfDdlkActionMappings(Context, rData.getData(), idMap);
					break;
				case WORKFLOW_DLGACTION: 
					idMapper.addWfDlgActionMappings(Context, rData.getData(), idMap);
					break;
				case WORKFLOW_GRP: 
					idMapper.addWfGroupMappings(Context, rData.getData(), idMap);
					break;
				case WORKFLOW_GRPACTION: 
					idMapper.addWfGroupActionMappings(Context, rData.getData(), idMap);
					break;
				case WORKFLOW_STATE: 
					idMapper.addWfStateMappings(Context, rData.getData(), idMap);
					break;
				case WORKFLOW_STEPACTION: 
					idMapper.addWfStepActionMappings(Context, rData.getData(), idMap);
					break;
				case WORKFLOW_PROCESSACTION: 
					idMapper.addWfProcessActionMappings(Context, rData.getData(), idMap);
					break;
				// These six types are accepted but add nothing to idMap; they must stay listed,
				// because falling through to default would reject the resource.
				case ELEMENTCATALOG: 
					//No need to rewrite IDs
					break;
				case SITECATALOG: 
					//No need to rewrite IDs
					break;
				case PARAMS: 
					//No need to rewrite IDs
					break;
				case TABLE_ROW: 
					//No need to rewrite IDs
					break;
				case FLEX_FILTER: 
					//No need to rewrite IDs
					break;
				case MANIFEST: 
					//No need to rewrite IDs
					break;	
				default:
					throw new DataException("Unknown resource type " + rData.getType() + " for resource " + rData);
			}
		} catch(Exception e){
			// Wraps every exception, including the DataException thrown by the default branch, so
			// callers receive a DataException whose cause is the original error.
			throw new DataException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void onDeserializerExecute(Context Context,
			Map<Object, Object> params, ResourceData rData)
			throws DataException {
		Map<String, String> idMap = null;
		// With null params the method returns without touching rData, so the resource keeps its
		// serialized IDs.
		if (params != null) {
						
			// If the parameters carry no "__IDMAP__" entry, idMap stays null and is passed as null
			// to every rewriter.
			idMap = (Map<String, String>)params.get("__IDMAP__");
			try {
				// The sites list goes to the asset rewriters and to some facilitator methods; the
				// role, category and workflow action, condition and state rewrites take only the
				// map.
				List<String> sites = (List<String>)params.get("sites");
				
				IdMappingFacilitator idMapper = new IdMappingFacilitator();
				
				ICS ics;
				AssetId remoteId;
				
				
				switch(rData.getType()){
				case ASSET: 
					// Unlike serialization, the ICS is fetched only in the two asset branches,
					// which are the only ones here that use it.
					ics = Util.getICS(Context);
					IAsset asset = (IAsset)rData.getData();
					remoteId = (AssetId)rData.getResourceId();
					
					AssetIdRewriter idRewriter = new AssetIdRewriter();
					IAsset rewrittenAsset = idRewriter.rewriteIDs(ics, asset, remoteId, idMap, sites);
								
					// Nothing is returned, so the rewritten asset must replace the original in
					// rData for the caller to see it.
					rData.setData(rewrittenAsset);
					break;
				case ASSETDATA: 
					ics = Util.getICS(Context);
					MutableAssetData assetData = (MutableAssetData)rData.getData();
					remoteId = (AssetId)rData.getResourceId();
					
					AssetIdRewriter idRewriter2 = new AssetIdRewriter();
					MutableAssetData rewrittenAssetData = idRewriter2.rewriteIDs(ics, assetData, 
							remoteId, idMap, sites);
								
					rData.setData(rewrittenAssetData);
					break;
				// Each remaining branch stores whatever the facilitator returns as the new
				// resource data.
				case ASSET_TYPE:
					rData.setData(idMapper.rewriteAssetTypeIDs(Context, rData.getData(), idMap, sites));
					break;
				case STARTMENU:
					rData.setData(idMapper.rewriteStartMenuIDs(Context, rData.getData(), idMap, sites));
					break;
				case ASSETTYPE_CATEGORY:
					rData.setData(idMapper.rewriteCategoryIDs(Context, rData.getData(), idMap));
					break;
				case EXTERNALCLIENT:
					rData.setData(idMapper.rewriteExternalClientIDs(Context, rData.getData(), idMap, sites));
					break;
				case ROLE:
					rData.setData(idMapper.rewriteRoleIDs(Context, rData.getData(), idMap));
					break;
				case SAVEDSEARCH:
					rData.setData(idMapper.rewriteSavedSearchIDs(Context, rData.getData(), idMap, sites));
					break;
				case TREETAB:
					rData.setData(idMapper.rewriteTreeTabIDs(Context, rData.getData(), idMap, sites));
					break;
				case WORKFLOW: 
					rData.setData(idMapper.rewriteWorkflowIDs(Context, rData.getData(), idMap, sites));
					break;
				case WORKFLOW_ASSGACTION: 
					rData.setData(idMapper.rewriteWorkflowAsgActionIDs(Context, rData.getData(), idMap));
					break;
				case WORKFLOW_CONDITION: 
					rData.setData(idMapper.rewriteWorkflowConditionIDs(Context, rData.getData(), idMap));
					break;
				case WORKFLOW_DDLKACTION: 
					rData.setData(idMapper.rewriteWorkflowDdlkActionIDs(Context, rData.getData(), idMap));
					break;
				case WORKFLOW_DLGACTION: 
					rData.setData(idMapper.rewriteWorkflowDlgActionIDs(Context, rData.getData(), idMap));
					break;
				case WORKFLOW_GRP: 
					rData.setData(idMapper.rewriteWorkflowGroupIDs(Context, rData.getData(), idMap, sites));
					break;
				case WORKFLOW_GRPACTION: 
					rData.setData(idMapper.rewriteWorkflowGrpActionIDs(Context, rData.getData(), idMap));
					break;
				case WORKFLOW_STATE: 
					rData.setData(idMapper.rewriteWorkflowStateIDs(Context, rData.getData(), idMap));
					break;
				case WORKFLOW_STEPACTION: 
					rData.setData(idMapper.rewriteWorkflowStepActionIDs(Context, rData.getData(), idMap));
					break;
				case WORKFLOW_PROCESSACTION: 
					rData.setData(idMapper.rewriteWorkflowProcessActionIDs(Context, rData.getData(), idMap));
					break;
				case ELEMENTCATALOG: 
					//No need to rewrite IDs
					break;
				case SITECATALOG: 
					//No need to rewrite IDs
					break;
				case TABLE_ROW: 
					//No need to rewrite IDs
					break;
				case PARAMS: 
					//No need to rewrite IDs
					break;		
				case FLEX_FILTER: 
					//No need to rewrite IDs
					break;
				case MANIFEST: 
					//No need to rewrite IDs
					break;
				// Thrown inside the try, so the catch below wraps it in a second DataException.
				default:
					throw new DataException("Unknown resource type " + rData.getType() + " for " + rData);
				}
			} catch(Exception e){
				throw new DataException(e);
			}
		}
	}
}
