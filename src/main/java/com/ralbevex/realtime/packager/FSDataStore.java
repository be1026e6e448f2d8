/*
 * Keeps a workspace of resources as files on disk and serves them through the DataStore interface,
 * using an in-memory map from key to storables that is built lazily. The first access walks the
 * metadata and JSP folders. Each main XML file found there carries a metadata block listing its
 * companion files, its dependencies and its properties, and the walk turns that block back into a
 * list of storables. Writing goes the other way: put converts incoming storables into files, adds
 * a fresh metadata block to the main file, and records the new file-backed list. Keys take the
 * form type-id, and files and streams map each key to paths relative to the base directory for zip
 * export and import.
 */
package com.ralbevex.realtime.packager;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.idmapping.IdMapKeeper;
import com.ralbevex.realtime.idmapping.IdMappingFacilitator;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.AccessController;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.DirectoryWalker;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.security.action.GetPropertyAction;

public class FSDataStore implements DataStore<Storable> {
	
	/**
	 * Shared by every instance; the four-argument getInstance replaces it for all stores, and
	 * getKey(ResourceId) reads it.
	 */
	private static IdMapKeeper mapKeeper = new IdMapKeeper();

	protected static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");

	/**
	 * Splits a key at its first occurrence into type and id, as in "Page-123".
	 */
	protected static final String TYPESEP = "-";

	/**
	 * Separates the path, encoding and parameter fields inside each storableN inventory entry.
	 */
	protected static final String INVENTORY_SEP = "|";

	protected static final String DIRECTORY_SEP = "/";

	/**
	 * Prefix of the numbered inventory properties storable0, storable1 and so on; reading stops at
	 * the first missing index.
	 */
	protected static final String STORABLEPROP = "storable";

	/**
	 * This marker and ENDEXTRASTUFF open and close an XML comment, so the metadata block appended
	 * to a main file stays inert XML.
	 */
	public static final String BEGINEXTRASTUFF = "<!--==================___ METADATA ___================";

	public static final String ENDEXTRASTUFF = "==================___ END METADATA ___==================-->";

	public static final String EXTRASTUFFSEP = "==================______________________==================";

	protected static final String DEVSTORE = "cs_workspace";

	protected static final String CSDT_DATE_FORMAT = "yyyy/MM/dd";

	/**
	 * Stands in for "--" inside the stored properties, because a literal "--" would end the
	 * enclosing XML comment; the walker turns it back before loading.
	 */
	protected static final String DOUBLEHYPHEN = "<::FW_DOUBLEHYPHEN::>";

	protected String basedir;

	protected String storedir;

	protected String storejspdir;

	protected String storeid;

	/**
	 * Maps each key to its storables. It is filled by DSWalker during _init and changed by put,
	 * remove and removeAll.
	 */
	protected Map<String, List<Storable>> storables = new HashMap<String, List<Storable>>();

	protected Context context;

	private ICS ics;

	/**
	 * False until _init has walked the folders. Both ingest methods reset it so the next access
	 * walks again.
	 */
	protected boolean initialized;

	private static FSDataStore myself;

	public static FSDataStore getInstance(final ICS ics, String storeId) {
		return getInstance(ics, null, storeId);
	}

	public static FSDataStore getInstance(final ICS ics, String base,
			String storeId, IdMapKeeper mk) {
		FSDataStore.mapKeeper = mk;

		return getInstance(ics, base, storeId);
	}

	/**
	 * Resolves the store id in this order: the argument, then the cs.csdtworkspace property, then
	 * DEVSTORE. A blank base falls back to cs.csdtfolder. Each call builds a new instance.
	 */
	public static FSDataStore getInstance(final ICS ics, String base,
			String storeId) {
		if (!Utilities.goodString(storeId)) {
			storeId = XcelProperties.getProperty(ics, "cs.csdtworkspace");
			if (!Utilities.goodString(storeId)) {
				storeId = DEVSTORE;
			}

		}

		if (!Utilities.goodString(base)) {
			base = XcelProperties.getProperty(ics, "cs.csdtfolder");
		}

		// The id becomes a path segment, so it is passed through osSafeSpec before the directories
		// are built.
		storeId = Utilities.osSafeSpec(storeId);

		return new FSDataStore(base, storeId);
	}

	protected FSDataStore(String base, String id) {
		
		this.storeid = id;
		// Gives base/envision/id. The metadata and deployed-JSP folders below depend on this
		// layout, and so do _toDatastorePath and _isInsideBaseDir.
		this.basedir = base + File.separator + "envision" + File.separator
				+ storeid;
		this.storedir = this.basedir + File.separator + "src/_metadata";
		this.storejspdir = this.basedir + File.separator + "src/jsp/cs_deployed";
		log.debug("Started FSDataStore. storedir=" + this.storedir
				+ ". storesjpdir=" + this.storejspdir);
	}

	public String getBaseDir() {
		return this.basedir;
	}

	/**
	 * Runs lazily at the start of each public read or write, so nothing touches the disk until the
	 * store is first used.
	 */
	protected void _init() {
		if (!this.initialized) {

			if (!Utilities.goodString(this.storedir)) {
				throw new RuntimeException(
						"Cannot initialize store. Store ID not set.");
			} else {
				File directory = new File(this.storedir);
				if (!directory.exists()) {
					directory.mkdirs();
				}

				// Puts the metadata folder first and the JSP folder second when one is set. If the
				// same key turns up in both, the walk of the later folder replaces the earlier
				// entry.
				File[] dirs = (Utilities.goodString(this.storejspdir) ? new File[] {
						new File(this.storedir), new File(this.storejspdir) }
						: new File[] { new File(this.storedir) });

				_warmup(dirs);

				this.initialized = true;
			}
		}
	}

