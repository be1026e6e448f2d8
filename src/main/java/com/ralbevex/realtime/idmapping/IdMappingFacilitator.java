package com.ralbevex.realtime.idmapping;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetcache.AssetCacheUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.AssetTypeWrapper;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IExternalClientsItem;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.interfaces.IWorkflowAction;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignmentAction;
import com.zalralix.xcelerate.interfaces.IWorkflowCondition;
import com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction;
import com.zalralix.xcelerate.interfaces.IWorkflowDelegateAction;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.IWorkflowGroupAction;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowProcessAction;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowStepAction;
import com.zalralix.xcelerate.site.Publication;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Carries resource ids between two instances by way of uids. The publishing end fills idMap with a
 * key per remote id and that resource's uid. The subscribing end turns each uid back into its own
 * local id, creating one where allowed. The uid-to-id cache is never cleared, so results last for
 * the life of the instance.
 */
public class IdMappingFacilitator {

	// map remote resource ID to our local id
	private Map<String, ResourceId> reverseMap;

	private Map<String, Object> localMap = new HashMap<String, Object>();

	// maps uid to id, to speed up lookups
	private Map<String, Object> uidToIdCache = new HashMap<String, Object>();
	/**
	 * Assuming this list is abit less fluid than the XML one (standard_assets
	 * are unlikely to change within a version
	 * 
	 */
	public static List<String> standardAssetTypes = Arrays.asList(
			"Template", "CSElement", "SiteEntry", "AdvCols", "Page",
			"AttrTypes", "HistoryVals", "HFields", "Promotions", "Segments",
			"ScalarVals", "Dimension", "Collection", "Query", "DimensionSet",
			"FW_View", "FW_Application", "Link", "PageAttribute",
			"PageFilter", "PageDefinition", "Slots", "SitePlan", "DeviceGroup",
			"Device", "ContentQuery", "WebRoot");

	public static Log pubLogger = LogFactory.getLog("com.ralbevex.logging.cs.realtime");

	public IdMappingFacilitator() {
		// used by publishing end to generate ID Map
	}

	/**
	 * We are only about id mapping on the subscribing end anyway
	 * 
	 * @param reverseMap
	 */
	public IdMappingFacilitator(Map<String, ResourceId> reverseMap) {
		// Only set here; the no-argument constructor leaves reverseMap null.
		this.reverseMap = reverseMap;
	}

