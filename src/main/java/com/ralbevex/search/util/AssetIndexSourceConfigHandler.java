/*
 * Carries out index lifecycle actions (Enable, Pause, Delete, Reindex) for asset types, either on
 * a shared Global metadata object or on per-type metadata. The public entry points parse a
 * semicolon list of asset types and pass it to private helpers. These helpers change each type's
 * index status on the metadata, register the queues found by AssetTypeBasedQueueLocator in the
 * persistent queue registry, and save the metadata through aConfig. Per-type management first
 * creates a missing AssetId queue and default metadata. Queue and save failures are mostly caught
 * and dropped, so callers get no signal; only the initial queue listing in manageAssetTypeIndex
 * rethrows.
 */
package com.ralbevex.search.util;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.ralbevex.queue.AssetQueue;
import com.ralbevex.queue.AssetTypeBasedQueueLocator;
import com.ralbevex.queue.PersistentAssetIdQueue;
import com.ralbevex.queue.PersistentAssetQueueRegistry;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;
import com.ralbevex.search.source.AssetTypeAssetIndexSourceMetadataImpl;
import com.ralbevex.search.source.AssetTypeIndexStatusObjectImpl;
import com.ralbevex.search.source.IndexSourceProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class AssetIndexSourceConfigHandler {

	public static final String ENABLE = "Enable";

	public static final String PAUSE = "Pause";

	public static final String DELETE = "Delete";

	public static final String REINDEX = "Reindex";

	private ICS ics;

	/**
	 * Shared by _reindex, _pause, _enable and disableAll for saving; the other methods build their
	 * own config objects.
	 */
	AssetIndexSourceConfigImpl aConfig;

	public AssetIndexSourceConfigHandler(ICS ics) {
		this.ics = ics;
		this.aConfig = new AssetIndexSourceConfigImpl(ics);
	}

	/**
	 * parse assettypes string to list string
	 * 
	 * @param assetttypeString
	 * @return
	 */
	private List<String> _parseToList(String assetttypeString) {

		// Splits on semicolons only; empty parts are dropped and null gives an empty list, e.g.
		// "a;;b" gives [a, b].
		List<String> ret = new ArrayList<String>();
		if (null != assetttypeString) {
			StringTokenizer st = new StringTokenizer(assetttypeString, ";");
			while (st.hasMoreTokens()) {
				ret.add(st.nextToken());
			}
		}
		return ret;
	}

	/**
	 * set the fulltextindex property on every asset type index source
	 * 
	 * @param assettypeString
	 * @param action
	 */
	public void enableBinaryIndex(String assettypeString, String action) {
		AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);
		List<String> all = config.getIndexSources();
		for (String s : all) {
			if (IndexSourceProperties.GLOBAL.equals(s)) {
				continue;
			}

			// Each non-Global source is loaded, changed and saved on its own; a failed save is
			// ignored and the loop goes on, so sources can end up with different values.
			AssetIndexSourceMetadata meta = config.getConfiguration(s, s, null);

			// The action text is stored as given; binaryIndexEnabled later reports true only if it
			// equals "true" ignoring case.
			meta.setProperty(IndexSourceProperties.Names.FULLTEXTINDEX, action);
			try {
				config.saveConfigs(Arrays.asList(meta));
			} catch (IndexSourceException e) {
			}
		}

	}

	/**
	 * check if the binaryindex enabled or not
	 * 
	 * @return
	 */
	public boolean binaryIndexEnabled() {
		AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);
		List<String> all = config.getIndexSources();
		boolean ret = false;
		for (String s : all) {
			if (IndexSourceProperties.GLOBAL.equals(s)) {
				continue;
			}

			// Only the first non-Global source decides the answer; with no such source, or with
			// the property missing, the result is false.
			AssetIndexSourceMetadata meta = config.getConfiguration(s, s, null);

			ret = "true".equalsIgnoreCase(meta.getProperty(IndexSourceProperties.Names.FULLTEXTINDEX));
			break;

		}
		return ret;
	}

	/**
	 * action can be "Enable","Pause","Delete","Reindex"
	 * 
	 * @param metadata
	 * @param assettypeString
	 * @param action
	 */
	public void handle(AssetIndexSourceMetadata metadata,
			String assettypeString, String action) {

		// Any other action string does nothing.
		if (ENABLE.equals(action)) {

			_enable(IndexSourceProperties.GLOBAL, metadata,
					_parseToList(assettypeString));

		} else if (PAUSE.equals(action)) {

			_pause(metadata, _parseToList(assettypeString));

		} else if (DELETE.equals(action)) {

			// Delete registers the Delete queues and then pauses the types, so their status ends
			// as PAUSED rather than being removed.
			_delete_global(IndexSourceProperties.GLOBAL, metadata,
					_parseToList(assettypeString));

			_pause(metadata, _parseToList(assettypeString));

		} else if (REINDEX.equals(action)) {

			_reindex(IndexSourceProperties.GLOBAL, metadata,
					_parseToList(assettypeString));

		}

	}


	/**
	 * creates the AssetId queue and the index metadata of an asset type when
	 * they don't exist yet, then enables, pauses, deletes or reindexes it
	 * 
	 * @param assettypeString
	 * @param action
	 */
	public void manageAssetTypeIndex(String assettypeString, String action) {

		// Per-type counterpart of handle: each asset type gets its own queue and metadata.
		_manageAssetTypeIndex(_parseToList(assettypeString), action);

	}

	private void _manageAssetTypeIndex(List<String> strings, String action) {

		PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(
				ics);

		List<AssetQueue> queues = null;
		try {
			// A failure to list queues aborts the whole call before any asset type is handled.
			queues = registry.getQueues();
		} catch (QueueException e) {
			throw new RuntimeException(e);
		}

		AssetIndexSourceConfigImpl indexSourceConfig = new AssetIndexSourceConfigImpl(
				ics);

		// Read once before the loop, so all new metadata in this call gets the same full-text
		// setting; t is never null, so the property is always set.
		String t = binaryIndexEnabled() ? "true" : "false";

		Map<String, String> props = new HashMap<String, String>();
		if (null != t) {
			props.put(IndexSourceProperties.Names.FULLTEXTINDEX, t);
		}

		for (String assettype : strings) {

			AssetQueue queue = null;
			// A queue matches only if its name and type both equal the asset type and its queue
			// type is AssetId.
			for (AssetQueue q : queues) {
				if (q.getName().equals(assettype)
						&& assettype.equals(q.getType())
						&& q.getQueueType().equals("AssetId")) {
					queue = q;
					break;
				}
			}

			// Loaded before any queue is created, so the queue step cannot affect whether metadata
			// exists.
			AssetIndexSourceMetadata indexMetadata = indexSourceConfig
					.getConfiguration(assettype, assettype, null);

			// Metadata is built whenever no configuration exists, whether or not the queue was
			// missing.
			if (null == queue) {

				queue = new PersistentAssetIdQueue(ics, assettype, assettype,
						null);

				// install runs before registerQueue, so a queue that failed to install is never
				// registered. If either step throws, the action below still runs.
				try {
					((PersistentAssetIdQueue) queue).install(ics);

					// add the queue into the queue registry
					registry.registerQueue(queue);

				} catch (QueueException e) {
					// cannotInstall
				}
			}

			if (null == indexMetadata) {

						// Default metadata starts ENABLED for this type and uses _ALL_, so every
						// field is indexable; only the enable, pause and reindex actions save it,
						// while delete or an unknown action leaves it unsaved.
						AssetIndexSourceMetadata.AssetTypeIndexStatusObject o = new AssetTypeIndexStatusObjectImpl(
								assettype, null,
								AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED, null);

						indexMetadata = new AssetTypeAssetIndexSourceMetadataImpl(
								assettype, "id", "lucene"/* default */,
								"DefaultSearchField", Arrays
										.asList(new String[] { "name" }),
								"_ALL_"/* default */, props, Arrays
										.asList(new AssetIndexSourceMetadata.AssetTypeIndexStatusObject[] { o }));

			}

			// Unlike handle, the asset type itself is passed as the queue owner instead of Global,
			// so queues are located per type.
			if (ENABLE.equals(action)) {

				_enable(assettype, indexMetadata, Arrays
						.asList(new String[] { assettype }));

			} else if (PAUSE.equals(action)) {

				_pause(indexMetadata, Arrays
						.asList(new String[] { assettype }));

			} else if (DELETE.equals(action)) {

				_delete(assettype, indexMetadata, Arrays
						.asList(new String[] { assettype }));

			} else if (REINDEX.equals(action)) {

				_reindex(assettype, indexMetadata, Arrays
						.asList(new String[] { assettype }));
			}

		}

	}

	// delete the assettype queue from the queue registry as well as the
	// IndexSourceMetadata from AssetIndexSourceConfigImpl, then empty the
	// index folder
	private void _delete(String assettype,
			AssetIndexSourceMetadata indexMetadata, List<String> strings) {

		PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(
				ics);

		try {
			PersistentAssetIdQueue queue = new PersistentAssetIdQueue(ics,
					assettype);

			// The steps run in order: unregister, remove metadata, deinstall, empty folder. A step
			// that throws does not stop the ones after it, and the caller (an asset type's delete)
			// is not stopped either, e.g. where search was never installed.
			try {
				registry.unregisterQueue(queue);
			} catch (QueueException e) {
			}

			AssetIndexSourceConfigImpl indexSourceConfig = new AssetIndexSourceConfigImpl(
					ics);

			try {
				indexSourceConfig.removeByName(assettype);
			} catch (Exception e) {
			}

			// uninstall the queue
			try {
				queue.deinstall(ics);
			} catch (QueueException e) {
			}

			// remove index folder
			SearchEngineConfig engConfig = new SearchEngineConfigImpl(ics);
			// indexMetadata is not checked; a null here throws, and the outer catch drops it,
			// skipping the folder step.
			String engineName = indexMetadata.getSearchEngineName();
			SearchEngineMetadata engMetadata = engConfig
					.getMetadata(engineName);
			if (null != engMetadata) {
				String workingfolder = engMetadata.getWorkingFolder();
				if (null != workingfolder) {
					// The folder is the engine's working folder plus the asset type, e.g.
					// /data/idx and Media give /data/idx/Media; it is emptied only if it exists as
					// a directory, and nothing is emptied when the engine or its working folder is
					// unknown.
					workingfolder = workingfolder + "/" + assettype;
				        File f = new File(workingfolder);
                                	if (f.exists() && f.isDirectory()) {
						Utilities.emptyFolder(workingfolder, true);
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * populate metadat with assettypes into Global_Q
	 * 
	 * @param metadata
	 * @param assettypes
	 */
	public void reindexAllAssetTypesForGlobal(AssetIndexSourceMetadata metadata, List<String> assettypes) {
		_reindex(IndexSourceProperties.GLOBAL, metadata, assettypes);
	}

	public void reindexForAssetType(AssetIndexSourceMetadata metadata, String assettype) {
		// Locates Update queues owned by the asset type itself rather than Global.
		_reindex(assettype, metadata, Arrays.asList(new String[] { assettype }));
	}

	/**
	 * populate metadata with assettypes into the queue which can be
	 * Global_Q or assettype_Q
	 * 
	 * @param metadata
	 * @param assettypes
	 */
	private void _reindex(String global, AssetIndexSourceMetadata metadata, List<String> assettypes) {

		PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(ics);
		AssetTypeBasedQueueLocator locator = new AssetTypeBasedQueueLocator();
		locator.setICS(ics);

		for (String assettype : assettypes) {

			try {

				// A QueueException for one asset type skips the rest of its queues, but the loop
				// goes on with the next type.
				List<AssetQueue> queues = locator.locateQueuesFor(global, assettype, "Update");

				for (AssetQueue queue : queues) {
					registry.registerQueue(queue);
				}

			} catch (QueueException e) {

			}
		}

		try {
			// The metadata is saved even if no queue was registered; this method does not change
			// any status.
			aConfig.saveConfigs(Collections.singletonList(metadata));
		} catch (IndexSourceException e) {
		}
	}

	// register the delete queues of the given asset types
	private void _delete_global(String global,
			AssetIndexSourceMetadata metadata, List<String> assettypes) {

		PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(
				ics);
		AssetTypeBasedQueueLocator locator = new AssetTypeBasedQueueLocator();
		locator.setICS(ics);

		// Works like _reindex but locates Delete queues and saves no metadata.
		for (String assettype : assettypes) {

			try {
				List<AssetQueue> queues = locator.locateQueuesFor(global,
						assettype, "Delete");

				for (AssetQueue queue : queues) {
					registry.registerQueue(queue);
				}

			} catch (QueueException e) {
			}
		}
	}

	// pause all asset types
	public void pauseAll(AssetIndexSourceMetadata metadata) {
		// Asset type names come from AssetQueueIndexSourceUtil; NOTSUPPORTED types keep their
		// status in _pause.
		List<String> assettypes = AssetQueueIndexSourceUtil
				.getAllAssetTypeNamesForGlobal_Q(ics);
		this._pause(metadata, assettypes);
	}

	// disable all asset types
	public void disableAll(AssetIndexSourceMetadata metadata) {
		List<String> assettypes = AssetQueueIndexSourceUtil
				.getAllAssetTypeNamesForGlobal_Q(ics);

		for (String assettype : assettypes) {
			// NOTSUPPORTED types keep that status here, as in _pause and _enable; the rest become
			// DISABLED, and all changes go out in one save.
			if (!AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.NOTSUPPORTED
					.equals(metadata.getAssetTypeIndexStatus(assettype, null))) {
				metadata.setAssetTypeIndexStatus(assettype, null,
						AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.DISABLED);
			}
		}

		try {
			this.aConfig.saveConfigs(Collections.singletonList(metadata));
		} catch (IndexSourceException e) {
		}
	}

	private void _pause(AssetIndexSourceMetadata metadata,
			List<String> assettypes) {

		for (String assettype : assettypes) {

			if (!AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.NOTSUPPORTED
					.equals(metadata.getAssetTypeIndexStatus(assettype, null))) {

				metadata.setAssetTypeIndexStatus(assettype, null,
						AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.PAUSED);

			}

		}
		try {
			this.aConfig.saveConfigs(Collections.singletonList(metadata));
		} catch (IndexSourceException e) {
		}
	}

	private void _enable(String global, AssetIndexSourceMetadata metadata,
			List<String> assettypes) {

		PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(
				ics);
		AssetTypeBasedQueueLocator locator = new AssetTypeBasedQueueLocator();
		locator.setICS(ics);

		for (String assettype : assettypes) {

			// NOTSUPPORTED types are skipped entirely, so no queue is registered for them.
			if (!AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.NOTSUPPORTED
					.equals(metadata.getAssetTypeIndexStatus(assettype, null))) {

				metadata.setAssetTypeIndexStatus(assettype, null,
						AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED);

				try {
					// Queue lookup errors are dropped; the status stays ENABLED and the save below
					// still runs.
					List<AssetQueue> queues = locator.locateQueuesFor(global,
							assettype, "Update");

					for (AssetQueue queue : queues) {
						registry.registerQueue(queue);
					}

				} catch (QueueException e) {

				}
			}
		}
		try {
			this.aConfig.saveConfigs(Collections.singletonList(metadata));
		} catch (IndexSourceException e) {
		}
	}

}