	/**
	 * The walker writes straight into the shared storables map rather than into the results
	 * collection it is handed.
	 */
	protected void _warmup(File[] directories) {
		try {
			DSWalker dsw = new DSWalker(this.storables);
			dsw.bootstrapDS(directories);
		} catch (IOException e) {
			throw new RuntimeException("Cannot traverse directory "
					+ directories, e);
		}
	}

	/**
	 * Turns a path taken from a metadata inventory, or built by calculateFilenameForStorable, into
	 * a real file. For example, "/ELEMENTS/JSP/a.jsp" becomes storejspdir + "/a.jsp",
	 * "/SITECATALOG/x" ends up under storedir, other absolute paths are used as given, and
	 * relative paths land under storedir.
	 */
	private File resolveFilePath(final String file) {
		log.debug("Resolving file path for " + file);
		File f;
		String pathtoresolve = file;
		if (file.startsWith(DIRECTORY_SEP)) {
			// The "/ELEMENTS/JSP" prefix must be tested before the plain "/ELEMENTS" prefix,
			// because every JSP path also starts with "/ELEMENTS".
			if (file.startsWith(DIRECTORY_SEP + "ELEMENTS" + DIRECTORY_SEP
					+ "JSP")) {
				if (this.storejspdir != null) {
					pathtoresolve = file.replace(
							DIRECTORY_SEP + "ELEMENTS" + DIRECTORY_SEP + "JSP",
							this.storejspdir);
				} else {
					pathtoresolve = file.replace(
							DIRECTORY_SEP + "ELEMENTS" + DIRECTORY_SEP + "JSP",
							this.storedir + DIRECTORY_SEP + "ELEMENTS");
				}
				f = new File(pathtoresolve);
			} else if (file.startsWith(DIRECTORY_SEP + "ELEMENTS")) {
				f = new File(this.storedir, file);
			} else if (file.startsWith(DIRECTORY_SEP + "SITECATALOG")) {
				f = new File(this.storedir, file);
			} else {
				f = new File(file);
			}
		} else {
			f = new File(this.storedir, file);
		}
		log.debug("Path resolved to " + f);
		return f;
	}

	public List<Storable> get(String key) {
		_init();
		return this.storables.get(key);
	}

	/**
	 * An empty list is returned unchanged, and nothing is initialized or deleted. Otherwise the
	 * old files for the key are deleted before the new ones are written. Because remove has just
	 * taken the key out, the value returned from the map is null.
	 */
	public List<Storable> put(String key, List<Storable> storeUs)
			throws DataStoreException {
		List<Storable> toRet = storeUs;
		if (!storeUs.isEmpty()) {
			_init();
			remove(key);

			String mainToken = _getMainToken(storeUs);

			List<Storable> fileStorables = StorableConverter.convertInputs(this,
					key, storeUs, mainToken);
			toRet = this.storables.put(key, fileStorables);
		}
		return toRet;
	}

	/**
	 * Works out the file-name stem shared by a resource's companion files. "Home.main.xml" gives
	 * "Home", and a lone storable typed "style.xml" gives "style". If more than one storable
	 * matches, the last one wins. The result is "" when nothing matches.
	 */
	private String _getMainToken(List<Storable> sts) {
		String ret = "";
		for (Storable s : sts) {
			String e = (String) s.getProperties().get("_storable_type");
			if (e != null && e.endsWith(".main.xml")) {
				ret = StringUtils.removeEnd(e, ".main.xml");
			} else if (sts.size() == 1 && Utilities.goodString(e)) {
				ret = StringUtils.removeEnd(e, ".xml");
			}
		}
		return ret;
	}

	/**
	 * Deletes the files behind the key when it is present. The return value is an empty list in
	 * every case.
	 */
	public List<Storable> remove(String key) throws DataStoreException {
		_init();
		List<Storable> ret = this.storables.remove(key);
		if (null != ret) {
			_deleteFilesFor(key, ret);
		}
		return Collections.emptyList();
	}

	/**
	 * Only file-backed storables have anything to delete; in-memory ones such as deps are skipped.
	 */
	protected void _deleteFilesFor(String key, List<Storable> deleteUs) {
		for (Storable s : deleteUs) {
			File f = null;
			if (s instanceof FileStorableImpl) {
				FileStorableImpl storable = (FileStorableImpl) s;
				f = storable.file;
			}

			if (null != f) {
				File parent = f.getParentFile();
				// A file that cannot be deleted now is queued for deletion at JVM exit instead.
				if (!f.delete() && f.exists()) {
					log.warn("Cannot delete datastore file " + f);
					f.deleteOnExit();
				}
				// Removing the parent directory only works once it is empty. This tidies up the
				// per-resource folders and leaves any shared folder in place.
				if (parent != null) {
					parent.delete();
				}
			}
		}
	}

