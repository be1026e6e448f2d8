package com.ralbevex.assetcache;

import COM.FutureTense.Cache.EHCacheInvalidationMemory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.WebRefCache;
import com.ralbevex.cache.ehcache.WebRefCacheProvider;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Caches IAsset copies under keys "type:id:loadtype[:version]". The cache, ACL maps and init flag
 * are static and shared by all instances; only ics is per instance.
 */
public class AssetCacheUtil {
    
    /* Asset cache */
    private static AssetCache cache = null;
    
    /* Web Reference Cache */
    private static WebRefCache webRefCache = null;
    
    /* Flag indicates that AssetCache has been initialized */
    private static volatile boolean assetCacheInitialized = false;
    
    /* Ics context */
    private ICS ics = null;

    private static final Log log_asset =
        LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");


    /* Maps asset types to list of acls needed to access them */
    private static Map<String, List<String>> assetAccessAcls = new HashMap<String, List<String>>();
    
    /* assets that require read access rights for retrieval */
    private static List<String> assetTypesRequireAclsCheck =
        Arrays.asList(new String[] { "Template", "CSElement", "SiteEntry" });

    /**
     * 
     * @param ics
     */
    public AssetCacheUtil(ICS ics){
        this.ics = ics;
        _initOneTime(ics);
    }

    
    /**
     * Initialize everything, do "one-time" population and setting
     * like invalidation memory, and template/compiled element ACL. 
     * @param ics
     */
    private static synchronized void _initOneTime(ICS ics){
        // Runs only on the first construction. The invalidation memory is bound to that first ICS.
        if(!assetCacheInitialized){
            cache = AssetCacheProvider.getCache();
            EHCacheInvalidationMemory dis = new EHCacheInvalidationMemory(ics);
            cache.start(dis,null);
            _populateAssetAcls(ics);
            webRefCache = WebRefCacheProvider.getCache();
            // Set last, so an exception earlier leaves it false and the next construction retries
            // everything.
            assetCacheInitialized = true;
        }
    }
    
    /**
     * @return whether asset cache is available for assettype
     */
    public boolean isAvailable(String assettype) {
        return cache.isAvailable(assettype);
    }

    /**
     * Retrieve ACLs required to access Templates, CSElements and SiteEntry
     * assets. 
     */
    private static synchronized void _populateAssetAcls(ICS ics) {
        // Loads the comma-separated ACL lists of ElementCatalog and SiteCatalog.
        PreparedStmt stmt = new PreparedStmt(
            "SELECT tblname, acl from SystemInfo where tblname in ('ElementCatalog', 'SiteCatalog')",
            Arrays.asList(new String[] { "SystemInfo" }));
        IList result = ics.SQL(stmt, null, true);
        if (null != result && result.hasData()) {
            List<String> templateAcls = new ArrayList<String>();
            List<String> tempHolder = new ArrayList<String> ();
            // IList rows are numbered from 1.
            for (int i = 1; i <= result.numRows(); ++i) {
                result.moveTo(i);
                try {
                    if ("ElementCatalog".equals(result.getValue("tblname"))) {
                        assetAccessAcls.put("CSElement",
                            Arrays.asList(result.getValue("acl").split(",")));
                    } else {
                        // Any row other than ElementCatalog is taken as SiteCatalog and stored for
                        // SiteEntry. A row missing a field is skipped.
                        assetAccessAcls.put("SiteEntry",
                            Arrays.asList(result.getValue("acl").split(",")));
                    }
                } catch (NoSuchFieldException ex) {
                    // ignored
                }
            }

            //Template access needs the ACLs shared by the element and site entry ACLs
            templateAcls.addAll(assetAccessAcls.get("CSElement"));
            // Keeps the intersection of the two lists. For example CSElement [a,b,c] and SiteEntry
            // [b,c,d] give tempHolder [a], so Template gets [b,c].
            tempHolder.addAll(templateAcls);
            tempHolder.removeAll(assetAccessAcls.get("SiteEntry"));
            templateAcls.removeAll(tempHolder);
            assetAccessAcls.put("Template", templateAcls);
            
        }
    }
    
