/*
 * Keeps keyed lists of storables as files under a per-store directory, mirrored in the in-memory
 * storables map. put writes each storable to a path built by _filenameForStorable, plus a registry
 * properties file that lists every file with its format and properties. On first use _init either
 * creates the directory or walks it with DSWalker, parsing each registry file to rebuild the map.
 * The queries read only the map, the files' modification times and main.xml contents. setBaseDir,
 * setStoreId and storeJSPSeparately must be called before the first access, because _init runs
 * only once and does not rescan.
 */
package com.ralbevex.realtime.packager;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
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

public class EMCDataStore  implements DataStore<Storable> {
	 protected static final Log log =LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish") ;
 
	protected static final String COUNTSEP=".";
	protected static final String TYPESEP="-";	
 	protected static final String REGISTRY_STORABLE="registry";
	/**
	 * Separates the path, format and property parts of each registry entry.
	 */
	protected static final String INVENTORY_SEP="|";
	protected static final String DIRECTORY_SEP="/";
	/**
	 * Registry entries are stored as storable0, storable1, and so on; the loader stops at the
	 * first missing index.
	 */
	protected static final String STORABLEPROP="storable";
 	/**
 	 * Pattern that keysModifiedSince uses to parse its date argument.
 	 */
 	protected static final String CSDT_DATE_FORMAT="yyyy/MM/dd";
	
	
	/**
	 * Reads the export base folder and the JSP folder from the ICS properties, rethrowing any
	 * failure to get an ICS as unchecked. When csdt.jsppath is blank, JSP elements go under the
	 * jsproot folder in envision/cs_workspace.
	 */
	public EMCDataStore() {
	  ICS ics = null; 
	try {
  		ics=Util.getICS(null);
  		
 	} catch (DataException e1) {
  		throw new RuntimeException(e1);
 	}
 		
	basedir=XcelProperties.getProperty(ics,"cs.pgexportfolder");	
  	 
  	storejspdir = XcelProperties.getProperty(ics,"csdt.jsppath");
  	 
  	 
  	if (!Utilities.goodString(storejspdir))
  	storejspdir=XcelProperties.getProperty(ics,"cs.jsproot")+File.separator+"envision/cs_workspace";
  	 

	 	 log.debug("Started FSDataStore. basedir=" + basedir + ". storesjpdir=" + storejspdir);
		
	}
		
	
	/**
	 * Runs the id through Utilities.osSafeSpec and fixes storedir from the current basedir, so
	 * setBaseDir must come first. Once _init has run, a new id does not reload the map.
	 */
	public void setStoreId(String id) {
 
		storeid = Utilities.osSafeSpec(id);

		storedir = basedir + File.separator + storeid;
	}

	public void setBaseDir(String b) {

 		basedir = b;

	}

	/**
	 * Passing false drops the JSP folder, so names under /ELEMENTS/JSP are stored in
	 * storedir/ELEMENTS. Passing true keeps the folder the constructor found.
	 */
	public void storeJSPSeparately(boolean flag) {

		if (!flag)
		storejspdir = null;

	}

	/**
	 * When on, asset files get an extra directory level from Utilities.getBLOBDir(id). The flag
	 * must match the one used when the files were written, or recomputed paths and keys differ
	 * from those on disk.
	 */
	public void useHashDirs(boolean flag) {

	 	useHashDirs = flag;

	}
	/**
	 * Maps each key to the file-backed storables last written or loaded for it; the registry
	 * storable is never kept in these lists.
	 */
	protected Map<String, List<Storable>> storables = new HashMap<String, List<Storable>>();



	protected Map<String, String> storageFiles = new HashMap<String, String>();

	
 	protected String basedir;
	protected String storedir;
	protected String storejspdir;
	protected String storeid;
  	protected Context context;
	protected boolean initialized, useHashDirs;
 	
	

	/**
	 * Runs once. A missing store directory is created empty, and an existing one is scanned so
	 * stored keys survive restarts. get, put, remove and the key queries call this first.
	 */
	protected void _init() {
  	  
	  if (!initialized) {

  	  	
    	  	if (!Utilities.goodString(storedir))  throw new RuntimeException("Cannot initialize store. Store ID not set.") ;
		File directory = new File(storedir);

		if (!directory.exists())
		directory.mkdirs();

		else _warmup(new File(storedir));

 		initialized = true;
	  }
	}



