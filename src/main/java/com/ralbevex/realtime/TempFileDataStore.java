/*
 * Keeps storables in memory under string keys while writing each one to an XML file under a store
 * directory, and on setup reads existing XML files back from that directory tree. storables maps a
 * key to its storable list and storageFiles maps the same key to the file paths written for it, so
 * put, remove and the loader keep the two in step. Keys from getKey have the form TYPE_id, and put
 * uses the part before the first underscore plus a hash bucket to choose a subdirectory.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Uses a store dir to persist Storables. Will find upon startup. Uses storables
 * {@link com.ralbevex.realtime.TempFileDataStore.FileStorableImpl}.
 * 
 * Uses in-memory caching of the file handle and in-memory copy of storables.
 * 
 * Meant to be used in conjunction with a persistent store dir on a development machine. Files can be edited by programs
 * and data can be passed in via a file system interface.
 * 
 */
public class TempFileDataStore implements DataStore<Storable> {

	/**
	 * Root of the file tree; it has to be set through the constructor or setStoreDirectory before
	 * put or _init runs.
	 */
	private String storedir;

	private Map<String, List<Storable>> storables = new HashMap<String, List<Storable>>();

	/**
	 * The paths for one key are joined with File.pathSeparator, and remove splits them on the same
	 * separator.
	 */
	private Map<String, String> storageFiles = new HashMap<String, String>();

	public TempFileDataStore() {

	}

	public TempFileDataStore(String dir) {
		storedir = dir;
		_init();
	}

	public void setStoreDirectory(String dir) {
		storedir = dir;
		_init();
	}

	public String getStoreDirectory() {
		return this.storedir;
	}

	/**
	 * A missing directory is created empty, last path level only; an existing one is scanned.
	 */
	private void _init() {
		File dir = new File(storedir);
		if (!dir.exists())
			dir.mkdir();
		else {
			_populate(storedir);
		}
	}

