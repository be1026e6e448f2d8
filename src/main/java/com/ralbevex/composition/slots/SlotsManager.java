/*
 * Manages slot assets. It declares the slot columns for installing the schema and building
 * attribute definitions. It finds slots by owner, by name, site and context, or by referenced
 * asset, using parameterized SQL on the Slots table, and loads them as editable Slot instances.
 * Before a new slot is saved, one that matches a stored slot by name, site and context has its
 * fields copied onto the stored instance, and that instance is saved instead. Cache tags built
 * from slot name and site are queued for flushing on the save and write paths, and deletion
 * flushes pages that depend on the deleted slots.
 */
package com.ralbevex.composition.slots;

import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.assetcache.AssetCacheUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.common.BulkTransactionalAssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetColDef;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Asset manager for Slot asset.
 *
 */
public class SlotsManager extends BulkTransactionalAssetManager {

	/**
	 * The asset type name used by the asset framework
	 */
	public static final String SLOTTYPENAME = "Slots";

	/**
	 * Column names shared by the column definitions, the SQL strings and the setElement calls. The
	 * SQL strings below are concatenated from these at class initialization, so reassigning one of
	 * these fields later does not change the queries.
	 */
	public static String templateName = "templatename";
	public static String args = "arguments";
	public static String permissions = "permissions";
	public static String site = "site";
	public static String asset = "asset";
	public static String assettypes = "assettypes";
	public static String primaryassettype = "primaryassettype";
	public static String primaryassetid = "primaryassetid";
	public static String context = "context";
	public static String variant = "variant";
	public static String pageurl = "pageurl";

	/**
	 * Rows with status 'VO' are excluded. Each ? is bound in order by the index the callers pass
	 * to StatementParam.
	 */
	private static String selectString =
		"SELECT id FROM Slots WHERE " + primaryassettype + "=? AND " + primaryassetid + "=? AND status != 'VO'";

	private static String selectSlotSQL =
		"SELECT id FROM Slots WHERE " + site + "=? AND name =? AND context=? AND status != 'VO'";
	/**
	 * Used when the context is empty, because a parameter compared with = never matches a null
	 * context column.
	 */
	private static String selectSlotSQLWithoutContext =
		"SELECT id FROM Slots WHERE " + site + "=? AND name =? and context is null AND status != 'VO'";

	private static String selectSlotsSQL =
		"SELECT id FROM Slots WHERE " + primaryassettype + "=? AND " + primaryassetid + "=? AND site=? AND status != 'VO'";

	private static String selectOwnerSQL =
		"SELECT " + primaryassettype + "," + primaryassetid + " FROM " + "Slots" + " WHERE id=?";

	/**
	 * Left open on purpose: addRefReferrers appends the id list and the closing parenthesis.
	 */
	private static String referingQuery =
		"SELECT "
			+ primaryassettype
			+ ","
			+ primaryassetid
			+ " FROM "
			+ "Slots"
			+ " WHERE id IN (";

	/**
	 * Rewrites every slot whose asset column equals the second parameter. Values are stored as
	 * type:id strings, built the same way as in updateAsset.
	 */
	private static String updateAsset =
		"UPDATE Slots SET " + asset + "=? WHERE " + asset + "=?";

	/**
	 * selectIdForAsset - select ids for all slots that refer to a
	 * particular asset.
	 */
	private static String selectIdForAsset =
			"SELECT id from Slots WHERE asset=? AND status != 'VO'";

	private static final Log log_asset = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");

	private static final String PREFIX_VOID = "void_";

	/**
	 * Slot-specific columns. The same array feeds getAttributesDefinitions and install, so adding
	 * an entry here changes both the attribute list and the installed schema.
	 */
	private static final AssetColDef[] slotDef =new AssetColDef[] {
		new AssetColDef(permissions,Types.VARCHAR,2000,false,false),
			new AssetColDef(site,Types.VARCHAR,255,true,false),
			new AssetColDef(asset,Types.VARCHAR,255,false,false),
			new AssetColDef(assettypes,Types.VARCHAR,2000,false,false),
			new AssetColDef(templateName, Types.VARCHAR,255,false,false),
			new AssetColDef(primaryassettype, Types.VARCHAR,255,false,false), 
			new AssetColDef(primaryassetid, Types.BIGINT,-1,false,false),
			new AssetColDef(context, Types.VARCHAR,2000,false,false),
			new AssetColDef(args, Types.LONGVARCHAR,-1,false,false),
			new AssetColDef(pageurl, Types.VARCHAR,2000,false,false),
			new AssetColDef(variant,Types.VARCHAR,255,false,false)
	};