	/**
	 * The walker writes its results straight into the shared storables map.
	 */
	protected void _warmup(File directory)    {

		try {
			DSWalker walker = new DSWalker(storedir, storables);
			walker.bootstrapDS(directory);
		}catch (IOException e) {
			throw new RuntimeException("Cannot traverse directory "+directory,e);
		}
		
		
 	}

	/**
	 * Maps a store-relative name to a file. A name starting with /ELEMENTS/JSP is rewritten onto
	 * the JSP folder, or onto storedir/ELEMENTS when none is set; for example,
	 * /ELEMENTS/JSP/a/b.jsp becomes <storejspdir>/a/b.jsp. Every other name is resolved relative
	 * to storedir. If the result falls outside the chosen base, a RuntimeException is thrown.
	 */
	private File _resolveFilePath(String file) {
		log.debug("Resolving file path for "+file);
		File f=null;
		File base=null;
			if (file.startsWith("/ELEMENTS/JSP"))
		   {
				if (storejspdir!=null)
				{
				base=new File(storejspdir);
				file=file.replace("/ELEMENTS/JSP", storejspdir);
				}
				else 
				{
				base=new File(storedir+"/ELEMENTS");
				file=file.replace("/ELEMENTS/JSP", storedir+"/ELEMENTS");
				}
			f=new File(file);
		   }
		
		else
		{
		base=new File(storedir);
		f=new File(storedir,file);
		}
			_ensureInside(base, f);
			
			log.debug("Path resolved to "+f);
			return f;
			
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The base
	 * itself passes, as does anything under the base plus a separator, so a sibling such as
	 * /store2 does not pass for a base of /store.
	 */
	private static void _ensureInside(File base, File f) {
		try {
			String basePath = base.getCanonicalPath();
			String path = f.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!path.equals(basePath) && !path.startsWith(prefix))
				throw new RuntimeException("File " + f + " is outside of " + base);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Reads only the map and returns null when nothing is stored under the key.
	 */
	public List<Storable> get(String key) {

	 	_init();



	 	return storables.get(key);



	}


	/**
	 * Replaces everything under the key: the old files are deleted first, then each storable and
	 * the generated registry are written, and the map receives file-backed copies pointing at the
	 * new files. A write failure is rethrown unchecked, leaving files already written on disk and
	 * the map without the key.
	 */
	public List<Storable> put(String key, List<Storable> storeUs) throws DataStoreException {

 	 	_init();

  	 	remove(key);

		// Non-main file names are prefixed with this token, so all of a key's files share the main
		// file's name.
		String mainToken=_getMainToken(storeUs);
		List<Storable> fileStorables=new ArrayList<Storable>();
		
		// Shared with _addInventoryStorable, which may reset it from a storable's _updateddate;
		// every file written gets this time.
		Date updateddate=new Date();
		List<Storable> withInventoryStorable=_addInventoryStorable( key,   storeUs,mainToken,updateddate);
		for (Storable storable:withInventoryStorable)
		{
		
			String file = _filenameForStorable(key, storable,mainToken);
		File f = _resolveFilePath(file);
		
		Utilities.ensureFolder(f.getParent());

		FileOutputStream fos = null;
 		InputStream is = null;

  		try {

   			f.delete();
   			fos = new FileOutputStream(f);
 			is = storable.getInputStream();
  			String enc = storable.getFormat();
  			// With a format set, the content is decoded and re-encoded in that charset; otherwise
  			// the bytes are copied unchanged.
  			if (Utilities.goodString(enc))
   			IOUtils.copy(new InputStreamReader(is, enc), fos, enc);
   			else IOUtils.copy(is, fos);
   			FileStorableImpl fileStorable=new FileStorableImpl(f);
   			fileStorable.setFormat(enc);
   			fileStorable.setType(storable.getType());		
  			// The registry comes last and is not kept in the list, matching what the loader builds.
  			if (fileStorables.size() < storeUs.size())
  			fileStorables.add(fileStorable);
 
 			fileStorable.getProperties().putAll(storable.getProperties());
  			f.setLastModified(updateddate.getTime());

  		} catch (Exception e) {

  			throw new RuntimeException(e);

  		} finally {

  			if (null != fos) {

   				IOUtils.closeQuietly(fos);

   			}

   			if (is != null) {

   				IOUtils.closeQuietly(is);

   			}

 		}

		}
		return storables.put(key, fileStorables);

	}
	/**
	 * Takes the _storable_type of the storable ending in main.xml, minus .main.xml, or for a lone
	 * storable its type minus .xml. Later matches override earlier ones. For example, Foo.main.xml
	 * gives Foo, and with no match the token is empty. The token is URL-encoded before use in file
	 * names.
	 */
	private String _getMainToken(List<Storable> sts)
	{
		String ret="";
 		for (Storable s:sts)
		{
  			String e=(String) s.getProperties().get("_storable_type");
 			if (e!=null && e.endsWith("main.xml"))
			{
				ret=StringUtils.removeEnd(e, ".main.xml");	
			}
			else if (sts.size()==1 && Utilities.goodString(e))
				ret=StringUtils.removeEnd(e, ".xml");
 		}
		try {
			return URLEncoder.encode(ret, "UTF-8");
 		} catch (Exception e) {
 			throw new RuntimeException(e);
		}
		 
	}
	/**
	 * Builds the registry storable and appends it after the given ones. Each storable becomes
	 * entry storableN = filename|format|remaining properties. sites and _updateddate are pulled
	 * out of the copy: sites is stored once for the whole key, with the last value winning, and
	 * _updateddate overwrites the caller's date. The registry takes the last storable's type, so
	 * its path lands in the same type directory.
	 */
	protected List<Storable> _addInventoryStorable(String key, List<Storable> list,String mainToken,Date updateddate)
	{
 		List<Storable> listWithInventory=new ArrayList<Storable>(list);
		Properties props=new Properties();
		Storable inventory=new StorableImpl();
		inventory.setFormat("UTF-8");
		inventory.getProperties().put("_storable_type", REGISTRY_STORABLE);
		int i=0;
  		for (Storable s:list)
		{
 			 Map<String,Object> propsCopy=new HashMap<String, Object>(s.getProperties());
  			  String filename=_filenameForStorable(key, s,mainToken);
  			inventory.setType(s.getType());
				 
   			if (propsCopy.get("sites")!=null) props.setProperty("sites",(String)propsCopy.remove("sites"));
 	
 			if (propsCopy.get("_updateddate")!=null)
 			{
 				Date d=(Date)propsCopy.remove("_updateddate");
 				updateddate.setTime(d.getTime());
				
			}
 			 
 			// The third part is parsed back by Utilities.getParams in DSWalker.handleFile.
 			String storablemeta=filename+INVENTORY_SEP+s.getFormat()+INVENTORY_SEP+Utilities.stringFromValList(propsCopy, true);
  				props.setProperty(STORABLEPROP+i, storablemeta);
 			i++;
		}
		try {
			OutputStream out=inventory.getOutputStream();
 			props.store(out,"");
 			out.flush();
			out.close();
		} catch (Exception e) {
 			throw new RuntimeException(e);
		}
		listWithInventory.add(inventory);
 		return listWithInventory;
		
	}
	
	/**
	 * Drops the key from the map and deletes its files, registry included. It always returns an
	 * empty list, not the removed storables.
	 */
	public List<Storable> remove(String key) throws DataStoreException {

		_init();

  	 	List<Storable> ret = storables.remove(key);

		if (null != ret) {

			_deleteFilesFor(key, ret);

 		}

 		return Collections.EMPTY_LIST;
	 	
	}
	
	/**
	 * Rebuilds the registry storable only to learn its file name, then deletes every file. A file
	 * that cannot be deleted is logged and scheduled for deletion at JVM exit. Deleting a parent
	 * directory succeeds only once it is empty, so shared directories stay.
	 */
	protected void _deleteFilesFor(String key, List<Storable> d) {
  		String mainToken=_getMainToken(d);		
  		List<Storable> deleteUs=_addInventoryStorable( key,   d,mainToken,new Date());
		
		for (Storable storable:deleteUs)
		{
	 
			String file = _filenameForStorable(key, storable,mainToken);

			File f = _resolveFilePath(file);

   			File parent = f.getParentFile();

			 if (!f.delete() && f.exists()) {

				log.warn("Cannot delete datastore file " + f);

				f.deleteOnExit();

 			}

			if (null != parent) {

				parent.delete();

			}

		 
		}

	}
	/**
	 * Finds the key owning a file by comparing canonical paths case-insensitively against every
	 * stored file except the registry. The returned key info carries only the name and sites. It
	 * is null when nothing matches, and if several keys match, the last one iterated wins.
	 */
	public DSKeyInfo getKeyForFilename(String filename) {
 		DSKeyInfo dskey=null;
 		_init();
		File infile = new File(filename);
		for (String key : storables.keySet()) {

			String sites=null;
 			List<Storable> storableList = storables.get(key);
			boolean isModified=false;
 			String mainToken=_getMainToken(storableList);

			for (Storable storable : storableList) {
     				File file = _resolveFilePath(_filenameForStorable(key, storable,mainToken));
				try {
 					if (!file.getCanonicalPath().equalsIgnoreCase(infile.getCanonicalPath())) continue;
 					sites = (String) storable.getProperties().get("sites");
 					isModified=true;

 				} catch (IOException e) {
 					throw new RuntimeException(e);
				}
				break;
			}

 			if (isModified) {
 				dskey=_newDSKey(key, -1, null, null, null, null,sites,null); 
			} 

		}

		return dskey;

	}
	
	/**
	 * The date is parsed as the start of that day in the default time zone, and a bad format
	 * raises DataStoreException. A key qualifies when any of its files, registry excluded, was
	 * modified strictly after that instant.
	 */
	public List<DSKeyInfo> keysModifiedSince(String date) throws DataStoreException {
	 	_init();
 		List<DSKeyInfo> list = new ArrayList<DSKeyInfo>();
	
		
  		Date lastModifiedDate=null;
  		DateFormat dateFormat=new SimpleDateFormat(CSDT_DATE_FORMAT);
	  	 try{
  			  lastModifiedDate =dateFormat.parse(date);
	  	 }
	  	 catch(ParseException pex){
	  		 throw new DataStoreException("Input date ["+date+"] is not in proper format , should be specified in ["+ CSDT_DATE_FORMAT+"] format");
 	  	 }
 		for (String key : storables.keySet()) {
 			// Check atleast one storable is updated recently. If not move to next key.
			List<Storable> storableList = storables.get(key);
 			
			 boolean isModified=false;
    			String mainToken=_getMainToken(storableList);

 			for (Storable storable : storableList) {
 				File file = _resolveFilePath(_filenameForStorable(key, storable,mainToken));
 				// A missing file reports time 0, so it never counts as modified.
 				Date fileModifiedDate=new Date(file.lastModified());
  				if(fileModifiedDate.after(lastModifiedDate))
				 {
  					isModified=true;
 					break;
				 }
				
			}
 			
 			
			if (isModified) {	 
 				list.add(_newDSKey(key, -1, null, null, null, null,null,null));
			} 
		 
 		}
 
		return list;

	}
	/**
	 * Start of the epoch, the floor for the newest-file search in keys().
	 */
	private static final Date LONGAGO=new Date(0);
	
	public List<DSKeyInfo> keys() throws DataStoreException {
		_init();
 		List<DSKeyInfo> list = new ArrayList<DSKeyInfo>();
		for (String key : storables.keySet()) {

			Date modDate = LONGAGO;
			
   			List<Storable> storableList = storables.get(key);
    			String mainToken=_getMainToken(storableList);
			Map<String, String> vals=Collections.EMPTY_MAP;
 			String sites=null;
			String mainxml=null;
			String elementFileIfAny=null;
			for (Storable storable : storableList) {
    				File file = _resolveFilePath(_filenameForStorable(key, storable,mainToken));

 				Date fileModifiedDate=new Date(file.lastModified());
 				if (modDate.before(fileModifiedDate))
 				{
 					modDate=fileModifiedDate;
 				}
 				String type=(String) storable.getProperties().get("_storable_type");
  				if(file.getName().endsWith("main.xml"))
				{
    					mainxml=file.getAbsolutePath();

                    vals=_getValsFromXml(file,new String[]{"name","description"});
                    sites = (String) storable.getProperties().get("sites");
				}
				else if (Utilities.goodString(type) && type.startsWith("/ELEMENTS/"))
				{
					elementFileIfAny=type;
				}
 				
			}

 			list.add(_newDSKey(key, -1, vals.get("name"), elementFileIfAny!=null?elementFileIfAny:"", vals.get("description"), modDate,sites,mainxml)); 
		}
 		return list;
	}
	/**
	 * Scans line by line for the first <prop>value</prop> of each name, so <name>Home</name> gives
	 * name=Home. The open and close tags must share a line; otherwise substring throws and the
	 * error is wrapped with the file name. A line yields at most one property, and the file is
	 * read in the platform default charset.
	 */
	private Map<String, String> _getValsFromXml(File file,String[] props)
	{
 		InputStream in=null;
		Map<String, String> map=new HashMap<String, String>();
  		try {
			
 			in=new FileInputStream(file);
 			List<String> lines=IOUtils.readLines(in);
  			 for(String line:lines)
			 {
				 for(String prop:props)
				 {
   					 if (map.containsKey(prop)) continue;
					 String begintag="<"+prop+">";
					 if (line.contains(begintag))
					 {
						String val= line.substring(line.indexOf(begintag)+begintag.length(),line.indexOf("</"+prop+">"));
						map.put(prop, val);
						break;
					 }
				 }
			 }
  		} catch (Exception e) {
 			throw new RuntimeException("Error while parsing "+file,e);
		}
 		finally
		{
			IOUtils.closeQuietly(in);
		}
 		
		return map;
	}
	
	private DSKeyInfo _newDSKey(final String key, final int size, final String name, final String element, final String descr, final Date date,final String sitesIn,final String mainxml) {
  		final String sites=Utilities.goodString(sitesIn)?sitesIn:"<none>";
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

				return null;

			}

		};

	}
	
