/*
 * Loads and saves many kinds of resources through an ICS: assets, asset types, categories, catalog
 * entries, sites, roles, tree tabs, start menu items, workflow objects, filters and raw table
 * rows. loadResource, saveResource and isResourceExist each switch on ResourceType and cast the
 * resource id to what the per-kind method expects, and the per-kind method does the actual work.
 * Many loaders give an object a generated UUID uid when it has none and write it back at once, so
 * reading can change stored data. Asset saves go through a scatter/gather round trip and then id
 * rewriting, which uses the shared static IdMapKeeper to turn source ids in fields, rulesets, slot
 * contexts and embedded links into local ids. Every public method gets its ICS from a Context
 * through getICS, which reuses an ICS stored under the "_ics" property or else creates and logs in
 * a new one.
 */
package com.ralbevex.realtime.util;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetDataReadStrategy;
import com.ralbevex.assetapi.data.AssetDataStrategyFactory;
import com.ralbevex.assetapi.data.AssetDataWriteStrategy;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.assetcache.AssetCacheUtil;
import com.ralbevex.composition.slots.SlotsManager;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.AssetTypeWrapper;
import com.ralbevex.realtime.idmapping.IdMapKeeper;
import com.ralbevex.realtime.idmapping.IdMappingFacilitator;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.complexasset.ComplexAssetTypeDescriptor;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.SiteCatalog;
import com.zalralix.gator.attributes.AttributeManager;
import com.zalralix.gator.common.FilterManager;
import com.zalralix.gator.flexgroups.FlexGroupManager;
import com.zalralix.gator.flexgrouptemplates.FlexGroupTemplateManager;
import com.zalralix.gator.flextemplates.FlexTemplateManager;
import com.zalralix.gator.interfaces.RepresentationException;
import com.zalralix.gator.nvobject.NVObject;
import com.zalralix.visitor.interfaces.IRuleSetDef;
import com.zalralix.visitor.interfaces.RuleSetDefFactory;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetSubtypes;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.AssetTypeDescriptor;
import com.zalralix.xcelerate.asset.CSElementInstance;
import com.zalralix.xcelerate.asset.TemplateInstance;
import com.zalralix.xcelerate.association.AssocNamedManager;
import com.zalralix.xcelerate.commands.XlatDispatcher;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.common.MapValues;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.externalclients.ExternalClientsManager;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetSubtypes;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.IExternalClientsItem;
import com.zalralix.xcelerate.interfaces.IExternalClientsManager;
import com.zalralix.xcelerate.interfaces.IProcessList;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.IRoleManager;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISaveSearchManager;
import com.zalralix.xcelerate.interfaces.ISection;
import com.zalralix.xcelerate.interfaces.ISectionList;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.interfaces.ITreeTabManager;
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
import com.zalralix.xcelerate.interfaces.TreeTabManagerFactory;
import com.zalralix.xcelerate.roles.RoleManager;
import com.zalralix.xcelerate.savesearch.SaveSearchManager;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.startmenu.StartMenu;
import com.zalralix.xcelerate.treetab.TreeTabManager;
import com.zalralix.xcelerate.util.GeneralListCopy;
import com.zalralix.xcelerate.workflow.WorkflowAssignmentActionManager;
import com.zalralix.xcelerate.workflow.WorkflowConditionManager;
import com.zalralix.xcelerate.workflow.WorkflowDeadlockActionManager;
import com.zalralix.xcelerate.workflow.WorkflowDelegateActionManager;
import com.zalralix.xcelerate.workflow.WorkflowGroupActionManager;
import com.zalralix.xcelerate.workflow.WorkflowGroupManager;
import com.zalralix.xcelerate.workflow.WorkflowProcessActionManager;
import com.zalralix.xcelerate.workflow.WorkflowProcessManager;
import com.zalralix.xcelerate.workflow.WorkflowStateManager;
import com.zalralix.xcelerate.workflow.WorkflowStepActionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Util {

	/**
	 * Logger for realtime publishing
	 */
	public static Log pubLogger = LogFactory
			.getLog("com.ralbevex.logging.cs.realtime");

	/**
	 * Receives debug records of the id replacements made while asset fields are rewritten on save,
	 * plus a warning when a slot context id cannot be resolved.
	 */
	private static final Log csdtLogger = LogFactory.getLog("com.ralbevex.csdt");

	/**
	 * Shared by every save path here: it maps source ids to local ids, supplies the target site
	 * names, and says whether audit columns are copied onto newly inserted asset rows.
	 */
	private static final IdMapKeeper mapKeeper = new IdMapKeeper();

	/**
	 * Doubles single quotes so the value can be used inside a SQL string
	 * literal.
	 */
	private static String _escapeSql(String value) {
		// For example, O'Brien becomes O''Brien, so it can sit between single quotes in the
		// spliced queries below; a null input stays null.
		return null == value ? null : value.replace("'", "''");
	}

	/**
	 * Check to see if a row with the given id exists in the asset type's table
	 * 
	 * @param ics
	 * @param sAssetType
	 * @param assetid
	 * @return true if the row exists
	 */
	public static boolean objectExists(ICS ics, String sAssetType, Long assetid) {
		boolean ret = false;
		// When GetCatalogType returns -1 for this name, no query runs and the method returns
		// false.
		if (-1 != ics.GetCatalogType(sAssetType)) {
			String query = "select id from " + sAssetType + " where id=?";
			PreparedStmt ps = new PreparedStmt(query, Arrays
					.asList(sAssetType));
			// Placeholder 0 is tied to the id column of the type's own table before the long value
			// is bound to it.
			ps.setElement(0, sAssetType, "id");

			StatementParam param = ps.newParam();
			param.setLong(0, assetid);
			// Any returned row means the id exists. A null or empty list leaves the result false.
			IList results = ics.SQL(ps, param, true);
			if (null != results && results.hasData()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Dispatches on the resource type and casts the id to what each loader takes: an AssetId for
	 * ASSET and ASSETDATA, a Map for TABLE_ROW, and a String for every other branch. The loaded
	 * object is stored on the resource with setData. A wrong id class fails with
	 * ClassCastException. A type with no branch here, such as TAGS, throws DataException.
	 */
	public static void loadResource(Context context, ResourceData res)
			throws Exception {
		Object id = res.getResourceId();
		Object val = null;
		switch (res.getType()) {
		case ASSET:
			val = loadAsset(context, (AssetId) id);
			break;
		case ASSETDATA:
			val = loadAssetData(context, (AssetId) id);
			break;
		case ASSET_TYPE:
			val = loadAssetType(context, (String) id);
			break;
		case STARTMENU:
			val = loadStartMenuItem(context, (String) id);
			break;
		case ASSETTYPE_CATEGORY:
			val = loadCategory(context, (String) id);
			break;
		case EXTERNALCLIENT:
			val = loadExtClient(context, (String) id);
			break;
		case ROLE:
			val = loadRole(context, (String) id);
			break;
		case SAVEDSEARCH:
			val = loadSavedSearch(context, (String) id);
			break;
		case TREETAB:
			val = loadTreeTab(context, (String) id);
			break;
		case WORKFLOW:
			val = loadWorkflow(context, (String) id);
			break;
		case WORKFLOW_ASSGACTION:
			val = loadWorkflowAsgAction(context, (String) id);
			break;
		case WORKFLOW_CONDITION:
			val = loadWorkflowCondition(context, (String) id);
			break;
		case WORKFLOW_DDLKACTION:
			val = loadWorkflowDdlkAction(context, (String) id);
			break;
		case WORKFLOW_DLGACTION:
			val = loadWorkflowDlgAction(context, (String) id);
			break;
		case WORKFLOW_GRP:
			val = loadWorkflowGroup(context, (String) id);
			break;
		case WORKFLOW_GRPACTION:
			val = loadWorkflowGroupAction(context, (String) id);
			break;
		case WORKFLOW_STATE:
			val = loadWorkflowState(context, (String) id);
			break;
		case WORKFLOW_STEPACTION:
			val = loadWorkflowStepAction(context, (String) id);
			break;
		case WORKFLOW_PROCESSACTION:
			val = loadWorkflowProcessAction(context, (String) id);
			break;
		case ELEMENTCATALOG:
			val = loadElementCatalog(context, (String) id);
			break;
		case SITECATALOG:
			val = loadSiteCatalog(context, (String) id);
			break;
		case TABLE_ROW:
			// The map carries a ready prepared statement and its bound parameters, not column
			// values; loadTableRow runs them as given.
			val = loadTableRow(context, (Map) id);
			break;
		case SITE:
			val = loadSite(context, (String) id);
			break;
		case FLEX_FILTER:
			val = loadFilter(context, (String) id);
			break;
		default:
			throw new DataException("Unknown resource type "
					+ res.getType() + " for resource " + res);
		}
		res.setData(val);
	}

	public static void saveResource(Context context, ResourceData res)
			throws Exception {
		// Callers that don't need lock messages get a buffer that is then discarded.
		saveResource(context, res, new StringBuilder());
	}

	/**
	 * Mirrors loadResource, but each saver reads the object from the resource's data. ASSET has no
	 * branch here, so assets are saved only as ASSETDATA resources. Only saveAssetData writes to
	 * output, where it reports assets locked by another user.
	 */
	public static void saveResource(Context context, ResourceData res,
			StringBuilder output) throws Exception {
		res.getResourceId();
		Object val = null;
		switch (res.getType()) {
		case ASSETDATA:
			saveAssetData(context, res,output);
			break;
		case ASSET_TYPE:
			// A single type is wrapped in a one-element list so it takes the same path as a batch:
			// AttrTypes first, then the flex manager passes.
			saveAssetTypes(context, Collections.singletonList(res));
			break;
		case STARTMENU:
			saveStartMenu(context, res);
			break;
		case ASSETTYPE_CATEGORY:
			saveCategory(context, res);
			break;
		case EXTERNALCLIENT:
			saveExtClient(context, res);
			break;
		case ROLE:
			saveRole(context, res);
			break;
		case SAVEDSEARCH:
			saveSavedSearch(context, res);
			break;
		case TREETAB:
			saveTreeTab(context, res);
			break;
		case WORKFLOW:
			saveWorkflow(context, res);
			break;
		case WORKFLOW_ASSGACTION:
			saveWorkflowAssignmentAction(context, res);
			break;
		case WORKFLOW_CONDITION:
			saveWorkflowCondition(context, res);
			break;
		case WORKFLOW_DDLKACTION:
			saveWorkflowDeadlockAction(context, res);
			break;
		case WORKFLOW_DLGACTION:
			saveWorkflowDelegateAction(context, res);
			break;
		case WORKFLOW_GRP:
			saveWorkflowGroup(context, res);
			break;
		case WORKFLOW_GRPACTION:
			saveWorkflowGroupAction(context, res);
			break;
		case WORKFLOW_STATE:
			saveWorkflowState(context, res);
			break;
		case WORKFLOW_STEPACTION:
			saveWorkflowStepAction(context, res);
			break;
		case WORKFLOW_PROCESSACTION:
			saveWorkflowProcessAction(context, res);
			break;
		case ELEMENTCATALOG:
			saveElementCatalog(context, res);
			break;
		case SITECATALOG:
			saveSiteCatalog(context, res);
			break;
		case TABLE_ROW:
			saveTableRows(context, res);
			break;
		case SITE:
			saveSite(context, res);
			break;
		case FLEX_FILTER:
			saveFilter(context, res);
			break;
		default:
			throw new DataException("Unknown resource type "
					+ res.getType() + " for resource " + res);
		}
		res.setData(val);
	}

	/**
	 * True if and only if the provided resource exists in Content Server.
	 * 
	 * @param context
	 * @param res
	 * @return
	 * @throws DataException
	 */
	public static boolean isResourceExist(Context context, ResourceData res)
			throws DataException {
		Object id = res.getResourceId();
		Object val = null;
		boolean ret = false;
		try {
			switch (res.getType()) {
			case ASSET:
			case ASSETDATA:
				// An asset counts as existing when its row is present in its type's table; nothing
				// is loaded.
				ret = objectExists(getICS(context), ((AssetId) id).getType(),
						((AssetId) id).getId());
				break;
			case ASSET_TYPE:
				// loadAssetType throws DataException when the type can't be read, and that is
				// taken as absence. A successful check can still write a generated uid for the
				// type, because loadAssetType saves one when it is missing.
				try {
					loadAssetType(context, (String) id);
					ret = true;
				} catch (DataException aae) {
					ret = false;
				}
				break;
			case STARTMENU:
				val = loadStartMenuItem(context, (String) id);
				// Presence here depends on the loaded item having an ID, not on the item being
				// non-null. The loader may also stamp and save a uid.
				if (null != ((IStartMenuItem) val).getID()) {
					ret = true;
				}
				break;
			case ASSETTYPE_CATEGORY:
			case TABLE_ROW:
			case FLEX_FILTER:
				// These loaders return an IList, so the resource exists when at least one row
				// comes back. Because loadResource is used, the list also stays on the resource as
				// its data.
				loadResource(context, res);
				IList list = (IList) res.getData();
				if (null != list && list.hasData())
					ret = true;
				break;
			case EXTERNALCLIENT:
			case ROLE:
			case SAVEDSEARCH:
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
			case SITECATALOG:
			case SITE:
				// For these kinds a non-null loaded object counts as existing, and it stays on the
				// resource. Several of these loaders also write a missing uid back as a side
				// effect.
				loadResource(context, res);
				if (null != res.getData()) {
					ret = true;
				}
				break;
			case ELEMENTCATALOG:
				// Element catalog entries are checked with a bound query on elementname instead of
				// loadElementCatalog, so no entry object is built.
				PreparedStmt stmt = new PreparedStmt(
						"select * from elementcatalog WHERE elementname=?",
						Collections.singletonList("ElementCatalog"));
				stmt.setElement(0, "ElementCatalog", "elementname");
				StatementParam param = stmt.newParam();
				param.setString(0, (String) id);
				IList result = getICS(context).SQL(stmt, param, false);
				if (null != result && result.hasData()) {
					ret = true;
				}
				break;
			default:
				throw new DataException("Unknown resource type "
						+ res.getType() + " for resource " + res);
			}
			return ret;
		} catch (Exception e) {
			throw new DataException(e);
		}
	}

	/**
	 * Loads the asset by numeric id and type through Asset.Load, with the remaining arguments
	 * passed as fixed values. Any failure is wrapped in DataException.
	 */
	public static IAsset loadAsset(Context context, AssetId id)
			throws DataException {
		ICS ics = getICS(context);
		IAsset asset = null;
		try {
			asset = (IAsset) Asset.Load(ics, Long.valueOf(id.getId()), null,
					false, id.getType(), Integer.valueOf(-1), 1);
		} catch (Exception e) {
			throw new DataException(e);
		}
		return asset;
	}

	/**
	 * Read an asset for update, assigning a generated uid if it has none
	 * 
	 * @param context
	 * @param aid
	 * @return the asset data
	 * @throws DataException
	 */
	public static AssetData loadAssetData(final Context context,
			final AssetId aid) throws DataException {
		final ICS ics = getICS(context);
		AssetDataManager adm = new AssetDataManagerImpl(ics);
		MutableAssetData asset = null;
		try {
			// readForUpdate gets a one-element list and only the first result is used. An empty
			// result makes next() throw, which reaches the caller as DataException naming the id.
			asset = (MutableAssetData) adm.readForUpdate(
					Collections.singletonList(aid)).iterator().next();
			AttributeData uid = asset.getAttributeData("fw_uid");
			// A uid counts as missing when the attribute is absent, its value is null, or the
			// value is not a good string. In each of these cases a new UUID is written straight to
			// the table row.
			if (null == uid || null == uid.getData()
					|| !Utilities.goodString((String) uid.getData())) {
				String uuid = Utilities.generateUUID();
				// If the attribute itself is absent, only the database row gets the uid; the
				// returned data does not carry it.
				if (null != uid) {
					uid.setData(uuid);
				}
				FTValList ftValList = new FTValList();

				ftValList.setValString("tablename", aid.getType());
				ftValList.setValString("ftcmd", "updaterow");
				ftValList.setValString("id", String.valueOf(aid.getId()));
				ftValList.setValString("fw_uid", uuid);

				// updaterow through CatalogManager sets fw_uid on the existing row picked out by
				// tablename and id, bypassing the asset data manager.
				ics.CatalogManager(ftValList);
				AssetCacheUtil cache = new AssetCacheUtil(ics);
				// Cache entries registered under the dependency type:id, for example
				// Page:1234567890123, are removed once the row has changed.
				cache.removeByDeps(Arrays.asList(aid.getType() + ":"
						+ aid.getId()));
				pubLogger
						.info("Asset "
								+ aid
								+ " did not have a uid. Assigning a generated uuid.");
			}
			return asset;
		} catch (Exception e) {
			throw new DataException("Error reading " + aid, e);
		}
	}

	/**
	 * Load asset types from db
	 * 
	 * @param context
	 * @param assettype
	 * @return
	 * @throws DataException
	 */
	public static AssetTypeWrapper loadAssetType(Context context,
			String assettype) throws DataException {
		ICS ics = getICS(context);
		AssetTypeWrapper ret = null;
		try {
			IAssetTypeDescriptor type;
			// Complex asset types get their descriptor from their own asset manager. All other
			// types build a descriptor by name and read it from the database.
			if (AssetUtil.isComplexAsset(ics, assettype)) {
				IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
				IAssetManager manager = atm.locateAssetManager(assettype);
				type = manager.createAssetTypeDescriptor();
			} else {
				type = new AssetTypeDescriptor(assettype);
				// retrieves from DB
				type.read(ics);
			}

			// A descriptor without a good uid gets a new UUID and is saved before the wrapper is
			// built, so the returned descriptor carries a uid.
			if (!Utilities.goodString(type.getUid())) {
				String uid = Utilities.generateUUID();
				type.setUid(uid);
				type.save(ics);
				pubLogger
						.info("Asset type "
								+ assettype
								+ " did not have a uid. Assigning a generated id.");
			}

			// Element catalog entries are collected by name prefix: for a type named Article the
			// pattern ends in AssetType/Article/%. The type name is quote-escaped before it is
			// spliced in.
			String query = "SELECT * from ElementCatalog where elementname like 'OpenMarket/Xcelerate/AssetType/"
					+ _escapeSql(assettype) + "/%'";

			IList elements = new GeneralListCopy(ics.SQL("ElementCatalog",
					query, null, -1, true, true, new StringBuffer()));

			// SystemSQL entries are matched with the same prefix and escaping as the element
			// entries above.
			query = "SELECT * from SystemSQL where qryname like 'OpenMarket/Xcelerate/AssetType/"
					+ _escapeSql(assettype) + "/%'";
			IList systemsql = new GeneralListCopy(ics.SQL("SystemSQL", query,
					null, -1, true, true, new StringBuffer()));

			// SystemInfo is matched on the exact table name through a bound parameter rather than
			// a spliced literal.
			query = "SELECT * from SystemInfo where tblname=?";
			PreparedStmt stmt = new PreparedStmt(query, Arrays
					.asList("SystemInfo"));
			stmt.setElement(0, "SystemInfo", "tblname");
			StatementParam param = stmt.newParam();
			param.setString(0, assettype);
			IList systemInfo = new GeneralListCopy(ics.SQL(stmt, param, true));

			// The wrapper bundles the descriptor with the SystemInfo, element and SystemSQL lists.
			// AssetTypeWrapper.save later writes them back during saveAssetTypes.
			ret = new AssetTypeWrapper(type, systemInfo, elements,
					systemsql);
		} catch (AssetException e) {
			throw new DataException(e);
		} catch (AssetAccessException e) {
			throw new DataException(e);
		}
		return ret;
	}

	/**
	 * Load a category row by its id
	 * 
	 * @param context
	 * @param id
	 *            category id
	 * @return a copy of the matching rows
	 */
	public static IList loadCategory(Context context, String id)
			throws Exception {
		ICS ics = getICS(context);
		// Matches by id as a quoted, escaped string literal. An empty list means no category has
		// that id.
		return new GeneralListCopy(ics.SQL("Category",
				"select * from Category where id='" + _escapeSql(id) + "'", null, -1, true,
				new StringBuffer()));
	}

	/**
	 * Runs whatever the caller stored under PREP_STATEMENT and STATEMENT_PARAMS in the key map, so
	 * the map supplies the query itself and not key values. A missing entry reaches ics.SQL as
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public static IList loadTableRow(Context context, Map<String, Object> key)
			throws DataException {
		ICS ics = getICS(context);
		PreparedStmt stmt = (PreparedStmt) key.get("PREP_STATEMENT");
		StatementParam stmtprm = (StatementParam) key.get("STATEMENT_PARAMS");
		return new GeneralListCopy(ics.SQL(stmt, stmtprm, true));
	}

	/**
	 * Loading of IRole object from Content Server.
	 * 
	 * @param context
	 * @param id
	 *            is the name/description of the role
	 * @return IRole instance
	 */
	public static IRole loadRole(Context context, String id) throws Exception {
		ICS ics = getICS(context);
		IRoleManager rm = new RoleManager(ics);
		IRole w = rm.load(id);
		// A role without a good uid gets a new UUID, which is saved through the same manager
		// before the role is returned.
		if (!Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			rm.save(w);
		}
		return w;
	}

	/**
	 * Loading of ISaveSearch object from Content Server.
	 * 
	 * @param context
	 * @param id
	 * @return ISaveSearch instance
	 */
	public static ISaveSearch loadSavedSearch(Context context, String id)
			throws Exception {
		ICS ics = getICS(context);
		ISaveSearchManager ssm = new SaveSearchManager(ics);
		// Returned exactly as loaded. Unlike roles and tree tabs, no uid is assigned here.
		return ssm.loadID(id);
	}

	/**
	 * Loading of ITreeTab object from Content Server.
	 * 
	 * @param context
	 * @param id
	 * @return ITreeTab instance
	 */
	public static ITreeTab loadTreeTab(Context context, String id)
			throws Exception {
		ICS ics = getICS(context);
		ITreeTabManager ttm = new TreeTabManager(ics);
		ITreeTab w = ttm.loadID(id);
		// A tab without a uid is stamped and saved right away, so even a plain read can change
		// stored data.
		if (!Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			ttm.save(w);
		}
		return w;
	}

	/**
	 * Loading of IExternalClientsItem object from Content Server.
	 * 
	 * @param context
	 * @param id
	 * @return IExternalClientsItem instance
	 */
	public static IExternalClientsItem loadExtClient(Context context, String id)
			throws Exception {
		ICS ics = getICS(context);
		IExternalClientsManager ecm = new ExternalClientsManager(ics);
		// Returned as loaded, with no uid handling.
		return ecm.loadID(id);
	}

	/**
	 * Loading of IStartMenuItem object from Content Server.
	 * 
	 * @param context
	 * @param id
	 * @return IStartMenuItem instance
	 */
	public static IStartMenuItem loadStartMenuItem(Context context, String id)
			throws Exception {
		ICS ics = getICS(context);
		StartMenu sm = new StartMenu(ics);
		// The item is looked up by id. A missing uid is generated and written back through
		// setMenuItem before return.
		IStartMenuItem smi = sm.getMenuItem(id);
		if (!Utilities.goodString(smi.getUid())) {
			String uid = Utilities.generateUUID();
			smi.setUid(uid);
			sm.setMenuItem(smi);
		}
		return smi;
	}

	/**
	 * Loading of IWorkflowProcess object from Content Server.
	 * 
	 * @param context
	 * @param id
	 * @return IWorkflowProcess instance, or null if not found
	 */
	public static IWorkflowProcess loadWorkflow(Context context, String id)
			throws Exception {
		ICS ics = getICS(context);
		WorkflowProcessManager wpm = new WorkflowProcessManager(ics);
		IWorkflowProcess w = wpm.getProcessID(id);
		// Unlike the other workflow loaders, this one allows a missing process and returns null
		// untouched. saveStartMenu relies on this to drop references to processes that aren't
		// present.
		if (w != null
				&& !Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			wpm.setProcess(w);
		}
		return w;
	}

	/**
	 * Loading of workflow group from CS
	 * 
	 * @param context
	 * @param id
	 * @return IWorkflowGroup instance
	 */
	public static IWorkflowGroup loadWorkflowGroup(Context context, String id)
			throws Exception {
		ICS ics = getICS(context);
		WorkflowGroupManager wpm = new WorkflowGroupManager(ics);
		IWorkflowGroup w = wpm.getGroupID(id);
		// The group must exist, since its uid is read without a null check. A missing uid is
		// generated and stored with setGroup.
		if (!Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			wpm.setGroup(w);
		}
		return w;
	}

	/**
	 * Loading of workflow group action object from CS
	 * 
	 * @param context
	 * @param id
	 * @return IWorkflowGroupAction instance
	 */
	public static IWorkflowGroupAction loadWorkflowGroupAction(
			Context context, String id) throws Exception {
		ICS ics = getICS(context);
		WorkflowGroupActionManager wpm = new WorkflowGroupActionManager(ics);
		IWorkflowGroupAction w = wpm.getActionID(id);
		// A missing uid is generated and stored back through setAction on the group action
		// manager.
		if (!Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			wpm.setAction(w);
		}
		return w;
	}

	/**
	 * Loading of workflow condition from CS
	 * 
	 * @param context
	 * @param id
	 * @return IWorkflowCondition instance
	 */
	public static IWorkflowCondition loadWorkflowCondition(Context context,
			String id) throws Exception {
		ICS ics = getICS(context);
		WorkflowConditionManager wpm = new WorkflowConditionManager(ics);
		IWorkflowCondition w = wpm.getConditionID(id);
		// A missing uid is generated and stored back through setCondition.
		if (!Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			wpm.setCondition(w);
		}
		return w;
	}

	/**
	 * Loading of workflow state from CS
	 * 
	 * @param context
	 * @param id
	 * @return IWorkflowState instance
	 */
	public static IWorkflowState loadWorkflowState(Context context, String id)
			throws Exception {
		ICS ics = getICS(context);
		WorkflowStateManager wpm = new WorkflowStateManager(ics);
		IWorkflowState w = wpm.getStateID(id);
		// A missing uid is generated and stored back through setState.
		if (!Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			wpm.setState(w);
		}
		return w;
	}

	/**
	 * Loading of Workflow assignment action from CS
	 * 
	 * @param context
	 * @param id
	 * @return IWorkflowAssignmentAction instance
	 */
	public static IWorkflowAssignmentAction loadWorkflowAsgAction(
			Context context, String id) throws Exception {
		ICS ics = getICS(context);
		WorkflowAssignmentActionManager wpm = new WorkflowAssignmentActionManager(
				ics);
		IWorkflowAssignmentAction w = wpm.getActionID(id);
		// A missing uid is generated and stored back through setAction on the assignment action
		// manager.
		if (!Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			wpm.setAction(w);
		}
		return w;
	}

	/**
	 * Loading of Workflow deadlock action from CS
	 * 
	 * @param context
	 * @param id
	 * @return IWorkflowDeadlockAction instance
	 */
	public static IWorkflowDeadlockAction loadWorkflowDdlkAction(
			Context context, String id) throws Exception {
		ICS ics = getICS(context);
		WorkflowDeadlockActionManager wpm = new WorkflowDeadlockActionManager(
				ics);
		IWorkflowDeadlockAction w = wpm.getActionID(id);
		// A missing uid is generated and stored back through setAction on the deadlock action
		// manager.
		if (!Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			wpm.setAction(w);
		}
		return w;
	}

	/**
	 * Loading of Workflow delegate action from CS
	 * 
	 * @param context
	 * @param id
	 * @return IWorkflowDelegateAction instance
	 */
	public static IWorkflowDelegateAction loadWorkflowDlgAction(
			Context context, String id) throws Exception {
		ICS ics = getICS(context);
		WorkflowDelegateActionManager wpm = new WorkflowDelegateActionManager(
				ics);
		IWorkflowDelegateAction w = wpm.getActionID(id);
		// A missing uid is generated and stored back through setAction on the delegate action
		// manager.
		if (!Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			wpm.setAction(w);
		}
		return w;
	}

	/**
	 * Loading of Workflow process action from CS
	 * 
	 * @param context
	 * @param id
	 * @return IWorkflowProcessAction instance
	 */
	public static IWorkflowProcessAction loadWorkflowProcessAction(
			Context context, String id) throws Exception {
		ICS ics = getICS(context);
		WorkflowProcessActionManager wpm = new WorkflowProcessActionManager(ics);
		IWorkflowProcessAction w = wpm.getActionID(id);
		// A missing uid is generated and stored back through setAction on the process action
		// manager.
		if (!Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			wpm.setAction(w);
		}
		return w;
	}

	/**
	 * Loading of Workflow step action from CS
	 * 
	 * @param context
	 * @param id
	 * @return IWorkflowStepAction instance
	 */
	public static IWorkflowStepAction loadWorkflowStepAction(Context context,
			String id) throws Exception {
		ICS ics = getICS(context);
		WorkflowStepActionManager wpm = new WorkflowStepActionManager(ics);
		IWorkflowStepAction w = wpm.getActionID(id);
		// A missing uid is generated and stored back through setAction on the step action manager.
		if (!Utilities.goodString(w.getUid())) {
			String uid = Utilities.generateUUID();
			w.setUid(uid);
			wpm.setAction(w);
		}
		return w;
	}

	/**
	 * Loading of IAssocNamed object from Content Server.
	 * 
	 * @param context
	 * @param id
	 *            name and type of the assoc, separated by a dot
	 * @return IAssocNamed instance
	 */
	public static IAssocNamed loadAssoc(Context context, String id)
			throws Exception {
		ICS ics = getICS(context);
		IAssocNamedManager anm = new AssocNamedManager(ics);
		// The id is split on dots: "a.b" gives name a and type b, and "a.b.c" also gives a and b,
		// since later parts are ignored. An id without a dot fails with
		// ArrayIndexOutOfBoundsException.
		String[] args = id.split("\\.");
		return anm.loadByNameAndType(args[0], args[1]);
	}

	/**
	 * Load the subtypes of the given asset type.
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static IList loadSubType(Context context, String id)
			throws Exception {
		ICS ics = getICS(context);
		IAssetSubtypes as = new AssetSubtypes(ics);
		// Returns the subtype rows that getSubtype gives for the asset type named by id.
		return new GeneralListCopy(as.getSubtype(id));
	}

	/**
	 * Load an element catalog entry based on its name
	 */
	public static IElementCatalogEntry loadElementCatalog(Context context,
			String id) throws Exception {
		ICS ics = getICS(context);
		ElementCatalogTable table = new ElementCatalogTable(ics);
		// Returns whatever getEntry gives for the element name. isResourceExist does not use this
		// loader to test presence.
		return table.getEntry(id);
	}

	/**
	 * Loads the site catalog entry based on a pagename
	 * 
	 * @param context
	 * @param id
	 *            the pagename
	 * @return the entry, or null if not found
	 */
	public static ISiteCatalogEntry loadSiteCatalog(Context context, String id)
			throws Exception {
		ICS ics = getICS(context);
		// SiteCatalog.get takes an array of pagenames. Only the first PageData returned is wrapped
		// in an entry; a null or empty result yields null.
		PageData[] pageData = SiteCatalog.get(ics, new String[] { id });
		ISiteCatalogEntry entry = null;
		if (null != pageData && pageData.length > 0) {
			entry = new SiteCatalogEntry();
			entry.setPageData(pageData[0]);
		}
		return entry;
	}

	/**
	 * Looks the site up by its name column.
	 */
	public static Publication loadSite(Context context, String sitename)
			throws Exception {
		ICS ics = getICS(context);
		return Publication.Load(ics, "name", sitename);
	}

	/**
	 * Looks the site up by its numeric object id, with the other arguments passed as fixed values.
	 */
	public static Publication loadSite(Context context, long id)
			throws Exception {
		ICS ics = getICS(context);
		return Publication.Load(ics, Long.valueOf(id), null, false);
	}

	/**
	 * Get the id of the specified site in the given ics.
	 * 
	 * @param ics
	 *            a valid live ICS object
	 * @param siteName
	 *            the name of the site
	 * @return a valid site id or throws a RuntimeException if the site cannot
	 *         be found
	 */
	public static long getSiteId(ICS ics, String siteName) {
		long ret = -1;
		try {
			// A Context is built around the given ics, so loadSite reuses it instead of creating
			// and logging in a new ICS.
			Publication p = loadSite(Util.getContext(ics), siteName);
			// A null site and any load failure both end in RuntimeException, so the initial -1
			// never comes back as a not-found marker.
			if (null != p)
				ret = p.GetObjectId();
			else
				throw new RuntimeException("Cannot get id for site " + siteName);
		} catch (Exception e) {
			throw new RuntimeException("Cannot get id for site " + siteName, e);
		}
		return ret;
	}

	/**
	 * Titles of the tree tabs that saveSite extends with each site it saves, including every
	 * section of those tabs.
	 */
	private static final List<String> systabs = Arrays.asList("Admin",
			"Bookmarks", "Query", "Site Admin", "Site Plan", "Workflow");

	public static void saveSite(Context context, ResourceData res)
			throws Exception {
		ICS ics = getICS(context);
		Publication p = (Publication) res.getData();
		// PreprocessSite calls Allocate with the site's own id when no Publication row has that id
		// yet; Save then runs for both new and existing sites.
		PreprocessSite(ics, p);
		p.Save(ics);
		try {
			// After the site is saved, every tab whose title is in systabs gets the site's id
			// added to its site list and to each section's list, and the tab is saved.
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			ITreeTab[] treeTabs = we.getAll();
			if (null != treeTabs) {
				for (ITreeTab tt : treeTabs) {
					if (systabs.contains(tt.getTitle())) {
						ISiteList sl = tt.getSites();
						sl.addSite(p.GetObjectId());
						ISectionList sectionList = tt.getSections();
						if (null != sectionList) {
							ISection[] sections = sectionList.getAll();
							if (null != sections) {
								for (ISection s : sections) {
									ISiteList sectionSite = s.getSites();
									sectionSite.addSite(p.GetObjectId());
									s.setSites(sectionSite);
									sectionList.set(s);
								}
							}
						}
						tt.setSections(sectionList);
						we.save(tt);
					}
				}
			}
		} catch (AssetException e) {
			// A tree tab AssetException becomes an unchecked exception. The site itself is already
			// saved at this point.
			throw new RuntimeException(e);
		}

	}

	public static IList loadFilter(Context credential, String name)
			throws Exception {
		ICS ics = getICS(credential);
		FilterManager fm = new FilterManager(ics);
		// Filter rows are found by name; an empty list means no such filter.
		return new GeneralListCopy(fm.findByName(name));
	}

	public static void saveFilter(Context context, ResourceData res)
			throws Exception {
		ICS ics = getICS(context);
		FilterManager fm = new FilterManager(ics);
		// The resource's data must be an IList of filter rows, as loadFilter returns; it is passed
		// whole to addFilter.
		IList an = (IList) res.getData();
		fm.addFilter(an);
	}

	/**
	 * Save an asset. If the asset ID exists in the content server, do an
	 * update (or a delete for a voided asset), otherwise, do an add.
	 * 
	 * @param context
	 * @param res
	 *            the resource holding the asset data
	 * @param output
	 *            receives lock information if the asset is checked out by
	 *            another user
	 * @throws DataException
	 **/
	public static void saveAssetData(final Context context,
			final ResourceData res,final StringBuilder output) throws DataException {
		final ICS ics = getICS(context);
		AssetDataManager adm = new AssetDataManagerImpl(ics);
		AssetData assetData = (AssetData) res.getData();
		try {
			AssetId id = (AssetId) res.getResourceId();
			// Branches on whether the row exists. An existing row is updated, or deleted when
			// status is VO. A missing row is inserted unless status is VO, in which case nothing
			// is written.
			if (Util.objectExists(ics, id.getType(), id.getId())) {
				// For checked out asset, we dont process it.
				IList ilVersions = ics.RTHistory(id.getType(), String.valueOf(id.getId())
						, null, null, null, null, "TempList");

				if (ilVersions != null && ilVersions.hasData()) {
					String checkedOutUserName = ilVersions
							.getValue("lockedby");

					if (Utilities.goodString(checkedOutUserName)) {
						// Looks like this asset is checked out by
						// someone. If the current user is someone other
						// than this user, then skip this asset.
						if (!ics.GetSSVar("username").equals(
								checkedOutUserName)) {
							// The user name is framed by lockinfoRT and ofnikcolRT so a caller
							// scanning output can cut it out; a lock by editor1 appends
							// lockinfoRTeditor1ofnikcolRT.
							output.append("lockinfoRT"
									+ checkedOutUserName + "ofnikcolRT");
							return;
						}
					}
				}

				if ("VO".equals(assetData.getAttributeData("status").getData())) {
					adm.delete(Collections.singletonList(assetData
							.getAssetId()));
				} else {

					// Scatter/gather runs first, so the id rewriting below works on the data
					// rebuilt by that round trip.
					assetData = _maybeDoScatterGather(ics, id, assetData);
					assetData = _maybeUpdateSpecialFields(ics, id, assetData);
					adm.update(Collections.singletonList(assetData), true);
				}

			} else {
				if (!"VO".equals(assetData.getAttributeData("status").getData())) {
					// The uid is read before the rewriting steps, which may hand back a different
					// AssetData object, and is used for the row patch after the insert.
					String uid = (String) assetData
							.getAttributeData("fw_uid", true).getData();
					assetData = _maybeDoScatterGather(ics, id, assetData);
					assetData = _maybeUpdateSpecialFields(ics, id, assetData);
					adm.insert(Collections.singletonList(assetData));

					// After the insert the row is patched through updaterow. fw_uid is always set;
					// the audit columns and status are set only when the id map keeper asks to
					// preserve them, so those columns end up with the source's values.
					FTValList ftValList = new FTValList();

					ftValList.setValString("tablename", id.getType());
					ftValList.setValString("ftcmd", "updaterow");
					ftValList.setValString("id", String.valueOf(id.getId()));
					if (mapKeeper.isPreserveUpdateddate(ics)) {
						String createdBy = (String) assetData
								.getAttributeData("createdby", true).getData();
						ftValList.setValString("createdby", createdBy);
						Date cDt = (Date) assetData.getAttributeData(
								"createddate", true).getData();
						// The dates are turned into JDBC date text because every value in the
						// FTValList is a string.
						String createdDate = com.ralbevex.cs.core.db.Util
								.formatJdbcDate(cDt);
						ftValList.setValString("createddate", createdDate);

						String updatedBy = (String) assetData
								.getAttributeData("updatedby", true).getData();
						ftValList.setValString("updatedby", updatedBy);
						Date uDt = (Date) assetData.getAttributeData(
								"updateddate", true).getData();
						String updatedDate = com.ralbevex.cs.core.db.Util
								.formatJdbcDate(uDt);
						ftValList.setValString("updateddate", updatedDate);

						String status = (String) assetData
								.getAttributeData("status", true).getData();
						ftValList.setValString("status", status);
					}
					ftValList.setValString("fw_uid", uid);

					ics.CatalogManager(ftValList);
					// Cache entries depending on type:id are removed after the row patch, as in
					// loadAssetData.
					AssetCacheUtil cache = new AssetCacheUtil(ics);
					cache.removeByDeps(Arrays.asList(id.getType() + ":"
							+ id.getId()));
				}
			}
		} catch (Exception e) {
			throw new DataException(e);
		}
	}

	/**
	 * Rewrites fields holding source-system ids into local ids, choosing the fields by asset type:
	 * HFields and HistoryVals, Segments, Slots, SitePlan, Device, and otherwise any type outside
	 * the standard list that has attributes allowing embedded links. Edits are made in place and
	 * the same object is returned.
	 */
	private static AssetData _maybeUpdateSpecialFields(ICS ics, AssetId aid,
			AssetData assetData) throws RepresentationException, AssetAccessException, IOException {
		AssetData ad2 = assetData;
		if (aid.getType().equalsIgnoreCase("HFields")
				|| aid.getType().equalsIgnoreCase("HistoryVals")) {
			// For these types attrname is set to the asset's own id as text; id 1234567890123
			// gives "1234567890123".
			ad2.getAttributeData("attrname", true).setData(
					String.valueOf(aid.getId()));
		} else if (aid.getType().equalsIgnoreCase("Segments")) {
			// Collects remote-to-local id text pairs found in the ruleset encoding. They are
			// applied later as a textual replacement over the XML.
			HashMap<String, String> map = new HashMap();
			String rulesetxml = (String) assetData.getAttributeData("ruleset",
					true).getData();
			if (rulesetxml != null && !rulesetxml.isEmpty()) {
				IRuleSetDef rsd = RuleSetDefFactory.make();
				rsd.fromXML(rulesetxml, ics);
				NVObject mainEncoding = new NVObject();
				mainEncoding.setFromString(rsd.getEncoding());
				// The encoding is nested name/value data: NUMAND counts the clauses ANDCLAUSE0 to
				// ANDCLAUSEn-1, and each clause has NUMCOL OR clauses ORCLAUSE0 and so on. A
				// missing count makes Integer.valueOf throw.
				String numOfANDclauses = mainEncoding.getValue("NUMAND");
				for (int i = 0; i < Integer.valueOf(numOfANDclauses); i++) {
					NVObject ANDClause = new NVObject();
					ANDClause.setFromString(mainEncoding.getValue("ANDCLAUSE"
							+ i));
					String numOfORclauses = ANDClause.getValue("NUMCOL");
					for (int j = 0; j < Integer.valueOf(numOfORclauses); j++) {
						NVObject ORClause = new NVObject();
						ORClause.setFromString(ANDClause.getValue("ORCLAUSE"
								+ j));
						// A scalar rule that names an asset maps its VARNAME as a ScalarVals id to
						// the local id.
						if (ORClause.getValue("RULETYPE").equals("scalar")) {
							if (null != ORClause.getValue("VARASSETID")) {
								String scalarId = ORClause.getValue("VARNAME");
								map.put(
										scalarId,
										String.valueOf(mapKeeper
												.getLocalIdFor(
														ics,
														new AssetIdImpl(
																"ScalarVals",
																Long.parseLong(scalarId)))
												.getId()));
							}
						} else if (ORClause.getValue("RULETYPE").equals(
								"history")) {
							// A history rule maps VARNAME as a HistoryVals id. When HFIELD is set,
							// the text after its first underscore is mapped as an HFields id;
							// fld_1234567890123 yields 1234567890123, and a value with no
							// underscore is used whole.
							if (null != ORClause.getValue("VARASSETID")) {
								String historyId = ORClause
										.getValue("VARNAME");
								map.put(
										historyId,
										String.valueOf(mapKeeper
												.getLocalIdFor(
														ics,
														new AssetIdImpl(
																"HistoryVals",
																Long.parseLong(historyId)))
												.getId()));
								String hfieldId = ORClause.getValue("HFIELD");
								if (null != hfieldId) {
									hfieldId = ORClause.getValue("HFIELD")
											.substring(hfieldId.indexOf("_") + 1);
									map.put(
											hfieldId,
											String.valueOf(mapKeeper
													.getLocalIdFor(
															ics,
															new AssetIdImpl(
																	"HFields",
																	Long.parseLong(hfieldId)))
													.getId()));
								}
							}
						}
					}

				}
			}

			if (rulesetxml != null) {
				// Any fld_ followed by 13 digits anywhere in the raw XML is also mapped as an
				// HFields id, even outside the parsed clauses.
				String regexToFindHistoryIds = "fld_\\d{13}";
				Pattern patternH = Pattern.compile(regexToFindHistoryIds);
				Matcher matcherH = patternH.matcher(rulesetxml);
				while (matcherH.find()) {
					String origString = matcherH.group();
					String fldIdStr = origString.substring("fld_".length());
					long fldId = Long.parseLong(fldIdStr);
					map.put(fldIdStr, String.valueOf(mapKeeper.getLocalIdFor(ics,
							new AssetIdImpl("HFields", fldId)).getId()));
				}

				// Every run of 13 digits is swapped for its mapped local id, and runs not in the
				// map are written back unchanged. A longer number is matched in 13-digit pieces,
				// so a 14-digit number only has its first 13 digits considered. This pass also
				// runs for an empty ruleset, which stays empty.
				String regexToFindIds = "\\d{13}";
				Pattern pattern = Pattern.compile(regexToFindIds);
				Matcher matcher = pattern.matcher(rulesetxml);
				StringBuffer finalXml = new StringBuffer();
				while (matcher.find()) {
					String origString = matcher.group();
					String newString = map.get(origString);
					if (null != newString) {
						csdtLogger.debug("Segment ruleset replace of "
								+ origString + " with " + newString + " in "
								+ aid.toString());
						matcher.appendReplacement(finalXml, map.get(origString));
					} else {
						matcher.appendReplacement(finalXml, origString);
					}
				}
				matcher.appendTail(finalXml);
				ad2.getAttributeData("ruleset", true).setData(finalXml.toString());
			}
		} else if ("Slots".equalsIgnoreCase(aid.getType())) {
			// The slot's asset field holds type:id. When the mapping exists, the field is set to
			// the mapped AssetId object itself rather than to text.
			AttributeData assetAttr = assetData
					.getAttributeData(SlotsManager.asset);
			if (assetAttr != null) {
				String assetIdStr = (String) assetAttr.getData();
				if (Utilities.goodString(assetIdStr)) {
					String[] assetid = assetIdStr.split(":");
					AssetId asset = mapKeeper.getLocalIdFor(ics, new AssetIdImpl(
							assetid[0], Long.parseLong(assetid[1])));
					if (asset != null) {
						csdtLogger.debug("Replacement of " + SlotsManager.asset
								+ " field in " + aid.toString());
						ad2.getAttributeData(SlotsManager.asset)
								.setData(asset);
					}
				}
			}
			// primaryassetid is mapped using primaryassettype as its type, and the local id is
			// stored back as decimal text.
			AttributeData primAttrType = assetData
					.getAttributeData(SlotsManager.primaryassettype);
			AttributeData primAttrId = assetData
					.getAttributeData(SlotsManager.primaryassetid);
			if (primAttrId != null) {
				String primaryassettype = (String) primAttrType.getData();
				Long primaryassetid = (Long) primAttrId.getData();
				if (primaryassetid != null) {
					AssetId primaryasset = mapKeeper.getLocalIdFor(ics,
							new AssetIdImpl(primaryassettype, primaryassetid.longValue()));
					if (null != primaryasset) {
						csdtLogger.debug(SlotsManager.primaryassetid
								+ " replacement" + " of " + primaryassetid
								+ " with " + primaryasset.getId() + " in "
								+ aid.toString());
						ad2.getAttributeData(SlotsManager.primaryassetid)
								.setData(String.valueOf(primaryasset.getId()));
					}
				}
			}
			// Every type:id pair in the context, where the id has 13 digits and the type has no
			// colon or semicolon, is mapped in place; "Page:1111111111111;Article:2222222222222"
			// has both pairs rewritten. A pair that can't be resolved is logged and kept as is.
			String context = (String) assetData.getAttributeData(
					SlotsManager.context).getData();
			String regexToFindIds = "[^:;]*:\\d{13}"; // pick up all asset ids
			Pattern pattern = Pattern.compile(regexToFindIds);
			Matcher matcher = pattern.matcher(context);
			StringBuffer finalContext = new StringBuffer();
			while (matcher.find()) {
				String origAssetID = matcher.group();
				String[] assetid = origAssetID.split(":");
				AssetId newAssetID = null;
				try {
					newAssetID = mapKeeper.getLocalIdFor(ics, new AssetIdImpl(
							assetid[0], Long.parseLong(assetid[1])));
				} catch (Exception e) {
					csdtLogger
							.warn("Cannot resolve "
									+ origAssetID
									+ " into a local id. Context for the Slots asset will not be adjusted.");
				}
				if (null != newAssetID) {
					csdtLogger.debug(SlotsManager.context + " replacement of "
							+ origAssetID + " with " + newAssetID.toString()
							+ " in " + aid.toString());
					matcher.appendReplacement(finalContext, newAssetID
							.toString());
				} else {
					matcher.appendReplacement(finalContext, origAssetID);
				}
			}
			matcher.appendTail(finalContext);
			ad2.getAttributeData(SlotsManager.context).setData(
					finalContext.toString());
		} else if ("SitePlan".equalsIgnoreCase(aid.getType())) {
			// devicegroups is a semicolon-separated list of DeviceGroup ids. Each id is mapped and
			// the list is rejoined in the same order, so "11;22" becomes "L11;L22" for local ids
			// L11 and L22.
			AttributeData dgroups = assetData
					.getAttributeData("devicegroups");
			if (dgroups != null) {
				String assetIdStr = (String) dgroups.getData();
				if (Utilities.goodString(assetIdStr)) {
					String[] assetids = assetIdStr.split(";");
					String newAssetids = "";
					for (String assetid : assetids) {
						AssetId dgroupId = mapKeeper.getLocalIdFor(ics, new AssetIdImpl(
								"DeviceGroup", Long.parseLong(assetid)));
						if (newAssetids.length() > 0) {
							newAssetids += ";";
						}
						newAssetids += String.valueOf(dgroupId.getId());
					}
					csdtLogger.debug("Replacement of devicegroups field in "
							+ aid.toString());
					ad2.getAttributeData("devicegroups").setData(
							newAssetids);
				}
			}
		} else if ("Device".equalsIgnoreCase(aid.getType())) {
			AttributeData ownerAttr = assetData.getAttributeData("ownerid");
			if (ownerAttr != null) {
				// ownerid is read as text whatever its stored type, mapped as a DeviceGroup id,
				// and stored back as the local id's long value.
				String assetIdStr = String.valueOf((Object) ownerAttr.getData());
				if (Utilities.goodString(assetIdStr)) {
					AssetId asset = mapKeeper.getLocalIdFor(ics, new AssetIdImpl(
							"DeviceGroup", Long.parseLong(assetIdStr)));
					csdtLogger.debug("Replacement of ownerid field in "
							+ aid.toString());
					ad2.getAttributeData("ownerid").setData(asset.getId());
				}
			}
		} else if (!IdMappingFacilitator.standardAssetTypes.contains(aid
				.getType())) {
			// Handle embedded links
			for (AttributeData attr : ad2.getAttributeData()) {
				// Only attributes whose definition allows embedded links and whose data is
				// non-null are rewritten.
				if (attr.getAttributeDef().getProperties()
						.isAllowEmbeddedLinks()) {
					if (null != attr.getData()) {
						String regexToFindAssets;
						// links to assets with a CSEMBEDTYPE definition, or
						// included assets
						regexToFindAssets = "(_CSEMBEDTYPE_=[^(\">)]+)"
								+ "|(><i>\\[Asset Included\\(Id:\\d{13};Type:[^)]+\\)\\]</i></)";
						// The pattern catches two link forms: a _CSEMBEDTYPE_= run that ends
						// before any of the characters ( " > ), and an italic "[Asset
						// Included(Id:<13 digits>;Type:...)]" marker.
						Pattern pattern = Pattern.compile(regexToFindAssets);

						AttributeDefProperties.ValueCount vc = attr
								.getAttributeDef().getProperties()
								.getValueCount();
						AttributeTypeEnum ate = attr.getAttributeDef()
								.getType();
						// Attributes other than BLOB and URL are rewritten as strings, while BLOB
						// and URL attributes are rewritten through their binary content.
						// Single-valued data is set directly; multi-valued data is replaced by a
						// new list in the same order.
						if (ate != AttributeTypeEnum.BLOB
								&& ate != AttributeTypeEnum.URL) {
							// String
							if (vc == AttributeDefProperties.ValueCount.SINGLE
									|| vc == AttributeDefProperties.ValueCount.SINGLEUNIQUE) {
								ad2.getAttributeData(attr.getAttributeName())
										.setData(
												_embTextHelper(ics, (String) attr
														.getData(), pattern,
														aid));
							} else {
								List<String> data = new ArrayList<String>();
								for (String str : (List<String>) attr.getDataAsList()) {
									data.add(_embTextHelper(ics, str, pattern,
											aid));
								}
								ad2.getAttributeData(attr.getAttributeName())
										.setData(data);
							}
						} else {
							// Blob or Url
							if (vc == AttributeDefProperties.ValueCount.SINGLE
									|| vc == AttributeDefProperties.ValueCount.SINGLEUNIQUE) {
								ad2
										.getAttributeData(
												attr.getAttributeName())
										.setData(
												_embBlobHelper(ics,
														(BlobObject) attr
																.getData(),
														pattern, aid));
							} else {
								List<BlobObject> data = new ArrayList<BlobObject>();
								for (BlobObject bo : (List<BlobObject>) attr.getDataAsList()) {
									data.add(_embBlobHelper(ics, bo, pattern,
											aid));
								}
								ad2.getAttributeData(attr.getAttributeName())
										.setData(data);
							}
						}
					}
				}
			}
		}
		return ad2;
	}

	/**
	 * Reads the blob's whole stream as text in the platform default charset, rewrites each link
	 * match, and writes the result back into the same BlobObject as default-charset bytes.
	 */
	private static BlobObject _embBlobHelper(ICS ics, BlobObject attrData,
			Pattern pattern, AssetId aid) throws IOException {
		StringBuffer buffer = new StringBuffer();
		InputStream s = attrData.getBinaryStream();
		String text;
		try {
			text = IOUtils.toString(s);
		} finally {
			// The stream is closed whether or not reading succeeds.
			IOUtils.closeQuietly(s);
		}
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			matcher.appendReplacement(buffer, _embeddedlinkHelper(ics, matcher
					.group(), aid));
		}
		matcher.appendTail(buffer);
		attrData.setBinaryData(buffer.toString().getBytes());
		return attrData;
	}

	/**
	 * The same rewrite as the blob helper, done on a plain string; the input must be non-null
	 * because the matcher is built on it.
	 */
	private static String _embTextHelper(ICS ics, String attrData,
			Pattern pattern, AssetId aid) {
		StringBuffer buffer = new StringBuffer();
		Matcher matcher = pattern.matcher(attrData);
		while (matcher.find()) {
			matcher.appendReplacement(buffer, _embeddedlinkHelper(ics, matcher
					.group(), aid));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}

	/**
	 * Pulls the remote id and type out of one matched link, maps them to a local id, and returns
	 * the match with the id text replaced.
	 */
	private static String _embeddedlinkHelper(ICS ics, String textToReplace,
			AssetId aid) {
		String ret = textToReplace;
		String cid, c;
		if (textToReplace.startsWith("_CSEMBEDTYPE_")) {
			// &amp; is turned back into & before parse. The id is read from _cid_ and the type
			// from _c_.
			String tempText = textToReplace.replaceAll("&amp;", "&");
			FTValList valList = new FTValList();
			valList.parse(tempText);
			cid = (String) valList.remove("_cid_");
			c = (String) valList.remove("_c_");
			String type = (String) valList.remove("_CSEMBEDTYPE_");
			if (type.equalsIgnoreCase("external")) {
				// a URL must stay a URL
				c = "Link";
			}
		} else {
			// Splitting on "Id:", ";Type:" and ")]" leaves the id at index 1 and the type at index
			// 2. "><i>[Asset Included(Id:1234567890123;Type:Page)]</i></" gives 1234567890123 and
			// Page.
			String[] parts = textToReplace.split("(Id:)|(;Type:)|(\\)\\])");
			cid = parts[1];
			c = parts[2];
		}
		// If either part is missing, the match is returned unchanged and only a debug line is
		// logged.
		if (Utilities.goodString(cid) && Utilities.goodString(c)) {
			long localid = mapKeeper.getLocalIdFor(ics, new AssetIdImpl(c,
					Long.parseLong(cid))).getId();
			csdtLogger.debug("Embeddedlink replacement of " + cid + " with "
					+ localid + " in " + aid.toString());
			// String.replace changes every occurrence of the id text within the match, not only
			// the _cid_ value.
			ret = textToReplace.replace(cid, String.valueOf(localid));
		} else {
			csdtLogger.debug("Embeddedlink replacement failed for string '"
					+ textToReplace + "' in " + aid.toString());
		}

		return ret;
	}

	/**
	 * For Template, CSElement and SiteEntry, the data makes a round trip through an IAsset. It is
	 * scattered and gathered under the prefix gottascatgat plus the id (id 123 gives
	 * gottascatgat123), its map values are rewritten, and it is turned back into AssetData. Other
	 * types pass through untouched.
	 */
	private static AssetData _maybeDoScatterGather(ICS ics, AssetId aid,
			AssetData assetData) {
		AssetData ad2 = assetData;
		if (aid.getType().equalsIgnoreCase("Template")
				|| aid.getType().equalsIgnoreCase("CSElement")
				|| aid.getType().equalsIgnoreCase("SiteEntry")) {
			try {
				String prefix = "gottascatgat" + aid.getId();
				IAsset asset = assetDataToIAsset(ics, aid, assetData);
				asset.Scatter(ics, prefix, true, null);
				asset.Gather(ics, prefix, true, null);
				Util._maybeFixMapValues(ics, aid, asset);
				ad2 = iAssetToAssetData(ics, aid, asset);
				// The original url values are copied onto the rebuilt data: for Template, the url
				// entry inside the first element row, and for CSElement, the top-level url
				// attribute. SiteEntry keeps the rebuilt values.
				if (aid.getType().equalsIgnoreCase("Template")) {
					((AttributeData) ((Map) ((AttributeData) ad2
							.getAttributeData("element").getDataAsList()
							.get(0)).getData()).get("url")).setData(
							((AttributeData) ((Map) ((AttributeData) assetData
									.getAttributeData("element")
									.getDataAsList().get(0)).getData())
									.get("url")).getData());
				} else if (aid.getType().equalsIgnoreCase("CSElement")) {
					ad2.getAttributeData("url").setData(
							assetData.getAttributeData("url").getData());
				}
			} catch (Exception e) {
				// Any failure becomes unchecked; saveAssetData's catch then wraps it as
				// DataException.
				throw new RuntimeException("Couldnt scatter/gather " + aid, e);
			}
		}
		return ad2;
	}

	/**
	 * Rewrites Template and CSElement map values of type asset, stored as type:id, to the local id
	 * while keeping site and key. Page:1111111111111 becomes the mapped type, a colon, then the
	 * local id. Other types have no map values and are skipped.
	 */
	private static void _maybeFixMapValues(ICS ics, AssetId aid, IAsset asset) {
		MapValues mapVals = null;
		if (aid.getType().equalsIgnoreCase("Template")) {
			TemplateInstance tasset = (TemplateInstance) asset;
			mapVals = tasset.getMapValues();
		} else if (aid.getType().equalsIgnoreCase("CSElement")) {
			CSElementInstance tasset = (CSElementInstance) asset;
			mapVals = tasset.getMapValues();
		}
		if (null != mapVals) {
			IList allKeys = mapVals.getAll();
			if (allKeys != null) {
				try {
					// IList rows are numbered from 1, so the loop runs from 1 to numRows
					// inclusive.
					for (int i = 1; i <= allKeys.numRows(); i++) {
						allKeys.moveTo(i);
						if ("asset".equalsIgnoreCase(allKeys.getValue("type"))) {
							String value = allKeys.getValue("value");
							String[] typeId = value.split(":");
							AssetId remoteId = new AssetIdImpl(typeId[0],
									Long.parseLong(typeId[1]));
							AssetId mappedId = mapKeeper.getLocalIdFor(ics,
									remoteId);
							mapVals.setKey(
									Long.parseLong(allKeys.getValue("site")),
									allKeys.getValue("key"), allKeys
											.getValue("type"), mappedId
											.getType()
											+ ":" + mappedId.getId());
						}
					}
				} catch (NoSuchFieldException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Save asset types into CS. AttrTypes is saved first, then the flex
	 * related types in dependency order, then the rest; each saved type is
	 * enabled for the target sites.
	 * 
	 * @param context
	 * @param assettypes
	 * @throws DataException
	 */
	public static void saveAssetTypes(Context context, List<ResourceData> assettypes)
			throws DataException {
		final ICS ics = getICS(context);
		// Only the first AttrTypes found is saved, and its data is cleared. The later passes skip
		// AttrTypes by resource id.
		for (ResourceData rd: assettypes) {
			AssetTypeWrapper data = (AssetTypeWrapper)rd.getData();
			if ("AttrTypes".equals(data.getAssettypeDescriptor().getAssetType())) {
				data.save(ics);
				rd.setData(null);
				break;
			}
		}
		
		// Each pass saves the complex types whose complex class matches one manager and hands the
		// rest on, in the order attribute, flex group template, flex template, flex group. The
		// last pass with null saves everything left. A flex group type listed before an attribute
		// type is therefore still saved after it.
		List<ResourceData> notSavedAssetTypes = _saveAssetTypes(ics,
				assettypes, AttributeManager.class.getName());
		notSavedAssetTypes = _saveAssetTypes(ics, notSavedAssetTypes,
				FlexGroupTemplateManager.class.getName());
		notSavedAssetTypes = _saveAssetTypes(ics, notSavedAssetTypes,
				FlexTemplateManager.class.getName());
		notSavedAssetTypes = _saveAssetTypes(ics, notSavedAssetTypes,
				FlexGroupManager.class.getName());
		_saveAssetTypes(ics, notSavedAssetTypes, null);
	}

	/**
	 * One ordering pass. With a class name, it saves the types whose logic is ComplexAsset and
	 * whose complex asset class equals that name, and returns the others in their input order.
	 * With null, it saves all of them. AttrTypes is never saved here, and each saved type is then
	 * enabled on sites.
	 */
	private static List<ResourceData> _saveAssetTypes(ICS ics,
			List<ResourceData> assettypes, String classType)
			throws DataException {

		List<ResourceData> notSavedAssetTypes = new ArrayList<ResourceData>();
		for (ResourceData rd : assettypes) {
			AssetTypeWrapper data = (AssetTypeWrapper) rd.getData();
			String assettype = (String) rd.getResourceId();
			if (!"AttrTypes".equals(assettype)) {
				String logic = data.getAssettypeDescriptor().getLogic();
				if (null != classType) {
					if (ComplexAsset.class.getName().equals(logic)) {
						String complexAsset = ((ComplexAssetTypeDescriptor) data
								.getAssettypeDescriptor())
								.getComplexAssetClass();
						if (classType.equals(complexAsset)) {
							data.save(ics);
							_assignAssetTypeToSite(ics, assettype, data
									.getSiteNames());
						} else {
							notSavedAssetTypes.add(rd);
						}
					} else {
						notSavedAssetTypes.add(rd);
					}
				} else {
					data.save(ics);
					_assignAssetTypeToSite(ics, assettype, data.getSiteNames());
				}
			}
		}
		return notSavedAssetTypes;
	}

	// Enables the asset type for the configured target sites, or for the
	// original sites if no target sites are configured.
	private static void _assignAssetTypeToSite(ICS ics, String assettype,
			Collection<String> originalSites) {

		Collection<String> sites = mapKeeper.getTargetSites(ics);
		if (sites == null || sites.isEmpty()) {
			sites = originalSites;
		}

		Collection<Publication> enableUs = new ArrayList<Publication>();
		if (null != sites) {
			for (String pubname : sites) {
				// Site names that don't resolve to a Publication are skipped without a message.
				Publication pub = Publication.Load(ics, "name", pubname);
				if (null != pub) {
					enableUs.add(pub);
				}
			}
		}
		for (Publication pub : enableUs) {
			// The AssetType row is loaded again for each site, and its object id is passed as text
			// to enableAssetType.
			AssetType type = AssetType.Load(ics, assettype);
			pub.enableAssetType(ics, type.GetObjectId().toString());
			pubLogger.info("Enabling asset type " + assettype + " for site "
					+ pub.GetName());
		}
	}

	/**
	 * Save table rows. If a clear statement is given, it is run first through
	 * the _clear_ mechanism of the SQL driver; then every row is written with
	 * replacerow.
	 * 
	 * @param context
	 * @param res
	 * @throws DataException
	 */
	public static void saveTableRows(Context context, ResourceData res)
			throws DataException {
		ICS ics = getICS(context);
		IList list = (IList) res.getData();
		@SuppressWarnings("unchecked")
		Map<String, Object> resourceId = (Map<String, Object>) res
				.getResourceId();
		// The resource id map supplies TABLENAME and an optional CLEAR_SQL_STATEMENT. The clear
		// step runs even when there are no rows to write.
		String tablename = (String) resourceId.get("TABLENAME");
		String clearSQL = (String) resourceId.get("CLEAR_SQL_STATEMENT");
		if (Utilities.goodString(clearSQL)) {
			_clearRows(ics, clearSQL, tablename);
		}
		if (null != list && list.hasData()) {
			int i = 0;
			// Column names are read once from the list header and reused for every row.
			int numOfCols = list.numColumns();
			List<String> colNames = new ArrayList<String>();
			for (int j = 0; j < numOfCols; j++) {
				colNames.add(list.getColumnName(j));
			}
			// moveTo(i + 1) walks rows 1 to n and returns false past the last row, which ends the
			// loop.
			while (list.moveTo(i + 1)) {
				FTValList vals = new FTValList();
				for (String name : colNames) {
					try {
						String value = list.getValue(name);
						// url columns carry file content plus file and
						// folder names
						if (name.startsWith("url")) {
							// The column's file content is sent under the column name, and the
							// stored value is split into file name and folder. A column named
							// urlbody produces urlbody, urlbody_file and urlbody_folder.
							String fileValue = list.getFileString(name);
							vals.setValString(name, fileValue);
							String filename = Utilities.fileFromSpec(value);
							String foldername = Utilities.pathFromSpec(value);
							vals.setValString(name + "_file", filename);
							vals.setValString(name + "_folder", foldername);
						} else {
							vals.setValString(name, value);
						}
					} catch (NoSuchFieldException e) {
						Util.pubLogger.error(e, e);
						throw new RuntimeException(
								"Cannot import data for table " + tablename, e);
					}
				}
				i++;
				vals.setValString("tablename", tablename);
				vals.setValString("ftcmd", "replacerow");
				ics.CatalogManager(vals);
			}
		}
	}

	private static void _clearRows(ICS ics, String clearSQL, String tablename)
			throws DataException {
		StringBuffer buffer = new StringBuffer();
		// _clear_ is passed as the list name. The returned list and the error buffer are not
		// examined.
		ics.SQL(tablename, clearSQL, "_clear_", -1, false, buffer);
	}

	/**
	 * Save an element catalog entry, replacing an existing entry of the same
	 * name.
	 * 
	 * @param context
	 * @param rd
	 * @throws DataException
	 */
	public static void saveElementCatalog(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			ElementCatalogTable table = new ElementCatalogTable(ics);
			IElementCatalogEntry entry = (IElementCatalogEntry) rd.getData();
			// An existing entry with the same element name is deleted before setEntry writes the
			// new one.
			if (null != table.getEntry(entry.getElementname())) {
				table.deleteEntry(entry);
			}
			table.setEntry(entry);
		} catch (AssetException e) {
			throw new DataException(e);
		}
	}

	/**
	 * Save a site catalog entry, updating it if the pagename exists already.
	 * 
	 * @param context
	 * @param rd
	 * @throws DataException
	 */
	public static void saveSiteCatalog(Context context, ResourceData rd)
			throws DataException {
		final ICS ics = getICS(context);
		ISiteCatalogEntry entry = (ISiteCatalogEntry) rd.getData();
		String[] pagenameArr = { entry.getPagename() };
		PageData[] foundEntry = SiteCatalog.get(ics, pagenameArr);
		// Existence is tested by pagename. Update and add both take the entry's PageData as a
		// one-element array.
		if (null != foundEntry && foundEntry.length > 0) {
			SiteCatalog.update(ics, new PageData[] { entry.getPageData() });
		} else {
			SiteCatalog.add(ics, new PageData[] { entry.getPageData() });
		}
	}

	public static void saveStartMenu(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			StartMenu sm = new StartMenu(ics);
			IStartMenuItem smi = (IStartMenuItem) rd.getData();
			ISiteList existingsites = new SiteList();
			// An existing item is first matched by name and item type, and then its ID and legal
			// sites are taken over. If none matches, the uid is mapped to a local id through
			// IdMappingFacilitator; that id is null for an item never seen before.
			IStartMenuItem existingSM = sm.getMenuItemName(smi.getName(), smi
					.getItemType());
			if (null != existingSM.getID()) {
				smi.setID(existingSM.getID());
				pubLogger.info("Overwriting existing StartMenu item "
						+ smi.getName() + ".");
				existingsites = existingSM.getLegalSites();
			} else {
				IdMappingFacilitator idMapper = new IdMappingFacilitator();
				String localID = (String) idMapper.getLocalIdForUid(context,
						smi.getUid(), ResourceType.STARTMENU, null);
				if (null != localID) {
					existingSM = sm.getMenuItem(localID);
					existingsites = existingSM.getLegalSites();
				}
				smi.setID(localID);
			}
			// Workflow references whose process can't be loaded are removed from the item, because
			// loadWorkflow returns null for them.
			IProcessList processList = smi.getWorkflowChoices();
			if (null != processList && processList.getAllProcessIDs() != null) {
				for (String pid : Arrays.asList(processList
						.getAllProcessIDs())) {
					IWorkflowProcess test = Util.loadWorkflow(context, pid);
					if (null == test) {
						pubLogger.warn("Deleting reference for StartMenu item "
								+ smi.getName()
								+ " to workflow proces "
								+ pid
								+ " since the workflow is not found on the system.");
						processList.deleteProcessID(pid);
					}
				}
			}
			// Target sites replace the item's sites, unless they include "+", which means add to
			// the existing sites. ["+", "SiteA"] keeps the current sites and adds SiteA, while
			// ["SiteA"] starts from an empty list. Names that resolve to no Publication are
			// skipped.
			Collection<String> sites = mapKeeper.getTargetSites(ics);
			if (null != sites) {

				ISiteList sitelist = sites.contains("+") ? existingsites
						: new SiteList();
				for (String pubname : sites) {
					if (!"+".equals(pubname)) {
						Publication pub = Publication.Load(ics, "name", pubname);
						if (null != pub) {
							sitelist.addSite(pub.GetObjectId());
						}
					}
				}
				smi.setLegalSites(sitelist);
			}
			// For an item with an ID, the final sites are the existing sites plus the new ones,
			// unless the existing list already covers all sites. So an existing item keeps its old
			// sites even without "+".
			if (null != smi.getID()) {
				if (!existingsites.isAll()) {
					for (Long site : smi.getLegalSites().getAllSites()) {
						existingsites.addSite(site);
					}
				}
				smi.setLegalSites(existingsites);
			}
			sm.setMenuItem(smi);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a named assoc into CS
	 * 
	 * @param ics
	 *            ICS object
	 * @param an
	 *            IAssocNamed object
	 **/
	public static void saveAssoc(ICS ics, IAssocNamed an) throws DataException {
		try {
			IAssocNamedManager anm = new AssocNamedManager(ics);
			IAssocNamed temp = null;
			// Matched by name and type. A match lends its ID to the object before save; with no
			// match the ID is set to null first.
			if (null == (temp = anm.loadByNameAndType(an.getName(), an
					.getType()))) {
				an.setID(null);
			} else {
				an.setID(temp.getID());
			}
			anm.save(an);
		} catch (Exception e) {
			throw new DataException("Save failed for named assoc "
					+ an.getName(), e);
		}
	}

	/**
	 * Save a role into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IRole object
	 **/
	public static void saveRole(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			RoleManager rm = new RoleManager(ics);
			IRole role = (IRole) rd.getData();
			// The role is saved as given, with no lookup of an existing role by name or uid.
			rm.save(role);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a tree tab into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an ITreeTab object
	 **/
	public static void saveTreeTab(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			ITreeTabManager ttm = new TreeTabManager(ics);
			ITreeTab tt = (ITreeTab) rd.getData();
			ITreeTab[] tabs = ttm.getAll();
			boolean overwritten = false;
			ISiteList existingsites = new SiteList();
			// A current tab with the same title, compared ignoring case, is overwritten: its ID
			// and sites are taken over. Without a title match, the uid is mapped to a local id,
			// which counts as an overwrite only if a current tab has that id.
			for (ITreeTab tab : tabs) {
				if (tab.getTitle().equalsIgnoreCase(tt.getTitle())) {
					tt.setID(tab.getID());
					overwritten = true;
					pubLogger.info("Overwriting existing TreeTab "
							+ tt.getTitle() + " based on title.");
					existingsites = tab.getSites();
					break;
				}
			}
			if (!overwritten) {
				IdMappingFacilitator idMapper = new IdMappingFacilitator();
				String localID = (String) idMapper.getLocalIdForUid(context, tt
						.getUid(), ResourceType.TREETAB, null);
				if (null != localID) {
					for (ITreeTab tab : tabs) {
						if (tab.getID().equals(localID)) {
							existingsites = tab.getSites();
							overwritten = true;
							break;
						}
					}
				}
				tt.setID(localID);
			}
			// Site handling matches saveStartMenu. "+" merges into the existing sites, otherwise
			// the list starts empty, and an overwritten tab also keeps its existing sites unless
			// they cover all sites.
			Collection<String> sites = mapKeeper.getTargetSites(ics);
			if (null != sites) {
				ISiteList sitelist = sites.contains("+") ? existingsites
						: new SiteList();
				for (String pubname : sites) {
					if (!"+".equals(pubname)) {
						Publication pub = Publication.Load(ics, "name", pubname);
						if (null != pub) {
							sitelist.addSite(pub.GetObjectId());
						}
					}
				}
				tt.setSites(sitelist);
			}
			if (overwritten) {
				if (!existingsites.isAll()) {
					for (Long site : tt.getSites().getAllSites()) {
						existingsites.addSite(site);
					}
				}
				tt.setSites(existingsites);
			}
			// Every section is given the tab's final site list, so the sections match the tab.
			if (null != tt.getSections()) {
				for (ISection s : tt.getSections().getAll()) {
					s.setSites(tt.getSites());
				}
			}
			ttm.save(tt);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save an external client into CS if it does not exist yet
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IExternalClientsItem object
	 **/
	public static void saveExtClient(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			IExternalClientsManager ecm = new ExternalClientsManager(ics);
			IExternalClientsItem ec = (IExternalClientsItem) rd.getData();
			// Saved only when no client exists for the same publication id, client app and asset
			// type. In that case the ID is cleared before save; an existing client is left as it
			// is.
			if (null == ecm.loadFromFields(ec.getPubId(), ec.getClientApp(), ec
					.getAssetType())) {
				ec.setId(null);
				ecm.save(ec);
			}
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a workflow process into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IWorkflowProcess object
	 **/
	public static void saveWorkflow(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			WorkflowProcessManager wpm = new WorkflowProcessManager(ics);
			IWorkflowProcess wp = (IWorkflowProcess) rd.getData();
			// Each workflow saver hands the object to its manager's setter unchanged, and wraps
			// any failure with the resource type and id.
			wpm.setProcess(wp);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a workflow state into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IWorkflowState object
	 **/
	public static void saveWorkflowState(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			WorkflowStateManager wpm = new WorkflowStateManager(ics);
			IWorkflowState wp = (IWorkflowState) rd.getData();
			wpm.setState(wp);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a workflow condition into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IWorkflowCondition object
	 **/
	public static void saveWorkflowCondition(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			WorkflowConditionManager wpm = new WorkflowConditionManager(ics);
			IWorkflowCondition wp = (IWorkflowCondition) rd.getData();
			wpm.setCondition(wp);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a workflow assignment action into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IWorkflowAssignmentAction object
	 **/
	public static void saveWorkflowAssignmentAction(Context context,
			ResourceData rd) throws DataException {
		try {
			final ICS ics = getICS(context);
			WorkflowAssignmentActionManager wpm = new WorkflowAssignmentActionManager(
					ics);
			IWorkflowAssignmentAction wp = (IWorkflowAssignmentAction) rd.getData();
			wpm.setAction(wp);

		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a workflow deadlock action into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IWorkflowDeadlockAction object
	 **/
	public static void saveWorkflowDeadlockAction(Context context,
			ResourceData rd) throws DataException {
		try {
			final ICS ics = getICS(context);
			WorkflowDeadlockActionManager wpm = new WorkflowDeadlockActionManager(
					ics);
			IWorkflowDeadlockAction wp = (IWorkflowDeadlockAction) rd.getData();
			wpm.setAction(wp);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a workflow delegate action into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IWorkflowDelegateAction object
	 **/
	public static void saveWorkflowDelegateAction(Context context,
			ResourceData rd) throws DataException {
		try {
			final ICS ics = getICS(context);
			WorkflowDelegateActionManager wpm = new WorkflowDelegateActionManager(
					ics);
			IWorkflowDelegateAction wp = (IWorkflowDelegateAction) rd.getData();
			wpm.setAction(wp);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a workflow process action into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IWorkflowProcessAction object
	 **/
	public static void saveWorkflowProcessAction(Context context,
			ResourceData rd) throws DataException {
		try {
			final ICS ics = getICS(context);
			WorkflowProcessActionManager wpm = new WorkflowProcessActionManager(
					ics);
			IWorkflowProcessAction wp = (IWorkflowProcessAction) rd.getData();
			wpm.setAction(wp);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a workflow step action into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IWorkflowStepAction object
	 **/
	public static void saveWorkflowStepAction(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			WorkflowStepActionManager wpm = new WorkflowStepActionManager(ics);
			IWorkflowStepAction wp = (IWorkflowStepAction) rd.getData();
			wpm.setAction(wp);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a workflow group action into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IWorkflowGroupAction object
	 **/
	public static void saveWorkflowGroupAction(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			WorkflowGroupActionManager wpm = new WorkflowGroupActionManager(ics);
			IWorkflowGroupAction wp = (IWorkflowGroupAction) rd.getData();
			wpm.setAction(wp);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a workflow group into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an IWorkflowGroup object
	 **/
	public static void saveWorkflowGroup(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			WorkflowGroupManager wpm = new WorkflowGroupManager(ics);
			IWorkflowGroup wp = (IWorkflowGroup) rd.getData();
			wpm.setGroup(wp);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a saved search into CS
	 * 
	 * @param context
	 * @param rd
	 *            resource holding an ISaveSearch object
	 **/
	public static void saveSavedSearch(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			ISaveSearchManager ssm = new SaveSearchManager(ics);
			ISaveSearch ss = (ISaveSearch) rd.getData();
			ssm.save(ss);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * Save a category row into CS
	 * 
	 * @param context
	 *            Context for loading the ICS object
	 * @param rd
	 *            resource holding an IList containing a category descriptor
	 **/
	public static void saveCategory(Context context, ResourceData rd)
			throws DataException {
		try {
			final ICS ics = getICS(context);
			IList list = (IList) rd.getData();
			// A category is matched on asset type plus category name, not on id. A match is
			// updated under its local id; otherwise a new row is added with an id from genID.
			String cat = list.getValue("category");
			String at = list.getValue("assettype");
			String descr = list.getValue("description");
			IList local = ics.SQL("Category", "select id from Category where " +
					"assettype='"+_escapeSql(at)+"'" +
					" and category='"+_escapeSql(cat)+"'", null, -1, true, new StringBuffer());
			FTValList ftValList = new FTValList();
			ftValList.setValString("tablename", "Category");
			ftValList.setValString("assettype", at);
        	ftValList.setValString("description", descr);
        	ftValList.setValString("category", cat);
			// If several rows share the asset type and category, only the first one is updated.
			if (null != local && local.numRows()>0) {
				local.moveTo(1);
		    	ftValList.setValString("ftcmd", "updaterow");
		    	ftValList.setValString("id", local.getValue("id"));
			} else {
		    	ftValList.setValString("ftcmd", "addrow");
		    	ftValList.setValString("id", ics.genID(false));
			}
			ics.CatalogManager(ftValList);
		} catch (Exception e) {
			throw new DataException("Save failed for " + rd.getType()
					+ " resource " + rd.getResourceId(), e);
		}
	}

	/**
	 * 
	 * @param c
	 *            the context object
	 * @return a valid ICS if one can be created
	 * @throws DataException
	 */
	public static ICS getICS(Context c) throws DataException {
		// Uses the ICS stored under _ics in the context's properties. With a null context, null
		// properties or no entry, newICS creates one, and that ICS is not stored back, so each
		// such call builds another.
		ICS ics = null;
		if (null != c) {
			Map props = c.getProperties();
			if (null != props) {
				ics = (ICS) props.get("_ics");
			}
		}
		return null != ics ? ics : newICS(c);
	}

	/**
	 * Create and log in to a new ICS
	 * 
	 * @param c
	 *            The Context which provides a user/password pairing
	 *            to get in
	 * @return a new ICS object
	 * @throws DataException
	 *             if something goes wrong
	 */
	public static ICS newICS(Context c) throws DataException {
		ICS ics = null;
		if (null == ics) {
			try {
				// The new ICS is logged in only when the context has a good username; a null
				// context gets an ICS with no login and no error check.
				ics = Factory.newCS();
			} catch (Exception e) {
				throw new DataException(e);
			}
			if (null != c) {
				String username = (String) c.getUserName();
				if (Utilities.goodString(username)) {
					FTValList cmds = new FTValList();
					cmds.put("ftcmd", "login");
					cmds.put("username", c.getUserName());
					cmds.put("password", c.getPassword());
					ics.CatalogManager(cmds);
				}
				// The error number is checked after the login, or right after creation when there
				// is no username; any nonzero value throws with that code.
				if (0 != ics.GetErrno())
					throw new DataException("login ics with " + c
							+ " failed with error code " + ics.GetErrno());
			}
		}
		return ics;
	}

	/**
	 * A context with no user, password or ICS; getICS on it creates a new ICS without logging in.
	 */
	public static Context getContext() {
		return getContext(null, null);
	}

	/**
	 * Wraps an existing ICS so methods taking a Context reuse it, as getSiteId does.
	 */
	public static Context getContext(final ICS ics) {
		Context cred = getContext(null, null);
		cred.getProperties().put("_ics", ics);
		return cred;
	}

	public static Context getContext(final String user, final String pass,
			final ICS ics) {
		Context cred = getContext(user, pass);
		cred.getProperties().put("_ics", ics);
		return cred;
	}

	/**
	 * Each call returns a new context with its own property map, seeded with a synchronized map
	 * under _ext_props.
	 */
	public static Context getContext(final String user, final String pass) {
		return new Context() {
			Map<Object, Object> props = new HashMap<Object, Object>();
			// shared map for externally supplied properties
			Map<Object, Object> externalProps = Collections
					.synchronizedMap(new HashMap<Object, Object>());
			{
				props.put("_ext_props", externalProps);
			}

			public String getUserName() {
				return user;
			}

			public String getPassword() {
				return pass;
			}

			public Map<Object, Object> getProperties() {
				return props;
			}
		};
	}

	/**
	 * The clone copies user and password and shares the original's _ext_props map, but not _ics or
	 * other properties, so getICS on the clone builds a new ICS.
	 */
	public static Context cloneContext(Context original) {
		final String username = original.getUserName();
		final String password = original.getPassword();
		Map<Object, Object> newMap = new HashMap<Object, Object>();
		newMap.put("_ext_props", getExternalParams(original));
		return new Context() {
			public String getUserName() {
				return username;
			}

			public String getPassword() {
				return password;
			}

			public Map<Object, Object> getProperties() {
				return newMap;
			}
		};

	}

	/**
	 * Returns the external properties map of the context, creating it if
	 * absent
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<Object, Object> getExternalParams(Context context) {
		// A map created here is a plain HashMap, unlike the synchronized one that getContext
		// installs. It is stored on the context, so later calls return the same map.
		Map m = (Map) context.getProperties().get("_ext_props");
		if (null == m) {
			m = new HashMap();
			context.getProperties().put("_ext_props", m);

		}
		return m;
	}

	/**
	 * Look up the specified string against the xlat table using XlatDispatcher.
	 * 
	 * @param ics
	 *            on which to run the lookup in locale-bearing context
	 * @param what
	 *            to lookup in the xlat table
	 * @return
	 */
	public static String xlatLookup(ICS ics, String what) {
		// Uses encode true, escape false and no locale.
		return xlatLookup(ics, what, true, false);
	}

	/**
	 * Look up a translation value (encode the value if we so choose)
	 * 
	 * @param ics
	 *            on which to run the lookup in locale-bearing context
	 * @param what
	 *            to lookup in the xlat table
	 * @param encode
	 * @param escape
	 * @return
	 */
	public static String xlatLookup(ICS ics, String what, boolean encode,
			boolean escape) {
		return xlatLookup(ics, what, null, encode, escape);
	}

	/**
	 * Look up a translation value (encode the value if we so choose)
	 * 
	 * @param ics
	 *            on which to run the lookup in locale-bearing context
	 * @param what
	 *            to lookup in the xlat table
	 * @param locale
	 * @param encode
	 * @param escape
	 * @return the translation, or null if the key is missing
	 */
	public static String xlatLookup(ICS ics, String what, String locale,
			boolean encode, boolean escape) {
		// Lookup returns its result through an ICS variable, __myTranslationString, which is read
		// right after the call.
		String retval = "";
		String _VARNAME = "__myTranslationString";

		FTValList valList = new FTValList();
		valList.setValString("KEY", what);
		valList.setValString("VARNAME", _VARNAME);
		// A null, blank or whitespace-only locale leaves LOCALE unset.
		if (locale != null && locale.trim().length() != 0) {
			valList.setValString("LOCALE", locale);
		}
		valList.setValString("ENCODE", (encode ? "true" : "false"));
		valList.setValString("ESCAPE", (escape ? "true" : "false"));

		XlatDispatcher.Lookup(ics, valList);
		retval = (String) ics.GetVar(_VARNAME);
		// A result starting with "Missing translation key" is turned into null, so callers can
		// tell a missing key from a translated value.
		if (retval.startsWith("Missing translation key")) {
			retval = null;
		}
		return retval;
	}

	/**
	 * Provide a limited diagnosis of the database and operating system.
	 * 
	 * @param ics
	 * @param errors
	 * @param warnings
	 * @param info
	 */
	public static void diagnose(ICS ics, List<String> errors,
			List<String> warnings, List<String> info) {
		// The database checks run before the OS check. Both append messages to the caller's lists,
		// which must therefore be mutable.
		_checkDb(ics, errors, warnings, info);
		_checkOs(ics, errors, warnings, info);
	}

	private static void _checkOs(ICS ics, List<String> errors,
			List<String> warnings, List<String> info) {
		Runtime runtime = Runtime.getRuntime();
		String osName = System.getProperty("os.name");
		runtime.availableProcessors();
		runtime.totalMemory();
		runtime.freeMemory();
		runtime.maxMemory();
		long numFileDescriptors = -1L;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			String output = null;
			// The os.name value is used as the regex pattern, so an OS named exactly Linux
			// matches, and the file-max count is read by running cat on /proc.
			if ("Linux".matches(osName)) {
				String cmdNumFileDescriptors = "cat /proc/sys/fs/file-max";
				Process process = runtime.exec(cmdNumFileDescriptors);
				InputStream is = process.getInputStream();
				try {
					int b;
					// The output is read byte by byte until end of stream. Then the stream is
					// closed and the process destroyed, even when reading fails.
					while ((b = is.read()) != -1) {
						baos.write(b);
					}
				} finally {
					IOUtils.closeQuietly(is);
					process.destroy();
				}
				output = baos.toString().trim();

			} else if ("AIX".matches(osName) || "Solaris".matches(osName)
					|| "HP UX".matches(osName)) {

			}
			// Only a good output string is parsed; otherwise the count stays -1.
			if (Utilities.goodString(output)) {
				numFileDescriptors = Long.parseLong(output);
			}
		} catch (IOException ioe) {
			pubLogger
					.warn("Cannot run command to obtain OS file descriptor information");
		}
		// Counts below 5000 produce a warning, while -1 (unknown) and counts of 5000 or more both
		// count as ok. For example, 4096 warns and 65536 passes.
		if (numFileDescriptors > 0 && numFileDescriptors < 5000L) {
			warnings
					.add("The number of available file descriptors is "
							+ numFileDescriptors
							+ ". This may not be sufficient.");
		} else {
			info.add("File descriptors check ok");
		}
	}

	private static void _checkDb(ICS ics, List<String> errors,
			List<String> warnings, List<String> info) {
		String dbType = (String) ics.GetProperty("cs.dbtype");
		// Blob columns are expected to hold at least 100 MB, which is 104857600; for Oracle the
		// floor is 0, so any size passes.
		long expectedBlobSize = 100 * 1024 * 1024; // 100MB
		// The pattern ignores case and must match the whole type: BLOB and IMAGE pass, while
		// VARBINARY does not, because .binary. needs exactly one character on each side.
		String expectedBlobType = "(?i)blob|image|.binary.";
		if ("Oracle".equalsIgnoreCase(dbType)) {
			expectedBlobSize = 0L;
		}
		_checkColumnType(ics, errors, warnings, info, "fw_PubDataStore",
				"bdata", expectedBlobType, expectedBlobSize);
		_checkColumnType(ics, errors, warnings, info, "fw_MsgBus", "payload",
				expectedBlobType, expectedBlobSize);
	}

	private static void _checkColumnType(ICS ics, List<String> errors,
			List<String> warnings, List<String> info, String table,
			String colName, String expectedColType, long expectedColSize) {
		// The table's definition rows are scanned for the one whose COLNAME equals colName,
		// ignoring case; all other columns are ignored.
		IList meta = ics.CatalogDef(table, null, new StringBuffer());
		if (null != meta && meta.hasData()) {
			try {
				for (int i = 1; i <= meta.numRows(); i++) {
					meta.moveTo(i);
					if (colName.equalsIgnoreCase(meta.getValue("COLNAME"))) {
						String colType = meta.getValue("COLTYPE");
						if (Utilities.goodString(colType)
								&& colType.matches(expectedColType)) {
							info.add(table + "." + colName
									+ " type check ok");
						} else {
							warnings.add(table + "." + colName
									+ " type is " + colType
									+ ". Expected: " + expectedColType);
						}
						String colSize = meta.getValue("COLSIZE");
						// COLSIZE must parse as a long. 104857600 passes the 100 MB floor, and
						// 65535 gives a warning.
						long val = Long.parseLong(colSize);
						if (val >= expectedColSize) {
							info.add(table + "." + colName
									+ " size check ok");
						} else {
							warnings.add(table + "." + colName
									+ " size may be too small.");
						}
					}
				}
			} catch (NoSuchFieldException nsfe) {
				// A definition row missing one of the fields produces an error instead of a check
				// result.
				errors.add("Cannot get column information for " + table + "."
						+ colName);
			}
		} else {
			// A table with no definition is reported as an error, not a warning.
			errors.add("Cannot read information for table " + table);
		}
	}

	public static void PreprocessAsset(ICS ics, IAsset asset)
			throws DataException {

		// The type's storage name is the table used for the existence check. A new id is allocated
		// first, and then UpdateAssetPublication runs for both new and existing assets.
		String sAssetType = asset.getAssetType(ics).getStorageName();
		boolean isExist = objectExists(ics, sAssetType, asset.GetObjectId());

		int errno = 0;
		if (!isExist) {
			asset.Allocate(ics, Long.toString(asset.GetObjectId().longValue()));
		}

		errno = asset.UpdateAssetPublication(ics);
		// A nonzero result from UpdateAssetPublication becomes a DataException carrying that error
		// number.
		if (0 != errno) {
			throw new DataException("Asset AddToAssetPublication failed for "
					+ "asset  " + asset.getAssetType(ics).getStorageName()
					+ ":" + asset.GetObjectId() + ", with error number " + errno,
					errno);
		}

	}

	public static void PreprocessSite(ICS ics, Publication pub)
			throws DataException {

		// The same existence check is made against the Publication table; an existing site is left
		// alone.
		boolean isExist = objectExists(ics, "Publication", pub.GetObjectId());

		if (!isExist) {
			pub.Allocate(ics, Long.toString(pub.GetObjectId().longValue()));
		}

	}

	public static MutableAssetData iAssetToAssetData(ICS ics, AssetId aid,
			IAsset asset) throws DataException {
		try {
			// The read strategy is chosen by whether the type is a flex asset. It reads the IAsset
			// into mutable data under the given AssetId.
			AssetDataReadStrategy strategy = AssetDataStrategyFactory
					.getReadStrategy(ics, aid.getType(), AssetUtil.isFlexAsset(
							ics, aid.getType()));
			MutableAssetData assetData = strategy.read(asset, aid);

			return assetData;
		} catch (AssetAccessException e) {
			throw new DataException(e);
		}
	}

	public static IAsset assetDataToIAsset(ICS ics, AssetId aid,
			AssetData assetData) throws DataException {
		try {
			// An IAsset is created for the type and id, the id is set explicitly, the write
			// strategy fills it from the data, and fw_uid is copied last from the data.
			IAsset asset = Asset.CreateIAsset(ics, aid.getType(), Long
					.valueOf(aid.getId()));
			asset.Set("id", Long.valueOf(aid.getId()));
			AssetDataWriteStrategy strategy = AssetDataStrategyFactory
					.getWriteStrategy(ics, aid.getType(), AssetUtil.isFlexAsset(
							ics, aid.getType()));
			strategy.populateInstance(asset, assetData, false, false);
			asset.Set("fw_uid", (String) assetData
					.getAttributeData("fw_uid").getData());
			return asset;
		} catch (AssetAccessException e) {
			throw new DataException(e);
		}
	}

	public static String[] toAssetTypeIds(final ICS ics,
			final List<String> assetTypes) throws DataException {
		// Builds an IN list of quoted, escaped type names; [Page, Article] gives IN ( 'Page',
		// 'Article' ).
		final String[] ids = new String[assetTypes.size()];
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT id from AssetType WHERE assettype IN ( ");
		boolean needComma = false;
		for (String type : assetTypes) {
			if (needComma) {
				sb.append(", ");
			} else {
				needComma = true;
			}
			sb.append("'").append(_escapeSql(type)).append("'");
		}
		sb.append(" )");
		final IList idList = ics.SQL("AssetType", sb.toString(), "idList", -1,
				true, true, new StringBuffer());
		if (null != idList && idList.hasData()) {
			// Fewer rows than names throws, which includes a repeated name: [Page, Page] returns
			// one row for two names. When the query returns nothing, the array comes back full of
			// nulls.
			if (idList.numRows() < assetTypes.size()) {
				throw new DataException("Not all Asset Types in list "
						+ assetTypes + " are valid in Content Server.");
			} else {
				int i = 1;
				// moveTo(i++) moves to row i and then increments, so ids[i - 2] is that row's
				// zero-based slot. The slot order follows the database rows, not the input list.
				while (idList.moveTo(i++)) {
					try {
						ids[i - 2] = idList.getValue("id");
					} catch (NoSuchFieldException e) {
						// "id" is selected, so it is always present
					}
				}
			}
		}
		return ids;
	}

	public static List<AssetId> _aidListFromString(String assetIds) {
		List<AssetId> list = new ArrayList<AssetId>();
		// Splits a semicolon-separated list of numeric ids into AssetIds of type "unk", so "1;2"
		// gives two ids, 1 and 2. A non-numeric part throws NumberFormatException, and input
		// failing goodString gives an empty list.
		if (Utilities.goodString(assetIds)) {
			String[] idArray = assetIds.split(";");
			for (String id : idArray) {
				AssetId aid = new AssetIdImpl("unk", Long.parseLong(id));
				list.add(aid);
			}
		}
		return list;
	}

	public static Set<AssetId> transformToSet(ResourceGroupCollection rgc) {
		// Collects the AssetId of each ASSET resource across all groups. Other resource types add
		// nothing, and duplicate ids collapse in the set.
		Set<AssetId> ret = new HashSet<AssetId>();
		for (ResourceGroup rg : rgc.getGroups()) {
			for (ResourceId res : rg.getResources()) {
				if (ResourceType.ASSET.equals(res.getType())) {
					ret.add((AssetId) res.getResourceId());
				} else if (ResourceType.TAGS.equals(res.getType())) {

				}
			}
		}
		return ret;
	}
}
