package com.ralbevex.phoenix.tagging;

import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.assetapi.data.TagManager;
import com.ralbevex.assetapi.data.TagNode;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.publish.Render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tag manager over TagTable. Writes update the table and then flush cached pages that depend on
 * the asset, deferred until after commit when a transaction is open.
 */
public class TagManagerImpl implements TagManager {

	TagTable tt;
	ICS ics;

	public TagManagerImpl(ICS ics) {
		this.ics = ics;
		tt = new TagTable(ics);
	}

	public void addTag(String tagName, AssetId asset)
			throws AssetAccessException {
		addTag(null, tagName, null, asset);
	}

	public void addTag(String type, String tagName, String tagValue,
			AssetId asset) throws AssetAccessException {
		addTag(type, tagName, tagValue, asset, false, false);
	}

	public void addTag(String type, String tagName, String tagValue,
			AssetId asset, boolean isAssetSave, boolean isAfterPublish)
			throws AssetAccessException {
		// Stamped with the current time, so saveTags replaces a stored match only if that match
		// carries an earlier date.
		Tag newTag = new TagImpl(type, tagName, asset);
		newTag.setValue(tagValue);
		newTag.setUpddateddate(Util.formatJdbcDate(new Date()));
		newTag.setStatus("PL");
		saveTags(Arrays.asList(new Tag[] { newTag }), isAssetSave, isAfterPublish);
	}

	public void saveTags(List<Tag> tags) throws AssetAccessException {
		saveTags(tags, false, false);
	}

	public List<Tag> saveTags(List<Tag> tags, boolean isAssetSave,
			boolean isAfterPublish) throws AssetAccessException {
		return saveTags(tags, isAssetSave, isAfterPublish, false);
	}