	/**
	 * Refuses to run without a store id and directory, which keeps emptyFolder from being called
	 * on a blank path. Files are deleted key by key, then Utilities.emptyFolder runs on storedir
	 * and the map is cleared.
	 */
	public void removeAll() throws DataStoreException {

		if (!Utilities.goodString(storeid) || !Utilities.goodString(storedir)) {

			 throw new DataStoreException("Cannot empty datastore with id " + storeid + " and path " + storedir);

 		}

		_init();
		for (String key : storables.keySet()) {
			List<Storable> ret = storables.get(key);
			if (null != ret) {

 				_deleteFilesFor(key, ret);

			}
 		}
 		Utilities.emptyFolder(storedir, true);

 		storables.clear();

 	}
	
	

	 
	public void setContext(Context cred) {

		this.context = cred;

	}
	public Context getContext() {

		return this.context;

	}
	 
	/**
	 * ASSETDATA ids become ASSET ids first, so both forms of one asset map to the same key. Colons
	 * in the id's string form become hyphens, matching the type-id layout that
	 * _filenameForStorable splits on.
	 */
	public String getKey(ResourceId resource) {
		ResourceType restype=resource.getType();
		if (ResourceType.ASSETDATA.equals(restype))
		{
  			resource=new  ResourceIdImpl<>(resource.getResourceId(), ResourceType.ASSET);
 		}
 		String key=String.valueOf(resource);
  		key=key.replaceAll(":", "-");
 		return key;
	}
	

	 
	/**
	 * Returns the same instance, so a copy shares the map and every setting.
	 */
	public DataStore copy() {

	 	return this;

	}

 
	/**
	 * A _storable_type starting with / is used as the path unchanged. Otherwise it is the
	 * extension, prefixed with mainToken unless it ends in main.xml or _blob_prop is set. Assets
	 * use <ASSET>/<assettype>/<hashdirs><ext>, and everything else uses <type>/<id part>.<ext>.
	 * For example, key T-bar with type T, ext registry and token Tok gives T/bar.Tok.registry.
	 */
	protected String _filenameForStorable(String key, Storable s,String mainToken) {
		String ext = (String) s.getProperties().get("_storable_type");
		String type = s.getType(); 

 		String retval = null;

		if (null == ext)

			ext = "";

		
		if (null == type)

			type = "";

		
		if (null == mainToken)

			mainToken = "";

  		try {

   			if (ext.startsWith(DIRECTORY_SEP)) retval = ext;
 			else 
			{
				if (!ext.endsWith("main.xml") && !Utilities.goodString((String)s.getProperties().get("_blob_prop")) && Utilities.goodString(mainToken))
				ext=mainToken+"."+ext;
 			String idpart = key.substring(key.indexOf(TYPESEP) + 1);

			if (ResourceType.ASSET.toString().equalsIgnoreCase(type) ||ResourceType.ASSETDATA.toString().equalsIgnoreCase(type)) {

				// Expects the id part to hold at least asset type and id separated by a hyphen;
				// only the first two pieces are used.
				String[] typeAndId=idpart.split(TYPESEP);
				retval = URLEncoder.encode(ResourceType.ASSET.toString(), "UTF-8")+DIRECTORY_SEP+  URLEncoder.encode(typeAndId[0], "UTF-8") + DIRECTORY_SEP +_getHashDirs(typeAndId[1])+ext;

			}

 			 else {

  			 retval = URLEncoder.encode(type, "UTF-8")+DIRECTORY_SEP+  URLEncoder.encode(idpart, "UTF-8");

			 	if (Utilities.goodString(ext))

				retval = retval + "."+ext;

 			} }

 		} catch (UnsupportedEncodingException e) {

 			throw new RuntimeException(e);

 		}

		 return retval;

 	}