	public DSKeyInfo getKeyForFilename(String filename) {
		DSKeyInfo dskey = null;
		_init();
		File infile = new File(this.basedir + File.separator + filename);
		for (String key : this.storables.keySet()) {
			List<Storable> storableList = this.storables.get(key);
			boolean isFound = false;
			for (Storable s : storableList) {
				File f = null;
				if (s instanceof FileStorableImpl) {
					FileStorableImpl storable = (FileStorableImpl) s;
					f = storable.file;
				}

				try {
					if (null != f
							&& f.getCanonicalPath().equalsIgnoreCase(
									infile.getCanonicalPath())) {
						isFound = true;
						break;
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			if (isFound) {
				dskey = _newDSKey(key, -1, null, null, null, null, null, null,
						null);
				return dskey;
			}
		}

		return dskey;
	}

	/**
	 * The date must follow CSDT_DATE_FORMAT and is parsed to the start of that day in the default
	 * time zone. A key is listed when any of its files was modified strictly after that moment.
	 */
	public List<DSKeyInfo> keysModifiedSince(String date)
			throws DataStoreException {
		_init();
		List<DSKeyInfo> list = new ArrayList<DSKeyInfo>();
		Date lastModifiedDate = null;
		DateFormat dateFormat = new SimpleDateFormat(CSDT_DATE_FORMAT);
		try {
			lastModifiedDate = dateFormat.parse(date);
		} catch (ParseException pex) {
			throw new DataStoreException("Input date [" + date
					+ "] is not in proper format , should be specified in ["
					+ CSDT_DATE_FORMAT + "] format");
		}
		for (String key : this.storables.keySet()) {
			List<Storable> storableList = this.storables.get(key);
			boolean isModified = false;
			for (Storable storable : storableList) {
				File file = null;
				if (storable instanceof FileStorableImpl) {
					FileStorableImpl s = (FileStorableImpl) storable;
					file = s.file;
				}
				if (null == file) {
					continue;
				}
				Date fileModifiedDate = new Date(file.lastModified());
				if (fileModifiedDate.after(lastModifiedDate)) {
					isModified = true;
					break;
				}
			}
			if (isModified) {
				list.add(_newDSKey(key, -1, null, null, null, null, null, null,
						null));

			}

		}

		return list;

	}

	/**
	 * Starts the search for the newest modification time at the epoch, so any real file time beats
	 * it.
	 */
	private static final Date LONGAGO = new Date(0);

	public List<DSKeyInfo> keys() throws DataStoreException {
		return keys(this.storables.keySet());
	}

	/**
	 * Builds one DSKeyInfo for each key that exists; keys missing from the map are skipped. The
	 * modification date is the newest among the key's files. Name, status and description come
	 * from the main XML file, and the element path comes from a storable typed as an ELEMENTS
	 * path.
	 */
	public List<DSKeyInfo> keys(Collection<String> keys)
			throws DataStoreException {
		_init();

		List<DSKeyInfo> list = new ArrayList<DSKeyInfo>();
		for (String key : keys) {
			Date modDate = LONGAGO;
			List<Storable> storableList = this.storables.get(key);
			Map<String, String> vals = Collections.emptyMap();
			String sites = null;
			String mainxml = null;
			String elementFileIfAny = null;
			if (storableList != null) {
				for (Storable storable : storableList) {
					File file = null;
					if (storable instanceof FileStorableImpl) {
						FileStorableImpl s = (FileStorableImpl) storable;
						file = s.file;
					}

					if (null != file) {
						Date fileModifiedDate = new Date(file.lastModified());
						if (modDate.before(fileModifiedDate)) {
							modDate = fileModifiedDate;
						}
						String type = (String) storable.getProperties().get(
								"_storable_type");
						if (Utilities.goodString(type)
								&& type.endsWith(".main.xml")) {
							mainxml = file.getAbsolutePath();
							try {
								// Only Template keys ask for subtype, so only they can produce a
								// subtype in the display name.
								if (key.startsWith("Template-")) {
									vals = _getValsFromXml(
											new FileInputStream(file),
											new String[] { "name",
													"description", "status",
													"subtype" }, key);
								} else {
									vals = _getValsFromXml(
											new FileInputStream(file),
											new String[] { "name", "status",
													"description" }, key);
								}
							} catch (FileNotFoundException e) {
								throw new RuntimeException("File not found: "
										+ file, e);
							}

							sites = (String) storable.getProperties()
									.get("sites");
						} else if (Utilities.goodString(type)
								&& type.startsWith("/ELEMENTS/")) {
							elementFileIfAny = type;
						}

					}
				}

				String subtype = null;
				String statuscode = null;
				// For a Template key whose subtype tag is present but blank, the display shows
				// "Typeless".
				if (vals.containsKey("subtype")) {
					subtype = vals.get("subtype");
					if (!Utilities.goodString(subtype)) {
						subtype = "Typeless";
					}
				}
				String name = vals.get("name");
				String keyName;
				if (Utilities.goodString(name)) {
					String status = vals.get("status");
					if (Utilities.goodString(status)) {
						statuscode = status;
						status = " status=" + status;
					} else {
						status = "";
					}
					// Example with name "Home", subtype "Typeless" and status "ED": the result is
					// "Home (Typeless status=ED)". Without a subtype it is "Home ( status=ED )",
					// and a missing name gives "-".
					keyName = Utilities.goodString(subtype) ? vals.get("name")
							+ " (" + subtype
							+ status
							+ ")" : vals.get("name") + " ("
							+ status
							+ " )";
				} else {
					keyName = "-";
				}

				list.add(_newDSKey(key, -1, keyName,
						(elementFileIfAny != null ? elementFileIfAny : ""),
						vals.get("description"), modDate, sites, mainxml,
						statuscode));

			}
		}

		return list;
	}

	/**
	 * Scans the text line by line for simple one-line tags instead of parsing XML. The first value
	 * found for each property wins, and once a line yields a value the scan moves to the next
	 * line. The stream is always closed, even when reading fails.
	 */
	private static Map<String, String> _getValsFromXml(InputStream in,
			String[] props, String key) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			@SuppressWarnings("unchecked")
			final List<String> lines = IOUtils.readLines(in);
			for (final String line : lines) {
				for (final String prop : props) {
					final String lookFor;
					// For TREETAB and ASSET_TYPE keys the display name is read from the title and
					// assettype tags. It is still stored under "name".
					if (key.startsWith("@TREETAB") && "name".equals(prop)) {
						lookFor = "title";
					} else if (key.startsWith("@ASSET_TYPE")
							&& "name".equals(prop)) {
						lookFor = "assettype";
					} else {
						lookFor = prop;
					}
					if (!map.containsKey(prop)) {

						String begintag = "<" + lookFor + ">";
						if (line.contains(begintag)) {

							int upTo = line.indexOf("</" + lookFor + ">");

							// With no closing tag on the line, the value runs to the line's last
							// character, which is left out. For "<name>Home" the value is "Hom".
							upTo = upTo > 0 ? upTo : (line.length() - 1);

							// the next line assumes that the tag is all in
							// one line
							final String val = line.substring(line
									.indexOf(begintag) + begintag.length(), upTo);
							map.put(prop, val);
							break;
						}
					}

				}
			}

		} catch (Exception e) {
			throw new RuntimeException("Error while parsing input stream", e);
		} finally {
			IOUtils.closeQuietly(in);
		}

		return map;
	}

	private DSKeyInfo _newDSKey(final String key, final int size,
			final String name, final String element, final String descr,
			final Date date, final String sitesIn, final String mainxml,
			final String statuscode) {
		final String sites = Utilities.goodString(sitesIn) ? sitesIn
				: "<none>";

		return new DSKeyInfo() {
			public long getSize() {
				return size;
			}

			public String getName() {
				return key;
			}

			public String getNaturalName() {
				return name;
			}

			public Date getModifedDate() {
				return date;
			}

			public String getDescription() {
				return descr;
			}

			public String getSites() {
				return sites;
			}

			public String getElementFile() {
				return element;
			}

			public String getMainFile() {
				return mainxml;
			}

			public String getStatusCode() {
				return statuscode;
			}
		};

	}

	/**
	 * Fails unless both the store id and the metadata folder are set. The key files are deleted
	 * first, then the metadata folder is emptied and the map cleared. The initialized flag stays
	 * true, so the store reads as empty until an ingest resets the flag.
	 */
	public void removeAll() throws DataStoreException {

		if (Utilities.goodString(this.storeid)
				&& Utilities.goodString(this.storedir)) {
			_init();
			for (String key : this.storables.keySet()) {
				List<Storable> ret = this.storables.get(key);
				if (null != ret) {
					_deleteFilesFor(key, ret);
				}
			}
			Utilities.emptyFolder(this.storedir, true);
			this.storables.clear();

		} else {
			throw new DataStoreException("Cannot empty datastore with id "
					+ this.storeid + " and path " + this.storedir);
		}

	}

	/**
	 * getKey uses the ICS derived here, so a context must be set before keys are built for
	 * non-DSKEY resources.
	 */
	public void setContext(Context cred) {
		this.context = cred;
		try {
			this.ics = Util.getICS(this.context);
		} catch (DataException e) {
			throw new RuntimeException(e);
		}
	}

	public Context getContext() {
		return this.context;
	}

	public static void parseKey(String name, StringBuilder resTypeSB,
			StringBuilder typeSB, StringBuilder id) {
		if ((name != null) && name.trim().length() > 0) {
			String type = name.substring(0, name.indexOf("-"));
			id.append(name.substring(name.indexOf("-") + 1));
			ResourceType resType = ResourceType.ASSETDATA;
			if (type.startsWith("@")) {
				type = type.substring(1, type.length());
				resType = ResourceType.valueOf(type);
			}
			typeSB.append(type);
			resTypeSB.append(resType.toString());

		}
	}

	/**
	 * Turns a key back into resource data by mapping its uid to the local id through
	 * IdMappingFacilitator. A blank key gives null.
	 */
	public static ResourceData getResourceId(ICS ics, String key)
			throws DataException {
		ResourceData resData = null;
		StringBuilder resTypeSB = new StringBuilder();
		StringBuilder type = new StringBuilder();
		StringBuilder id = new StringBuilder();
		parseKey(key, resTypeSB, type, id);
		if (resTypeSB.length() > 0) {
			ResourceType resType = ResourceType.valueOf(resTypeSB.toString());
			IdMappingFacilitator idMapper = new IdMappingFacilitator();

			Object localId = idMapper.getLocalIdForUid(Util.getContext(ics),
					id.toString(), resType, type.toString());
			resData = new ResourceDataImpl<Object, Object>(localId, resType, null);
		}
		return resData;
	}

	/**
	 * @param resource
	 * @return the key for the resource
	 */
	public String getKey(ResourceId resource) {
		return getKey(resource, mapKeeper);
	}

	/**
	 * DSKEY ids only have their colons swapped for hyphens. Other resources become type-uid, with
	 * the uid taken from the map keeper and its colons swapped too. Asset types keep their bare
	 * type name, while the rest get a "@" prefix, matching what parseKey expects.
	 */
	public String getKey(ResourceId resource, IdMapKeeper mapKeeper) {
		ResourceType restype = resource.getType();
		final String key;
		if (ResourceType.DSKEY.equals(restype)) {
			key = ((String) resource.getResourceId()).replaceAll(":", "-");
		} else {

			String restypeStr = null;
			if (ResourceType.ASSETDATA.equals(restype)
					|| ResourceType.ASSET.equals(restype)) {
				AssetId aid = (AssetId) resource.getResourceId();
				restypeStr = aid.getType();
				// ASSETDATA and ASSET resources are both looked up as ASSET, so both kinds resolve
				// to the same uid.
				resource = new ResourceIdImpl<AssetId>(aid, ResourceType.ASSET);
			} else {
				restypeStr = "@" + resource.getType().toString();
			}
			String uid = null;

			try {
				uid = mapKeeper.getUidFor(this.ics, resource).replaceAll(":",
						"-");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			key = restypeStr + "-" + uid;
		}
		return key;
	}

	public void stream(DSKeyInfo dskey, boolean withDeps, OutputStream o)
			throws DataException {
		stream(Collections.singletonList(dskey), withDeps, o);
	}

	/**
	 * Collects the key files and zips them into the stream under their store-relative paths. When
	 * there are no files, nothing is written to the stream.
	 */
	public void stream(List<DSKeyInfo> dskey, boolean withDeps, OutputStream o)
			throws DataException {
		Map<String, File> files = files(dskey, withDeps);
		try {
			if (!files.isEmpty()) {
				Utilities.zip2(files, o);
			}
		} catch (Exception e) {
			throw new DataException(e);
		}

	}

	/**
	 * Unpacks under basedir and marks the store uninitialized, so the next access walks the
	 * folders again and picks up the new files.
	 */
	public boolean ingest(InputStream i) throws DataException {

		try {
			Utilities.unzip2(this.basedir, i);
			this.initialized = false;
			return true;
		} catch (IOException e) {
			throw new DataException(e);
		}

	}

	public Map<String, File> files(DSKeyInfo dskey, boolean withDeps)
			throws DataException {
		return files(Collections.singletonList(dskey), withDeps);
	}

	/**
	 * With withDeps set, the given keys are ignored and every key in the store is exported.
	 */
	public Map<String, File> files(List<DSKeyInfo> dskeys, boolean withDeps)
			throws DataException {
		Map<String, File> map = new HashMap<String, File>();

		List<DSKeyInfo> allDskeys;
		if (withDeps) {
			allDskeys = keys();
		} else {
			allDskeys = dskeys;
		}
		for (DSKeyInfo keyInfo : allDskeys) {
			files(keyInfo.getName(), map);
		}
		return map;
	}

	/**
	 * The key must be present in the store; for an unknown key get returns null and the loop
	 * cannot run. Only file-backed storables are added.
	 */
	private void files(String key, Map<String, File> map) throws DataException {
		for (Storable storable : get(key)) {
			if (storable instanceof FileStorableImpl) {
				FileStorableImpl s = (FileStorableImpl) storable;
				File file = s.file;

				map.put(_toDatastorePath(file.getAbsolutePath()), file);

			}
		}
	}

	/**
	 * Strips the basedir prefix and keeps the leading separator. With basedir "/w/envision/ws",
	 * the file "/w/envision/ws/src/_metadata/a.xml" maps to "/src/_metadata/a.xml".
	 */
	private String _toDatastorePath(String absolutePath) {
		return absolutePath.substring(this.basedir.length());
	}

	/**
	 * Each map key is a store-relative path, the form files() produces. Every entry must resolve
	 * inside basedir; otherwise a DataException is thrown before anything is written for it.
	 * Existing files are replaced. Both streams are closed, and the store will walk the folders
	 * again.
	 */
	public boolean ingest(Map<String, InputStream> map) throws DataException {
		for (String key : map.keySet()) {
			File file = new File(this.basedir + key);
			try {
				if (!_isInsideBaseDir(file)) {
					throw new IOException("Path " + key
							+ " resolves outside of datastore " + this.basedir);
				}
			} catch (IOException e) {
				throw new DataException(e);
			}
			if (file.exists()) {
				file.delete();
			}

			file.getParentFile().mkdirs();
			InputStream in = map.get(key);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				IOUtils.copy(in, out);
				this.initialized = false;
			} catch (Exception e) {
				throw new DataException(e);
			} finally {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}
		}
		return true;
	}

	/**
	 * A separator is added to the base before the prefix test, so with base "/a/ws" the path
	 * "/a/ws2/x" is rejected. Canonical paths fold away ".." segments first.
	 */
	private boolean _isInsideBaseDir(File file) throws IOException {
		String base = new File(this.basedir).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base
				+ File.separator);
	}

