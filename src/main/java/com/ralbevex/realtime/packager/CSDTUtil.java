/*
 * Exports resources from the running system into a DataStore and imports them back, following each
 * resource's dependencies recursively. On export a serializer chain turns each resource into
 * Storables, dependencies that are not already current in the store are exported first, and the
 * canonical sites of the previous stored copy are merged in before the new storables are put.
 * Import accepts only datastore-key resources and records dependency id mappings in the shared
 * static IdMapKeeper. It imports dependencies before the resource itself, except that voided
 * shells are saved first, and it ends by re-importing Page and SitePlan keys. Both directions pass
 * a set of handled resource id strings through the recursion to skip repeats and stop cycles.
 * Messages go to the commons log and, when a builder is given, to an HTML-style StringBuilder.
 */
package com.ralbevex.realtime.packager;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.Dependency;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.DefaultDeserializerImpl;
import com.ralbevex.realtime.DefaultManifestSerializerImpl;
import com.ralbevex.realtime.DefaultSerializerImpl;
import com.ralbevex.realtime.DefaultTableSerializerImpl;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.SimpleDeserializerImpl;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.idmapping.IdMapKeeper;
import com.ralbevex.realtime.idmapping.IdMappingFacilitator;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.treetab.TreeTabConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CSDTUtil {

	/**
	 * Every message routed through _log is written here at info level; _import also writes its
	 * missing-key error here directly.
	 */
	private static final Log log = LogFactory.getLog("com.ralbevex.csdt");

	/**
	 * A single keeper is shared by every import call on this class. Import stores target sites,
	 * the preserve-updateddate flag, id mappings and the use-mappings switch on it, each keyed by
	 * the ICS passed in.
	 */
	private static final IdMapKeeper mapKeeper = new IdMapKeeper();
	
	/**
	 * Resolves the Context from the ICS and exports one resource with its dependencies, logging
	 * into output.
	 */
	public static void Export(ICS ics, ResourceData res, DataStore ds, StringBuilder output) throws DataException {
		Export(Util.getContext(ics), res, ds, output);
	}

	/**
	 * Same as the four-argument form with no output builder, so messages reach only the log.
	 */
	public static void Export(Context context, ResourceData res, DataStore ds) throws DataException {
		Export(context, res, ds, null);
	}

	/**
	 * Wraps the single resource in a list and always includes dependencies.
	 */
	public static void Export(Context context, ResourceData res, DataStore ds, StringBuilder output) throws DataException {
		Export(Util.getICS(context), Collections.singletonList(res), ds, true, output);
	}

	/**
	 * The batch id from genID only labels log lines; it does not affect what is written.
	 */
	public static void Export(ICS ics, List<ResourceData> resList, DataStore ds, boolean includeDeps, StringBuilder output) throws DataException {
		Set<String> set = new HashSet<String>();
		String batchId = ics.genID(false);
		Context context = Util.getContext(ics);

		// When the ARCHIVETO request variable holds a usable string, it is copied into a one-entry
		// map under the context property "_ext_props", where code that reads the context
		// properties can find it.
		if (Utilities.goodString(ics.GetVar("ARCHIVETO"))) {
			Map m = new HashMap();
			m.put("ARCHIVETO", ics.GetVar("ARCHIVETO"));
			context.getProperties().put("_ext_props", m);
		}

		_log("*** Exporting batch " + batchId, output);
		for (ResourceData res : resList) {
			// Each call returns the grown set, so ids handled while exporting one entry and its
			// dependencies are skipped for later entries in resList.
			set = _export(context, res, ds, set, batchId, includeDeps, output);
		}
		_log("*** Completed exporting batch " + batchId, output);
	}

	/**
	 * The set holds resource ids as strings (getResourceId().toString()), and the same set is
	 * returned with any newly exported ids added. A resource already in it is skipped entirely.
	 */
	private static Set<String> _export(Context context, ResourceData res, DataStore ds, Set<String> resourceList, String batchId, boolean includeDeps, StringBuilder output) throws DataException {

		if (!resourceList.contains(res.getResourceId().toString())) {

			_log("Exporting " + res.getType() + " " + res.getResourceId() + " (batch " + batchId + ")", output);

			ICS ics = Util.getICS(context);
			Serializer ser;
			try {
				// A fresh serializer chain is built for every resource. Reflection failures while
				// building it are logged and rethrown unchecked, not as DataException.
				ser = _getSerializer(context);
			} catch (Exception e) {
				_log(e,output);
				throw new RuntimeException(e);
			}

			// Serializer and store both get the same context before either is used.
			ser.setContext(context);
			ds.setContext(context);

			List<Storable> storables = Collections.emptyList();
			boolean isVoided = false;

			try {
				/*
				 * If it's an IAsset, convert it to AssetData first
				 */
				if (ResourceType.ASSET.equals(res.getType())) {
					// After this point an ASSET is handled as ASSETDATA with the same id, so the
					// voided check, the datastore key and the canonical-site merge below all see
					// ASSETDATA.
					res = new ResourceDataImpl<Object, Object>(res.getResourceId(), ResourceType.ASSETDATA, Util.iAssetToAssetData(ics, (AssetId) res.getResourceId(), (IAsset) res.getData()));
				}

				/*
				 * Voided assets are exported as a voided shell of the
				 * previously exported data
				 */

				if (ResourceType.ASSETDATA.equals(res.getType())) {
					AssetId assetId = (AssetId) res.getResourceId();
					// A voided asset is not serialized. Its storables come from the earlier stored
					// copy, its dependencies are not followed and its id is not added to the set.
					isVoided = AssetUtil.isAssetVoided(ics, assetId.getType(), assetId.getId());
					if (isVoided) {
						storables = makeVoidedShell(res, ds, output);
					}
				} else if (ResourceType.FLEX_FILTER.equals(res.getType())) {
					// Filters are serialized like any other resource; the note only reminds the
					// user that their implementation is not carried in the store.
					_log("Note: Implementation of Filter, " + res.getResourceId() + ", needs to be manually copied over to the target system before importing.", output);
				}

				if (!isVoided) {
					// The id is recorded before the dependencies are visited, so a dependency
					// chain that leads back here stops at the contains check.
					storables = ser.execute(res);
					resourceList.add(res.getResourceId().toString());

					// recurse into dependencies
					if (includeDeps) {
						// A dependency type without "@" names an asset type with a numeric id. For
						// example, type "Page" with id "123" becomes ASSETDATA with
						// AssetIdImpl("Page", 123). A type such as "@TREETAB" has the "@" stripped
						// and is looked up as ResourceType.TREETAB, with the id kept as a string.
						// A non-numeric asset id fails in parseLong and surfaces as a
						// DataException from the catch below.
						for (Dependency d : (Collection<Dependency>) res.getDependencies()) {
							String resType = d.getResType();
							ResourceType resourceType = null;
							Object resId = null;
							if (!resType.startsWith("@")) {
								// not literal references
								resId = new AssetIdImpl(d.getResType(), Long.parseLong(d.getID()));
								resourceType = ResourceType.ASSETDATA;
							} else {
								resId = d.getID();
								resourceType = ResourceType.valueOf(resType.substring(1));
							}
							
							// The dependency carries only its id and type, with null data.
							ResourceData depResource = new ResourceDataImpl<Object, Object>(resId, resourceType, null);
							
							
							// export the dependency only if it changed since it was last put in the datastore
							if (_shouldExport(ics, depResource, (FSDataStore) ds)) {

								// element catalog dependencies of standard asset types are skipped
								if (ResourceType.ASSET_TYPE.equals(res.getType()) && IdMappingFacilitator.standardAssetTypes.contains(res.getResourceId())
										&& ResourceType.ELEMENTCATALOG.equals(depResource.getType())) {
									_log("SKIPPING dependency " + d.getResType() + ":" + d.getID() + " for standard asset types.", output);
									continue;
								} else if (ResourceType.TREETAB.equals(res.getType()) && ResourceType.ELEMENTCATALOG.equals(depResource.getType())) {
									// element catalog dependencies of system tree tabs are not exported
									String title = ((ITreeTab) res.getData()).getTitle();
									if (Arrays.asList(TreeTabConstants.SystemTabs).contains(title)) {
										_log("SKIPPING dependency " + d.getResType() + ":" + d.getID() + " for system tree tabs.", output);
										// Only system tabs skip their element catalog
										// dependencies; custom tabs export them below.
										continue;
									}
								}

								// Recursion returns the same set, now also holding the
								// dependency's own exported dependencies.
								resourceList = _export(context, depResource, ds, resourceList, batchId, includeDeps, output);
								
							} else {
								// A dependency judged current is recorded as handled, so a later
								// _export call for the same id returns at once without serializing
								// it.
								resourceList.add(depResource.getResourceId().toString());
								_log("SKIPPING dependency " + d.getResType() + ":" + d.getID() + " since already exported.", output);
							}

						}
					}
				}
				
				// The list is empty when a voided shell could not be built or the stored copy was
				// already voided. In that case nothing is written and the existing datastore copy
				// stays as it was.
				if (null != storables && !storables.isEmpty()) {
					
					// for assets, merge the canonical sites with those already in the datastore
					if (ResourceType.ASSETDATA.equals(res.getType())) {
						// The stored copy is read before the put below replaces it. Reversing the
						// order would merge the new sites with themselves.
						_setCanonicalSites(ics, ds.get(ds.getKey(res)), storables);
					}
					ds.put(ds.getKey(res), storables);
					
				}
				
			} catch (Exception e) {
				// Any failure, including one from a nested dependency export, is logged with its
				// stack trace and wrapped, which ends the whole batch.
				_log(e, output);
				throw new DataException(e);
			}

		}

		return resourceList;

	}

	/**
	 * Only ASSETDATA and ASSET_TYPE dependencies can be skipped; every other type is always
	 * re-exported. An asset is skipped when a stored copy exists and its last-modified date equals
	 * the asset's updateddate. An asset type is skipped whenever any stored copy exists.
	 */
	private static boolean _shouldExport(ICS ics, ResourceData resId, FSDataStore ds) throws DataStoreException {

		boolean retval = true;
		
		ResourceType resType = resId.getType();

		// don't export an asset if the datastore copy has the same modification date as the asset in CS
		if (ResourceType.ASSETDATA.equals(resType)) {

			AssetId aid = (AssetId) resId.getResourceId();

			List<Storable> storables = ds.get(ds.getKey(resId));
			if (storables != null) {

				// The store derives one modification date from the whole list of storables.
				Date dsDate = ds.getLastModDateFor(storables);
				String udateStr = _getAssetUpdateddate(ics, aid.getType(), aid.getId());

				Date uDate = com.ralbevex.cs.core.db.Util.parseJdbcDate(udateStr);

				// When the parsed updateddate is null or differs, the dates are not equal and the
				// asset is exported again.
				if (dsDate.equals(uDate)) {
					retval = false;
				}
			}
		} else if (ResourceType.ASSET_TYPE.equals(resType)) {

			List<Storable> storables = ds.get(ds.getKey(resId));

			if (storables != null) {
				retval = false;
			}
		}

		return retval;

	}

	/**
	 * Lists assets of the given type filtered by id and reads "updateddate" from the current row
	 * of the result. It returns null when no row comes back, and a missing column is rethrown
	 * unchecked.
	 */
	private static String _getAssetUpdateddate(ICS ics, String type, Long id) {
		String retval = null;

		FTValList where = new FTValList();
		where.setValString("id", String.valueOf(id));
		IList list = Asset.List(ics, where, null, type);
		if (list != null && list.hasData()) {
			try {
				retval = list.getValue("updateddate");
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			}
		}

		return retval;
	}

	/*
	 * Creates a voided shell of the asset from the storables already in the datastore
	 */
	public static List<Storable> makeVoidedShell(ResourceData res, DataStore ds, StringBuilder output) throws DataException {
		// The earlier stored copy is the only source for the shell; nothing is read from the live
		// asset.
		List<Storable> originalStorables = ds.get(ds.getKey(res));
		List<Storable> retval = Collections.emptyList();
		if (originalStorables != null && !originalStorables.isEmpty()) {

			List<Storable> blobs = new ArrayList<Storable>();
			Storable main = null;
			Storable depsStorable = null;

			// Storables are sorted by their "_storable_type" property. Any value containing
			// ".main.xml" marks the main XML, "deps" marks the dependency list and everything else
			// counts as a blob. If several match, the last one wins.
			for (Storable s : originalStorables) {
				if (((String) s.getProperties().get("_storable_type")).indexOf(".main.xml") > -1) {
					main = s;
				} else if ("deps".equals(s.getProperties().get("_storable_type"))) {
					depsStorable = s;
				} else {
					blobs.add(s);
				}
			}
			try {

				InputStream in = main.getInputStream();
				String str = IOUtils.toString(in);

				IOUtils.closeQuietly(in);

				// Everything from the metadata marker comment onward is dropped before the status
				// is checked and rewritten.
				str = str.substring(0, str.indexOf("<!--==================___ METADATA ___================"));
				// A copy whose status is already VO yields an empty list, so the caller writes
				// nothing.
				if (!str.contains("<status>VO</status>")) {
					AssetId aid = (AssetId) res.getResourceId();
					if ("Template".equals(aid.getType()) || "CSElement".equals(aid.getType())) {
						String storagePath = (String) blobs.get(0).getProperties().get("_storable_type");
						main.getProperties().put("_storable_type", storagePath + ".main.xml");
					}
					// Only the first "<status>…</status>" match is replaced. Because "." does not
					// cross a line break, the match stays within one line.
					String voidedStr = str.replaceFirst("<status>.*</status>", "<status>VO</status>");

					// The shell copies main's properties, type and format, and only its body
					// differs.
					Storable voidedStorable = new StorableImpl();
					voidedStorable.getProperties().putAll(main.getProperties());
					voidedStorable.setType(main.getType());
					voidedStorable.setFormat(main.getFormat());

					OutputStream out = voidedStorable.getOutputStream();
					IOUtils.copy(new StringReader(voidedStr), out);
					IOUtils.closeQuietly(out);

					// The shell holds just the voided main storable and the deps storable; blobs
					// are left out.
					retval = new ArrayList<Storable>();
					retval.add(voidedStorable);
					retval.add(depsStorable);

					_log("Marking " + res.getResourceId() + " as voided in datastore.", output);

				} else {
					_log("Status of " + res.getResourceId() + " is already marked as voided in datastore.", output);
				}

			} catch (IOException e) {
				throw new RuntimeException("Error reading main storable for " + res, e);
			}

		} else {
			// Without an earlier stored copy there is nothing to build a shell from, so an empty
			// list is returned and nothing is exported.
			_log("Unable to export voided asset, " + res.getResourceId() + ". " + "A voided asset can only be exported if the asset was previously exported with a different status. ", output);
		}

		return retval;
	}

	/**
	 * Imports one datastore key with dependencies and id mapping on and no target sites.
	 */
	public static void Import(ICS ics, ResourceData res, DataStore ds, StringBuilder output) throws DataException {
		Import(ics, Collections.singletonList(res), ds, output);
	}

	/**
	 * Defaults to dependencies on, id mapping on and null target sites.
	 */
	public static void Import(ICS ics, List<ResourceData> resList, DataStore ds, StringBuilder output) throws DataException {
		Import(ics, resList, ds, true, true, null, output);
	}

	public static void Import(ICS ics, List<ResourceData> resList, DataStore ds, boolean isDeps, boolean isIdMapping, List<String> targetSites, StringBuilder output) throws DataException {

		// A null or empty list returns before the shared keeper is touched.
		if (resList == null || resList.isEmpty()) {
			return;
		}
		
		// Target sites are stored on the shared keeper for this ICS. Null or empty target sites
		// make _saveResource derive each asset's Publist from its canonical sites.
		mapKeeper.setTargetSites(ics, targetSites);

		Set<String> set = new HashSet<String>();

		String batchId = ics.genID(false);
		_log("*** Importing batch " + batchId, output);

		for (ResourceData res : resList) {
			// Top-level entries compare timestamps (compareUpdatedDate true); their dependencies
			// are imported with the comparison off.
			set = _import(ics, res, ds, set, batchId, isDeps, isIdMapping, true, output);
		}

		// re-import imported Page and SitePlan assets at the end so that their SPT information is updated
		Iterator it = set.iterator();
		while (it.hasNext()) {
			String id = (String) it.next();
			// Pattern.matches must match the whole id, so "Page" or "SitePlan" has to be followed
			// by a non-word character. For example "Page-123" matches but "PageDefinition-1" does
			// not, because 'D' is a word character.
			if (Pattern.matches("Page\\W.*", id) || Pattern.matches("SitePlan\\W.*", id)) {
				_log("Updating SPT information for Page assets (batch " + batchId + ")", output);

				// Each re-import uses a fresh set, so it is not skipped as already handled. It
				// also runs without dependencies and without the timestamp comparison, so the
				// resource is saved again.
				_import(ics, new ResourceDataImpl<String, Object>(id, ResourceType.DSKEY, null), ds, new HashSet<String>(), batchId, false, isIdMapping, false, output);
			}
		}

		_log("*** Completed importing batch " + batchId, output);

	}

	/**
	 * The set holds datastore-key strings and is returned with every key handled in this call
	 * added.
	 */
	private static Set<String> _import(ICS ics, ResourceData res, DataStore ds, Set<String> resourceList, String batchId, boolean isDeps, boolean isIdMapping, boolean compareUpdatedDate, StringBuilder output) throws DataException {

		// Only datastore keys can be imported; any other resource type is rejected.
		if (!ResourceType.DSKEY.equals(res.getType())) {
			throw new DataException("Importing of resource type, " + res.getType() + ", is not supported");
		}

		// A filtered key is added to the set, so the contains check below skips it.
		if (!_shouldImport(res)) {
			resourceList.add(res.getResourceId().toString());
		}
		// The keeper is told to preserve updateddate on every call, including ones that end up
		// skipping the resource.
		mapKeeper.setPreserveUpdateddate(ics, true);
		
		if (!resourceList.contains(res.getResourceId().toString())) {

			_log("Importing " + res.getType() + " " + res.getResourceId() + " (batch " + batchId + ")", output);

			Context context = Util.getContext(ics);
			Deserializer deser;

			try {
				deser = _getDeserializer(ics);
			} catch (Exception e) {
				_log(e,output);
				throw new RuntimeException(e);
			}

			deser.setContext(context);
			ds.setContext(context);
			
			// A key with no stored storables aborts the whole batch.
			String resKeyStr = ds.getKey(res);
			List storables = ds.get(resKeyStr);
			if (storables == null) {
				String str = "Import error: resource " + res + " does not exist in the datastore.";
				log.error(str);
				throw new DataException(str);
			}

			// The key is recorded before its dependencies are imported, so a dependency chain that
			// leads back here stops at the contains check.
			resourceList.add(res.getResourceId().toString());

			// Only the dependencies of this result are used; the real deserialization happens
			// later through deser.
			ResourceData dummyRes = new DeserializerDependencyFilter().execute(storables);
			
			Collection<Dependency> deps = dummyRes.getDependencies();
			
			if (isIdMapping) {
				// The mappings come from this resource's dependencies, so they are in place before
				// the dependencies and the resource itself are deserialized.
				mapKeeper.addMappings(ics, deps);
			} else {
				//Don't bother getting mapping information because the flag is turned off
				mapKeeper.setUseIdmappings(ics, false);
				
				_log("IdMapping explicitly disabled. ", output);
			}
			// The status code comes from the datastore key info, not from the live system.
			boolean isVoided = _isVoided(ics, res, (FSDataStore) ds);

			if (isVoided) {
				// save the voided shell before importing dependencies
				ResourceData deserRes = deser.execute(storables);
				_saveResource(ics, deserRes, storables, ds, batchId, output);
			}

			if (isDeps) {
				// import dependencies
				log.debug("Begin importing dependency of " + res.getResourceId());
				for (Dependency d : deps) {
					// Builds the dependency's datastore key from its type and uid with colons
					// turned into dashes. For example, type "Page" with uid "a:b" gives
					// "Page-a-b".
					String depKey = d.getResType() + "-" + d.getUid().replaceAll(":", "-");
					if (_shouldImport(context, d, depKey, ds, output)) {
						// Dependencies always import their own dependencies, whatever isDeps was
						// for the top-level call.
						resourceList = _import(ics, new ResourceDataImpl<String, Object>(depKey, ResourceType.DSKEY, null), ds, resourceList, batchId, true, isIdMapping, false, output);
					}
				}
				log.debug("Done importing dependencies for " + res.getResourceId());
			} else {
				_log("Dependencies explicitly disabled. ", output);
			}

			if (!isVoided) {
				ResourceData deserRes = deser.execute(storables);
				boolean skip = false;
				// skip an asset whose updateddate in CS equals the modification date recorded in the datastore
				if (ResourceType.ASSET.equals(deserRes.getType()) || ResourceType.ASSETDATA.equals(deserRes.getType())) {
					AssetId aid = (AssetId) deserRes.getResourceId();
					// the timestamps are only compared when requested by the caller
					if (compareUpdatedDate) {

						// The store's modification date for this key is compared with the asset's
						// updateddate. An empty or missing updateddate becomes null, never
						// compares equal, and the asset is saved.
						DSKeyInfo ki = ((FSDataStore) ds).keys(Collections.singletonList(resKeyStr)).get(0);
						Date dsDate = ki.getModifedDate();

						String udateStr = _getAssetUpdateddate(Util.getICS(context), aid.getType(), aid.getId());
						Date uDate = Utilities.goodString(udateStr) ? com.ralbevex.cs.core.db.Util.parseJdbcDate(udateStr) : null;

						if (dsDate.equals(uDate)) {
							_log("SKIPPING " + aid + " as it has same timestamp as that in CS.", output);
							skip = true;
						}
					}
				}

				if (!skip) {
					_saveResource(ics, deserRes, storables, ds, batchId, output);
				}
			}

		}

		return resourceList;
	}

	/**
	 * A resource is skipped when either name appears anywhere in its id string, not only as the
	 * whole id.
	 */
	private static boolean _shouldImport(ResourceData res) {
		// resources whose id contains one of these names are never imported
		List<String> filterItems = Arrays.asList(new String[] { "FW_AttributeEditor", "FW_UIConfiguration" });
		String resId = res.getResourceId().toString();

		for (String item : filterItems) {
			if (resId.contains(item)) {
				return false;
			}
		}

		return true;

	}

	/**
	 * A dependency whose type is "N", in any letter case, is never imported; every other
	 * dependency is decided by its type, id and uid.
	 */
	private static boolean _shouldImport(Context context, Dependency d, String dsKey, DataStore ds, StringBuilder output) throws DataException {
		boolean retval = true;

		// dependencies of type "N" are not imported
		if (d.getDepType().equalsIgnoreCase("N")) {
			retval = false;
		} else {
			String type = d.getResType();
			String id = d.getID();
			String uid = d.getUid();
			retval = _shouldImport(context, type, id, uid, dsKey, ds, output);
		}

		return retval;
	}

	/**
	 * Returns true unless the resource already exists in the live system and one of the cases
	 * below applies. A resource that is not found there, or whose local id cannot be resolved, is
	 * always imported.
	 */
	private static boolean _shouldImport(Context context, String remotetype, String remoteid, String uid, String dsKey, DataStore ds, StringBuilder output) throws DataException {

		boolean retval = true;

		boolean existsInCS = false;
		ResourceData localResData = null;

		ResourceType resType = ResourceType.ASSETDATA;
		Object remoteId = null;
		Object localId = null;

		// determine if it is literal
		if (remotetype.startsWith("@")) {
			// For example "@TREETAB" becomes "TREETAB". Its id is used as both remote and local id
			// unless the uid lookup below replaces it.
			remotetype = remotetype.substring(1, remotetype.length());
			resType = ResourceType.valueOf(remotetype);
			remoteId = remoteid;
			localId = remoteid;

			if (remotetype.startsWith("TREETAB")) {
				//find out local treetab_id with same fwuid as remote 
				localId = (String) new IdMappingFacilitator().getLocalIdForUid(context, uid, ResourceType.TREETAB, null);
			} else if (remotetype.startsWith("STARTMENU")) {
				//find out local startmenu_id with same fwuid as remote
				localId = (String) new IdMappingFacilitator().getLocalIdForUid(context, uid, ResourceType.STARTMENU, null);
			}
		} else {
			// For assets the remote id is translated to a local id through the mappings recorded
			// on the shared keeper; a null result means no match was found.
			remoteId = new AssetIdImpl(remotetype, Long.parseLong(remoteid));
			localId = mapKeeper.getLocalIdFor(Util.getICS(context), (AssetId) remoteId);
		}

		// check if exists in CS
		if (localId != null) {

			localResData = new ResourceDataImpl<Object, Object>(localId, resType, null);
			// Existence is checked only when a local id was resolved.
			existsInCS = Util.isResourceExist(context, localResData);
		}

		if (existsInCS) {
			// An empty key-info list means the key is not in the datastore.
			List<DSKeyInfo> keyInfos = ((FSDataStore) ds).keys(Collections.singletonList(dsKey));

			// does key exist in ds ?
			boolean existsinDS = !keyInfos.isEmpty();

			// in case the resource is Asset, make sure assets are with same updateddate (as imported in CS)
			if (ResourceType.ASSET.equals(resType) || ResourceType.ASSETDATA.equals(resType)) {
				if (existsinDS) {

					AssetId aid = (AssetId) localId;
					DSKeyInfo ki = keyInfos.get(0);
					Date dsDate = ki.getModifedDate();

					String udateStr = _getAssetUpdateddate(Util.getICS(context), aid.getType(), aid.getId());

					Date uDate = Utilities.goodString(udateStr) ? com.ralbevex.cs.core.db.Util.parseJdbcDate(udateStr) : null;

					// Matching dates mean the live asset already carries what the store holds, so
					// the import is skipped.
					if (dsDate.equals(uDate)) {
						// no need to import
						retval = false;
						_log("SKIPPING " + localId + " as it has same timestamp as that in CS.", output);
					}
				} else {
					// not in ds but found in CS, log a message warning "user
					// beware"
					_log("Resource " + localId + " not in datastore, but found in CS. Assuming all is good.", output);

					// An asset found in the live system but missing from the store is skipped
					// rather than imported.
					retval = false;
				}
			}
			// for asset type, if same type in ds, skip it.
			else if (ResourceType.ASSET_TYPE.equals(resType)) {
				// an existing asset type is never overwritten; a different
				// fw_uid aborts the import

				if (!IdMappingFacilitator.standardAssetTypes.contains(remoteid) && !Util.loadAssetType(context, remoteid).getAssettypeDescriptor().getUid().equals(uid)) {
					throw new DataException("asset type conflict: " + remoteid + " already exists with different fw_uid, aborting import. ");
				}

				// Once the uid check passes, an asset type that exists in the live system is
				// always skipped. Standard asset types bypass the uid check entirely.
				retval = false;
				_log("SKIPPING resource " + remotetype + "-" + remoteid + " because already exists.", output);
			}

			else if (!existsinDS) {
				// not in ds but found in CS, log a message warning "user
				// beware"
				retval = false;
				// For other types, a resource present in the live system but absent from the store
				// is skipped, while one present in both stays importable.
				_log("Resource " + localId + " NOT in datastore, but found in CS. Assuming all is good.", output);

			}

		}

		return retval;
	}

	/**
	 * Only asset and datastore-key resources can be voided; every other type returns false. The
	 * first key info is read, which _import reaches only after the key's storables were found.
	 */
	private static boolean _isVoided(ICS ics, ResourceData res, FSDataStore ds) throws DataStoreException {
		boolean ret = false;
		if (ResourceType.ASSETDATA.equals(res.getType()) || ResourceType.ASSET.equals(res.getType()) ||ResourceType.DSKEY.equals(res.getType()) ) {
			List<DSKeyInfo> keyInfos = ds.keys(Collections.singletonList(ds.getKey(res)));
			ret = "VO".equalsIgnoreCase(keyInfos.get(0).getStatusCode());
		}

		return ret;
	}

	/**
	 * Asset-specific adjustments are applied before the save. The save itself is chosen by
	 * resource type, and any failure is wrapped as a DataException.
	 */
	private static void _saveResource(ICS ics, ResourceData deserRes, List<Storable> storables, DataStore ds, String batchId, StringBuilder output) throws DataException {

		try {
			// without target sites, the publist field is set from the canonical sites
			if ((null == mapKeeper.getTargetSites(ics) || mapKeeper.getTargetSites(ics).isEmpty())
					&& (ResourceType.ASSETDATA.equals(deserRes.getType()) || ResourceType.ASSET.equals(deserRes.getType()))) {
				// Publist and updateddate are adjusted only for assets imported without target
				// sites. In that case updateddate is set from the storables' last-modified date,
				// the same date that _shouldExport compares against.
				_setPublistBasedOnCanonical(ics, storables, deserRes);
				_setUpdateddateBasedOnStorables(ics, ds, storables, deserRes);
			}
			// special handle for treetabs
			if (ResourceType.TREETAB.equals(deserRes.getType())) {
				String title = ((ITreeTab) deserRes.getData()).getTitle();
				// Tree tabs and start menu items are saved without the output builder, and the log
				// line names them by title or name instead of id.
				Util.saveResource(Util.getContext(ics), deserRes);
				// log message
				_log("Saved " + title + " (batch " + batchId + ")", output);
			} else if (ResourceType.STARTMENU.equals(deserRes.getType())) {
				String name = ((IStartMenuItem) deserRes.getData()).getName();
				Util.saveResource(Util.getContext(ics), deserRes);
				// log message
				_log("Saved " + name + " (batch " + batchId + ")", output);
			} else {

				// Other resources are saved with the output builder, so the save can add its own
				// messages.
				Util.saveResource(Util.getContext(ics), deserRes, output);

				// log message
				_log("Saved " + deserRes.getResourceId() + " (batch " + batchId + ")", output);
			}
		} catch (Exception e) {
			// Wrapping here makes any save failure end the batch as a DataException.
			throw new DataException(e);
		}
	}

	/**
	 * Requires the resource data to be an AssetData and the store to be an FSDataStore.
	 */
	private static void _setUpdateddateBasedOnStorables(ICS ics, DataStore ds, List<Storable> storables, ResourceData deserRes) {
		// the last modified date of the storables becomes the updateddate
		Date lastMod = ((FSDataStore) ds).getLastModDateFor(storables);
		((AssetData) deserRes.getData()).getAttributeData("updateddate").setData(lastMod);
	}

	/**
	 * Only the first main storable is used. Its comma-separated "sites" are filtered down to "0"
	 * plus the names of publications that exist here, so unknown names are dropped. For example,
	 * sites "0,A,Z" with publications A and B give Publist ["0","A"], ordered as Publication.List
	 * returns them.
	 */
	private static void _setPublistBasedOnCanonical(ICS ics, List storables, ResourceData deserRes) throws NoSuchFieldException {
		for (Object o : storables) {
			Storable es = (Storable) o;
			if (((String) es.getProperties().get("_storable_type")).indexOf(".main.xml") > -1) {

				String canonicalSites = (String) es.getProperties().get("sites");
				ArrayList<String> canonicalSitess = new ArrayList<String>(Arrays.asList(canonicalSites.split(",")));
				ArrayList<String> sites = new ArrayList<String>();

				if (canonicalSitess.contains("0")) {
					sites.add("0");
				}
				IList pubs = Publication.List(ics, new FTValList(), null);
				int numRows = pubs.numRows();
				// The loop runs numRows times and calls moveToRow after each row is read.
				for (int j = 0; j < numRows; j++, pubs.moveToRow(1, 0)) {
					if (canonicalSitess.contains(pubs.getValue("name"))) {
						sites.add(pubs.getValue("name"));
					}
				}
				((AssetData) deserRes.getData()).getAttributeData("Publist").setData(sites);
				break;
			}
		}
	}

	/**
	 * Merges the canonical sites of the stored copy into the new main storable's "sites". Known
	 * publications missing from the new list are removed, "0" is removed unless the new list has
	 * it, and new sites are appended. For example, stored "A,B,X" where X is not a publication
	 * here, new "B,C" and publications A, B and C: A is removed, C is added, and the result is
	 * "B,X,C". Sites unknown here survive, and if "0" remains the result is just "0".
	 */
	private static void _setCanonicalSites(ICS ics, List<Storable> existingStorables, List<Storable> newStorables) throws NoSuchFieldException {

		if (null != existingStorables && !existingStorables.isEmpty()) {

			Storable es = null;

			// obtains Storable that has marked .main.xml
			for (Iterator existingIter = existingStorables.iterator(); existingIter.hasNext();) {
				Storable s = (Storable) existingIter.next();
				if (((String) s.getProperties().get("_storable_type")).indexOf(".main.xml") > -1) {
					es = s;
					break;
				}
			}

			// Without a stored main storable the new storables are left unchanged.
			if (es == null) {
				return;
			}

			String canonicalSites = (String) es.getProperties().get("sites");
			ArrayList<String> canonicalSitess = new ArrayList<String>(Arrays.asList(canonicalSites.split(",")));

			// obtains Storable that has marked .main.xml
			for (Iterator newIter = newStorables.iterator(); newIter.hasNext();) {
				Storable ns = (Storable) newIter.next();
				if (((String) ns.getProperties().get("_storable_type")).indexOf(".main.xml") > -1) {
					/*
					 * if new importing sites not equal to canonical, need to update this updated assets's fw-canonical-sites
					 */
					String newSites = (String) ns.getProperties().get("sites");
					List<String> newSitess = Arrays.asList(newSites.split(","));

					// remove known sites that are not among the new sites
					IList pubs = Publication.List(ics, new FTValList(), null);
					int numRows = pubs.numRows();
					for (int j = 0; j < numRows; j++, pubs.moveToRow(1, 0)) {
						if (!newSitess.contains(pubs.getValue("name"))) {
							// need to remove from canonical sites
							canonicalSitess.remove(pubs.getValue("name"));
						}
					}
					// .. remove deleted
					if (!newSitess.contains("0")) {
						canonicalSitess.remove("0");
					}

					for (String site : newSitess) {
						if (!canonicalSitess.contains(site)) {
							canonicalSitess.add(site);
						}
					}

					StringBuilder sb = new StringBuilder();
					if (canonicalSitess.contains("0")) {
						sb.append("0");
					} else {
						for (String p : canonicalSitess) {
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(p);
						}
					}

					// The merged value is written into the new storable's properties, which the
					// caller then puts into the store.
					ns.getProperties().put("sites", sb.toString());

					break;
				}

			}

		}

	}

	/**
	 * Resolves the Context from the ICS and delegates to the Context form.
	 */
	private static Serializer _getSerializer(ICS ics) throws Exception {
		return _getSerializer(Util.getContext(ics));
	}

	/**
	 * The asset data, role and site catalog serializers are loaded by class name, so a missing
	 * class or a failed instantiation throws here. The assembled chain is wrapped in a
	 * SerializerDependencyFilter, and that wrapper is what _export executes.
	 */
	private static Serializer _getSerializer(Context context) throws Exception {
		// Setup XML serializers
		DefaultSerializerImpl ser = new DefaultSerializerImpl();
		Serializer serializer = (Serializer) Class.forName("com.ralbevex.rest.util.AssetJAXBSerializer").newInstance();
		Serializer roleSerializer = (Serializer) Class.forName("com.ralbevex.rest.util.RoleSerializer").newInstance();
		Serializer siteCatalogSerializer = (Serializer) Class.forName("com.ralbevex.rest.util.SiteCatalogSerializer").newInstance();

		ser.setContext(context);
		ser.setAssetDataSerializer(serializer);
		ser.setAssetTypeSerializer(new CSDTAssetTypeSerializer());
		ser.setManifestSerializer(new DefaultManifestSerializerImpl());
		ser.setTableSerializer(new DefaultTableSerializerImpl());
		ser.setRoleSerializer(roleSerializer);
		ser.setSiteCatalogSerializer(siteCatalogSerializer);
		ser.setStartMenuSerializer(new StartMenuSerializer());
		ser.setTreeTabSerializer(new TreeTabSerializer());

		return new SerializerDependencyFilter(ser);
	}

	/**
	 * Asset data, role and site catalog deserializers are loaded by class name, while asset types,
	 * manifests and tables use SimpleDeserializerImpl.
	 */
	private static Deserializer _getDeserializer(ICS ics) throws Exception {
		// Setup XML deserializers
		DefaultDeserializerImpl des = new DefaultDeserializerImpl();
		Deserializer deserializer = (Deserializer) Class.forName("com.ralbevex.rest.util.AssetJAXBDeserializer").newInstance();
		Deserializer roleDeser = (Deserializer) Class.forName("com.ralbevex.rest.util.RoleDeserializer").newInstance();
		Deserializer siteCatalogDeser = (Deserializer) Class.forName("com.ralbevex.rest.util.SiteCatalogDeserializer").newInstance();

		des.setContext(Util.getContext(ics));
		des.setAssetDataDeserializer(deserializer);
		des.setAssetTypeDeserializer(new SimpleDeserializerImpl());
		des.setManifestDeserializer(new SimpleDeserializerImpl());
		des.setTableDeserializer(new SimpleDeserializerImpl());
		des.setRoleDeserializer(roleDeser);
		des.setSiteCatalogDeserializer(siteCatalogDeser);

		return des;
	}

	/**
	 * The full stack trace is rendered to a string so it reaches both the log and the output
	 * builder.
	 */
	private static void _log(Exception e, StringBuilder output) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.close();
		_log(sw.toString(), output);
	}

	private static void _log(String what, StringBuilder output) {
		log.info(what);

		if (null != output) {
			// Each message ends with a "<br/>" and a newline so the builder can be shown as HTML.
			output.append(what + "<br/>\n");
		}
	}

}