 	/**
 	 * Returns the hash directory prefix ending in / when hash dirs are on, otherwise an empty
 	 * string.
 	 */
 	protected String _getHashDirs(String id) {

 		String ret;

		if (useHashDirs) {

 			ret = Utilities.getBLOBDir(id) + DIRECTORY_SEP;

		} else

			ret = "";

 
		return ret;
	}

	
 	
	/**
	 * Reverses _filenameForStorable for a registry file. For assets, the id is the URL-decoded
	 * text between the last ( and ) of the name, and the asset type is the directory above the
	 * hash directories. Otherwise the id is the decoded name before its first dot, so
	 * T/bar.Tok.registry gives T-bar.
	 */
	protected String _keyFromRegistryFile(String type, File f) {

		String retval = null;

		try {

 			String name = f.getName();

			String resid;
			File parent;
		 	if (ResourceType.ASSET.toString().equalsIgnoreCase(type) ||ResourceType.ASSETDATA.toString().equalsIgnoreCase(type))

  			{
 				 
    				resid = URLDecoder.decode(name.substring(name.lastIndexOf("(")+1, name.lastIndexOf(")")), "UTF-8");
 		 		parent=f;
				// climb past the hash directories to reach the asset type directory
				while (_getHashDirs(resid).contains(parent.getParentFile().getName()))
				{
 					parent=parent.getParentFile();
				}
 				// Asset keys take the form type-assettype-id, which _filenameForStorable splits
 				// again.
 				resid = parent.getParentFile().getName()+TYPESEP+resid;	 
			} else { 

				resid = URLDecoder.decode(name.substring(0, name.indexOf(".")), "UTF-8");

			} 
 			retval = type + TYPESEP +  resid;

		} catch (UnsupportedEncodingException e) {

 			throw new RuntimeException(e);

 		}

		return retval;

	}
	/**
	 * Each stream call opens a new stream on the file, and the caller must close it; the output
	 * stream truncates the file. size reports the current file length, or 0 with no file.
	 */
	public static class FileStorableImpl implements Storable {