    /**
     * Puts a copy of the asset into the cache if the asset is cacheable.
     * 
     * @param asset
     * @param loadtype
     * @param iObjectVersion
     */
    public void put(IAsset asset, int loadtype, Integer iObjectVersion){
        //check whether asset is cacheable 
        if (null != asset 
                && asset.GetObjectId() != null
                && 1 !=loadtype
                && cache.isAvailable(asset.getAssetType(null).getStorageName())) {
            // Assets without an object id and loadtype 1 are never cached. A copy is stored so
            // later changes to the caller's asset do not reach the cache.
            IAsset iAsset = copy(ics, asset, loadtype); 
            if(null != iAsset){
                // The copy is deinitialized before storing, never the caller's asset.
                if(iAsset instanceof ComplexAsset){
                    ((ComplexAsset)iAsset).deInitialize();
                }
                // The key uses the storage name as its type, which also selects the cache region.
                cache.put(getKey(
                        new AssetIdImpl(asset.getAssetType(null).getStorageName(), asset.GetObjectId()), 
                        loadtype, iObjectVersion), 
                        iAsset);
                
               
            }
        }
    }
    
    
    /**
     * Return IAsset if it is cached 
     *
     * @param id
     * @return
     */
    public IAsset get(AssetId id, int loadtype, Integer iObjectVersion){       
        IAsset asset = null;
        if (id != null 
            && 1 !=loadtype
            && cache.isAvailable(id.getType())) {
            // Checked before the lookup. A denial returns null, the same as a miss.
            if (!_checkPrivilege(id)) {
                return null;
            }
            long startTime = System.currentTimeMillis();
            //if cached, copy is returned to "protect" the cached-one
            asset = (IAsset) cache.get(getKey(id, loadtype, iObjectVersion));
            long endTime = System.currentTimeMillis();
            log_asset.debug("Time taken to get from cache for asset id: "
                    + id.getId() + "is :" + (endTime - startTime));
            
        }
        // The cached instance is never returned directly; each caller gets its own copy.
        return (null == asset) ? null : copy(ics, asset, loadtype);
    }
        