	@SuppressWarnings("unchecked")
	public DataStore copy() {
		return this;
	}

	/**
	 * A storable backed by a file on disk. Each getInputStream or getOutputStream call opens a new
	 * stream, which the caller must close. Opening for output truncates the file.
	 */
	public static class FileStorableImpl implements Storable {

		private String type;

		private String encoding;

		private File file;

		private Map<String, Object> props;

		public FileStorableImpl(File file) {
			this.file = file;
			this.props = new HashMap<String, Object>();
		}

		public InputStream getInputStream() {
			InputStream ret = null;
			try {
				ret = new FileInputStream(this.file);
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			}

			return ret;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String t) {
			this.type = t;
		}

		public String getFormat() {
			return this.encoding;
		}

		public void setFormat(String enc) {
			this.encoding = enc;
		}

		public OutputStream getOutputStream() {
			OutputStream ret = null;
			try {
				ret = new FileOutputStream(this.file);
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			}

			return ret;
		}

		public Map<String, Object> getProperties() {
			return this.props;
		}

		/**
		 * The file length is cast to int, and a null file counts as size 0.
		 */
		public int size() {
			return this.file != null ? (int) this.file.length() : 0;
		}

		public String toString() {
			return "" + this.file + " type=" + this.type + " encoding="
					+ this.encoding + " size=" + size();
		}

	}