		private String type, encoding;

  		private File file;

  		private Map<String, Object> props;
 
		public FileStorableImpl(File file) {

			this.file = file;

			props = new HashMap<String, Object>();

 		}

		
		public InputStream getInputStream() {

			InputStream ret = null;

			try {

				ret = new FileInputStream(file);

 			} catch (FileNotFoundException e) {

				throw new RuntimeException(e);

			}

			return ret;

		}

		public String getType() {

 			return type;

		}

		public void setType(String t) {

			type = t;

		}

		public String getFormat() {

 			return encoding;

		}

		public void setFormat(String enc) {

		 	encoding = enc;

		}

		public OutputStream getOutputStream() {

			OutputStream ret = null;

 			try {

				ret = new FileOutputStream(file);

			} catch (FileNotFoundException e) {

				throw new RuntimeException(e);

			}

			return ret;

 		}

		 

		public Map<String, Object> getProperties() {

			return props;

		}

 

		public int size() {

			return (int) (file != null ? file.length() : 0);
		}

		public String toString() {
			return "" + file + " type=" + type + " encoding=" + encoding + " size=" + size();
 		}

 	}

	
	
	/**
	 * Walks every subdirectory without a depth limit and handles only files whose names end in
	 * registry, building one map entry per registry file.
	 */
	protected class DSWalker extends DirectoryWalker {

 
		private Map<String, List<Storable>> storables;
 		private String storedir;