	//
	// All of the
	// "addXXX" methods add remote IDs for each type into the idMap.
	// Please note that we are translating a remote ID into a UUID (contained by "idMap")
	// to translate it back later on.

	
	/**
	 * Add uids for various components of soon-to-be-published resource
	 * 
	 * @param o
	 * @throws DataException
	 */
	public void addWfProcessActionMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		// Each addXxx method casts o to the type it expects; an object of another type throws
		// ClassCastException.
		IWorkflowProcessAction wfp = (IWorkflowProcessAction) o;
		addMappingFor(context, wfp.getID(), ResourceType.WORKFLOW_PROCESSACTION,
				idMap);

	}

	public void addWfStepActionMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowStepAction wfsa = (IWorkflowStepAction) o;
		addMappingFor(context, wfsa.getID(), ResourceType.WORKFLOW_STEPACTION,
				idMap);
	}

	public void addWfStateMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowState wfs = (IWorkflowState) o;
		addMappingFor(context, wfs.getID(), ResourceType.WORKFLOW_STATE, idMap);
	}

	public void addWfGroupActionMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowGroupAction grpAct = (IWorkflowGroupAction) o;
		addMappingFor(context, grpAct.getID(), ResourceType.WORKFLOW_GRPACTION,
				idMap);
	}

	public void addWfGroupMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowGroup wfgrp = (IWorkflowGroup) o;
														
		addMappingFor(context, wfgrp.getID(), ResourceType.WORKFLOW_GRP, idMap);
		// Group actions and the owning process are mapped too, because rewriteWorkflowGroupIDs
		// looks them all up. An id rewritten there without an entry here fails with a
		// DataException.
		addMappingFor(context, wfgrp.getGroupActions().getAllActions(),
				ResourceType.WORKFLOW_GRPACTION, idMap);
		addMappingFor(context, wfgrp.getWorkflowProcessID(),
				ResourceType.WORKFLOW, idMap);

	}

	public void addWfDlgActionMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowDelegateAction wfdlg = (IWorkflowDelegateAction) o;
		addMappingFor(context, wfdlg.getID(), ResourceType.WORKFLOW_DLGACTION,
				idMap);

	}


	public void addWfDdlkActionMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowDeadlockAction wfddlk = (IWorkflowDeadlockAction) o;
		addMappingFor(context, wfddlk.getID(),
				ResourceType.WORKFLOW_DDLKACTION, idMap);
	}

				
	public void addWorkflowConditionMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowCondition wc = (IWorkflowCondition) o;
		addMappingFor(context, wc.getID(), ResourceType.WORKFLOW_CONDITION,
				idMap);
	}

	public void addWfAsgActionMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowAssignmentAction waa = (IWorkflowAssignmentAction) o;
		addMappingFor(context, waa.getID(), ResourceType.WORKFLOW_ASSGACTION,
				idMap);
	}

	/**
	 * Add mappings for a Workflow and its sub-resources
	 * 
	 * @param o
	 * @param idMap
	 * @throws DataException
	 */
	public void addWorkflowMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowProcess wp = (IWorkflowProcess) o;
		addMappingFor(context, wp.getID(), ResourceType.WORKFLOW, idMap);
		// Roles and asset types are mapped so rewriteWorkflowIDs can resolve each of them.
		addMappingFor(context, wp.getRoles().getRoles(), ResourceType.ROLE,
				idMap);
		addMappingFor(context, wp.getTypes().getAllAssetTypes(),
				ResourceType.ASSET_TYPE, idMap);
	}

	/**
	 * TreeTab is another hierarchical object, so add a mapping for the treetab
	 * and its roles
	 * 
	 * @param o
	 */
	public void addTreetabMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		ITreeTab tt = (ITreeTab) o;

		// add component entries
		addMappingFor(context, tt.getID(), ResourceType.TREETAB, idMap);
		addMappingFor(context, tt.getRoles().getRoles(), ResourceType.ROLE,
				idMap);
	}

	/**
	 * user-specific object named SavedSearch
	 * 
	 * @param o
	 */
	public void addSavedSearchMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		ISaveSearch ss = (ISaveSearch) o;
		addMappingFor(context, ss.getAssetType(), ResourceType.ASSET_TYPE,
				idMap);
	}

	public void addRoleMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IRole role = (IRole) o;
		addMappingFor(context, role.getName(), ResourceType.ROLE, idMap);
	}

	public void addExternalClientMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IExternalClientsItem ec = (IExternalClientsItem) o;
		addMappingFor(context, ec.getAssetType(), ResourceType.ASSET_TYPE,
				idMap);
	}

				
	public void addAssetTypeCategoryMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IList atlist = (IList) o;
		try {
			// Reads the list's current row; a missing assettype column becomes a DataException.
			addMappingFor(context, atlist.getValue("assettype"),
					ResourceType.ASSET_TYPE, idMap);
		} catch (NoSuchFieldException e) {
			throw new DataException(e);
		}
	}

	public void addNamedAssocMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IAssocNamed an = (IAssocNamed) o;
		addMappingFor(context, an.getType(), ResourceType.ASSET_TYPE, idMap);
		addMappingFor(context, an.getChildType(), ResourceType.ASSET_TYPE, idMap);
	}

	/**
	 * Add a mapping for the asset type of a subtype entry.
	 * 
	 * @param o
	 */
	public void addSubtypeMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IList list = (IList) o;
		try {
			addMappingFor(context, list.getValue("assettype"),
					ResourceType.ASSET_TYPE, idMap);
		} catch (NoSuchFieldException e) {
			throw new DataException(e);
		}
	}

	/**
	 * Add several mappings for a StartMenu.
	 * 
	 * @param o
	 *            start menu
	 */
	public void addStartMenuMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IStartMenuItem sm = (IStartMenuItem) o;
		addMappingFor(context, sm.getID(), ResourceType.STARTMENU, idMap);

		addMappingFor(context, sm.getAssetType(), ResourceType.ASSET_TYPE,
				idMap);
		addMappingFor(context, sm.getLegalRoles().getRoles(), ResourceType.ROLE,
				idMap);
		// Process ids and required and optional participant roles are all mapped, as
		// rewriteStartMenuIDs looks them up.
		addMappingFor(context, sm.getWorkflowChoices().getAllProcessIDs(),
				ResourceType.WORKFLOW, idMap);
		addMappingFor(context, sm.getParticipantChoices().getRequired()
				.getAllRoles(), ResourceType.ROLE, idMap);
		addMappingFor(context, sm.getParticipantChoices().getOptional()
				.getAllRoles(), ResourceType.ROLE, idMap);

	}

	/**
	 * Add items for AssetType
	 * 
	 * @param o
	 */
	public void addAssetTypeMappings(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		AssetTypeWrapper data = (AssetTypeWrapper) o;
		addMappingFor(context, data.getAssettypeDescriptor().getAssetType(),
				ResourceType.ASSET_TYPE, idMap);
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteWorkflowGroupIDs(Context context, Object o,
			Map<String, String> idMap, List<String> sites) throws DataException {
		ICS ics = Util.getICS(context);

		IWorkflowGroup wfgrp = (IWorkflowGroup) o;
		// The group id is never created and may come back null. The process id must resolve or the
		// call fails.
		String id = (String) getLocalIdForRemoteId(context, wfgrp.getID(),
				ResourceType.WORKFLOW_GRP, idMap, false, false);
		String[] actions = (String[]) getLocalIdsForRemoteIds(context, wfgrp
				.getGroupActions().getAllActions(),
				ResourceType.WORKFLOW_GRPACTION, idMap, false);
		String wfid = (String) getLocalIdForRemoteId(context, wfgrp
				.getWorkflowProcessID(), ResourceType.WORKFLOW, idMap, false);

		wfgrp.setID(id);
		wfgrp.getGroupActions().clearActions();
		wfgrp.getGroupActions().addActions(actions);
		wfgrp.setWorkflowProcessID(wfid);
		// Site membership is replaced, not merged: each given site name is turned into this
		// instance's publication id.
		wfgrp.getSites().clearSites();
		for (String site : sites) {
			wfgrp.getSites().addSite(_getPubId(ics, site));
		}
		return wfgrp;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map. If a lookup doesn't succeed for any remote ID
	 * in the map, it is replaced with a null.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteWorkflowDlgActionIDs(Context context, Object o,
			Map<String, String> idMap) throws DataException {
		IWorkflowDelegateAction wfdlg = (IWorkflowDelegateAction) o;
		String id = (String) getLocalIdForRemoteId(context, wfdlg.getID(),
				ResourceType.WORKFLOW_DLGACTION, idMap, false, false);
		wfdlg.setID(id);
		return wfdlg;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map. If a lookup doesn't succeed for any remote ID
	 * in the map, it is replaced with a null.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteWorkflowStepActionIDs(Context context, Object o,
			Map<String, String> idMap) throws DataException {
		IWorkflowStepAction wfsa = (IWorkflowStepAction) o;
		String id = (String) getLocalIdForRemoteId(context, wfsa.getID(),
				ResourceType.WORKFLOW_STEPACTION, idMap, false, false);
		wfsa.setID(id);
		return wfsa;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map. If a lookup doesn't succeed for any remote ID
	 * in the map, it is replaced with a null.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteWorkflowProcessActionIDs(Context context, Object o,
			Map<String, String> idMap) throws DataException {
		IWorkflowProcessAction wfp = (IWorkflowProcessAction) o;
		String id = (String) getLocalIdForRemoteId(context, wfp.getID(),
				ResourceType.WORKFLOW_PROCESSACTION, idMap, false, false);
		wfp.setID(id);
		return wfp;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map. If a lookup doesn't succeed for any remote ID
	 * in the map, it is replaced with a null.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteWorkflowStateIDs(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowState wfs = (IWorkflowState) o;
		String id = (String) getLocalIdForRemoteId(context, wfs.getID(),
				ResourceType.WORKFLOW_STATE, idMap, false, false);
		wfs.setID(id);
		return wfs;

	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map. If a lookup doesn't succeed for any remote ID
	 * in the map, it is replaced with a null.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteWorkflowGrpActionIDs(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowGroupAction grpAct = (IWorkflowGroupAction) o;
		String id = (String) getLocalIdForRemoteId(context, grpAct.getID(),
				ResourceType.WORKFLOW_GRPACTION, idMap, false, false);
		grpAct.setID(id);
		return grpAct;

	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map. If a lookup doesn't succeed for any remote ID
	 * in the map, it is replaced with a null.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteWorkflowDdlkActionIDs(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowDeadlockAction wfddlk = (IWorkflowDeadlockAction) o;

		String id = (String) getLocalIdForRemoteId(context, wfddlk.getID(),
				ResourceType.WORKFLOW_DDLKACTION, idMap, false, false);
		wfddlk.setID(id);
		return wfddlk;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map. If a lookup doesn't succeed for any remote ID
	 * in the map, it is replaced with a null.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteWorkflowConditionIDs(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowCondition wc = (IWorkflowCondition) o;
		String id = (String) getLocalIdForRemoteId(context, wc.getID(),
				ResourceType.WORKFLOW_CONDITION, idMap, false, false);
		wc.setID(id);
		return wc;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map. If a lookup doesn't succeed for any remote ID
	 * in the map, it is replaced with a null.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteWorkflowAsgActionIDs(Context context,
			Object o, Map<String, String> idMap) throws DataException {
		IWorkflowAssignmentAction waa = (IWorkflowAssignmentAction) o;
		String id = (String) getLocalIdForRemoteId(context, waa.getID(),
				ResourceType.WORKFLOW_ASSGACTION, idMap, false, false);
		waa.setID(id);
		return waa;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteWorkflowIDs(Context context, Object o,
			Map<String, String> idMap, List<String> sites) throws DataException {

		ICS ics = Util.getICS(context);

		IWorkflowProcess wp = (IWorkflowProcess) o;
		String id = (String) getLocalIdForRemoteId(context, wp.getID(),
				ResourceType.WORKFLOW, idMap, false, false);
		String[] roles = (String[]) getLocalIdsForRemoteIds(context, wp
				.getRoles().getRoles(), ResourceType.ROLE, idMap, false);
		String[] types = (String[]) getLocalIdsForRemoteIds(context, wp
				.getTypes().getAllAssetTypes(), ResourceType.ASSET_TYPE, idMap,
				false);
		wp.setID(id);
		wp.getRoles().clearRoles();
		wp.getRoles().addRoles(roles);
		wp.getTypes().clearAssetTypes();
		wp.getTypes().addAssetTypes(types);
		wp.getSites().clearSites();
		for (String site : sites) {
			wp.getSites().addSite(_getPubId(ics, site));
		}
		return wp;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteTreeTabIDs(Context context, Object o,
			Map<String, String> idMap, List<String> sites) throws DataException {
		ICS ics = Util.getICS(context);

		ITreeTab tt = (ITreeTab) o;
		String id = (String) getLocalIdForRemoteId(context, tt.getID(),
				ResourceType.TREETAB, idMap, false, false);
		String[] roles = (String[]) getLocalIdsForRemoteIds(context, tt
				.getRoles().getRoles(), ResourceType.ROLE, idMap, false);

		tt.setID(id);
		tt.getRoles().clearRoles();
		tt.getRoles().addRoles(roles);
		tt.getSites().clearSites();
		for (String site : sites) {
			tt.getSites().addSite(_getPubId(ics, site));
		}

		return tt;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteSavedSearchIDs(Context context, Object o,
			Map<String, String> idMap, List<String> sites) throws DataException {
		ICS ics = Util.getICS(context);
		ISaveSearch ss = (ISaveSearch) o;
		String type = (String) getLocalIdForRemoteId(context, ss.getAssetType(),
				ResourceType.ASSET_TYPE, idMap, false);
		ss.setAssetType(type);
		ss.getSites().clearSites();
		for (String site : sites) {
			ss.getSites().addSite(_getPubId(ics, site));
		}
		return ss;
	}
	
	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteRoleIDs(Context context, Object o,
			Map<String, String> idMap) throws DataException {
		IRole role = (IRole) o;
		String rname = (String) getLocalIdForRemoteId(context, role.getName(),
				ResourceType.ROLE, idMap, true);
		role.setName(rname);
		return role;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteExternalClientIDs(Context context, Object o,
			Map<String, String> idMap, List<String> sites) throws DataException {
		ICS ics = Util.getICS(context);
		IExternalClientsItem ec = (IExternalClientsItem) o;
		String type = (String) getLocalIdForRemoteId(context,
				ec.getAssetType(), ResourceType.ASSET_TYPE, idMap, false);
		ec.setAssetType(type);
		// Only the first site is used; an empty sites list throws IndexOutOfBoundsException.
		ec.setPubId(String.valueOf(_getPubId(ics, sites.get(0))));
		return ec;
	}

	/**
	 * There is no java API for specifying AssetType categories without
	 * supplying their IDs, and those IDs may vary across different instances
	 * of CS. Therefore, the asset type mapping has to be performed internally.
	 *  
	 * @param context
	 * @param o
	 * @param idMap
	 * @return
	 * @throws DataException
	 */
	public Object rewriteCategoryIDs(Context context, Object o, Map<String, String> idMap) throws DataException{
		IList list = (IList)o;
		// Rows are numbered from 1; only the first row is read.
		list.moveTo(1);
		//rewrite the list in the table for ease of iteration
		TripleStringList newList = new TripleStringList(1,"assettype","category","description");
		try {
			String newType = (String) getLocalIdForRemoteId(context, list.getValue("assettype"),
					ResourceType.ASSET_TYPE, idMap, false);
			newList.setRow(0, newType, list.getValue("category"), list.getValue("description"));
		} catch (NoSuchFieldException e) {
			return new DataException(e);
		}
		return newList;
	}
	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteNamedAssocIDs(Context context, Object o,
			Map<String, String> idMap) throws DataException {
		IAssocNamed an = (IAssocNamed) o;
		// A missing parent type is kept by its remote name, while the child type must already
		// resolve or the call fails.
		String type = (String) getLocalIdForRemoteId(context, an.getType(),
				ResourceType.ASSET_TYPE, idMap, true);
		String childType = (String) getLocalIdForRemoteId(context, an
				.getChildType(), ResourceType.ASSET_TYPE, idMap, false);
		an.setType(type);
		an.setChildType(childType);
		return an;
	}

	/**
	 * Rewrites the asset type of a subtype entry and assigns it the local
	 * publication ids of the given sites.
	 * 
	 * @param context
	 * @param o
	 * @param idMap
	 * @param sites
	 * @return
	 * @throws DataException
	 */
	public Object rewriteSubtypeIDs(Context context, Object o,
			Map<String, String> idMap, List<String> sites) throws DataException {
		ICS ics = Util.getICS(context);
		// silly hack to avoid over-rewriting the id, reset the list generate in
		// Publishfilters
		IList list = (IList) o;
		list.moveTo(1);
		TripleStringList newList = new TripleStringList(sites.size(), "assettype",
				"subtype", "pubid");
		try {
			String newType = (String) getLocalIdForRemoteId(context, list
					.getValue("assettype"), ResourceType.ASSET_TYPE, idMap,
					false);

			int row = 0;
			for (String site : sites) {
				newList.setRow(row++, newType, list.getValue("subtype"), String
						.valueOf(_getPubId(ics, site)));
			}
		} catch (NoSuchFieldException e) {
			return new DataException(e);
		}
		return newList;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteStartMenuIDs(Context context, Object o,
			Map<String, String> idMap, List<String> sites) throws DataException {

		ICS ics = Util.getICS(context);

		IStartMenuItem sm = (IStartMenuItem) o;
		// A start menu item with no local match gets a newly generated id.
		sm.setID((String) getLocalIdForRemoteId(context, sm.getID(),
				ResourceType.STARTMENU, idMap, true));
		sm.setAssetType((String) getLocalIdForRemoteId(context, sm
				.getAssetType(), ResourceType.ASSET_TYPE, idMap, false));

		String[] roles = (String[]) getLocalIdsForRemoteIds(context, sm
				.getLegalRoles().getRoles(), ResourceType.ROLE, idMap, false);
		String[] processIDs = (String[]) getLocalIdsForRemoteIds(context, sm
				.getWorkflowChoices().getAllProcessIDs(),
				ResourceType.WORKFLOW, idMap, false);

		sm.getLegalRoles().clearRoles();
		sm.getLegalRoles().addRoles(roles);
		sm.getWorkflowChoices().clearProcessIDs();
		sm.getWorkflowChoices().addProcessIDs(processIDs);
		sm.getSiteChoices().clearSites();
		sm.getLegalSites().clearSites();

		for (String site : sites) {
			sm.getSiteChoices().addSite(_getPubId(ics, site));
			sm.getLegalSites().addSite(_getPubId(ics, site));
		}
		getLocalIdsForRemoteIds(context, sm.getParticipantChoices()
				.getRequired().getAllRoles(), ResourceType.ROLE, idMap, false);
		getLocalIdsForRemoteIds(context, sm.getParticipantChoices()
				.getOptional().getAllRoles(), ResourceType.ROLE, idMap, false);

		return sm;
	}

	/**
	 * This method is used on the subscriber end, and simply re-ID's a resource
	 * based on the supplied map.
	 * 
	 * @param context
	 * @param o
	 * @throws DataException
	 */
	public Object rewriteAssetTypeIDs(Context context, Object o,
			Map<String, String> idMap, List<String> sites) throws DataException {

		ICS ics = Util.getICS(context);
		AssetTypeWrapper data = (AssetTypeWrapper) o;
		// Lookup using old style asset name and update it
		String localId = (String) getLocalIdForRemoteId(context,
				data.getAssettypeDescriptor().getAssetType(),
				ResourceType.ASSET_TYPE, idMap, true);
		data.getAssettypeDescriptor().setAssetType(localId);
		// The save comes before the query below, which reads this type's row by name.
		data.save(ics);

		// look up the asset type's id to enable it on each site
		String query = "Select id from AssetType where assettype='"
				+ String.valueOf(localId).replace("'", "''") + "'";
		// Single quotes were doubled to form a SQL literal, so a'b is sent as 'a''b'. The first
		// row's id is taken as the type's id.
		IList types = ics.SQL("AssetType", query, null, -1, true,
				new StringBuffer());
		types.moveTo(1);

		String assettypeid = null;
		try {
			assettypeid = types.getValue("id");
		} catch (NoSuchFieldException e) {
			throw new DataException(e);
		}

		// Each named site must exist locally; the type is enabled on every one of them.
		for (String site : sites) {
			Publication p = Publication.Load(ics, "name", site);
			p.enableAssetType(ics, assettypeid);
		}
		return data;
	}

	/**
	 * Associate remote ids with uids in provided resource data, as it is being
	 * transmitted as part of a publish
	 * 
	 * @param idMap
	 * @throws DataException
	 */
	public void addMappingFor(Context context, Object[] items, ResourceType resType,
			Map<String, String> idMap) throws DataException {
		// A null array adds nothing. Each element gets its own entry under the same resource type.
		if (null != items)
			for (Object b : items)
				addMappingFor(context, b, resType, idMap);
	}

	/**
	 * Adds an association between a remote ID and its uid into the id map.
	 * 
	 * @param context
	 * @param item
	 * @param resType
	 * @param idMap
	 * @throws DataException
	 */
	public void addMappingFor(Context context, Object item,
			ResourceType resType, Map<String, String> idMap)
			throws DataException {
		// Null items add no entry.
		if (item != null) {			
			ICS ics = Util.getICS(context);
			// This key form must match the one getLocalIdForRemoteId builds on the subscribing
			// end; changing it on one side alone breaks every lookup.
			String id = String.valueOf(new ResourceIdImpl(item, resType));
			String uid = getUidFor(ics, item, resType);
			
			if (Utilities.goodString(uid))
				idMap.put(id, uid);

		}
	}

	public String getUidFor(ICS ics, Object id, ResourceType resType)
			throws DataException {
		// Returns a non-empty uid or throws; an unknown type, a missing uid or a failed load all
		// leave as DataException.
		String retval = null;
		try {
			Context context = Util.getContext(ics);

			switch (resType) {
			case ASSET:
			case ASSETDATA:
				// Assets keep their uid in the fw_uid attribute.
				AssetData ad = Util.loadAssetData(context, (AssetId) id);
				retval = (String) ad.getAttributeData("fw_uid").getData();
				break;
			case ASSET_TYPE:
					retval = Util.loadAssetType(context, (String) id)
							.getAssettypeDescriptor().getUid();				
				break;
			case STARTMENU:
				retval = Util.loadStartMenuItem(context, (String) id).getUid();
				break;
			case TREETAB:
				retval = Util.loadTreeTab(context, (String) id).getUid();
				break;
			case WORKFLOW:
				retval = Util.loadWorkflow(context, (String) id).getUid();
				break;
			case WORKFLOW_ASSGACTION:
				retval = Util.loadWorkflowAsgAction(context, (String) id).getUid();
				break;
			case WORKFLOW_CONDITION:
				retval = Util.loadWorkflowCondition(context, (String) id).getUid();
				break;
			case WORKFLOW_DDLKACTION:
				retval = Util.loadWorkflowDdlkAction(context, (String) id).getUid();
				break;
			case WORKFLOW_DLGACTION:
				retval = Util.loadWorkflowDlgAction(context, (String) id).getUid();
				break;
			case WORKFLOW_GRP:
				retval = Util.loadWorkflowGroup(context, (String) id).getUid();
				break;
			case WORKFLOW_GRPACTION:
				retval = Util.loadWorkflowGroupAction(context, (String) id).getUid();
				break;
			case WORKFLOW_STATE:
				retval = Util.loadWorkflowState(context, (String) id).getUid();
				break;
			case WORKFLOW_STEPACTION:
				retval = Util.loadWorkflowStepAction(context, (String) id).getUid();
				break;
			case WORKFLOW_PROCESSACTION:
				retval = Util.loadWorkflowProcessAction(context, (String) id).getUid();
				break;
			// Roles and sites have no stored uid, so their URL-encoded name serves as one. For
			// example, "Site Admin" becomes "Site+Admin".
			case ROLE:				
				retval = URLEncoder.encode((String)id, "UTF-8");
				break;
			case SITE:
				retval = URLEncoder.encode((String)id, "UTF-8");
				break;
			// These types are keyed by a value that is the same on both ends, so the id itself is
			// the uid.
			case EXTERNALCLIENT:
			case ASSETTYPE_CATEGORY:
			case SAVEDSEARCH:
			case FLEX_FILTER:
			case ACL:
			case ELEMENTCATALOG:
			case SITECATALOG:
			case MANIFEST:
				retval = (String) id;
				break;
			default:
				throw new DataException(
						"Unrecognized resource type getUidFor: " + resType);
			}

			if (!Utilities.goodString(retval)) {
				throw new DataException("Cannot find uid for " + resType + " "
						+ id);
			}

			return retval;
		} catch (Exception e) {
			// This also wraps the DataExceptions thrown above, so callers only ever see a
			// DataException wrapping the cause.
			throw new DataException(e);
		}
	}

	// CORE METHODS FOR LOOKING UP OBJECTS

	public Object[] getLocalIdsForRemoteIds(Context context,
			Object[] remoteIds, ResourceType resType,
			Map<String, String> idMap, boolean createIfNotFound)
			throws DataException {
		List<Object> list = new ArrayList<Object>();
		// A null array gives an empty result. Null lookups stay in place as null elements, so
		// positions match the input.
		if (remoteIds != null) {
			for (Object obj : remoteIds) {
				Object localId = getLocalIdForRemoteId(context, obj, resType,
						idMap, createIfNotFound);
				list.add(localId);
			}
		}
		// The runtime type is String[], which the rewrite methods cast to. An AssetId element
		// would make toArray throw ArrayStoreException, so this suits only resource types whose
		// local ids are strings.
		return list.toArray(new String[0]);
	}

	/**
	 * Shorthand that always throws IllegalStateException when no local id can be found or created.
	 */
	public Object getLocalIdForRemoteId(Context context, Object remoteId,
			ResourceType resType, Map<String, String> idMap,
			boolean createIfNotFound) throws DataException {
		return getLocalIdForRemoteId(context, remoteId, resType, idMap,
				createIfNotFound, true);
	}

	/**
	 * Resolves a remote id in three steps: remote id to uid through idMap, uid to local id through
	 * the cache or a table lookup, then, if nothing was found, generation or failure. A remote id
	 * with no uid in idMap always throws, whatever the flags say.
	 */
	public Object getLocalIdForRemoteId(Context context, Object remoteId,
			ResourceType resType, Map<String, String> idMap,
			boolean createIfNotFound, boolean failIfNotFound)
			throws DataException {

		// The key must be built exactly as addMappingFor builds it, as the string form of a
		// ResourceIdImpl of the same value and type, or no idMap entry will match.
		ResourceId<Object> remoteResId = new ResourceIdImpl<Object>(remoteId,
				resType);
		String localAssettype = null;
		// figure out the uid for the object
		String uid = idMap.get(remoteResId.toString());

		// if it is not there, die.
		if (!Utilities.goodString(uid))
			throw new DataException("IDMap did not contain uid for remote id "
					+ remoteId + ". Incoming data appears corrupted");
		// asset needs to map against the assettype that is used locally (and
		// may be different on each side, that's why we cannot resolve the remote
		// AT on the publishing end!!), in other words,legal keys are
		// (id,uid,assettype)
		if (ResourceType.ASSET.equals(resType)
				|| ResourceType.ASSETDATA.equals(resType)) {
			// Asset ids carry their type, and the local table searched is named after it; for
			// these two types a remoteId that is not an AssetId fails here with a
			// ClassCastException.
			String remoteAssettype = ((AssetId) remoteId).getType();
			// string mapping can vary slightly from asset to asset
			localAssettype = remoteAssettype;
		}	
		
		// Lookup local id for uid
		Object localId;
		// The cache is keyed by uid alone, not by uid and type, so a uid is taken to be unique
		// across resource types; whatever was stored first for a uid is returned for every later
		// type asking with it.
		if (uidToIdCache.containsKey(uid)) {
			localId = uidToIdCache.get(uid);
		} else {
			localId = getLocalIdForUid(context, uid, resType, localAssettype);
		}

		// Creation is tried before failure, so createIfNotFound wins whatever failIfNotFound says.
		// With both false a missing local id comes back as null.
		if (null == localId) {
			if (createIfNotFound)
				localId = _generateIdFor(context, remoteId, resType,
						localAssettype);
			else
				if (failIfNotFound)
					throw new IllegalStateException("Cannot find local id for remote "
							+ resType + " " + remoteId + " with uid " + uid
							+ ". Does it exist?");
		}
		// Null results are cached as well, so a later call with the same uid skips the table
		// lookup and goes straight to creation or failure.
		uidToIdCache.put(uid, localId);
		return localId;
	}

	public Object getLocalIdForUid(Context context, String uid,
			ResourceType resType, String localAssettype) throws DataException {
		// Returns null when no row matches the uid or the table is not in the catalog. Any failure
		// is wrapped in a DataException.
		Object retval = null;
		try {
			ICS ics = Util.getICS(context);
			switch (resType) {
			case ASSET:
			case ASSETDATA:
				// Searches the table named after the asset type taken from the remote AssetId.
				retval = _lookupAssetId(ics, uid, localAssettype);
				break;
			case ASSET_TYPE:
				retval = _lookupAssetTypeId(ics, uid);
				break;
			case STARTMENU:
				retval = _lookupStartMenuItemId(ics, uid);
				break;
			case TREETAB:
				retval = _lookupTreeTabId(ics, uid);
				break;
			case WORKFLOW:
				retval = _lookupWorkflowId(ics, uid);
				break;
			case WORKFLOW_ASSGACTION:
				retval = _lookupWorkflowAsgActionId(ics, uid);
				break;
			case WORKFLOW_CONDITION:
				retval = _lookupWorkflowConditionId(ics, uid);
				break;
			case WORKFLOW_DDLKACTION:
				retval = _lookupWorkflowDdlkActionId(ics, uid);
				break;
			case WORKFLOW_DLGACTION:
				retval = _lookupIdFromTable(ics, "WorkflowDlgActions", uid);
				break;
			case WORKFLOW_GRP:
				retval = _lookupWorkflowGroupId(ics, uid);
				break;
			case WORKFLOW_GRPACTION:
				retval = _lookupWorkflowGroupActionId(ics, uid);
				break;
			case WORKFLOW_STATE:
				retval = _lookupWorkflowStateId(ics, uid);
				break;
			case WORKFLOW_STEPACTION:
				retval = _lookupWorkflowStepactionId(ics, uid);
				break;
			case WORKFLOW_PROCESSACTION:
				retval = _lookupWorkflowPocessactionId(ics, uid);
				break;
			// Roles and sites get back the name that getUidFor URL-encoded into their uid.
			case ROLE:
			case SITE:
				retval = URLDecoder.decode(uid, "UTF-8");
				break;
			// For these types the uid from idMap is returned unchanged as the local id.
			case EXTERNALCLIENT:
			case ASSETTYPE_CATEGORY:
			case SAVEDSEARCH:
			case FLEX_FILTER:
			case ELEMENTCATALOG:
			case SITECATALOG:
				retval = uid;
				break;
			default:
				throw new DataException("Unrecognized resource type "
						+ resType);
			}
			return retval;
		} catch (Exception e) {
			throw new DataException(e);
		}
	}

	private String _lookupWorkflowPocessactionId(ICS ics, String uid)
			throws Exception {
		return _lookupIdFromTable(ics, "WorkflowProActions", uid);
	}

	private String _lookupWorkflowStepactionId(ICS ics, String uid)
			throws Exception {
		return _lookupIdFromTable(ics, "WorkflowStpActions", uid);
	}

	private String _lookupWorkflowStateId(ICS ics, String uid) throws Exception {
		return _lookupIdFromTable(ics, "WorkflowStatusCode", uid);
	}

	private String _lookupWorkflowGroupActionId(ICS ics, String uid)
			throws Exception {
		return _lookupIdFromTable(ics, "WorkflowGrpActions", uid);
	}

	private String _lookupWorkflowGroupId(ICS ics, String uid) throws Exception {
		return _lookupIdFromTable(ics, "WorkflowGroups", uid);
	}

	private String _lookupWorkflowDdlkActionId(ICS ics, String uid)
			throws Exception {
		return _lookupIdFromTable(ics, "WorkflowDlkActions", uid);
	}

	private String _lookupWorkflowConditionId(ICS ics, String uid)
			throws Exception {
		return _lookupIdFromTable(ics, "WorkflowConditions", uid);
	}

	private String _lookupWorkflowAsgActionId(ICS ics, String uid)
			throws Exception {
		return _lookupIdFromTable(ics, "WorkflowAsgActions", uid);
	}

	private String _lookupWorkflowId(ICS ics, String uid) throws Exception {
		return _lookupIdFromTable(ics, "Workflow", uid);
	}

	private String _lookupTreeTabId(ICS ics, String uid) throws Exception {
		return _lookupIdFromTable(ics, "TreeTabs", uid);
	}

	private String _lookupRoleId(ICS ics, String uid) throws Exception {
		return _lookupIdFromTable(ics, "CCRoles", uid);
	}

	private String _lookupStartMenuItemId(ICS ics, String uid) throws Exception {
		return _lookupIdFromTable(ics, "StartMenu", uid);
	}

	private String _lookupAssetTypeId(ICS ics, String uid) throws Exception {
		// note that in assettype, the id is called "assettype"
		return _lookupIdFromTable(ics, "assettype", "AssetType", uid);
	}

	private AssetId _lookupAssetId(ICS ics, String uid, String assettype)
			throws Exception {
		AssetId retval = null;

		String id = _lookupIdFromTable(ics, assettype, uid);
		if (Utilities.goodString(id)) {
			// The asset table's id must be numeric, or parseLong throws and getLocalIdForUid wraps
			// that in a DataException.
			retval = new AssetIdImpl(assettype, Long.parseLong(id));
		}
		return retval;
	}

	protected void executeSQL(ICS ics, String stmt, String tn) {
		StringBuffer sqlError = new StringBuffer();
		// Cleared first so that GetErrno below reports only this statement.
		ics.ClearErrno();
		IList x = ics.SQL(tn, stmt, null, -1, true, sqlError);

		if (x == null) {

			int sqlErrorNo = ics.GetErrno();
			// -502: no rows returned
			if (sqlErrorNo != -502) {
				throw new RuntimeException("SQL statement failed " + sqlErrorNo
						+ ":" + sqlError);
			}
			ics.ClearErrno();
		} else {
			// The result isn't needed: the list is flushed and its name registered with null.
			String listName = x.getName();
			x.flush();
			ics.RegisterList(listName, null);
		}
	}

	private String _lookupIdFromTable(ICS ics, String tablename, String uid)
			throws Exception {
		return _lookupIdFromTable(ics, "id", tablename, uid);
	}

	/**
	 * Do a lookup of a local ID for the provided uid in the specified table.
	 * 
	 * @param ics
	 * @param column
	 * @param tablename
	 * @param uid
	 * @return
	 * @throws Exception
	 */
	private String _lookupIdFromTable(ICS ics, String column,
			String tablename, String uid) throws Exception {
		String id = null;
		// GetCatalogType gives -1 for a table the catalog doesn't know. Then no query runs and
		// null is returned, the same as for a missing row.
		if (ics.GetCatalogType(tablename) != -1) {
			// Only uid is bound as a parameter; column and tablename go into the SQL text as
			// given.
			PreparedStmt stmt = new PreparedStmt("select " + column + " from "
					+ tablename + " where " + "fw_uid"
					+ "=?", Collections.singletonList(tablename));

			// 12: string (VARCHAR) parameter
			stmt.setElement(0, Types.VARCHAR);
			StatementParam data = stmt.newParam();
			data.setString(0, uid);

			IList res = ics.SQL(stmt, data, true);
			try {

				// Only the first matching row is read; list rows are numbered from 1.
				if (null != res && res.hasData()) {
					res.moveTo(1);
					id = res.getValue(column);
				}

			} catch (NoSuchFieldException e) {
				pubLogger
						.error(
								"Unexpected error while looking up local id from " + tablename
										+ " for uid " + uid, e);
				throw new DataException(e);
			}
		}
		return id;
	}

	private Object _generateIdFor(Context context, Object remoteId, ResourceType resType,
			String localAssetType) throws DataException {
		Object id = null;
		ICS ics = Util.getICS(context);
		switch (resType) {
		// A new asset gets a freshly generated numeric id under the local asset type. ASSETDATA
		// has no case here and ends in the default exception.
		case ASSET:
			id = new AssetIdImpl(localAssetType, Long.parseLong(ics
					.genID(true)));
			break;
		// Asset types and roles are identified by name, so the remote name is kept as the local
		// id.
		case ASSET_TYPE:
		case ROLE:
			id=remoteId;
			break;
		case STARTMENU:
		case TREETAB:
		case WORKFLOW:
		case WORKFLOW_ASSGACTION:
		case WORKFLOW_CONDITION:
		case WORKFLOW_DDLKACTION:
		case WORKFLOW_DLGACTION:
		case WORKFLOW_GRP:
		case WORKFLOW_GRPACTION:
		case WORKFLOW_STATE:
		case WORKFLOW_STEPACTION:
		case WORKFLOW_PROCESSACTION:
		case EXTERNALCLIENT:
		case ASSETTYPE_CATEGORY:
		case SAVEDSEARCH:
		case FLEX_FILTER:
			// Every other supported type gets a newly generated id string.
			id = ics.genID(true);
			break;
		default:
			throw new DataException("Unrecognized resource type " + resType);
		}
		return id;
	}

	/**
	 * The site must exist locally; its id field is parsed as a long.
	 */
	private Long _getPubId(ICS ics, String siteName) {
		Publication p = Publication.Load(ics, "name", siteName);
		return Long.parseLong(p.Get("id"));
	}
	
	//
	// Methods used to assign UIDs to resources.
	// Apparently, we may want to move them to a separate file or otherwise allow 
	// this code to be this generic, however this will do for right now.
	
	public static String createUidFo2r(ICS ics, Object id, ResourceType resType) throws AssetAccessException{
		// Made up front. For an asset that already has fw_uid, the stored value replaces it and
		// nothing is written.
		String uuidstr = Utilities.generateUUID();

		Context context = Util.getContext(ics);
		pubLogger.info(resType + " " + id + " did not have a uid. Assigning generated id " + uuidstr);
		
		try {
			
			ResourceData res = null;
		
			switch (resType) {
			case ASSET:
			case ASSETDATA:
								
				AssetDataManager adm = new AssetDataManagerImpl(ics);
				// Reads the one requested asset for update. An empty result throws
				// NoSuchElementException, which the catch below turns into a RuntimeException.
				MutableAssetData asset = (MutableAssetData)adm.readForUpdate(Collections.singletonList((AssetId)id)).iterator().next();
				AttributeData uid = asset.getAttributeData("fw_uid");
				
				if (null != uid && Utilities.goodString((String)uid.getData())) {
					uuidstr = (String)uid.getData();
					break;
				}
				//NOTE can't use Asset.getAsset() to do what we are doing here, since the query will fail if uid is not present.
				//this is also why we will explicitly clear asset cache !!
				FTValList ftValList = new FTValList();
				ftValList.setValString("tablename", asset.getAssetId().getType());
				ftValList.setValString("ftcmd", "updaterow");
				ftValList.setValString("id", String.valueOf(asset.getAssetId().getId()));
				ftValList.setValString("fw_uid", uuidstr);
				// Writes fw_uid straight into the asset's table row, selected by id.
				ics.CatalogManager(ftValList);
				AssetCacheUtil cache = new AssetCacheUtil(ics);
				// Cache entries depending on "type:id", e.g. "Page:1234", are dropped so later
				// reads see the new fw_uid.
				cache.removeByDeps(Arrays.asList(asset.getAssetId().getType()+":"+asset.getAssetId().getId()));
				
				break;
			case ASSET_TYPE:
				// Each non-asset case loads the resource, sets the uid, and saves it back wrapped
				// in a ResourceDataImpl with the same id and type.
				AssetTypeWrapper at = Util.loadAssetType(context, (String) id);
				at.getAssettypeDescriptor().setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, at);
				Util.saveResource(context, res);
				break;
			case STARTMENU:
				IStartMenuItem obj = Util.loadStartMenuItem(context, (String) id);
				obj.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, obj);
				Util.saveResource(context, res);
				break;
			case TREETAB:
				ITreeTab tt = Util.loadTreeTab(context, (String) id);
				tt.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, tt);
				Util.saveResource(context, res);
				break;
			case WORKFLOW:
				IWorkflowProcess wf = Util.loadWorkflow((context), (String) id);
				wf.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, wf);
				Util.saveResource(context, res);
				break;
			case WORKFLOW_ASSGACTION:
				IWorkflowAction wa = Util.loadWorkflowAsgAction((context), (String) id);
				wa.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, wa);
				Util.saveResource(context, res);
				break;
			case WORKFLOW_CONDITION:
				wa = Util.loadWorkflowCondition((context), (String) id);
				wa.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, wa);
				Util.saveResource(context, res);
				break;
			case WORKFLOW_DDLKACTION:
				wa = Util.loadWorkflowDdlkAction((context), (String) id);
				wa.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, wa);
				Util.saveResource(context, res);
				break;
			case WORKFLOW_DLGACTION:
				wa = Util.loadWorkflowDlgAction((context), (String) id);
				wa.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, wa);
				Util.saveResource(context, res);
				break;
			case WORKFLOW_GRP:
				IWorkflowGroup wg = Util.loadWorkflowGroup((context), (String) id);
				wg.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, wg);
				Util.saveResource(context, res);
				break;
			case WORKFLOW_GRPACTION:				
				wa = Util.loadWorkflowGroupAction((context), (String) id);
				wa.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, wa);
				Util.saveResource(context, res);
				break;
			case WORKFLOW_STATE:
				IWorkflowState ws = Util.loadWorkflowState((context), (String) id);
				ws.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, ws);
				Util.saveResource(context, res);
				break;
			case WORKFLOW_STEPACTION:				
				wa = Util.loadWorkflowStepAction((context), (String) id);
				wa.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, wa);
				Util.saveResource(context, res);
				break;
			case WORKFLOW_PROCESSACTION:
				wa = Util.loadWorkflowProcessAction((context), (String) id);
				wa.setUid(uuidstr);
				res = new ResourceDataImpl(id, resType, wa);
				Util.saveResource(context, res);
				break;
			case ROLE:								
				// No uid is set on a role; getUidFor uses the URL-encoded role name as its uid.
				IRole ro = Util.loadRole((context), (String) id);
				res = new ResourceDataImpl(id, resType, ro);
				Util.saveResource(context, res);
				break;
		
			default:
				throw new RuntimeException("Uid generation for " + resType + " is not implemented.");
				// ClientElementCatalog, ClientSiteCatalog- we can generate UID for those
				//      but we won't be able to persist it without breaking catalog.
				// EXTERNALCLIENT is keyed by name
				// ASSETTYPE_CATEGORY are naturally true UIDs
				// SAVEDSEARCH is keyed by name+ID
				// FLEX_FILTER is scorched-earth-re-created since it refers to IDs
				// ACL is keyed by name
				
			}
			return uuidstr;
		} catch (Exception e) {
			// Every failure, including the unsupported-type exception above, leaves as a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