	/**
	 * @param tags
	 *            List of tags
	 * @param isAssetSave
	 *            Indicates if call came as part of asset save or not.
	 * @param isAfterPublish
	 * 			  Indicates if call came as part of asset publish or not.
	 * @param isNew
	 *            Indicates whether tags list provided all new for the asset.
	 *            Manager will not attempt to read old tags for the asset to
	 *            determine if the new tags are more recent.
	 * @return the list of saved tags
	 */
	@SuppressWarnings("deprecation")
	public List<Tag> saveTags(final List<Tag> tags, final boolean isAssetSave,
			final boolean isAfterPublish, boolean isNew)
			throws AssetAccessException {
		Set<Tag> tagsToFlush = new LinkedHashSet<Tag>(); // used to map tags to
															// assets in order
															// to flush later.
															// Linked hashSet to
															// preserve order
		try {
			// Tags are grouped by asset so each asset's stored tags are read once.
			Map<AssetId, List<Tag>> tagGroups = new HashMap<AssetId, List<Tag>>();
			for (Tag toAdd : tags) {
				List<Tag> temp = tagGroups.get(toAdd.getAsset());
				if (temp == null)
					temp = new ArrayList<Tag>();
				temp.add(toAdd);
				tagGroups.put(toAdd.getAsset(), temp);
			}

			// if isNew is true then there can only be tags for one asset
			if (isNew && tagGroups.size() > 1)
				throw new UnsupportedOperationException("Method called with isNew=true however list contain "
								+ "tags for multiple assets");

			for (final AssetId aid : tagGroups.keySet()) {
				// get all the tags for this asset in the db
				List<Tag> tagsForAID = new ArrayList<Tag>();
				// With isNew the stored tags are not read, so every tag is inserted with no
				// duplicate check.
				if (!isNew) {
					tagsForAID = tt.getTags(null, null, null, aid.getType(),
							String.valueOf(aid.getId()), null, false);
				}

				Set<List<String>> deletedNames = new HashSet<List<String>>();
				for (Tag addMe : tagGroups.get(aid)) {
					// get existing tags that already match the name and type
					List<Tag> existing = new ArrayList<Tag>();
					for (Tag t : tagsForAID) {
						// Uses the stored tag's equals: name, asset and type must match; values are
						// not compared.
						if (t.equals(addMe)) {
							// if we find a tag that matches the one we want to
							// save, then add to exist list
							existing.add(t);
						}
					}

					// if there are no similar tags, then go ahead and save the
					// tag
					if (existing.isEmpty()) {
						tt.addTagToAsset(addMe.getType(), addMe.getName(),
								addMe.getValue(), addMe.getAsset(),
								addMe.getUpddateddate(), addMe.getStatus());
						tagsToFlush.add(addMe);
					}
					else {
						// if the new tag is more recent than the latest
						// tag (could be multiple versions of this tag because
						// of multi-valued field), replace
						boolean needsUpdate = true;

						// Check if this call was for tags dirty due to asset
						// state.
						if (!isAssetSave) {
							// Tag can have only one date because it in db. Just
							// check first one.
							Date maxDate = Util.parseJdbcDate(existing.get(0)
									.getUpddateddate());
							Date newDate = Util.parseJdbcDate(addMe
									.getUpddateddate());
							// Equal timestamps count as not newer, so saving the same tag again
							// with the same date changes nothing. With isAssetSave the date check
							// is skipped and a match is always replaced.
							if (maxDate.after(newDate)
									|| maxDate.equals(newDate))
								needsUpdate = false;
						}

						// The delete is keyed by type, name and asset, so every stored version of
						// a multi-valued tag is removed once, before the first new row is added.
						if (needsUpdate) {
							// Remove the old tag(s) and add the new one.
							if (deletedNames.add(Arrays.asList(addMe.getType(), addMe.getName())))
							tt.deleteTag(addMe.getType(), addMe.getName(),
									addMe.getAsset().getType(), String
											.valueOf(addMe.getAsset().getId()));
							tt.addTagToAsset(addMe.getType(), addMe.getName(),
									addMe.getValue(), addMe.getAsset(), addMe
											.getUpddateddate(), addMe
											.getStatus());
							tagsToFlush.add(addMe);
						}
					}
				}
			}
			// now build a map of asset to tag names for flushing when the
			// transaction is done
			Map<AssetId, List<String>> assetMapOfTags = new LinkedHashMap<AssetId, List<String>>();
			// Inside this loop tt names a Tag, not the TagTable field.
			for (Tag tt : tagsToFlush) {
				List<String> tags1 = assetMapOfTags.get(tt.getAsset());
				if (null == tags1)
					tags1 = new ArrayList<String>();
				tags1.add(tt.getName());
				assetMapOfTags.put(tt.getAsset(), tags1);
			}

			// Schedule for post commit callback or flush immediately if not in
			// transaction. Flush in insertion order, hence LinkedHashMap.
			for (final Map.Entry<AssetId, List<String>> e : assetMapOfTags.entrySet()) {
				// In a transaction the flush runs after commit, so caches are not cleared while
				// the new rows are still uncommitted; otherwise it runs at once.
				TransactionBlock blk = TransactionBlockFct.getCurrentBlock();
				if (null != blk) {
					blk.registerCallback(TransactionEvent.POST_COMMIT,
							new TransactionCallback() {
								public void execute() throws Exception {
									_flushHelper(e.getKey(), e.getValue(),
											isAssetSave, isAfterPublish);
								}
							}, TransactionBlock.Scope.GLOBAL);
				}
				else
					_flushHelper(e.getKey(), e.getValue(), isAssetSave,
							isAfterPublish);
			}
		}
		catch (AssetException e) {
			throw new AssetAccessException("Error saving tags. ", e);
		}
		// Returns only tags that were written, in insertion order; tags skipped as not newer are
		// omitted.
		return new ArrayList<Tag>(tagsToFlush);
	}

	public List<Tag> getTags(String type, AssetId asset) {
		return getTags(type, asset, true);
	}

	public List<Tag> getTags(String type, AssetId asset, boolean excludeVoid) {
		List<Tag> ret = tt.getTags(type, null, null, asset.getType(), String
				.valueOf(asset.getId()), null, excludeVoid);
		Date lastModifiedDate = _maxLastModified(ret);
		// Registers a page dependency on the asset, passing the newest tag date, or null when the
		// asset has no tags.
		Render.TrackDependencies(ics, IApprovalDependency.DEPTYPE_EXISTS, asset.getType(), asset.getId(), null,
				null != lastModifiedDate ? Util
						.formatJdbcDate(lastModifiedDate) : null, null);
		return ret;
	}

	public List<AssetId> getAssets(String type, String tagName) {
		return getAssets(type, tagName, null, null);
	}

	public List<AssetId> getAssets(String type, String tagName,
			String tagValue, String owner) {
		List<AssetId> assets = tt.getAssets(type, tagName, tagValue, owner);
		Render.TrackTagDependencies(ics, tagName);
		return assets;
	}