	/**
	 * The subtype is ignored: every subtype gets the same attribute list, converted from slotDef.
	 */
	protected List<AttributeDef> getAttributesDefinitions(String subType) throws AssetException {
		List<AttributeDef> defs = new ArrayList<AttributeDef>();
		defs.addAll(Asset.assetColToAttributeDef(slotDef));
		return defs;
	}

	/**
	 * Adds the slot's referenced asset as a dependency of type "E", after the inherited
	 * dependencies. A type starting with "@@" is added without an existence check. Any other type
	 * is added only if that asset exists, so a slot pointing at a deleted asset adds no
	 * dependency.
	 */
	@Override
	public void getAssetDependencies(final AssetList assetDeps, ComplexAsset complexAsset) throws AssetException {
		super.getAssetDependencies(assetDeps, complexAsset);
		Slot slot = (Slot) complexAsset;
		AssetId slotAsset = slot.getAsset();
		if (slotAsset != null
				&& (slotAsset.getType().startsWith("@@") || AssetUtil.assetExists(csHandle, slotAsset.getType(), slotAsset.getId()))) {
			ComplexAsset.addToDepList(csHandle, assetDeps, slotAsset.getType(), slotAsset.getId() + "", "E");
		}
	}

	/**
	 * Adds the owner assets of the slots matching the given id list to referringAssets.
	 */
	protected void addRefReferrers(FTValList referringAssets, String whereClause) throws AssetException {
		// whereClause supplies the body of the id list; for example "1,2" gives "... WHERE id IN
		// (1,2)".
		String query = referingQuery + whereClause + ")";
		StringBuffer errors = new StringBuffer();
		IList results = csHandle.SQL(SLOTTYPENAME, query, null, -1, true, true, errors);
		if (null != results && results.hasData()) {
			int i = 0;
			try {
				// Rows are read from 1 upward until moveToRow returns false. Each owner is stored
				// with its id as the name and its type as the value, so owners that share an id
				// overwrite one another. An exception ends the loop and keeps the owners already
				// added.
				for (; results.moveToRow(3, i + 1); i++) {
					String assettype = results.getValue(primaryassettype);
					String assetid = results.getValue(primaryassetid);
					referringAssets.setValString(assetid, assettype);
				}
			} catch (Exception e) {
			}
		}
	}

	/* (non-Javadoc)
	 * Overridden from super to add the slot columns to the schema
	 */
	@Override
	public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException {
		// The slot columns are added before super.install so that the inherited install finds them
		// in the schema.
		for (int i = 0; i < slotDef.length; i++) {
			ColumnDefinition coldef = slotDef[i].makeColDef(csHandle);
			schema.addElement(coldef);
		}
		super.install(schema, uploadDir, aclList, bTrack);
	}

	@Override
	public void setupReferences(ICS cs,
			IAssetTypeManager assetTypeManager,
			String assetInstanceName)
		throws AssetException {
		// The instance name passed in is replaced by SLOTTYPENAME.
		super.setupReferences(cs,assetTypeManager,SLOTTYPENAME);
	}

	/**
	 * deinstall
	 * @throws AssetException
	 */
	public void deinstall() throws AssetException {
		super.deinstall();
	}

	/**
	 * Get all slots that belong to the given owner asset.
	 * @param ownerid
	 * @return
	 */
	public List<ISlot> read(AssetId ownerid) {
		// An owner with no slots yields an empty string, which returns an immutable empty list
		// without loading anything.
		String ids = getSlotIdsForOwner(ownerid);
		if (null != ids && ids.length() > 0) {
			return _getSlots(ids.toString());
		}
		return Collections.emptyList();
	}

