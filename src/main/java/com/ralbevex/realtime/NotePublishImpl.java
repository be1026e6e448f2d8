/*
 * Records a publish of assets and tags to a destination. The collection-based execute splits the
 * resource groups into asset ids and tag ids, then writes tag records through PublishedTagsTable
 * and asset records through ApprovedAssets. For each asset, a record is built from its updateddate
 * column and gathered in the collection PublishedAssetsFactory returns for the ICS.
 * _notePublishAssetsImpl then writes that collection with a single noteAssetPublish call.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPublishSubAsset;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;
import com.zalralix.xcelerate.interfaces.PublishSubAssetFactory;
import com.zalralix.xcelerate.interfaces.PublishSubAssetsFactory;
import com.zalralix.xcelerate.interfaces.PublishedAssetFactory;
import com.zalralix.xcelerate.interfaces.PublishedAssetsFactory;
import com.zalralix.xcelerate.publish.ApprovedAssets;
import com.zalralix.xcelerate.publish.MirrorKey;
import com.zalralix.xcelerate.publish.PublishedTagsTable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Records published assets and tags for a publish destination.
 */
public class NotePublishImpl {
	private static final Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.xcelerate.publish");

	public NotePublishImpl() {
	}

	/**
	 * Mark assets and tags as published
	 * 
	 * @param ics
	 * @param pubtargetId
	 *            publish destination id
	 * @param rgc
	 *            collection of resource groups to mark as published
	 */
	public void execute(final ICS ics, final String pubtargetId,
			final ResourceGroupCollection rgc) throws AssetException,
			NoSuchFieldException {

		// Both lists are always present in the map, empty when rgc has no matching resources, so
		// neither call below gets null from this path.
		final Map<ResourceType, List> ret = _rgcToLists(rgc);

		//we will store the tag & asset status in different table
		//so treat them as 2 calls to notePublish
		execute(ics, pubtargetId, ret.get(ResourceType.ASSET));
		
		// The tag list also carries every asset id, because _rgcToLists adds each ASSET resource
		// to both lists.
		executeTags(ics, pubtargetId, ret.get(ResourceType.TAGS));
	}

	public void executeTags(final ICS ics,
			final String pubtargetId,final List<ResourceId> something) throws AssetException{
		// A null or empty list writes nothing. pubtargetId must parse as a long, or
		// NumberFormatException is thrown before any record changes. Records for these ids are
		// removed before the new ones are added.
		if (null == something || something.size()==0)
			return;
		PublishedTagsTable ptt = new PublishedTagsTable(ics);
		ptt.removeAssetPublishRecord(Long.parseLong(pubtargetId), something);
		ptt.addTagPublishedRecord(Long.parseLong(pubtargetId), something);
		
	}

	/**
	 * Mark assets as published
	 * 
	 * @param ics
	 * @param pubtargetId
	 *            publish destination id
	 * @param assetids
	 *            assets to mark as published
	 * @throws NoSuchFieldException
	 */
	public void execute(final ICS ics, final String pubtargetId,
			final List<AssetId> assetids) throws AssetException,
			NoSuchFieldException {
		if (null == assetids || assetids.size() == 0) {
			return;
		}
		// Ids are grouped by type into sets, which drops duplicates. Example: (Article,1),
		// (Article,1), (Page,2) give {Article:{1}, Page:{2}}, so one statement is built per type
		// and two queries run in all.
		final Map<String, Set<Long>> assetsByType = new HashMap<String, Set<Long>>();

		for (final AssetId id : assetids) {
			final String type = id.getType();
			final Long longId = id.getId();
			Set<Long> set = assetsByType.get(type);
			if (null == set) {
				set = new HashSet<Long>();
				assetsByType.put(type, set);
			}
			set.add(longId);
		}
		for (final String type : assetsByType.keySet()) {
			final Set<Long> assetIds = assetsByType.get(type);

			// The asset type is used as the table name, so every type must have a table with id
			// and updateddate columns. The id is bound as a VARCHAR string.
			final PreparedStmt stmt = new PreparedStmt(
					"select updateddate from " + type + " where id=?",
					Collections.singletonList(type));
			stmt.setElement(0, Types.VARCHAR);
			for (final Long id : assetIds) {
				final StatementParam data = stmt.newParam();
				data.setString(0, String.valueOf(id));
				final IList list = ics.SQL(stmt, data, true);
				// Each id gets its own query, and updateddate is read from the first row of the
				// result.
				list.moveTo(1);
				final MirrorKey key = new MirrorKey(type, id);
				final String updateDate = list.getValue("updateddate");

				final IPublishSubAsset anAsset = PublishSubAssetFactory.make(
						key.getAssetType(), key.getAssetID(), null, updateDate);

				final IPublishSubAssets allsubassets = PublishSubAssetsFactory
						.make(ics);
				PublishSubAssetsFactory.clear(ics);

				allsubassets.add(anAsset);

				IPublishedAsset anAsset2 = PublishedAssetFactory.make(key,
						allsubassets);
				// Each asset goes into the collection that PublishedAssetsFactory.make returns for
				// this ICS. _notePublishAssetsImpl fetches the collection through the same call
				// once all types are done.
				IPublishedAssets assets = PublishedAssetsFactory.make(ics);

				assets.addAsset(anAsset2);

			}
		}
		_notePublishAssetsImpl(ics, pubtargetId);
	}

	private Map<ResourceType, List> _rgcToLists(
			final ResourceGroupCollection rgc) {
		final Map<ResourceType, List> map = new HashMap<ResourceType, List>();
		final List<AssetId> publishedAssets = new ArrayList<AssetId>();
		final List publishedTags = new ArrayList();
		map.put(ResourceType.ASSET, publishedAssets);
		map.put(ResourceType.TAGS, publishedTags);
		for (final ResourceGroup rg : rgc.getGroups()) {
			for (ResourceId res : rg.getResources()) {
				if (ResourceType.ASSET.equals(res.getType())) {
					// An ASSET resource's id must be an AssetId, or this cast throws
					// ClassCastException. Resources of any other type are skipped.
					publishedAssets.add((AssetId) res.getResourceId());
					publishedTags.add(res.getResourceId());
				} else if (ResourceType.TAGS.equals(res.getType())) {
					publishedTags.add(res.getResourceId());
				}
			}
		}
		return map;
	}

	private void _notePublishAssetsImpl(final ICS ics, final String pubtarget)
			throws AssetException {
		final ApprovedAssets aa = new ApprovedAssets(ics);

		final IPublishedAssets assets = PublishedAssetsFactory.make(ics);
		PublishedAssetsFactory.clear(ics);

		// When nothing was gathered, no publish record is written, but the factory is still
		// cleared.
		if (assets.getAssetCount() > 0) {
			aa.noteAssetPublish(Long.parseLong(pubtarget), assets);
		}
	}

}