	public void removeTag(String type, String tagName, AssetId asset)
			throws AssetAccessException {
		try {
			// Mark as void and flush.
			tt.voidTag(type, tagName, asset.getType(), String.valueOf(asset
					.getId()));
			// Unlike saveTags, this flush is never deferred to transaction commit.
			_flushHelper(asset, Arrays.asList(new String[] { tagName }), false,
					false);
		}
		catch (AssetException e) {
			throw new AssetAccessException("Error removing tag " + tagName
					+ " from " + asset.toString(), e);
		}

	}

	public void deleteVoids() throws AssetAccessException {
		try {
			tt.deleteVoids();
		}
		catch (AssetException e) {
			throw new AssetAccessException("Error deleting voided tags. ", e);
		}
	}

	public void deleteTags(AssetId asset, boolean isAssetSave,
			boolean isPublish) throws AssetAccessException {
		List<String> tagNames = new ArrayList<String>();
		// Names are read before the delete, voided tags included, so their cached pages can still
		// be flushed afterwards.
		for (Tag t : this.getTags(null, asset, false)) {
			tagNames.add(t.getName());
		}
		try {
			tt.deleteTags(asset.getType(), String.valueOf(asset.getId()));
			_flushHelper(asset, tagNames, isAssetSave, isPublish);
		}
		catch (AssetException e) {
			throw new AssetAccessException("Error deleting tags for "
					+ asset.toString(), e);
		}
	}