	/**
	 * Walks directories without a depth limit and only reports files whose names end in
	 * ".main.xml". Each such file holds the metadata of one key.
	 */
	protected class DSWalker extends DirectoryWalker {

		private Map<String, List<Storable>> storables;

		public DSWalker(Map<String, List<Storable>> storables) {
			super(FileFilterUtils.orFileFilter(FileFilterUtils
					.directoryFileFilter(), FileFilterUtils
					.suffixFileFilter(".main.xml")), -1);
			this.storables = storables;
		}

		@SuppressWarnings("unchecked")
		public void bootstrapDS(File[] startDirectories) throws IOException {
			for (File dir : startDirectories) {
				List results = new ArrayList();
				this.walk(dir, results);
			}
		}

		/**
		 * A main file has this layout: its content, BEGINEXTRASTUFF, the dependency text,
		 * EXTRASTUFFSEP, properties, ENDEXTRASTUFF. Any failure, including a path outside the
		 * store or a missing marker, is logged, and the file is skipped without an entry.
		 */
		protected void handleFile(File file, int depth, Collection results) {
			InputStream in = null;
			try {
				List<Storable> list = new ArrayList<Storable>();
				in = new FileInputStream(file);
				String wholeShabang = IOUtils.toString(in);
				IOUtils.closeQuietly(in);
				String[] allParts = wholeShabang.split(BEGINEXTRASTUFF);
				String extraPartsPart = allParts[1].split(ENDEXTRASTUFF)[0];
				String[] extraParts = extraPartsPart.split(EXTRASTUFFSEP);

				String depsPart = extraParts[0];
				String propsPart = extraParts[1];

				// Undoes the "--" escaping that convertInputs applies before storing.
				propsPart = propsPart.replaceAll(DOUBLEHYPHEN, "--");

				Properties props = new Properties();
				ByteArrayInputStream bais = new ByteArrayInputStream(propsPart
						.getBytes("UTF-8"));
				props.load(bais);

				List<String> storablemeta = new ArrayList<String>();

				// Reads storable0, storable1 and so on until the first missing or blank entry.
				// Removing each one keeps the inventory out of the remaining properties.
				int i = 0;
				while (true) {
					String p = (String) props.remove(STORABLEPROP + i);
					if (!Utilities.goodString(p)) {
						break;
					} else {
						storablemeta.add(p);
						i++;
					}
				}

				String type = (String) props.get("type");
				String key = (String) props.get("key");

				for (String val : storablemeta) {
					// Each entry has the form path|encoding[|params]. The path goes through
					// resolveFilePath and must stay inside basedir, otherwise the whole file is
					// skipped.
					String[] vals = val.split("\\|");
					File resolved = FSDataStore.this.resolveFilePath(vals[0]);
					if (!FSDataStore.this._isInsideBaseDir(resolved)) {
						throw new IOException("Path " + vals[0]
								+ " resolves outside of datastore "
								+ FSDataStore.this.basedir);
					}
					FileStorableImpl storable = new FileStorableImpl(resolved);
					storable.setType(type);
					storable.setFormat(vals[1]);
					Map<String, Object> storableProps = new HashMap<String, Object>();
					if (vals.length > 2) {
						Utilities.getParams(vals[2], storableProps, true);
						storable.getProperties().putAll(storableProps);
					}
					String sites = props.getProperty("sites");
					storable.getProperties().put("sites", sites);
					list.add(storable);
				}

				// The main file stands for itself. Its _storable_type is its own file name, so it
				// ends in ".main.xml" and isMain recognises it.
				FileStorableImpl mainStorable = new FileStorableImpl(file);
				mainStorable.setType(type);
				mainStorable.setFormat("UTF-8");
				String mainStorableType = mainStorable.file.getName();
				mainStorable.getProperties().put("_storable_type",
						mainStorableType);
				String sites = props.getProperty("sites");
				mainStorable.getProperties().put("sites", sites);
				Object hashval = props.get("@hashval");
				if (hashval != null) {
					mainStorable.getProperties().put("@hashval",
							String.valueOf(hashval));
				}
				list.add(mainStorable);

				// Dependencies live only in the metadata block, so they are rebuilt as an
				// in-memory storable typed "deps".
				if (Utilities.goodString(depsPart)
						&& depsPart.trim().length() > 0) {
					Storable depsStorable = new StorableImpl();
					depsStorable.setType(type);
					depsStorable.setFormat("UTF-8");
					depsStorable.getProperties().put("_storable_type", "deps");
					depsStorable.getProperties().put("sites", sites);
					OutputStream outDeps = depsStorable.getOutputStream();
					bais = new ByteArrayInputStream(depsPart
							.getBytes("UTF-8"));
					IOUtils.copy(bais, outDeps);
					IOUtils.closeQuietly(outDeps);
					list.add(depsStorable);
				}

				storables.put(key, list);

			} catch (Exception e) {
				FSDataStore.log.error("Error parsing resource " + file
						+ ". Skipping.");
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
	}

	/**
	 * Packs the incoming storables into the on-disk form. The list must include a storable of type
	 * .main.xml, because its content becomes the main file and its properties feed the metadata
	 * block.
	 */
	private static class StorableConverter {
		public static List<Storable> convertInputs(FSDataStore ds, String key,
				List<Storable> list, String mainToken) {
			List<Storable> finalizedStorableList = new ArrayList<Storable>();
			Properties props = new Properties();
			Date updateddate = new Date();
			Storable mainStorable = null;
			String depsStr = "";

			int i = 0;
			try {
				for (Storable s : list) {
					String sType = (String) s.getProperties().get(
							"_storable_type");
					// The main storable is held back from the list and not inventoried; it is
					// written last, with the metadata block added.
					if ((sType != null) && sType.endsWith(".main.xml")) {
						mainStorable = s;
						String sites = (String) s.getProperties().get("sites");
						if (Utilities.goodString(sites)) {
							props.setProperty("sites", sites);
						}
						String hashval = (String) s.getProperties().get(
								"@hashval");
						if (Utilities.goodString(hashval)) {
							props.setProperty("@hashval", hashval);
						}
						Date tempdate = (Date) s.getProperties().get(
								"_updateddate");
						updateddate = (tempdate == null ? updateddate
								: tempdate);
					} else if ("deps".equals(sType)) {
						InputStream din = s.getInputStream();
						depsStr = IOUtils.toString(din);
						IOUtils.closeQuietly(din);
						finalizedStorableList.add(s);
					} else {
						finalizedStorableList.add(s);
					}
				}

				// Numbers the companion files storable0, storable1 and so on in list order; deps
				// entries are left out. The walker reads them back in the same order.
				for (Storable s : finalizedStorableList) {
					if (!"deps".equals((String) s.getProperties().get(
							"_storable_type"))) {
						Map<String, Object> propsCopy = new HashMap<String, Object>(
								s.getProperties());

						String filename = calculateFilenameForStorable(key, s,
								mainToken);
						if (Utilities.goodString((String) propsCopy
								.get("sites"))) {
						}
						// A _updateddate on a companion overrides the one taken from the main
						// storable, and the last one in the list wins. That date later becomes
						// every file's modification time.
						if (propsCopy.get("_updateddate") != null) {
							updateddate = (Date) propsCopy
									.remove("_updateddate");
						}

						// Example: "ASSET/Page/3/7/Home.css|UTF-8|" followed by the encoded
						// properties from stringFromValList.
						String storablemeta = filename + INVENTORY_SEP
								+ s.getFormat() + INVENTORY_SEP
								+ Utilities.stringFromValList(propsCopy, true);

						props.setProperty(STORABLEPROP + i, storablemeta);
						i++;
					}

				}

				props.put("type", mainStorable.getType());
				props.put("key", key);

				InputStream in = mainStorable.getInputStream();
				String mainStr = IOUtils.toString(in, mainStorable.getFormat());
				IOUtils.closeQuietly(in);

				// The block starts with BEGINEXTRASTUFF, so the dependency text sits between it
				// and the separator, and the properties follow the separator.
				StringBuffer sb = new StringBuffer(mainStr)
						.append("\n" + BEGINEXTRASTUFF + "\n").append(depsStr)
						.append("\n" + EXTRASTUFFSEP + "\n");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				props.store(baos, "");
				baos.close();

				String propsStr = baos.toString();
				String lineSeparator = AccessController
						.doPrivileged(new GetPropertyAction("line.separator"));
				// Properties.store writes a timestamp comment line. Removing it keeps that line
				// out of the stored block.
				propsStr = propsStr.replaceFirst("(#.+" + lineSeparator + ")",
						"");

				// escape "--" so property values cannot end the enclosing
				// XML comment early
				propsStr = propsStr.replaceAll("--", DOUBLEHYPHEN);

				sb.append(propsStr);
				sb.append("\n" + ENDEXTRASTUFF + "\n");

				// The rebuilt main storable copies the original's properties, so it keeps its
				// .main.xml type and is written to the same main file name.
				Storable mainStorable2 = new StorableImpl();
				mainStorable2.setFormat(mainStorable.getFormat());
				mainStorable2.setType(mainStorable.getType());
				mainStorable2.getProperties().putAll(
						mainStorable.getProperties());
				OutputStream outMain = mainStorable2.getOutputStream();
				IOUtils.write(sb, outMain, mainStorable2.getFormat());
				IOUtils.closeQuietly(outMain);
				finalizedStorableList.add(mainStorable2);

			} catch (IOException e) {
				throw new RuntimeException("Error processing storables for "
						+ key, e);
			}
			return converttoFSStorables(ds, key, mainToken,
					finalizedStorableList, updateddate);
		}
	}

	/**
	 * @param ds
	 * @param key
	 * @param mainToken
	 * @param storables
	 * @param updateddate
	 * @return the file backed storables
	 */
	public static List<Storable> converttoFSStorables(FSDataStore ds,
			String key, String mainToken, List<Storable> storables,
			Date updateddate) {
		// Now we process all these storables and write them to files...
		List<Storable> list = new ArrayList<Storable>();
		// Deps storables stay in memory. Every other storable is copied to the file its computed
		// name resolves to and replaced in the result by a file-backed storable with the same
		// type, format and properties.
		for (Storable storable : storables) {
			if ("deps".equals(storable.getProperties()
					.get("_storable_type"))) {
				list.add(storable);
			} else {
				String filename = calculateFilenameForStorable(key,
						storable, mainToken);
				File f = ds.resolveFilePath(filename);
				FileStorableImpl fileStorable = new FileStorableImpl(f);

				Utilities.ensureFolder(f.getParent());

				FileOutputStream fos = null;
				InputStream is = null;
				try {
					// The old file is deleted before a new one is created for writing.
					f.delete();
					fos = new FileOutputStream(f);
					is = storable.getInputStream();
					String enc = storable.getFormat();
					// With an encoding set, the content is decoded and re-encoded in that same
					// encoding. Without one, the bytes are copied as they are.
					if (Utilities.goodString(enc)) {
						IOUtils.copy(new InputStreamReader(is, enc), fos, enc);
					} else {
						IOUtils.copy(is, fos);
					}
					fileStorable.setFormat(enc);
					fileStorable.setType(storable.getType());
					fileStorable.getProperties().putAll(
							storable.getProperties());
					list.add(fileStorable);
					if (fos != null) {
						IOUtils.closeQuietly(fos);
					}
					if (is != null) {
						IOUtils.closeQuietly(is);
					}
					// Runs after both streams are closed, so the stored update time is what shows
					// on disk and what keysModifiedSince and keys compare against.
					f.setLastModified(updateddate.getTime());
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					if (fos != null) {
						IOUtils.closeQuietly(fos);
					}
					if (is != null) {
						IOUtils.closeQuietly(is);
					}
				}

			}
		}
		return list;
	}

	/**
	 * Builds a store-relative path from the key, the storable type and the file stem. A main
	 * storable that carries a "file" property uses that file's canonical path, and any path
	 * starting with "/" is used unchanged. Colons are replaced by hyphens at the end.
	 */
	protected static String calculateFilenameForStorable(String key,
			Storable s, String mainToken) {
		String ext = (String) s.getProperties().get("_storable_type");
		String type = s.getType();
		String retval = null;
		if (null == ext) {
			ext = ""; // we gotta have something so here's a lame default
		}
		if (null == type) {
			type = ""; // we gotta have something so here's a lame default
		}
		if (null == mainToken) {
			mainToken = "";
		}

		if (isMain(s)) {
			File file = (File) s.getProperties().get("file");
			if (null != file) {
				try {
					ext = file.getCanonicalPath();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}

		try {
			if (ext.startsWith(DIRECTORY_SEP)) { // absolute paths are used as is
				retval = ext;
			} else {
				// Companion files that are not blobs are named after the main file. With stem
				// "Home", the type "css" and the type ".css" both become "Home.css".
				if (!ext.endsWith(".main.xml")
						&& !Utilities.goodString((String) s.getProperties().get(
								"_blob_prop")) && Utilities.goodString(mainToken)) {

					ext = mainToken
							+ (Utilities.goodString(ext)
									&& ext.startsWith(".") ? "" : ".") + ext;
				}

				ext = Utilities.handleOSCharacters(ext);

				int sepIndx = key.indexOf(TYPESEP);

				String typeStr = key.substring(0, sepIndx);
				String idStr = key.substring(sepIndx + 1);

				// Asset keys go to a directory of the ASSET resource type, then the asset type,
				// then two hash directories, as in ASSET/Page/<h1>/<h2>/Home.css. The asset's type
				// and id come from the key split at its first "-".
				if (!typeStr.startsWith("@")) {
					retval = URLEncoder.encode(ResourceType.ASSET.toString(),
							"UTF-8")
							+ DIRECTORY_SEP
							+ URLEncoder.encode(typeStr, "UTF-8")
							+ DIRECTORY_SEP
							+ _getHashDirs(idStr) + ext;
				} else {
					// Keys starting with "@" go under their storable type. The file is named
					// name(id) when the content has a name tag, and the id alone otherwise.
					retval = URLEncoder.encode(type, "UTF-8") + DIRECTORY_SEP;
					String name = _getValsFromXml(s.getInputStream(),
							new String[] { "name" }, key).get("name");
					if (Utilities.goodString(name)) {
						retval += URLEncoder.encode(name, "UTF-8") + "("
								+ idStr + ")" + ext;
					} else {
						retval += idStr + ext;
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		return retval.replaceAll(":", "-");
	}

	/**
	 * Spreads ids over two directory levels. The 0x4F mask limits each level to a number between 0
	 * and 79. Equal ids always land in the same directories.
	 */
	protected static String _getHashDirs(String id) {
		int hashcode = id.hashCode() >> 7;

		int first = (hashcode >> 16) & 0x4F;
		int second = hashcode & 0x4F;

		return first + DIRECTORY_SEP + second + DIRECTORY_SEP;
	}

	protected static boolean isMain(Storable s) {
		String type = (String) s.getProperties().get("_storable_type");
		return Utilities.goodString(type) && type.endsWith(".main.xml");

	}

	/**
	 * @param storables
	 * @return the last modified date of files represented by the given list of
	 *         storables
	 */
	public Date getLastModDateFor(List<Storable> storables) {
		long modtime = 0;
		for (Storable storable : storables) {

			if (storable instanceof FileStorableImpl) {
				FileStorableImpl s = (FileStorableImpl) storable;
				File file = s.file;

				long fileModifiedDate = file.lastModified();
				if (modtime < fileModifiedDate) {
					modtime = fileModifiedDate;
				}
			}
		}
		return modtime > 0 ? new Date(modtime) : null;
	}

}