	/**
	 * Get all slots that belong to the given owner asset site.
	 * @param ownerid
	 * @return
	 */
	public List<ISlot> read(AssetId ownerid, String site) {
		// A null site makes getSlotIdsForOwner use the owner-only query.
		String ids = getSlotIdsForOwner(ownerid, site);
		if (null != ids && ids.length() > 0) {
			return _getSlots(ids.toString());
		}
		return Collections.emptyList();
	}

	/**
	 * Points the "asset" attribute of all slots referring to fromId to toId,
	 * or clears it when toId is null.
	 * @param fromId
	 * @param toId
	 */
	public void updateAsset(final AssetId fromId, AssetId toId) {
		// A null source makes this a no-op. A null toId writes an empty string into the asset
		// column.
		if (null == fromId) {
			return;
		}
		PreparedStmt stmt =
			new PreparedStmt(selectIdForAsset, Arrays.asList(new String[] { SLOTTYPENAME }));

		stmt.setElement(0, SLOTTYPENAME, asset);

		StatementParam param = stmt.newParam();
		// The referenced asset is stored as type:id, so type A with id 5 gives the key "A:5".
		param.setString(0, fromId.getType() + ":" + fromId.getId());

		// The select runs first to learn which slot ids will change, since the UPDATE returns no
		// rows. Those ids drive the per-slot cache handling below.
		IList results = csHandle.SQL(stmt, param, true);
		if (null != results && results.hasData()) {
			try {
				PreparedStmt updateStmt =
					new PreparedStmt(updateAsset, Arrays.asList(new String[] { SLOTTYPENAME }));
				updateStmt.setElement(0, SLOTTYPENAME, asset);
				updateStmt.setElement(1, SLOTTYPENAME, asset);

				StatementParam updateParam = updateStmt.newParam();
				updateParam.setString(0, null != toId ? toId.getType() + ":" + toId.getId() : "");
				updateParam.setString(1, fromId.getType() + ":" + fromId.getId());

				csHandle.SQL(updateStmt, updateParam, false);
				// The Slots catalog is flushed after the bulk update so that later queries read
				// the updated rows.
				csHandle.FlushCatalog(SLOTTYPENAME);

				// Each affected slot runs the post-save cache handling, as if it had been saved on
				// its own.
				for (int i = 1; i <= results.numRows(); i++) {
					results.moveTo(i);
					String id = results.getValue("id");
					Asset.handleCachePostSave(
						csHandle,
						new AssetIdImpl(
							SLOTTYPENAME,
							Long.parseLong(id)));
				}
			} catch (NoSuchFieldException e) {
				log_asset.error(e);
			} finally {
				// The result list is flushed whether or not reading an id failed.
				results.flush();
			}

		}

	}

