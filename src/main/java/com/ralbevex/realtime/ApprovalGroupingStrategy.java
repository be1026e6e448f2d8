/*
 * Builds the ordered resource groups for one realtime publish session from the assets approved for
 * a target. execute fetches the publishable approval groups and refetches until no asset in them
 * was edited after the fetch began. rgcFromList then turns each approval group into a resource
 * group and appends an asset-type group and a table-row group; execute appends a tag group last.
 * The ICS comes from the context given to setContext, so setContext must run before execute.
 * _lockAndCheckForEdits records the fetched assets against the session and deletes that record
 * whenever it reports an edit, so each retry starts without session assets.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.GroupingStrategy;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.publish.ApprovedAssets;
import com.zalralix.xcelerate.publish.AssetPublishList;
import com.zalralix.xcelerate.publish.MirrorKey;
import com.zalralix.xcelerate.publish.PublishedTagsTable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A grouping strategy, which groups the published assets in a published
 * session up in approval granularity.
 */
public class ApprovalGroupingStrategy implements GroupingStrategy {

	/**
	 * Read by execute, rgcFromList and _getTableRowsToPublish through Util. The execute parameter
	 * of the same name is a different value: it is cast to Long and used as the target id.
	 */
	Context context;

	@Override
	public void setContext(Context ctx) {
		this.context = ctx;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public ResourceGroupCollection execute(final Object context,
			final String assetsToBePublished, final boolean includeAssociations)
			throws DataException {

		// Uses the field set by setContext, not the execute parameter, which is shadowed here.
		final ICS ics = Util.getICS(this.context);
		try {
			final String sessionid = ics.GetVar("PUBSESSIONID");
			final ApprovedAssets aa = new ApprovedAssets(ics);
			final List<AssetId> assetIdsList = Util
					._aidListFromString(assetsToBePublished);
			List<Map<Long, IPublishKey>> list = null;
			boolean ok = false;
			int count = 0;

			// Each pass fetches the groups, then checks them for edits. count is incremented
			// before the test, so passes 1 to 49 run and the 50th attempt throws instead of
			// fetching.
			do {
				if (++count > 49)
					throw new DataException(
							"Unable to obtain latest list of publishable assets after "
									+ count + " retries for pub session "
									+ sessionid + ". "
									+ " This may be caused by significant editorial activity around approved assets");
				// Taken before the fetch, so an update stamped while the fetch is running still
				// counts as an edit and forces another pass.
				final Date before = new Date();
				list = aa.getPublishableAssetGroups((Long) context,
						assetIdsList, includeAssociations, true);
				ok = _lockAndCheckForEdits(ics, before, list, sessionid);
			} while (!ok);

			// For an empty list this is an empty collection, but the tag group below is still
			// added, so the result always holds at least that group.
			final ResourceGroupCollection retval = rgcFromList(ics, list);

			final ResourceGroup tags = getNewRG();
			tags.setGroupId("4_TAGS_");
			// Tags whose asset is already in one of the approval groups are left out, so no asset
			// is sent twice.
			final List<ResourceId> tagsList = _getTagsToPublish(ics,
					(Long) context, list);
			for (final ResourceId res : tagsList) {
				tags.add(res);
			}
			retval.add(tags);

			return retval;

		}

		catch (final AssetException e) {
			// Only AssetException is wrapped; the IllegalStateException that _lockAndCheckForEdits
			// may throw passes through unchanged.
			throw new DataException(e);
		}

	}

	/**
	 * Returns true only if every listed asset has an updateddate strictly before since. For
	 * example, with since 10:00:00, an asset updated at exactly 10:00:00 is not before it, so the
	 * result is false. On false the session assets written here are deleted again.
	 */
	protected boolean _lockAndCheckForEdits(final ICS ics, final Date since,
			final List<Map<Long, IPublishKey>> list, final String sessionId)
			throws AssetException {
		boolean allGood = true;
		String type = null, id = null;
		final AssetPublishList apl = new AssetPublishList(ics);
		final Map<String, List<String>> idsByType = new HashMap<String, List<String>>();

		for (final Map<Long, IPublishKey> map : list) {
			final Set<Long> keys = map.keySet();
			for (final Long key : keys) {
				// Assumes every key from getPublishableAssetGroups is a MirrorKey; any other
				// implementation fails with ClassCastException.
				final MirrorKey pubkey = (MirrorKey) map.get(key);
				type = pubkey.getAssetType();
				id = Long.toString(pubkey.getAssetID().longValue());
				List<String> ids = idsByType.get(type);
				if (null == ids) {
					ids = new ArrayList<String>();
					idsByType.put(type, ids);
				}
				// Duplicates are kept, so an asset found in two groups is registered and checked
				// twice.
				ids.add(id);
			}
		}
		// The session assets are written before the edit check, and they stay only if the check
		// passes.
		apl.addSessionAssets(sessionId, idsByType);

	l1:
		for (final String t : idsByType.keySet()) {
			for (final Iterator iterator = idsByType.get(t).iterator(); iterator
					.hasNext();) {
				id = (String) iterator.next();
				final FTValList where = new FTValList();
				where.setValString("id", id);
				final IList ilist = Asset.List(ics, where, null, t);
				try {
					final Date assetdate = com.ralbevex.cs.core.db.Util
							.parseJdbcDate(ilist.getValue("updateddate"));
					if (!assetdate.before(since)) {
						allGood = false;
						// The labelled break leaves both loops at the first edited asset, and the
						// remaining assets are not checked.
						break l1;
					}
				} catch (final NoSuchFieldException ex) {
					// A result without an updateddate column is treated as fatal and is not
					// retried.
					throw new IllegalStateException(
							"Cannot fire approval events.", ex);
				}
			}
		}

		if (!allGood)
			apl.deleteSessionAssets(sessionId);

		return allGood;
	}

	protected ResourceGroupCollection getNewRGC() {
		return new ResourceGroupCollectionImpl();
	}

	protected ResourceGroup getNewRG() {
		return new ResourceGroupImpl();
	}

	private ResourceGroupCollection rgcFromList(final ICS ics,
			final List<Map<Long, IPublishKey>> list) {
		// Groups are added in this order: one per approval map (3_PREMIUM_, then GROUP0, GROUP1,
		// …), then 2_ASSETTYPES_, then 1_TABLEROWS_. For example, three maps give 3_PREMIUM_,
		// GROUP0, GROUP1, 2_ASSETTYPES_, 1_TABLEROWS_.
		final ResourceGroupCollection rgc = this.getNewRGC();

		// The first group holds the leading assets; every further group
		// holds the assets of one more approval group.

		if (!list.isEmpty()) {

			// Get the asset types involved in publishing the leading assets,
			// put them in the group 2
			ResourceGroup assettypes = null;
			final Set<String> assettypeSet = new HashSet<String>();

			boolean firstElement = true;
			int counter = 0;
			for (final Map<Long, IPublishKey> m : list) {
				final ResourceGroup rg = getNewRG();

				if (firstElement) {
					rg.setGroupId("3_PREMIUM_");
					firstElement = false;
				} else {
					// Post-increment, so the second map gets GROUP0.
					rg.setGroupId("GROUP" + counter++);
				}

				final Set<Long> keys = m.keySet();
				for (final Long key : keys) {
					final MirrorKey mk = (MirrorKey) m.get(key);
					final AssetId aid = new AssetIdImpl(mk.assetType,
							mk.assetID.longValue());
					@SuppressWarnings("rawtypes")
					final ResourceId r = new ResourceIdImpl(aid,
							ResourceType.ASSET);
					rg.add(r);
					// Page assets also bring their SitePlanTree rows into the same group.
					this._addRelatedResourcesToGroup(ics, aid, rg);

					{
						final String type = aid.getType();
						assettypeSet.add(type);
						// The set collects each published type plus the types it depends on,
						// without duplicates, across all groups.
						final String[] ats = Asset
								.callGetAssetTypesOnWhichIDepend(ics, type);

						assettypeSet.addAll(Arrays.<String> asList(ats));
					}
				}
				rgc.add(rg);
			}

			assettypes = this.getNewRG();
			final ResourceGroup tableRows = this.getNewRG();

			assettypes.setGroupId("2_ASSETTYPES_");
			tableRows.setGroupId("1_TABLEROWS_");

			final Map<?, ?> params = Util.getExternalParams(this.context);
			// Only the value "false", in any case, disables this. A missing parameter gives null,
			// which does not match, so asset types are published. When it is disabled, the empty
			// asset-type group is still added below.
			if (!"false".equalsIgnoreCase((String) params.get("PUBLISHASSETTYPES"))) {
				for (final String at : assettypeSet) {
					@SuppressWarnings("rawtypes")
					final ResourceId r = new ResourceIdImpl(at,
							ResourceType.ASSET_TYPE);
					assettypes.add(r);
				}
				final List<ResourceId> assettypeRowList = _getAssetTypeRowsToPublish(
						ics, assettypeSet);
				for (final ResourceId res : assettypeRowList) {
					tableRows.add(res);
				}
			}

			rgc.add(assettypes);

			// Locale-tree rows are added whatever PUBLISHASSETTYPES says, after any asset-type
			// rows.
			final List<ResourceId> tableRowList = _getTableRowsToPublish(ics);
			for (final ResourceId res : tableRowList) {
				tableRows.add(res);
			}
			
			rgc.add(tableRows);
		}

		return rgc;
	}

	/**
	 * Collects the unique string of every asset being published. It returns each publishable tag
	 * of the target whose unique string is not among them, as a TAGS resource.
	 */
	private List<ResourceId> _getTagsToPublish(final ICS ics,
			final Long targetid, final List<Map<Long, IPublishKey>> assetsToBePublished)
			throws AssetException {
		final List<String> assetkeys = new ArrayList<String>();
		for (final Map<Long, IPublishKey> map : assetsToBePublished) {
			final Set<Long> keys = map.keySet();
			for (final Long key : keys) {
				final MirrorKey mKey = (MirrorKey) map.get(key);
				assetkeys.add(mKey.getUniqueString());
			}
		}

		final List<ResourceId> list = new ArrayList<ResourceId>();

		final PublishedTagsTable ptt = new PublishedTagsTable(ics);
		for (final IPublishKey pubkey : ptt.findPublishableTags(targetid)) {
			final MirrorKey mKey = (MirrorKey) pubkey;
			if (!assetkeys.contains(mKey.getUniqueString())) {
				@SuppressWarnings("rawtypes")
				final ResourceId r = new ResourceIdImpl(new AssetIdImpl(
						mKey.assetType, mKey.assetID.longValue()),
						ResourceType.TAGS);
				list.add(r);
			}
		}

		return list;
	}

	/**
	 * For each asset type it yields four TABLE_ROW resources: Category, AssocNamed, the
	 * AssocNamed_Subtypes rows owned by that type's AssocNamed rows, and WebReferencesPatterns.
	 * Each map holds a select with the type as parameter 0, a delete for the same rows, a fresh
	 * genID and the table name. For example, two types give eight resources.
	 */
	private List<ResourceId> _getAssetTypeRowsToPublish(final ICS ics,
			final Set<String> assettypeSet) {
		final List<ResourceId> list = new ArrayList<ResourceId>();

		for (final String assettype : assettypeSet) {

			@SuppressWarnings("rawtypes")
			ResourceId res = null;

			Map<String, Object> map = new HashMap<String, Object>();
			PreparedStmt stmt;
			StatementParam param;
			String clearSQL;

			{
				stmt = new PreparedStmt("select * from "
						+ categoryTable
						+ " where assettype=?", Collections
						.singletonList(categoryTable));
				stmt.setElement(0, categoryTable, "assettype");
				param = stmt.newParam();

				param.setString(0, assettype);

				clearSQL = "delete from " + categoryTable
						+ " where assettype='" + assettype + "'";

				map.put("CLEAR_SQL_STATEMENT", clearSQL);
				map.put("PREP_STATEMENT", stmt);
				map.put("STATEMENT_PARAMS", param);
				map.put("TABLEROWS_ID", ics.genID(false));
				map.put("TABLENAME", categoryTable);

				res = new ResourceIdImpl<Map<String, Object>>(map,
						ResourceType.TABLE_ROW);
				list.add(res);
			}

			map = new HashMap<String, Object>();

			stmt = new PreparedStmt("select * from "
					+ AssocNamedTable + " where assettype=?",
					Collections
							.singletonList(AssocNamedTable));
			stmt.setElement(0, AssocNamedTable, "assettype");
			param = stmt.newParam();

			param.setString(0, assettype);

			clearSQL = "delete from " + AssocNamedTable
					+ " where assettype='" + assettype + "'";

			map.put("CLEAR_SQL_STATEMENT", clearSQL);
			map.put("PREP_STATEMENT", stmt);
			map.put("STATEMENT_PARAMS", param);
			map.put("TABLEROWS_ID", ics.genID(false));
			map.put("TABLENAME", AssocNamedTable);

			res = new ResourceIdImpl<Map<String, Object>>(map,
					ResourceType.TABLE_ROW);
			list.add(res);

			map = new HashMap<String, Object>();

			stmt = new PreparedStmt("select * from "
					+ AssocNamed_Subtype
					+ " where ownerid in ( select id from "
					+ AssocNamedTable
					+ " where assettype=?)", Arrays.asList(
					AssocNamed_Subtype,
					AssocNamedTable));

			// The placeholder sits in the subquery on AssocNamed.assettype, so the element is
			// declared against AssocNamedTable even though the rows come from AssocNamed_Subtypes.
			stmt.setElement(0, AssocNamedTable, "assettype");
			param = stmt.newParam();

			param.setString(0, assettype);

			clearSQL = "delete from "
					+ AssocNamed_Subtype
					+ " where ownerid in ( select id from "
					+ AssocNamedTable
					+ " where assettype='" + assettype + "')";

			map.put("CLEAR_SQL_STATEMENT", clearSQL);
			map.put("PREP_STATEMENT", stmt);
			map.put("STATEMENT_PARAMS", param);
			map.put("TABLEROWS_ID", ics.genID(false));
			map.put("TABLENAME", AssocNamed_Subtype);

			res = new ResourceIdImpl<Map<String, Object>>(map,
					ResourceType.TABLE_ROW);
			list.add(res);

			map = new HashMap<String, Object>();
			stmt = new PreparedStmt(
					"select * from WebReferencesPatterns where assettype=?",
					Collections.singletonList("WebReferencesPatterns"));
			stmt.setElement(
					0,
					"WebReferencesPatterns",
					"assettype");
			param = stmt.newParam();

			param.setString(0, assettype);

			clearSQL = "delete from WebReferencesPatterns where assettype='"
					+ assettype + "'";

			map.put("CLEAR_SQL_STATEMENT", clearSQL);
			map.put("PREP_STATEMENT", stmt);
			map.put("STATEMENT_PARAMS", param);
			map.put("TABLEROWS_ID", ics.genID(false));
			map.put("TABLENAME", "WebReferencesPatterns");

			res = new ResourceIdImpl<Map<String, Object>>(map,
					ResourceType.TABLE_ROW);
			list.add(res);
		}

		return list;
	}

	/**
	 * These names are used both in the SQL text and as the TABLENAME entry.
	 */
	private static String localeTreeTable = "LocaleTree";

	private static String categoryTable = "Category";

	private static String AssocNamedTable = "AssocNamed";

	private static String AssocNamed_Subtype = "AssocNamed_Subtypes";
	
	/**
	 * Yields at most one resource covering the whole LocaleTree table. The select has no
	 * parameters, so no STATEMENT_PARAMS key is set, and the clear statement empties the table.
	 * Only a PUBLISHLOCALETREE value of "false", in any case, disables it.
	 */
	private List<ResourceId> _getTableRowsToPublish(final ICS ics) {
		final List<ResourceId> list = new ArrayList<ResourceId>();

		final Map<?, ?> params = Util.getExternalParams(this.context);
		if (!"false".equalsIgnoreCase((String) params.get("PUBLISHLOCALETREE"))) {

			final Map<String, Object> map = new HashMap<String, Object>();

			final PreparedStmt stmt = new PreparedStmt("select * from "
					+ localeTreeTable, Collections.singletonList(localeTreeTable));

			map.put("PREP_STATEMENT", stmt);
			map.put("TABLEROWS_ID", ics.genID(false));
			map.put("TABLENAME", localeTreeTable);
			map.put("CLEAR_SQL_STATEMENT", "delete from " + localeTreeTable);

			@SuppressWarnings("rawtypes")
			final ResourceId res = new ResourceIdImpl<Map<String, Object>>(map,
					ResourceType.TABLE_ROW);
			list.add(res);

		}

		return list;
	}

	private void _addRelatedResourcesToGroup(final ICS ics, final AssetId aid,
			final ResourceGroup rg) {
		// Only assets of type Page get extra rows; the group is unchanged for any other type.
		if ("Page".equals(aid.getType())) {
			final List<ResourceId> bloblist = this
					._getSPTRowsForPageAsset(ics, aid.getId());
			for (final ResourceId r : bloblist) {
				rg.add(r);
			}
		}

	}

	/**
	 * Returns one resource for the SitePlanTree rows whose parent node has oid equal to the page
	 * id. The id is bound as a VARCHAR string; for example, 123 becomes "123".
	 */
	private List<ResourceId> _getSPTRowsForPageAsset(final ICS ics,
			final long pageId) {
		final List<ResourceId> list = new ArrayList<ResourceId>();

		@SuppressWarnings("rawtypes")
		ResourceId res = null;

		final Map<String, Object> map = new HashMap<String, Object>();

		final PreparedStmt stmt = new PreparedStmt(
				"select * from SitePlanTree WHERE nparentid IN (select nid from SitePlanTree WHERE oid=?)",
				Collections.singletonList("SitePlanTree"));
		stmt.setElement(0, Types.VARCHAR);
		final StatementParam data = stmt.newParam();
		data.setString(0, pageId + "");
		final String clearSQL = "delete from SitePlanTree where nparentid IN ( select nid from SitePlanTree where oid="
				+ pageId + ")";

		map.put("CLEAR_SQL_STATEMENT", clearSQL);
		map.put("STATEMENT_PARAMS", data);
		map.put("PREP_STATEMENT", stmt);
		map.put("TABLEROWS_ID", ics.genID(false));
		map.put("TABLENAME", "SitePlanTree");

		res = new ResourceIdImpl<Map<String, Object>>(map,
				ResourceType.TABLE_ROW);

		list.add(res);
		return list;
	}
}