		public DSWalker(String storedir,Map<String, List<Storable>> storables) {

			super(FileFilterUtils.orFileFilter(FileFilterUtils

					.directoryFileFilter(), FileFilterUtils

					.suffixFileFilter(REGISTRY_STORABLE)), -1);
			this.storedir=storedir;
			this.storables=storables;

		}

		public void bootstrapDS(File startDirectory)   	throws IOException {

			List results = new ArrayList();
 			walk(startDirectory, results);
  		}

		protected void handleFile(File file, int depth, Collection results) {

			File typedir = file;
 
		 	// The store directory is depth 0, so climbing depth-1 parents reaches the top-level
		 	// directory that names the type. For example, T/bar.Tok.registry at depth 2 climbs
		 	// once to T.
		 	for (int i = 0; i < depth - 1; i++) {

 				typedir = typedir.getParentFile();

 			}

			String type = typedir.getName();
 			String key = _keyFromRegistryFile(type, file);
 			// The key keeps the ASSET name, while the loaded storables are typed ASSETDATA.
 			if (ResourceType.ASSET.toString().equalsIgnoreCase(type))
				type=ResourceType.ASSETDATA.toString();
 
			InputStream in = null;

 			try {
				List<Storable> list=new ArrayList<Storable>();
 				in = new FileInputStream(file);

 				Properties props= new Properties();
				props.load(in);
				int i=0;
   				List<String> storablemeta=new ArrayList<String>();
  				// Collects storable0, storable1 and so on until the first missing or blank index;
  				// entries after a gap are ignored.
  				while (true)
				{
 					String p= (String) props.remove(STORABLEPROP+i);
 					
  					if (Utilities.goodString(p))
					{
 						storablemeta.add( p);
						i++;
						
					}
					else break;
				}
				
					for (String val:storablemeta)
					{
						// Splits into path, format and an optional property string, as written by
						// _addInventoryStorable.
						String[] vals=val.split("\\"+INVENTORY_SEP);
						FileStorableImpl storable=new FileStorableImpl(_resolveFilePath(vals[0]));
						storable.setType(type);
						storable.setFormat(vals[1]);
 					Map<String,Object> storableProps= new HashMap<String, Object>();
 					if (vals.length>2)
					{
 						Utilities.getParams(vals[2], storableProps, true);
  					 storable.getProperties().putAll(storableProps);
					
					}
					// The key-wide sites value goes onto every storable and is null when the
					// registry has none.
					String sites=props.getProperty("sites");
 					storable.getProperties().put("sites", sites);
 					 
 					 
  					list.add(storable) ;
					}
 					
				storables.put(key, list);
 			} catch (Exception e) {

				throw new RuntimeException(e);

			} finally {

				IOUtils.closeQuietly(in);

			}

		}

	}



 }