	/**
	 * getParent - returns the id of the owner asset of the slot, or null if it does not exist
	 */
	public AssetId getParent(AssetId slotid) {
		// Returns null in several cases: no row exists for the slot, the owner columns cannot be
		// read or parsed, or the owner asset no longer exists. A null primaryassetid reaches the
		// catch through Long.parseLong.
		PreparedStmt stmt = new PreparedStmt(selectOwnerSQL, Arrays.asList(new String[] { SLOTTYPENAME }));
		stmt.setElement(0, SLOTTYPENAME, "id");
		StatementParam param = stmt.newParam();
		param.setLong(0, slotid.getId());
		IList results = csHandle.SQL(stmt, param, true);
		if (null != results && results.hasData()) {
			results.moveTo(1);
			try {
				AssetId id = new AssetIdImpl(results.getValue(primaryassettype), Long.parseLong(results.getValue(primaryassetid)));
				if (!AssetUtil.assetExists(csHandle, id.getType(), id.getId())) {
					return null;
				}
				return id;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	private ISlot _read(String slotname, String sitename, String context) {

		// A blank slot name or site name returns null without running a query.
		if (!Utilities.goodString(slotname) || !Utilities.goodString(sitename)) {
			return null;
		}

		// An empty or null context selects the null-context query. The third parameter is bound
		// only for the other query.
		String sql = StringUtils.isEmpty(context) ? selectSlotSQLWithoutContext : selectSlotSQL;

		PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(new String[] { SLOTTYPENAME }));
		stmt.setElement(0, SLOTTYPENAME, site);
		stmt.setElement(1, SLOTTYPENAME, "name");

		StatementParam param = stmt.newParam();
		param.setString(0, sitename);
		param.setString(1, slotname);

		if (StringUtils.isNotEmpty(context)) {
			stmt.setElement(2, SLOTTYPENAME, SlotsManager.context);
			param.setString(2, context);
		}

		IList results = csHandle.SQL(stmt, param, true);

		if (null != results && results.hasData()) {
			results.moveTo(1);
			try {
				// Only the first matching row is used. If several slots share a name, site and
				// context, the rest are ignored.
				List<ISlot> slots = _getSlots(results.getValue("id"));
				if (slots.size() <= 0) {
					return null;
				}
				return slots.get(0);
			} catch (NoSuchFieldException e) {
				log_asset.error(e);
				return null;
			}

		}
		return null;
	}

	/**
	 * Read a slot "slotname" in site "site" and context "context". Falls back to a voided slot
	 * with its content cleared; returns null if neither is found.
	 */
	public ISlot read(String slotname, String site, String context) {
		// A slot that is not found is looked up again under the void_ prefix, so "header" becomes
		// "void_header". A voided match comes back with its arguments, asset and template name
		// cleared in memory, and it keeps its id, so the save paths reuse that record.
		ISlot slot = _read(slotname, site, context);
		if (slot == null) {
			//try voided assets
			slot = _read(PREFIX_VOID + slotname, site, context);
			if (slot != null) {
				slot.setArguments(null);
				slot.setAsset(null);
				slot.setTemplateName(null);
			}
		}
		return slot;
	}

	private List<ISlot> _getSlots(final String ids) {
		List<ISlot> ret = new ArrayList<ISlot>();
		// ids is a comma-separated list such as "12,15", split on ','. Each loaded asset is cast
		// to Slot.
		IAsset assets[] =
			Asset.LoadAll(csHandle, SLOTTYPENAME, ids, ',', Integer.valueOf(IApprovalDependency.DEPTYPE_EXACT), IAsset.LOAD_EDITABLE);
		for (IAsset a : assets) {
			Slot s = (Slot) a;
			ret.add(s);
		}
		return ret;
	}

	/**
	 * Gets a comma-separated list of Slot ids based on the ownerid 
	 *
	 * @param ownerid the asset that owns the slot
	 * @return slotIds list of slot ids
	 */
	private String getSlotIdsForOwner(AssetId ownerid) {
		return getSlotIdsForOwner(ownerid, null);
	}

	/**
	 * Gets a comma-separated list of Slot ids based on the ownerid and site 
	 *
	 * @param ownerid the asset that owns the slot
	 * @param site
	 * @return slotIds list of slot ids
	 */
	private String getSlotIdsForOwner(AssetId ownerid, String site) {

		// With a site, the query gets a third condition and a third parameter. Without one, only
		// the owner type and id are bound.
		String sql = selectString;
		if (site!=null){ sql = selectSlotsSQL;}
		
		PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(new String[] { SLOTTYPENAME }));
		stmt.setElement(0, SLOTTYPENAME, primaryassettype);
		stmt.setElement(1, SLOTTYPENAME, primaryassetid);
		if (site!=null){stmt.setElement(2, SLOTTYPENAME, SlotsManager.site);}

		StatementParam param = stmt.newParam();
		param.setString(0, ownerid.getType());
		param.setLong(1, ownerid.getId());
		if (site!=null){param.setString(2, site);}

		
		IList results = csHandle.SQL(stmt, param, true);
		// Builds a comma-separated list: rows 7, 9 and 11 give "7,9,11". No rows gives the empty
		// string, which the read methods treat as no slots.
		StringBuilder ids = new StringBuilder();
		if (null != results && results.hasData()) {
			results.moveTo(1);
			try {
				ids.append(results.getValue("id"));
			} catch (NoSuchFieldException e) {
			}
			for (int i = 2; i <= results.numRows(); i++) {
				results.moveTo(i);
				try {
					ids.append(",").append(results.getValue("id"));
				} catch (NoSuchFieldException e) {
				}
			}
		}

		return ids.toString();
	}

	/* (non-Javadoc)
	 * A new slot with the name, site and context of an existing one is saved onto the existing one
	 */
	@Override
	public void saveNoPubLock(ComplexAsset assetInstance, boolean updateFlag) throws AssetException {
		final Slot slot = (Slot) assetInstance;
		// Cache tags are queued before the swap below, so they come from the incoming slot's name
		// and site.
		_addTagsToFlush(csHandle, slot, false);
		if (assetInstance.isNew()) {
			// An unsaved slot whose name, site and context match a stored slot gets its fields, all
			// but the id, copied onto the stored instance. That instance is then saved, so the
			// stored record is updated and no second record is created.
			Slot s = (Slot) read(slot.getName(), slot.getSite(), slot.getContext());
			if (null != s) {
				_copy(s, slot);
				assetInstance = s;
			}
		}
		super.saveNoPubLock(assetInstance, updateFlag);
	}

	@Override
	public void saveNoLocks(ComplexAsset assetInstance, boolean updateFlag, IAssetDataAccumulator ada) throws AssetException {
		// Applies the same merge onto a stored slot as saveNoPubLock, then runs the inherited
		// lock-free save.
		final Slot slot = (Slot) assetInstance;
		_addTagsToFlush(csHandle, slot, false);
		if (assetInstance.isNew()) {
			Slot s = (Slot) read(slot.getName(), slot.getSite(), slot.getContext());
			if (null != s) {
				_copy(s, slot);
				assetInstance = s;
			}
		}
		super.saveNoLocks(assetInstance, updateFlag, ada);
	}

	/**
	 * Copies each listed field except the id from slot into ret, so the stored record keeps its
	 * id. The name is copied too, so a matched voided slot loses its void_ name and takes the
	 * requested one.
	 */
	private void _copy(final Slot ret, final Slot slot) {
		ret.setName(slot.getName());
		ret.setArguments(slot.getArguments());
		ret.setAsset(slot.getAsset());
		ret.setAssetTypes(slot.getAssetTypes());
		ret.setContext(slot.getContext());
		ret.setPrimaryAsset(slot.getPrimaryAsset());
		ret.setPermissions(slot.getPermissions());
		ret.setSite(slot.getSite());
		ret.setArguments(slot.getArguments());
		ret.setTemplateName(slot.getTemplateName());
		ret.setPageUrl(slot.getPageUrl());
	}

	@Override
	public void save(ComplexAsset assetInstance, boolean updateFlag) throws AssetException {
		Slot slot = (Slot) assetInstance;
		if (assetInstance.isNew()) {
			Slot s = (Slot) read(slot.getName(), slot.getSite(), slot.getContext());
			if (null != s) {
				_copy(s, slot);
				assetInstance = s;
			}
		}
		super.save(assetInstance, updateFlag);
	}
	
	/**
	 * Overrides default method.
	 */
	public void saveAll(ComplexAsset assets[]) throws AssetException {
		// Delegates with afterPublish set to false.
		saveAll(assets,false);
	}
	

	/**
	 * Overrides default method.
	 */
	public void saveAll(ComplexAsset assets[], boolean afterPublish) throws AssetException {
		// Tags are queued for each slot. Each new slot that matches a stored one is replaced by
		// the stored instance inside the caller's array, so the bulk save writes stored records
		// instead of creating duplicates.
		for (int i = 0; i < assets.length; i++) {
			ComplexAsset asset = assets[i];
			Slot slot = (Slot) asset;
			_addTagsToFlush(csHandle, slot, afterPublish);
			_checkReferingAssetsExist(slot);
			if (slot.isNew()) {
				Slot s = (Slot) read(slot.getName(), slot.getSite(), slot.getContext());
				if (null != s) {
					_copy(s, slot);
					assets[i] = s;
				}
			}
		}
        // Saves in bulk through ComplexAsset against the primary table, using the array after the
        // replacements.
        ComplexAsset.superSaveAll(csHandle, assetPrimaryTableName, assets, afterPublish);

	}
	
	/**
	 * Override to Add Tags to Flush
	 */
	protected void writeLocalData( BulkTransactionalAssetInstance newInstance,
										BulkTransactionalAssetInstance oldInstance,
										boolean afterPublish,
										IAssetDataAccumulator ada)
			throws AssetException
	{
		// Tags for both the new and the old instance are queued, so a rename flushes pages cached
		// under the old name as well as the new one.
		_addTagsToFlush(csHandle, (Slot) newInstance, afterPublish);
		_addTagsToFlush(csHandle, (Slot) oldInstance, afterPublish);
		super.writeLocalData(newInstance, oldInstance, afterPublish, ada);
	}

	/**
	 * Override to Add Tags to Flush
	 */
	protected void createLocalData(BulkTransactionalAssetInstance newInstance, IAssetDataAccumulator ada, boolean afterPublish)
			throws AssetException
	{
		_addTagsToFlush(csHandle, (Slot) newInstance, afterPublish);
		super.createLocalData(newInstance, ada, afterPublish);
	}
	

	private boolean _checkReferingAssetsExist(Slot slot) throws AssetException {
		// no check is performed
		return false;
	}

	public Slot create() {
		return new Slot(csHandle, SLOTTYPENAME);
	}

	public Slot create(Long id) {
		return new Slot(csHandle, SLOTTYPENAME, id);
	}

	/**
	 * Slot types cannot add subtypes or be previewed, and they are flagged as a core asset type.
	 */
	public IAssetTypeProperties getAssetTypeProperties() throws AssetException {
		IAssetTypeProperties props = new AssetTypeProperties();
		props.setCanAddSubtypes(false);
		props.setIsCoreAssetType(true);
		props.setCanPreview(false);
		return props;
	}

	private void _addTagsToFlush(ICS ics, final Slot slot, boolean afterPublish) {
		String slotname = slot.getName();
		String site = slot.getSite();
		final String context = slot.getContext();
		// A voided slot's name in memory may differ from the stored one. The slot is reloaded by
		// id, and its stored name is used so that the tag matches pages cached under that name.
		if (slot.isVoided() && !_getSlots(String.valueOf(slot.getId().getId())).isEmpty()) {
			slotname = _getSlots(String.valueOf(slot.getId().getId())).get(0).getName();
		}
		if (slotname != null) {
			// The tag is both queued for flushing and removed from the asset cache at once.
			String tag = generateCacheTag(slotname, site, context);
			AssetUtil.addTagToFlush(ics, tag, afterPublish);
			new AssetCacheUtil(ics).removeByDeps(Arrays.asList(tag));
		}
	}

	/**
	 * Slot "header" on site "S1" gives "Slots-header-S1" for every context, so saving a slot in
	 * one context flushes pages for all contexts with that name and site.
	 */
	public static String generateCacheTag(String slotname, String site, String context) {
		// context is not part of the tag
		return SLOTTYPENAME + "-" + slotname + "-" + site;
	}

	public void deleteassets(Map assetids) throws AssetException {
		// Pages are flushed only after the inherited delete has finished.
		super.deleteassets(assetids);
		this.updateCacheAfterSave(assetids);
	}

	/**
	 * Flushes the cached pages that depend on the given slots or on
	 * unknown slot dependencies.
	 */
	private final void updateCacheAfterSave(Map assetids){

		// The page ids are the generic unknown dependency, unknown Slots dependencies, and one
		// "asset-<id>:Slots" entry per key; key 42, for example, adds "asset-42:Slots". A null map
		// flushes only the two unknown-dependency ids. Keys are cast to String.
		final CacheManager cm = new CacheManager(csHandle);
		List<String> ids = new ArrayList<String>();
		ids.add("unknowndeps");
		ids.add("unknowndeps:" + SlotsManager.SLOTTYPENAME);
		Iterator it = null;
		if (assetids!= null)
		{
			it = assetids.keySet().iterator();
		}
		while (it != null && it.hasNext())
		{
			String id = (String)it.next();
			ids.add("asset-" + id + ":" + SlotsManager.SLOTTYPENAME);
		}
		cm.setPagesByID(
			csHandle,
			ids.toArray(new String[0]));
		// After setPagesByID marks the pages, flushCSEngine and flushSSEngines carry out the
		// flush.
		cm.flushCSEngine(csHandle, 2);
		cm.flushSSEngines(csHandle);
	}
	
}