    /**
     * @param id
     * @return
     */
    private boolean _checkPrivilege(AssetId id) {
        // Only Template, CSElement and SiteEntry are checked; every other type passes.
        if (!assetTypesRequireAclsCheck.contains(id.getType())) {
            return true;
        }
        // No ACL in the session means access is denied.
        String acl = ics.GetSSVar("currentACL");
        if (null == acl) {
            return false;
        }
        List<String> acls = Arrays.asList(acl.split(","));
        List<String> requiredAcls = assetAccessAcls.get(id.getType());
        // Sharing any one required ACL is enough.
        for (String temp : requiredAcls) {
            if (acls.contains(temp)) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Remove the cached content from the cache by specified dependencies.
     * @param deps
     */
    public void removeByDeps(List<String> deps){
        long startTime = System.currentTimeMillis();
        InvalidationData data = 
            new InvalidationData(deps, System.currentTimeMillis());
        EHCacheInvalidationMemory dis = new EHCacheInvalidationMemory(ics);
        // The invalidation is recorded in the invalidation memory first, then applied to the asset
        // cache and the web reference cache.
        dis.addInvalidations(data);
        cache.invalidateDependencies(data);
        webRefCache.invalidateDependencies(deps);
        long endTime = System.currentTimeMillis();
        log_asset.debug("Time taken to remove by Deps: "
                + (endTime - startTime));
    }

    /**
     * @param id
     * @return a portable key string for the specified AssetID
     */
    public String getKey(AssetId id, int loadtype, Integer iObjectVersion){
        // For example "Page:123:0:4", or "Page:123:0" when there is no version. The type must come
        // first because region selection splits on the first colon.
        String ret = id.getType() + ":" + id.getId() + ":" + loadtype;
        return ((null == iObjectVersion) ? ret : (ret + ":" + iObjectVersion));
    }
    
    /**
     * Using Java's Serializable facility.
     * @param orig the asset to copy.
     * @return the copy of the asset.
     */
    private IAsset copy(ICS ics, IAsset orig, int loadtype) {
        // Held in memory up to 5 MB, then written to a temp file.
        AssetCacheUtil.SpilloverBuffer stream = new AssetCacheUtil.SpilloverBuffer();
        ObjectOutputStream os = null;
        ObjectInputStream is = null;
        try {
            long startTime = System.currentTimeMillis();
            os = new ObjectOutputStream(stream);
            // The copy is a new asset of the same storage type and id, filled from the serialized
            // form of the original.
            orig.writeBinaryObject(os,true);
            IAsset ret = Asset.CreateIAsset(ics,orig.getAssetType(ics).getStorageName(),orig.GetObjectId());
            // Flushes the serialized bytes into the buffer before they are read back.
            os.flush();
            is = new ObjectInputStream(stream.getInputStream());
            ret.readBinaryObject(is, true);
            long endTime = System.currentTimeMillis();
            log_asset.debug("Time taken to copy asset type "
                    + orig.getAssetType(ics) + " with id:" + orig.GetObjectId()
                    + "is :" + (endTime - startTime));
            return ret;
        } catch (IOException e) {
            log_asset.warn("Error met serializing/deserializing asset "+orig.getAssetType(ics).getStorageName()+orig.GetObjectId()+" for copying purpose in AssetCache, "+e);
        } catch (Exception e){
            log_asset.warn("Error met serializing/deserializing asset "+orig.getAssetType(ics).getStorageName()+orig.GetObjectId()+" for copying purpose in AssetCache, "+e);
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException ex) {
                log_asset.warn("Error met close input stream in AssetCacheUtil, "+ex);
            }
            try {
                if (null != os) {
                    os.flush();
                    os.close();
                }
            } catch (IOException ex) {
                log_asset.warn("Error met close output stream in AssetCacheUtil, "+ex);
            } finally{
                os = null;
                if (null != stream.file) {
                    stream.file.delete();
                }
            }
        }
        return null;        
    }
    
    
    /**
     * A {@link OutputStream} that accumulates data in memory up to a 
     * configured size, and if the data size goes over that size, starts
     * sending data to a temp file.
     *
     */
    private static class SpilloverBuffer extends OutputStream {
        
        private File file;
        private ByteArrayOutputStream baos;
        /**
         * baos and ostream start as the same stream until spillover.
         */
        private OutputStream ostream = baos = new ByteArrayOutputStream();
        private boolean isSecondary = false;
        private int count;

        public SpilloverBuffer() {
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.io.OutputStream#write(int)
         * 
         */
        @Override
        public void write(int b) throws IOException {
            ++count;
            // 5 × 1024 × 1024 = 5,242,880 bytes. Writing byte 5,242,881 triggers the switch.
            if (!isSecondary && count > MAX_INMEMORY_SIZE) {
                _doSpillover();
            }
            ostream.write(b);
        }
        
        /**
         * Flushes the underlying stream so spilled data reaches the temp file
         * @throws IOException
         */
        @Override
        public void flush() throws IOException {
            if(null != ostream) {
                ostream.flush();
            }
        }
        
        public int size() {
            return count;
        }
        
        /**
         * Closes the {@link OutputStream}
         * @throws IOException
         */
        public void close() throws IOException {
            if(null != ostream) {
                ostream.close();
            }
            ostream = null;
        }

        /**
         * 
         * @return this stream
         */
        OutputStream getOutputStream() {
            return this;
        }

        /**
         * 
         * @return a stream over the buffered data, from memory or the temp file
         */
        InputStream getInputStream() {
            InputStream istream = null;
            if (isSecondary) {
                try {
                    istream =
                        new BufferedInputStream(new FileInputStream(
                            file));

                } catch (FileNotFoundException e) {
                    log_asset.error(
                        "Cannot create storable input stream because the file " +
                            file.getAbsolutePath() + " does not exist", e);
                }
            } else {
                // Returns a snapshot of the bytes written so far.
                istream = new ByteArrayInputStream(baos.toByteArray());
            }
            return istream;
        }

        /**
         * Size before the data is spilled to a temp file
         */
        private static final int MAX_INMEMORY_SIZE = (1024 * 1024 * 5);

        /**
         * Switch from putting data in memory to sending data to a temp file,
         * copy anything already written to memory into the temp file
         */
        private void _doSpillover() {
            try {
                file =
                    Utilities.createTempFile(true);
                // Deleted on exit and also in finalize, whichever comes first.
                file.deleteOnExit();
                OutputStream ostreamNew = new BufferedOutputStream(new FileOutputStream(file));
                // start writing output to disk
                byte[] bufArray = baos.toByteArray();
                // do the spill-over
                for (byte b : bufArray) {
                    ostreamNew.write(b);
                }
                isSecondary = true;
                ostream = ostreamNew;
                baos.reset();
                baos = null;
            } catch (IOException e) {
                log_asset.error(
                    "Cannot create storable output stream to file " + (null == file ? null : file.getAbsolutePath()), e);
            }
        }

        @Override
        public void finalize() throws Throwable {
            super.finalize();
            if(null != file) {
                file.delete();
                file = null;
            }
        }
    }

}