	/**
	 * Walks the tree recursively. Each .xml file, in any case, becomes a single-storable entry
	 * whose key is the file name up to its last underscore, so "A_b_0.xml" loads under "A_b". The
	 * type comes from the first matching name prefix, and files matching none are left untyped.
	 */
	private void _populate(String dir) {
		File directory = new File(dir);
		if (directory.isDirectory()) {
			File[] files = directory.listFiles();
			for (File f : files) {
				if (f.isFile()) {

					if (f.getName().toUpperCase().endsWith(".XML")) {
						String name = f.getName();
						String key = name.substring(0, name.lastIndexOf("_"));
						storageFiles.put(key, f.getAbsolutePath());
						FileStorableImpl storable = new FileStorableImpl(Utilities
								.fileName(dir, name));
						if (name.startsWith(ResourceType.ASSET_TYPE.toString()))
							storable.setType(ResourceType.ASSET_TYPE.toString());
						else if (name.startsWith(ResourceType.ASSET.toString()))
							storable.setType(ResourceType.ASSET.toString());
						else if (name.startsWith(ResourceType.MANIFEST
								.toString()))
							storable.setType(ResourceType.MANIFEST.toString());
						else if (name.startsWith(ResourceType.TABLE_ROW
								.toString()))
							storable.setType(ResourceType.TABLE_ROW.toString());
						storables.put(key, Collections
								.singletonList((Storable) (storable)));
					}
				} else {
					_populate(f.getAbsolutePath());
				}
			}
		} else
			throw new RuntimeException("file " + dir
					+ " is not a directory as excpected");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.DataStore#get(java.lang.String)
	 */
	public List<Storable> get(String key) {
		return storables.get(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.DataStore#put(java.lang.String,
	 * java.util.List)
	 */
	public List<Storable> put(String key, List<Storable> storableList)
			throws DataStoreException {

		// Spreads the keys of one type over ten subfolders; a negative remainder is shifted up,
		// e.g. hashCode -23 gives -3 and then bucket 7.
		int bucket = key.hashCode() % 10;

		if (bucket < 0)
			bucket += 10;

		String subdir = key;
		// The split happens only when the key has an underscore after its first character;
		// otherwise the whole key becomes the subfolder.
		if (key.indexOf("_") > 0)
			subdir = key.substring(0, key.indexOf("_")) + File.separator
					+ bucket;
		File dir = new File(storedir, subdir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		for (int x = 0; null != storableList && x < storableList.size(); x++) {
			// Each storable goes to KEY_x.xml in the chosen folder, with colons in the key turned
			// into underscores; its whole stream is read into memory before the file is opened.
			File f = new File(dir.getAbsolutePath(), key.replaceAll(":", "_")
					+ "_" + x + ".xml");
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				is = storableList.get(x).getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				int data;
				while (-1 != (data = is.read()))
					buf.write(data);
				fos = new FileOutputStream(f);
				buf.writeTo(fos);
			} catch (IOException ex) {
				throw new DataStoreException(ex);
			} finally {
				try {
					if (null != fos)
						fos.close();
					if (null != is)
						is.close();
				} catch (IOException ioEx) {
					new DataStoreException(ioEx);
				}
			}
			// Index 0 starts a fresh path list for the key, and higher indexes append to it with
			// File.pathSeparator.
			storageFiles.put(key, x == 0 ? f.getAbsolutePath() : storageFiles.get(key)
					+ File.pathSeparator + f.getAbsolutePath());

		}
		// Replaces the in-memory list and returns the one it displaced, or null when the key was
		// new.
		List<Storable> ret = storables.remove(key);
		storables.put(key, storableList);
		return ret;
	}

	public List<Storable> remove(String key) throws DataStoreException {
		// Deletes every file recorded for the key; a file that cannot be deleted now is scheduled
		// for deletion at JVM exit.
		String filename = storageFiles.remove(key);
		if (null != filename) {
			for (String name : filename.split(Pattern.quote(File.pathSeparator))) {
				File toDelete = new File(name);
				if (!toDelete.delete())
					toDelete.deleteOnExit();
			}
		}
		return storables.remove(key);
	}

	public List<DSKeyInfo> keys() throws DataStoreException {
		// Each entry carries only the key name; size is reported as -1 and the other details as
		// null.
		final List<DSKeyInfo> list = new ArrayList<DSKeyInfo>();
		for (final String key : storables.keySet()) {
			list.add(new DSKeyInfo() {

				public long getSize() {
					return -1;
				}

				public String getName() {
					return key;
				}

				public String getNaturalName() {
					return null;
				}

				public Date getModifedDate() {
					return null;
				}

				public String getDescription() {
					return null;
				}

				public String getSites() {
					return null;
				}

				public String getElementFile() {
					return null;
				}

				public String getMainFile() {
					return null;
				}

				public String getStatusCode() {
					return null;
				}

			});
		}
		return list;
	}

	public void removeAll() throws DataStoreException {
		// keys() returns a separate list, so removing entries inside this loop does not disturb
		// the map being iterated.
		for (DSKeyInfo key : keys())
			this.remove(key.getName());
	}

	/**
	 * The context is not kept, and getContext always returns null.
	 */
	public void setContext(Context context) {

	}

	public Context getContext() {
		return null;
	}

	public String getKey(ResourceId resourceId) {
		// Assets append their asset type and id, e.g. asset type Page and id 5 add "_Page_5" to
		// the type's string; every other type appends the resource id's string form.
		String key = resourceId.getType().toString();
		if (ResourceType.ASSET.equals(resourceId.getType())) {
			AssetId id = (AssetId) resourceId.getResourceId();
			key += "_" + id.getType() + "_" + id.getId();
		} else {
			key += ("_" + resourceId.getResourceId().toString());
		}
		return key;
	}

	public DataStore copy() {
		// The copy reloads from the same directory, so it holds file-backed storables rather than
		// this store's in-memory lists.
		TempFileDataStore ret = new TempFileDataStore(storedir);
		ret._init();
		return ret;
	}

	/**
	 * A storable backed directly by a file path. Each stream call opens the file anew, an output
	 * stream replaces the file's contents, and a missing file is printed and yields null.
	 */
	public static class FileStorableImpl implements Storable {

		private String type;

		private String encoding;

		private Map<String, Object> props = new HashMap<String, Object>();

		private String file;

		public FileStorableImpl(String file) {
			this.file = file;
		}

		public InputStream getInputStream() {
			InputStream ret = null;
			try {
				ret = new FileInputStream(new File(file));
			} catch (FileNotFoundException e) {
				System.err.println(e);
				e.printStackTrace();
			}
			return ret;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String typeName) {
			this.type = typeName;
		}

		public Map<String, Object> getProperties() {
			return this.props;
		}

		public String getFormat() {
			return this.encoding;
		}

		public void setFormat(String encodingName) {
			this.encoding = encodingName;
		}

		public OutputStream getOutputStream() {
			OutputStream ret = null;
			try {
				ret = new FileOutputStream(new File(file));
			} catch (FileNotFoundException e) {
				System.err.println(e);
				e.printStackTrace();
			}
			return ret;
		}

		public int size() {
			// Always 0, whatever the file's length, so code that sums storable sizes counts
			// nothing for these.
			return 0;
		}

	}

}