	public List<Tag> getAllTags(String type, boolean excludeVoided) {
		return tt.getTags(type, null, null, null, null, null, excludeVoided);
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.TagManager#getSystemTagTree()
	 */
	public List<TagNode> getSystemTagTree() {
		return tt.getSystemTagTree();
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.TagManager#getSystemTags()
	 */
	public List<String> getSystemTags() {
		return tt.getSystemTags();
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.TagManager#getCommonTags(java.util.List)
	 */
	public List<String> getCommonTags(List<AssetId> assetIds) {
		// Null or empty input returns an empty immutable list without querying.
		if (assetIds == null || assetIds.isEmpty()) {
			return Collections.emptyList();
		}
		List<Long> ids = new ArrayList<Long>(assetIds.size());
		for (AssetId assetId : assetIds) {
			ids.add(assetId.getId());
		}
		return tt.getCommonTags(ids);
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.TagManager#getAllTags(java.util.List)
	 */
	public List<String> getAllTags(List<AssetId> assetIds) {
		if (assetIds == null || assetIds.isEmpty()) {
			return Collections.emptyList();
		}
		List<Long> ids = new ArrayList<Long>(assetIds.size());
		for (AssetId assetId : assetIds) {
			ids.add(assetId.getId());
		}
		return tt.getAllTags(ids);
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.TagManager#saveTags(java.util.List, java.lang.String[], java.lang.String[])
	 */
	public void saveTags(List<AssetId> assetIds, String[] commonTags,
			String[] deleteTags) throws AssetAccessException {

		// Both arrays must be non-null even when assetIds is empty, because Arrays.asList rejects
		// a null array.
		List<String> commonTagsList = Arrays.asList(commonTags);
		List<String> deleteTagsList = Arrays.asList(deleteTags);
		if (assetIds != null && !assetIds.isEmpty()) {
			for (AssetId assetId : assetIds) {
				Asset assetObj = (Asset) Asset.Load(ics,
						assetId.getId(), null, false, assetId.getType(), null, 1);
				
				// Delete the provided tags from this asset
				for (String tagName : deleteTagsList) {
					// A failed delete of one tag is ignored, so the remaining tags and assets
					// still go through.
					try {
						tt.deleteTag(null, tagName, assetId.getType(), String.valueOf(assetId
								.getId()));
					}
					catch (AssetException ex) {
						// Do Nothing
					}
				}

				// Add tags to the asset
				try {
					List<Tag> tags = TagUtil.getTags(ics, commonTagsList,
							assetId);
					// Passing true skips the date comparison and skips the flush in _flushHelper.
					this.saveTags(tags, true, false);
				}
				catch (AssetAccessException ex) {
					// Do Nothing
				}

				// Save the tags to the asset
				List<String> currentTags = assetObj.getTags();
				// Common tags are removed before being re-added so each appears once. For example,
				// current [b, a], delete [b] and common [a, c] end as [a, c].
				currentTags.removeAll(deleteTagsList);
				currentTags.removeAll(commonTagsList);
				currentTags.addAll(commonTagsList);
				Collections.sort(currentTags);
				assetObj.setTags(currentTags);

				// Checking the asset out
				if (ics.IsTracked(assetObj.getAssetType(ics).getStorageName())) {
					int errno = Asset.CheckOut(ics, assetObj.getAssetType(ics)
							.getStorageName(), assetObj.GetObjectId(), null);
					// An exception here leaves assets handled earlier in the loop already saved.
					if (errno < 0 && errno != -10014) {
						throw new AssetAccessException("Asset "+assetId+" can not be checked out for saving tags");
					}
				}

				// Saving the asset
				assetObj.Save(ics);

				// Checking the asset back in
				if (ics.IsTracked(assetObj.getAssetType(ics).getStorageName())) {
					int errno = assetObj.CheckIn(ics,
							"Saved by TagManager", false);
					if (errno < 0 && errno != -10012) {
						throw new AssetAccessException("Asset "+assetId+" checkin failed for saving tags");
					}
				}

			}
		}
	}

	/**
	 * Latest parsed updateddate among the tags, or null for an empty list.
	 */
	private Date _maxLastModified(List<Tag> tags) {
		Date lastModifiedDate = null;
		for (Tag t : tags) {
			if (null == lastModifiedDate
					|| lastModifiedDate.compareTo(Util.parseJdbcDate(t
							.getUpddateddate())) < 0) {
				lastModifiedDate = Util.parseJdbcDate(t.getUpddateddate());
			}
		}
		return lastModifiedDate;
	}

	/**
	 * Does nothing for asset-save or after-publish calls. Otherwise it logs in as the configured
	 * batch user, notes the asset with the approval system and flushes cached pages that depend on
	 * the asset and its tags.
	 */
	private void _flushHelper(AssetId asset, List<String> tagNames,
			boolean isAssetSave, boolean isAfterPublish)
			throws AssetAccessException {

		if (!isAssetSave && !isAfterPublish) {
			long start = System.currentTimeMillis();
			FTValList args;
			String user = ics.GetProperty("xcelerate.batchuser",
					"futuretense_xcel.ini", true);
			String pwd = Utilities
					.decryptString(ics.GetProperty("xcelerate.batchpass",
							"futuretense_xcel.ini", true));
			FTValList cmds = new FTValList();
			cmds.put("ftcmd", "login");
			cmds.put("username", user);
			cmds.put("password", pwd);
			ics.CatalogManager(cmds);
			try {
			args = new FTValList();
			args.setValString("id", String.valueOf(asset.getId()));
			IList rs = Asset.List(ics, args, null, asset.getType(), null, true);
			// Assumes the listing has at least one row; its updateddate is passed to the approval
			// system.
			rs.moveTo(1);
			try {
				IApprovedAssets approvalsystem = ApprovedAssetsFactory
						.make(ics);
				// Tracked asset types are noted as saved, others as committed.
				if (ics.IsTracked(asset.getType()))
					approvalsystem.noteAssetSaved(asset.getType(),
							asset.getId(), null, rs.getValue("updateddate"),
							false);
				else
					approvalsystem.noteAssetCommitted(asset.getType(), asset
							.getId(), null, rs.getValue("updateddate"), false);
			}
			catch (NoSuchFieldException e) {
				throw new AssetAccessException(e);
			}
			catch (AssetException e) {
				throw new AssetAccessException("Error flushing in TagManager", e);
			}

			String[] ids;
			if (tagNames != null) {
				// The first three slots are reserved for fixed ids. For example, asset 123 of type
				// Article with tag red gives unknowndeps, unknowndeps:Article, asset-123:Article
				// and tag-red.
				ids = new String[tagNames.size() + 3];
				int i = 3;
				for (String t : tagNames) {
					ids[i++] = "tag-" + t;
				}
			}
			else {
				// tag names is null.. put in just the wildcard
				ids = new String[3];
			}

			ids[0] = "unknowndeps";
			ids[1] = "unknowndeps:" + asset.getType();
			ids[2] = "asset-" + String.valueOf(asset.getId()) + ":"
					+ asset.getType();

			// flush cache dependencies of the saved asset
			Asset.handleCachePostSave(ics, asset);

			CacheManager cm = new CacheManager(ics);
			cm.setPagesByID(ics, ids);

			// call flush on content server and site server
			cm.flushCSEngine(ics, 2);
			cm.flushSSEngines(ics);
			} finally {
			cmds = new FTValList();
			cmds.put("ftcmd", "logout");
			ics.CatalogManager(cmds);
			}

			ics.LogMsg("Flush of tag took "
					+ (System.currentTimeMillis() - start) + "ms");
		}
	}

}
