/*
 * Manages template assets on top of the generic asset manager. Each template owns its primary
 * table row, rows in side tables (subtypes, arguments, composition, called templates, thumbnails,
 * map values), element catalog entries keyed by its root element, and site catalog pages built
 * from those elements. setupReferences must run first, because it creates the side-table helpers
 * and the lock manager that install, read, save and delete all use. Reads and deletes take a
 * per-asset lock and then visit the primary row and every side table in turn; on the new and
 * update paths, a failed save is rolled back by hand when no transaction block is current. The
 * rest builds SQL to decide which templates suit which asset types, following called templates
 * that have no subtype, and builds the UI field descriptors and attribute definitions used to edit
 * templates.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.FiveColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.framework.objects.SiteCatalog;
import com.zalralix.xcelerate.common.ArgStruct;
import com.zalralix.xcelerate.common.ArgsTable;
import com.zalralix.xcelerate.common.CalledTable;
import com.zalralix.xcelerate.common.CalledValues;
import com.zalralix.xcelerate.common.CompTable;
import com.zalralix.xcelerate.common.CompositionValues;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.common.MapTableManager;
import com.zalralix.xcelerate.common.MapValues;
import com.zalralix.xcelerate.common.SlotData;
import com.zalralix.xcelerate.common.SubtypeTable;
import com.zalralix.xcelerate.common.ThumbnailTable;
import com.zalralix.xcelerate.common.ThumbnailValues;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.ISlotData;
import com.zalralix.xcelerate.interfaces.ISubtypeTable;
import com.zalralix.xcelerate.interfaces.ITemplateAssetManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A typed template has a non-null subtype column naming the asset type it renders. A typeless
 * template has a null subtype and is referred to in tname arguments and called-table values by its
 * name with a leading "/", as getTemplateID, getPageName and the called-table walks show.
 */
public class TemplateManager extends AssetManager implements ITemplateAssetManager
{

    /**
     * Public, and also used as the name column when lookupSitePrefix loads a Publication.
     */
    public final static String NAME = "name";
    private final static String CATEGORY = "category";
    private final static String KEYWORD = "keyword";
    private final static String SOURCE = "source";
    private final static String ROOTELEMENT = "rootelement";
    private final static String DESCRIPTION = "description";
    private final static String TTYPE = "ttype";
    private final static String SUBTYPES = "applicablesubtypes";
    public final static String PUBLICATIONNAME = "PublicationName";

    /**
     * Extra columns of the primary table, all used from three places: install appends them to the
     * schema before the table is created, inspect hands them to Asset.inspectFields, and
     * getAttributesDefinitions turns them into metadata attribute definitions. A column added here
     * reaches all three.
     */
    private final static AssetColDef templateDef[] = new AssetColDef[] {
        new AssetColDef(NAME, 12, 64, true, false),
        new AssetColDef(CATEGORY, 12, 4, false, false),
        new AssetColDef(KEYWORD, 12, 128, false, false),
        new AssetColDef(SOURCE, 12, 24, false, false),
        new AssetColDef(ROOTELEMENT, 12, 255, false, false),
        new AssetColDef(TTYPE, 1, 1, false, false)
        };

    /**
     * Created lazily by getSubtypeTable rather than in setupReferences; always reach it through
     * that method, never through this field.
     */
    private SubtypeTable subtypeTable;

    /* Lock manager guarding reads and writes of template data */
    private ILockManager lockManager = null;

    /* Tables managed by this class */
    private ArgsTable argsTable = null;
    private CompTable compTable = null;
    private ElementCatalogTable elementCatalogTable = null;
    private CalledTable calledTable = null;
    private ThumbnailTable thumbnailTable = null;
    /**
     * These helpers are null until setupReferences runs, and every method that uses them assumes
     * it has already run.
     */
    private MapTableManager mapTable = null;

    /**
     * Builds the helper on first use from the inherited csHandle and assetPrimaryTableName, so
     * those must already be set; every later call returns the same instance.
     */
    private ISubtypeTable
    getSubtypeTable() {
        if (subtypeTable!=null)
            return subtypeTable;
        subtypeTable = new SubtypeTable(csHandle, this.assetPrimaryTableName);
        return subtypeTable;
    }

    public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetInstanceName)
        throws AssetException
    {

        // The superclass goes first because the helpers below and getSubtypeTable rely on the
        // handle and table name it sets up.
        super.setupReferences(cs, assetTypeManager, assetInstanceName);
        argsTable = new ArgsTable(cs,assetInstanceName);
        compTable = new CompTable(cs,assetInstanceName);
        // The element catalog helper is the only one not built with the asset type name, since
        // element entries are keyed by root element name rather than by owner id.
        elementCatalogTable = new ElementCatalogTable(cs);
        calledTable = new CalledTable(cs,assetInstanceName);
        thumbnailTable = new ThumbnailTable(cs,assetInstanceName);
        mapTable = new MapTableManager(cs,assetInstanceName);
        // The lock manager is shared by delete and both read overloads; saveNoLocks does no
        // locking of its own.
        lockManager =  LockManagerFactory.make(cs);
    }

    public ComplexAsset create()
    {
        return create(null);
    }
    
    /**
     * Every instance made here is a TemplateInstance, which is why read, save, delete and share
     * can cast their ComplexAsset argument to that type. A null id, as create() passes, is handed
     * on unchanged.
     */
    public ComplexAsset create(Long id) {
        return new TemplateInstance(csHandle, assetPrimaryTableName, id);
    }



    /**
     * Order matters here: the template columns must be in schema before super.install creates the
     * primary table, the unique index needs that table to exist, and only then are the side tables
     * created and the site notifications registered.
     */
    public void install(Vector schema, String uploadDir, String aclList, boolean bTrack)
        throws AssetException
    {
    	Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
        int sqlErrorNo;
        StringBuffer sqlError;

        for (int i = 0; i < templateDef.length; i++)
        {
            ColumnDefinition coldef;
            coldef = templateDef[i].makeColDef(csHandle);
            schema.addElement(coldef);
        }
        super.install(schema, uploadDir, aclList, bTrack);

        String indexString = "CREATE UNIQUE INDEX I" + csHandle.genID(true) + " ON " + assetPrimaryTableName + " ("
            + NAME + "," + "subtype" + ")";

        sqlError = new StringBuffer();
        // Errno is cleared first so that the GetErrno call below reflects only this SQL statement.
        csHandle.ClearErrno();
        try
        {
            IList x = csHandle.SQL(assetPrimaryTableName, indexString, null, -1, false, sqlError);
            // A null result means the statement did not succeed. Errno 0 and -502 are passed over
            // silently and any other code is only logged, so install goes on without the index.
            if (x == null)
            {
                sqlErrorNo = csHandle.GetErrno();
                if (sqlErrorNo != 0 && sqlErrorNo != -502)
                {
                    log.warn("Warning: couldn't create unique index on Template table: " + sqlErrorNo + ":" + sqlError);
                }
            }
        }
        catch (RuntimeException e)
        {
        	// A runtime exception from the index statement is also only logged; the side tables
        	// are still installed.
        	log.warn("Warning: couldn't create unique index on Template table: Exception: " + e.getMessage());
        }

        // Each side table is created with the same ACL list that was given for the primary table.
        getSubtypeTable().install(aclList);
        argsTable.install( aclList );
        compTable.install( aclList );
        calledTable.install( aclList );
        thumbnailTable.install( aclList );
        mapTable.install( aclList );
        
        //Register Notify
        registerForNotify();
    }

    /**
     * Registers the site delete and site add notifications for templates.
     **/
    private void   registerForNotify( ) throws AssetException
    {
        // Both handler types are built fresh around csHandle. deregisterForNotify builds the same
        // two types, so deinstall can undo this registration.
        TemplateNotifySiteDelete tnsd = new TemplateNotifySiteDelete(csHandle);
        tnsd.register();
        
        TemplateNotifySiteAdd tnsa = new TemplateNotifySiteAdd(csHandle);
        tnsa.register();
        
    }
    
    /**
     * Removes the site delete and site add notifications for templates.
     **/
    private void   deregisterForNotify( ) throws AssetException
    {
        TemplateNotifySiteDelete tnsd = new TemplateNotifySiteDelete(csHandle);
        tnsd.deregister();
        
        TemplateNotifySiteAdd tnsa = new TemplateNotifySiteAdd(csHandle);
        tnsa.deregister();
        
    }
    
    /**
     * Creates only the subtypes table, for callers that need it without running a full install.
     */
    public void installSubtypesTable(String aclList)
        throws AssetException
    {
        getSubtypeTable().install(aclList);
    }

    /**
     * Each side table is dropped in its own try, so one failure does not stop the others. Only the
     * last AssetException and the errno read right after it are kept. super.deinstall always runs;
     * after it, the kept exception is rethrown with its errno put back, because later calls may
     * have changed errno. Notification handlers are deregistered only when no side table threw.
     */
    public void deinstall()
        throws AssetException
    {
        AssetException ae = null;
        int errcode = 0;
        
        try
        {
           mapTable.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errcode = csHandle.GetErrno();
        }
        try
        {
            getSubtypeTable().deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errcode = csHandle.GetErrno();
        }
        try
        {
            argsTable.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errcode = csHandle.GetErrno();
        }
        try
        {
            compTable.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errcode = csHandle.GetErrno();
        }
        try
        {
            calledTable.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errcode = csHandle.GetErrno();
        }
        try
        {
            thumbnailTable.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errcode = csHandle.GetErrno();
        }

        super.deinstall();
        
        if (ae != null)
        {
          csHandle.SetErrno(errcode);
          throw ae;
        }
        
        deregisterForNotify();
    }

    /**
     * A template without an asset id has nothing stored, so the method returns before locking. The
     * write lock keeps readers from seeing a half-deleted template. Site pages, element entries
     * and each side table are removed before super.delete drops the primary row, and the lock is
     * released in finally even when a step throws.
     */
    public void delete(ComplexAsset ai)
        throws AssetException
    {
        String assetID = ai.getAssetID();
        if (assetID == null)
            return;

        /* Lock out reads and writes while we are
           updating this asset ID */
        String  lockKey = makeLockKey(assetID);
        lockManager.enterWriteLock(lockKey);
        try
        {

          // Page names come from the PageData already held by the instance, so ai must already
          // carry its page data, as read fills it through readlocaldata, for its site catalog
          // pages to be removed.
          PageData[] pagedata = ((TemplateInstance)ai).getPageData();
          String[] pagenames = new String[pagedata.length];
          
          for( int i = 0; i < pagedata.length; ++i )
            pagenames[i] = pagedata[i].toString();
        
          SiteCatalog.remove(csHandle, pagenames);
            
          elementCatalogTable.deleteEntries( ((TemplateInstance)ai).getElementEntries() );
          getSubtypeTable().deleteOwner(assetID);
          argsTable.delete(assetID);
          compTable.delete(assetID);
          calledTable.delete(assetID);
          thumbnailTable.delete(assetID);
          mapTable.deleteOwner(assetID);

          super.delete(ai);
            
        }
        finally
        {
          lockManager.leaveWriteLock(lockKey);
        }
    }

    public void read(ComplexAsset ai, String assetID, int deptype, int loadoption)
        throws AssetException
    {

        /* Lock out writes while we are reading this asset */
        String  lockKey = makeLockKey(assetID);
        lockManager.enterReadLock(lockKey);

        try
        {
              // The read lock covers both the superclass read and readlocaldata, so a concurrent
              // writer cannot change the side tables between the two steps.
              super.read(ai, assetID, deptype, loadoption);
              readlocaldata((TemplateInstance)ai);
        }
        finally
        {
          lockManager.leaveReadLock(lockKey);
        }
    }

    public void read(ComplexAsset ai, FTValList list, int deptype, int loadoption)
        throws AssetException
    {
                
        // The asset id is known only after super.read has filled ai from the value list, so the
        // lock here covers only the side-table part. A list without an id gives a template with no
        // side data.
        super.read(ai, list, deptype, loadoption);

        String assetID = ai.getAssetID();
        if (assetID == null)
            return;

        /* Lock out writes while we are reading this asset */
        String  lockKey = makeLockKey(assetID);
        lockManager.enterReadLock(lockKey);

        try
        {
          readlocaldata((TemplateInstance) ai);
        }
        finally
        {
          lockManager.leaveReadLock(lockKey);
        }
    }

    /**
     * Fills the transient parts of a TemplateInstance from the element catalog, the site catalog
     * and each side table, keyed by asset id. A null id leaves the instance as it is.
     */
    private void readlocaldata(TemplateInstance ai) 
        throws AssetException
    {
        String assetID = ai.getAssetID();
        if (assetID == null)
            return;
        
        // read element catalog entries for post-process validation
        String rootelement = ai.get(ROOTELEMENT);
        // Variants are the element catalog entries found for the root element. When there are
        // none, the single entry stored under the root element name is used instead, so the
        // instance gets either the variant list or that one entry.
        IElementCatalogEntry[] elements = elementCatalogTable.getVariants(rootelement);
        if (elements ==null || elements.length==0)
        {
            // no variants: use the single root element entry
            ai.setElementEntry(elementCatalogTable.getEntry(rootelement));
        }
        else
          ai.setElementEntries(elements);
        
        // Pages are looked up by every element name the instance now holds, so each variant brings
        // in its own site catalog pages. With no names, the page data is left as it was.
        String[] elementnames = ai.getElementNames();
        if (elementnames != null && elementnames.length > 0)
        {
          PageData[] pgdata = SiteCatalog.getByRootElement(csHandle, elementnames);
         ai.setPageData(pgdata);
        }
        
        // Each side table is read by owner id into its matching slot on the instance; save, share
        // and getAssetDependencies later read these values back from the instance.
        ai.setSubtypes(getSubtypeTable().getSubtype(assetID));
        ai.setArgs(argsTable.getArgs(assetID));
        ai.setCompValues(compTable.getCompValues(assetID));
        ai.setCalledValues(calledTable.getCalledValues(assetID));
        ai.setThumbnailValues(thumbnailTable.getThumbnailValues(assetID));
        ai.setMapValues(mapTable.readValues(assetID));
    }

    /**
     * Takes one of three paths. A new template, or one whose stored copy cannot be loaded, is
     * inserted. An existing non-voided template is updated by replacing its site catalog, element
     * catalog and side-table rows. A voided template keeps its primary row but has everything
     * derived from it removed.
     */
    public void saveNoLocks(ComplexAsset assetInstance, boolean updateFlag, IAssetDataAccumulator ada)
        throws AssetException
    {

        String assetID = assetInstance.getAssetID();

        TemplateInstance ai = (TemplateInstance)assetInstance;

        String rootelement = ai.Get(ROOTELEMENT);

        TemplateInstance oldInst;
        // load(assetID, 1) gives the stored copy; the update path uses it to find the old pages
        // and, on failure, to write back the old state. When it returns null, the save is handled
        // as a new template.
        if (ai.newObject() || ((oldInst = (TemplateInstance)load(assetID,1)) == null))
        {  // new object
            // Records whether pages reached the site catalog, so the cleanup below removes them
            // only in that case.
            boolean bSavedSiteCatalog = false;

            try
            {

              // The primary row is written first, so the side tables and catalogs below refer to a
              // row that exists.
              super.saveNoLocks(ai, updateFlag, ada);
              
              // setSiteEntries builds the PageData array from the instance's elements, and that
              // array is what goes into the site catalog below.
              ai.setSiteEntries( csHandle );

              PageData[] pd = ai.getPageData();
              if (pd.length > 0)
              {
                // The cache manager is created before the loop but used only after every page has
                // been checked and added.
                CacheManager cm = new CacheManager(csHandle);
                
                List<String> ids = new ArrayList<String>();

                for(int i = 0; i < pd.length; ++i)
                {
                  // cs cache must not expire before ss cache
                  Date sstime = pd[i].getSSCacheInfo().expireDate();
                  Date cstime = pd[i].getCSCacheInfo().expireDate();

                  // Example: an SS expiry later than the CS expiry fails the whole save, while
                  // equal expiries pass because before() is strict. Errno is set before the throw
                  // so the caller can read the reason.
                  if ( cstime.before(sstime) )
                  {
                      csHandle.SetErrno(XcelErrorCode.INVALID_CACHE_RULE);
                      throw new AssetException(
                              XcelErrorCode.translate(csHandle,null,"dvin/Common/AT/CacheRuleConflict"));
                  }
                 
                  // The page ids collected here are passed to the cache manager after the add, so
                  // their cached output can be flushed.
                  ids.add(pd[i].toString());
                  
                  
                  // remove any existing site catalog entry for this page
                  String[] pagename = new String[1];
                  pagename[0] = pd[i].toString();
                  // Any entry already in the site catalog under this page name is removed before
                  // the add below, so the add does not run into a leftover page. A negative return
                  // code aborts the save.
                  PageData[] scPageData = SiteCatalog.get(csHandle, pagename);
                  if(scPageData != null)
                  {
                      if(scPageData.length > 0)
                      {
                        int errorcode = SiteCatalog.remove(csHandle, pagename);
                        if (errorcode < 0)
                          throw new AssetException(
                            "TemplateManager:save failed to update SiteCatalog entry for" + ai.Get(NAME) + " error: "+errorcode);
                      }
                  }
                  
                }
                // put CS entries into site catalog
                int errorcode = SiteCatalog.add(csHandle, pd);
                // SiteCatalog.add reports failure with a negative code rather than an exception.
                // It is turned into an AssetException here, which also triggers the cleanup in the
                // catch below.
                if (errorcode < 0)
                  throw new AssetException(
                    "TemplateManager:save failed to update SiteCatalog for" + ai.Get(NAME) + " error: "+errorcode);

                // Once the catalog has changed, cached output for these page ids is flushed from
                // the CS engine and the SS engines, so old renders of the changed pages are
                // dropped.
                cm.setPagesByID(csHandle, ids.toArray(new String[0]));
                cm.flushCSEngine(csHandle, 2);
                cm.flushSSEngines(csHandle);


                // Set only after the add and the flushes have succeeded.
                bSavedSiteCatalog = true;

              }

              // When the template reuses an existing element, that element's current catalog
              // entries are deleted before the instance's entries are written under the root
              // element name.
              if (ai.usesExistingElement())
                elementCatalogTable.deleteEntries(rootelement);
              elementCatalogTable.setEntries( rootelement, ai.getElementEntries() );

            }
            catch (AssetException e)
            {
                // Cleanup runs only when no transaction block is current; inside a block, the
                // exception is rethrown untouched. Errno is saved before the cleanup and restored
                // after it, so the caller sees the error of the step that failed, not one left by
                // a cleanup call.
                TransactionBlock block = TransactionBlockFct.getCurrentBlock();
                if (null == block)
                {
                    int errno = csHandle.GetErrno();
                    if (bSavedSiteCatalog)
                    {
                        PageData[] pagedata = ai.getPageData();
                        String[] pagenames = new String[pagedata.length];
                        for (int i=0; i<pagedata.length; i++)
                            pagenames[i] = pagedata[i].toString();
                        SiteCatalog.remove(csHandle, pagenames);
                    }
                    try
                    {
                        // Deleting the primary row undoes super.saveNoLocks. Any failure of that
                        // delete is swallowed so the original exception is the one thrown.
                        super.delete(ai);
                    }
                    catch(AssetException ex)
                    { /* ignored, errno is restored below */ }
                    csHandle.SetErrno(errno);
                }
                throw e;
            }

            try
            {
                // Side tables are written only after the primary row, the site catalog and the
                // element catalog succeeded. A failure here is undone by abortNewAsset, which also
                // removes those earlier writes.
                ai.saveSubtypes(getSubtypeTable());
                argsTable.setArgs(assetID, ai.getArgs());
                compTable.setCompValues(assetID, ai.getCompValues());
                calledTable.setCalledValues(assetID, ai.getCalledValues());
                thumbnailTable.setThumbnailValues(assetID, ai.getThumbnailValues());
                mapTable.writeValues(assetID,ai.getMapValues());
            }
            catch (AssetException e)
            {
                TransactionBlock block = TransactionBlockFct.getCurrentBlock();
                if (null == block)
                {
                    int errno = csHandle.GetErrno();
                    abortNewAsset(ai);
                    csHandle.SetErrno(errno);
                }
                throw e;
            }
            return;
        }

        // Update path. The stored copy oldInst supplies the old pages to remove and, if any step
        // fails, the state that abortUpdatingAsset writes back.
        if (!ai.isVoided())
        {
            try
            {

                super.saveNoLocks(ai, updateFlag, ada);

                // On this path subtypes are saved before the site catalog work, unlike the
                // new-template path, which saves them with the other side tables at the end.
                ai.saveSubtypes(getSubtypeTable());
                
                ai.setSiteEntries( csHandle );

                // delete old site entries
                PageData[] oldpagedata = oldInst.getPageData();
                
                // The old pages are removed by name before the new set is added, so pages the
                // update dropped do not stay in the site catalog.
                String[] pagenames = new String[oldpagedata.length];
                for( int i =0; i < oldpagedata.length; ++i)
                  pagenames[i] = oldpagedata[i].toString();
                
                if (pagenames.length > 0 )
                  SiteCatalog.remove(csHandle, pagenames);
              
                PageData[] pd = ai.getPageData();
                // Every new page is checked against the same CS/SS expiry rule before any of them
                // is added, so a bad page stops the save before the catalog changes.
                if(pd.length > 0)
                {
                  for( int i = 0; i < pd.length; ++i )
                  {
                    // cs cache must not expire before ss cache
                    Date ssdate = pd[i].getSSCacheInfo().expireDate();
                    Date csdate = pd[i].getCSCacheInfo().expireDate();
                    
                    if ( csdate.before(ssdate) )
                    {
                        csHandle.SetErrno(XcelErrorCode.INVALID_CACHE_RULE);
                        throw new AssetException(
                                XcelErrorCode.translate(csHandle,null,"dvin/Common/AT/CacheRuleConflict"));
                    }
                  }
                  int errorcode = SiteCatalog.add(csHandle, pd);
                  if (errorcode < 0)
                      throw new AssetException(
                        "TemplateManager:save failed to update SiteCatalog for" + ai.Get(NAME) + " error: "+errorcode);
                }
                
                // The element catalog rows for the root element are replaced as a whole: all are
                // deleted, then the instance's entries are set.
                elementCatalogTable.deleteEntries( rootelement );
                elementCatalogTable.setEntries(rootelement, ai.getElementEntries() );
                
                argsTable.setArgs(assetID, ai.getArgs());
                compTable.setCompValues(assetID, ai.getCompValues());
                calledTable.setCalledValues( assetID, ai.getCalledValues() );
                thumbnailTable.setThumbnailValues( assetID, ai.getThumbnailValues() );
                mapTable.writeValues(assetID,ai.getMapValues());
            }

            catch (AssetException e)
            {
                TransactionBlock block = TransactionBlockFct.getCurrentBlock();
                if (null == block)
                {
                    int errno = csHandle.GetErrno();
                    // Outside a transaction block, the stored copy is written back over the
                    // partial update; errno is preserved around that restore, as in the other
                    // catch blocks.
                    abortUpdatingAsset(oldInst, updateFlag, ada);
                    csHandle.SetErrno(errno);
                }
                throw e;
            }

            return;
        }

        // Voided path. The primary row is saved with its voided state, and then its subtypes,
        // element variants, their site catalog pages and every side-table row are removed.
        super.saveNoLocks(ai, updateFlag, ada);
        getSubtypeTable().deleteOwner(assetID);

        // The variants are read before they are deleted because their element names are needed to
        // find the site catalog pages rooted at them.
        IElementCatalogEntry[] elements = elementCatalogTable.getVariants(rootelement);
        if (elements!=null && elements.length>0)
        {
          // remove from site catalog
          String[] elementnames = new String[elements.length];
          for(int i = 0; i < elements.length; ++i)
          {
            elementnames[i] = elements[i].getElementname();
          }
          // Pages are found by root element name here, not by the instance's own page data, so
          // pages left over from earlier saves of these elements are removed too.
          PageData[] pagedata = SiteCatalog.getByRootElement(csHandle, elementnames);
          String[] pagenames = new String[pagedata.length];
          for( int i =0; i < pagedata.length; ++i)
            pagenames[i] = pagedata[i].toString();
          int errorcode = SiteCatalog.remove(csHandle, pagenames);
          if (errorcode < 0)
            throw new AssetException(
                "TemplateManager:save failed to update SiteCatalog for " + ai.Get(NAME) + " error: "+errorcode);

          // the asset is voided, so none of the site catalog entries
          // associated with its elements are needed any more

          elementCatalogTable.deleteEntries(elements);
        }

        // Side-table rows go last, after the catalog work, keyed by the template's asset id.
        argsTable.delete(assetID);
        compTable.delete(assetID);
        calledTable.delete(assetID);
        thumbnailTable.delete(assetID);
        mapTable.deleteOwner(assetID);
    }

    /**
     * Writes the stored copy back over a failed update: site pages, element entries, every side
     * table, and finally the primary row through super.saveNoLocks. Each step swallows its own
     * AssetException so one failed restore does not stop the rest, and the method declares no
     * exceptions.
     */
    private void abortUpdatingAsset( TemplateInstance oldInst,  boolean updateFlag, IAssetDataAccumulator ada)
    {
            // restore old site catalog
            SiteCatalog.update(csHandle, oldInst.getPageData());

            // restore element catalog
            try
            {
                // The element entries are set again under the old root element name, which may
                // differ from the name the failed update used.
                elementCatalogTable.setEntries(oldInst.Get(ROOTELEMENT), oldInst.getElementEntries());
            }
            catch (AssetException e1) { }

            String assetID = oldInst.getAssetID();

            // restore old information
            try
            {
                oldInst.saveSubtypes(getSubtypeTable());
            }
            catch (AssetException e) { }
            try
            {
                argsTable.setArgs(assetID, oldInst.getArgs());
            }
            catch (AssetException e) { }
            try
            {
                compTable.setCompValues(assetID, oldInst.getCompValues());
            }
            catch (AssetException e) { }
            try
            {
                calledTable.setCalledValues( assetID, oldInst.getCalledValues() );
            }
            catch (AssetException e) { }
            try
            {
                thumbnailTable.setThumbnailValues(assetID, oldInst.getThumbnailValues());
            }
            catch (AssetException e) {}
            try
            {
                mapTable.writeValues(assetID,oldInst.getMapValues());
            }
            catch (AssetException e) { }
            try
            {
                // The primary row is restored last, after all side tables have been written back.
                super.saveNoLocks(oldInst, updateFlag, ada);
            }
            catch (AssetException e) { }
            return;

    }

    /**
     * Undoes a failed insert: removes the site pages, the element entries, each side table's rows,
     * and then the primary row through super.delete. Each AssetException is ignored so the cleanup
     * goes on, and the caller rethrows the original error.
     */
    private void abortNewAsset(  TemplateInstance ai )
    {
            PageData[] pagedata = ai.getPageData();
            String[] pagenames = new String[pagedata.length];
            for (int i=0; i<pagedata.length; i++)
                pagenames[i] = pagedata[i].toString();
            SiteCatalog.remove(csHandle, pagenames);

            try
            {
                elementCatalogTable.deleteEntries( ai.getElementEntries() );
            }
            catch (AssetException e) { }

            String assetID = ai.getAssetID();
            try
            {
                getSubtypeTable().deleteOwner(assetID);
            }
            catch (AssetException e) { }
            try
            {
                argsTable.delete(assetID);
            }
            catch (AssetException e) { }
            try
            {
                compTable.delete(assetID);
            }
            catch (AssetException e) { }
            try
            {
                calledTable.delete(assetID);
            }
            catch (AssetException e) { }
            try
            {
                thumbnailTable.delete(assetID);
            }
            catch (AssetException e) {}
            try
            {
                mapTable.deleteOwner(assetID);
            }
            catch (AssetException e) { }
            try
            {
                super.delete(ai);
            }
            catch (AssetException e) { }

            return;

    }

    /**
     * After super.share changes the publications, the old pages are removed, the instance's
     * publication names are refreshed and its pages are rebuilt, because getSiteCatalogName puts
     * the publication name into page names. Pages are added back only when at least one exists,
     * and a negative add code becomes an AssetException.
     */
    public void share(ComplexAsset aI, String pubids)   throws AssetException
    {
      TemplateInstance ai = (TemplateInstance) aI;
      super.share(aI, pubids);
      PageData[] pagedata = ai.getPageData();
      String[] pagenames = new String[pagedata.length];
      for(int i=0; i < pagedata.length; ++i)
        pagenames[i] = pagedata[i].toString();
      SiteCatalog.remove(csHandle, pagenames);

      // setPubNames must come before setSiteEntries, so the rebuilt pages use the publication set
      // produced by the share.
      ai.setPubNames(csHandle);
      ai.setSiteEntries( csHandle );
      PageData[] pd = ai.getPageData();
      if(pd.length > 0)
      {
        int errorcode = SiteCatalog.add(csHandle, pd);
        if (errorcode < 0)
            throw new AssetException(
                "TemplateManager:share failed to update SiteCatalog for" + ai.Get(NAME) +" error: "+errorcode);
      }
      
        
    }
    
    /**
        Generate name of pattern: PubName + "/" + SubType + "/" + TemplateName (spaces in PubName
        and TemplateName are replaced by underscores).
        Example: OPA_Pub_1/Article/Headline

        @param pubName
                        Name of the publication.  Ex: Demo_Pub_1
        @param subType
                        Subtype of the template.  Ex: Article
        @param templateName
                        Template name; a leading "/" means the subtype is ignored. Ex: Page01
    */
    public String getPageName( String pubName, String subType, String templateName)
    {
        // IF TEMPLATENAME STARTS WITH /
        //   THEN IGNORE SUBTYPE
        //   ELSE USE SUBTYPE ALONG WITH TEMPLATENAME
        if( templateName.length() > 0 && (templateName.startsWith("/") == true) )
        {
            // Example: ("Demo Pub", "Article", "/Page 01") drops the subtype and gives
            // "Demo_Pub/Page_01", while "Page 01" without the slash gives
            // "Demo_Pub/Article/Page_01".
            templateName = templateName.substring(1);
            subType = null;
        }
        
        return getSiteCatalogName(pubName, subType, templateName);
    }
    
    /**
        Obtain the Publication Name from the PageName
        Example: PageName = OPA_Pub_1/Article/Headline
                 PubName = OPA Pub 1

        @param pageName
                        The PageName of the template
    */
    public String getPubFromPageName(String pageName)
    {
        // Delegates to the static form. A page name with no "/" gives null.
        return getPubNameFromSiteCatalogName(pageName);
    }
    
    /**
        Obtain the AssetType from the PageName.
        Example: PageName = OPA_Pub_1/Article/Headline
                 assetType = Article

        @param pageName
                        The PageName of the template
    */
    public String getAssetTypeFromPageName(String pageName)
    {
        // Example: "Pub/Head" contains only one "/" and so gives null, because the static form
        // needs two.
        return getAssetTypeFromSiteCatalogName(pageName);
    }

    
    /**
         Obtain the Template Name from the PageName.
         Example: pageName = OPA_Pub_1/Headline
                  templateName = Headline

         @param pageName
                        The PageName of the template
     */
    public String getTemplateNameFromPageName(String pageName)
    {
        // Example: "Pub/Article/Head_Line" gives "Head Line", and "Pub/Head" gives "Head", the
        // part after its only "/".
        return getTemplateNameFromSiteCatalogName(pageName);
    }
    
    /*
     * Return the cs_prefix of the publication with the given name,
     * or null if the name is null or no such publication exists.
     */
    public static String
    lookupSitePrefix( ICS ics, String pubname ) {
        // The publication is looked up by its name column; a null name, or no publication with
        // that name, gives null without reading cs_prefix.
        if (pubname==null)
            return null;
        Publication pub = Publication.Load(ics,NAME, pubname);
        if (pub==null) return null;
        return pub.Get("cs_prefix");
    }

    
    /**
        Generate SiteCatalog name of pattern: PubName + "/" + AssetType + "/" + TemplateName (spaces in PubName
        and TemplateName are replaced by underscores).
        Example: OPA_Pub_1/Article/Headline
        CSElement and SiteEntry asset types map to their fixed render pages.

        @param pubName
                        Name of the publication.  Ex: Demo_Pub_1
        @param assettype
                        Asset type of the template.  Ex: Article
        @param templateName
                        Template name. Ex:Page01
    */
    public static String getSiteCatalogName( String pubName, String assettype, String templateName)
    {
        // The asset types CSElement and SiteEntry are matched ignoring case, and each gets one
        // fixed render page name whatever the publication and template names are, so all templates
        // of such a type share that page.
        if((assettype != null) && (assettype.compareToIgnoreCase("CSElement")==0))
        {
                return "OpenMarket/Xcelerate/Actions/RenderCSElementAsset";
        }
        
        if((assettype != null) && (assettype.compareToIgnoreCase("SiteEntry")==0))
        {
            return "OpenMarket/Xcelerate/Actions/RenderSiteEntryAsset";
        }
        
        // Spaces become underscores only in the publication and template names; the asset type is
        // inserted exactly as given.
        StringBuffer pubNameTmp = TemplateManager.replaceSpaceWithUnderscore(pubName);
        StringBuffer templateNameTmp = TemplateManager.replaceSpaceWithUnderscore(templateName);
                                                                                                                             
        // Example: ("My Pub", "", "Head Line") gives "My_Pub/Head_Line", and with "Article" as the
        // asset type it gives "My_Pub/Article/Head_Line".
        if (assettype == null || assettype.length() == 0)
        {
            return pubNameTmp + "/" + templateNameTmp.toString();
        }
        else
        {
            return pubNameTmp + "/" + assettype + "/" + templateNameTmp.toString();
        }
    }
    
    
    /**
        Obtain the Publication Name from the SiteCatalogName
        Example: SiteCatalogName = OPA_Pub_1/Article/Headline
                 PubName = OPA Pub 1

        @param siteCatalogName
                        The SiteCatalogName (returns null if it has no "/")
    */
    public static String getPubNameFromSiteCatalogName(String siteCatalogName)
    {
        // Only the text before the first "/" is used, and every underscore in it becomes a space:
        // "A_B/X/Y" gives "A B".
        int index = siteCatalogName.indexOf("/");
        if (index == -1)
        {
            return null;
        }
        return TemplateManager.replaceUnderscoreWithSpace(siteCatalogName.substring(0, index)).toString();
    }
    
    /**
        Obtain the AssetType from the SiteCatalogName.
        Example: SiteCatalogName = OPA_Pub_1/Article/Headline
                 assetType = Article

        @param siteCatalogName
                        The SiteCatalogName (returns null if it has fewer than two "/")
    */
    public static String getAssetTypeFromSiteCatalogName(String siteCatalogName)
    {
        int firstIndex = siteCatalogName.indexOf("/");
        if (firstIndex == -1)
        {
            return null;
        }
        // The second "/" is searched for starting just after the first one, so "Pub/Article/Head"
        // gives "Article"; anything after the second "/" is ignored.
        int secondIndex = siteCatalogName.indexOf("/", firstIndex+1);
        if (secondIndex == -1)
        {
            return null;
        }
        return siteCatalogName.substring(firstIndex+1, secondIndex);
    }

    
    /**
         Obtain the Template Name from the SiteCatalogName.
         Example: siteCatalogName = OPA_Pub_1/Article/Headline
                  TemplateName = Headline

         @param siteCatalogName
                        The SiteCatalogName (returns null if it has no "/")
     */
    public static String getTemplateNameFromSiteCatalogName(String siteCatalogName)
    {
        int firstIndex = siteCatalogName.indexOf("/");
        if (firstIndex == -1)
        {
            return null;
        }
        int secondIndex = siteCatalogName.indexOf("/", firstIndex+1);
        if (secondIndex == -1)
        {
            // no asset type in the name: the rest is the template name
            return TemplateManager.replaceUnderscoreWithSpace(siteCatalogName.substring(firstIndex+1)).toString();
        }
        // Everything after the second "/" is kept, including further slashes: "Pub/Article/a_b/c"
        // gives "a b/c".
        return TemplateManager.replaceUnderscoreWithSpace(siteCatalogName.substring(secondIndex+1)).toString();
    }
    
    public static String getElementCatalogName( String rootElement)
    {
        // Example: "Article/Head Line" gives "Article/Head_Line"; characters other than spaces are
        // left as they are.
        return replaceSpaceWithUnderscore(rootElement).toString();
    }
    
    /**
     * Example: ("Article", "Head Line") gives "Article/Head_Line", while a null or empty asset
     * type gives "/Head_Line", with the leading slash that marks typeless names elsewhere in this
     * class.
     */
    public static String getDefaultRootElementName(String assettype, String templateName)
    {
        StringBuffer tmp = replaceSpaceWithUnderscore(templateName);
        
        if (assettype != null && assettype.length() > 0)
            return assettype + "/" + tmp;
        else
            return "/" + tmp;
    }

    /**
     * The part of elementname past the length of rootelement is appended to baseName. Example:
     * base "Pub/Article/Head", root "Article/Head" and element "Article/Head:Mobile" give
     * "Pub/Article/Head:Mobile".
     */
    public static String getVariantSiteCatalogName( String baseName, String rootelement, String elementname)
    {
        if (rootelement.equals(elementname))
            return baseName;
        
        // rootelement must be a prefix of element name
        return baseName+elementname.substring(rootelement.length());
    }
    
    /**
     * Example: ("Article/Head", "Small Screen") gives "Article/Head:Small_Screen"; a null or empty
     * variant returns baseName unchanged.
     */
    public static String getVariantElementCatalogName( String baseName, String variant)
    {
        if (variant != null && variant.length()!=0 )
            return baseName+":"+TemplateManager.replaceSpaceWithUnderscore(variant).toString();
        else
            return baseName;
    }
    
    /**
     * Joins with "_" instead of ":": ("Head", "Small Screen") gives "Head_Small_Screen", and a
     * null or empty variant returns baseName.
     */
    public static String getVariantElementFileName( String baseName, String variant)
    {
        if (variant != null && variant.length()!=0 )
            return baseName+"_"+TemplateManager.replaceSpaceWithUnderscore(variant).toString();
        else
            return baseName;
    }

    
    /**
     * Copies the input into a new StringBuffer and replaces each space in the copy with an
     * underscore, leaving other whitespace alone. Null input gives null, so callers that call
     * toString on the result need non-null input.
     */
    public static StringBuffer replaceSpaceWithUnderscore( String inputStr )
    {
        if ( inputStr == null )
            return null;
        
        StringBuffer outputStr = new StringBuffer(inputStr);
        
        for( int i = 0; i < outputStr.length(); i++)
        {
            if ( outputStr.charAt(i) == ' ' )
                outputStr.setCharAt(i,'_');
        }
        
        return outputStr;
        
    }
    
    /**
     * The reverse mapping for each underscore, so a name that held underscores before encoding
     * comes back with spaces in those places too.
     */
    public static StringBuffer replaceUnderscoreWithSpace( String inputStr )
    {
        if ( inputStr == null )
            return null;
        
        StringBuffer outputStr = new StringBuffer(inputStr);
        
        for( int i = 0; i < outputStr.length(); i++)
        {
            if ( outputStr.charAt(i) == '_' )
                outputStr.setCharAt(i,' ');
        }
        
        return outputStr;
        
    }
    
    /**
     * Fills fieldList with UI form descriptors for each template field: first the value helpers,
     * then category, applicable subtypes, template type, the column fields, ACL, page criteria and
     * the element structure, and finally the superclass fields. A null inputfields starts an empty
     * list. A missing column in a lookup result is logged, and the fields gathered so far are
     * returned.
     */
    public FTValList inspect(String subtype, FTValList inputfields, String pubid)
        throws AssetException
    {
    	Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
        FTValList fieldList;
        if (inputfields==null)
        {
            fieldList = new FTValList();
        }
        else
        {
            fieldList = inputfields;
        }

        // Each value helper adds its own descriptor to the same list, keyed by subtype and pubid.
        ArgStruct.inspect(csHandle,subtype,fieldList,pubid);
        CompositionValues.inspect( csHandle, subtype, fieldList, pubid );
        CalledValues.inspect(csHandle,subtype,fieldList,pubid);
        ThumbnailValues.inspect(csHandle,subtype,fieldList,pubid);
        MapValues.inspect(csHandle,subtype,fieldList,pubid);

        try                                               
        {
            // Each descriptor starts with the form text from Asset.getUIForm, and a type spec is
            // then appended to it.
            String value = Asset.getUIForm(
                    csHandle,
                    getAssetTypeName(),
                    CATEGORY,
                        "Category" );
        
            value = value + "editable optional string enum["; 
            FTValList where = new FTValList();
            where.setValString("assettype",getAssetTypeName());
            IList categoryCodes = ContentCatalog.Lookup(csHandle,"Category",where,null);
            // Example: category rows (A, Alpha) and (B, Beta) append enum["A"="Alpha","B"="Beta"]
            // to the form. With no category rows, the category field is not set here at all.
            if ( categoryCodes != null && categoryCodes.hasData())
            {
                value = value+"\"" + categoryCodes.getValue("category") + "\"";
                value = value+"=\"" + categoryCodes.getValue("description") + "\"";
                // The first row is read before the loop; each moveToRow(1,0) that succeeds moves
                // on to the next row.
                while (categoryCodes.moveToRow(1, 0))
                {
                    value = value+",\"" + categoryCodes.getValue("category") + "\"";
                    value = value+"=\"" + categoryCodes.getValue("description") + "\"";
                }
                value = value + "] ";
                fieldList.setValString( CATEGORY, value);
            }
            if (categoryCodes != null) csHandle.RegisterList( categoryCodes.getName(), null );                                             

            // The applicable-subtypes field needs both subtype and pubid, and pubid must parse as
            // a long for the lookup.
            if (subtype != null && pubid!=null)
            {
                value = Asset.getUIForm( csHandle, getAssetTypeName(), SUBTYPES, "Applicable Subtypes" );
                value = value + "editable optional array 1 string enum[";
                IList subtypes = Asset.callGetLegalSubtypes(csHandle,subtype, new Long(pubid));
                
                if (subtypes != null && subtypes.hasData())
                {
                    value = value + "\"" + subtypes.getValue("subtype") + "\"";
                    while (subtypes.moveToRow(1,0))
                    {
                        value = value + ",\"" + subtypes.getValue("subtype") + "\"";
                    }
                    value = value+",";
                }
                // The "*"="Any" choice is always offered, with a comma before it only when legal
                // subtypes were found. Example: Article and Page give
                // enum["Article","Page","*"="Any"].
                value = value + "\"*\"=\"Any\"";
                
                value = value + "] ";
                fieldList.setValString( SUBTYPES, value );
                if( subtypes !=null ) csHandle.RegisterList(subtypes.getName(), null);
            }

            // The template type codes x, b, r and l get the labels external, body, raw and layout,
            // the same pairs that _getTemplateType builds.
            String value2 = Asset.getUIForm(csHandle,getAssetTypeName(),TTYPE,"Template Type");
            fieldList.setValString(
                TTYPE,
		value2 + " editable optional string enum [\"x\"=\"external\",\"b\"=\"body\",\"r\"=\"raw\",\"l\"=\"layout\"]");
                    
            // inspectFields returns the list to use from here on, so its result replaces
            // fieldList.
            fieldList = Asset.inspectFields(csHandle, "template", templateDef, fieldList);                       
            
            // Insert ACL data
            {
               String query= "Select aclname from SystemACL";
               IList acls = null;
               
                if(!"2".equals(csHandle.GetSSVar("currentUser")))
                {
                  acls = csHandle.SQL("SystemACL", query, null, -1, true, new StringBuffer());
                }
                else {
                    csHandle.SetVar("adfnocache","true");
                }
               value = " editable optional array 0 string enum [";

               if (acls != null && acls.hasData())
               { 
                 value = value+"\"" + acls.getValue("aclname") + "\"";

                 while (acls.moveToRow(1, 0))
                 {
                    value = value + ",\"" + acls.getValue("aclname") + "\"";
                 }

               }
               value = value + "]";
               fieldList.setValString("acl", " editable optional string length 255");
               if (acls != null) csHandle.RegisterList( acls.getName(), null);     

            }

            // insert page
            {
                // Page criteria are described as an array of strings, set without any lookup.
                fieldList.setValString("pagecriteria"," editable optional array 0 string 255");
            }

            // CSStruc - Element data
            {
                // Describes an array of element structs. Each element holds name, description,
                // resource details, a file url, cache info, a status, a page-only flag, and an
                // array of site entries, each with a page name and an array of name/value default
                // arguments. _getElementDef builds the matching attribute definitions.
                String elementInspect = 
                    " editable required array 1 struct [" +
                      "elementname=required string 255,"+
                      "description=optional string 255,"+
                      "resdetails1=optional string 255," +
                      "resdetails2=optional string 255," +
                      "url=required file," +
                      "cscacheinfo=optional string 128," +
                      "sscacheinfo=optional string 128," +
                      "siteentry=required array 1 struct [" +
                              "pagename=required string 255," +
                              "defaultarguments=optional array 0 struct [name=required string length 32, value=required string length 32 ]"+
                              "]," +
                      "pageletonly=optional string enum [\"T\"=\"yes\",\"F\"=\"no\"]," +
                      "csstatus=optional string 32 " +
                      "]";
                
                    fieldList.setValString("element", elementInspect);
            }
            
            // The superclass adds its own fields last, to the list built so far.
            fieldList = super.inspect(subtype, fieldList, pubid);
            
        }
        catch(NoSuchFieldException e)
        {
          log.error("TemplateManager.inspect" + e);
        }

        return fieldList;
        
    }

    
    /**
     * Templates cannot have subtypes added, count as a core asset type, are not rendered through a
     * template themselves and cannot be previewed.
     */
    public IAssetTypeProperties getAssetTypeProperties()  throws AssetException
    {
        IAssetTypeProperties props = new AssetTypeProperties();
        props.setCanAddSubtypes(false);
        props.setIsCoreAssetType(true);
        props.setRenderUsingTemplate(false);
        props.setCanPreview( false );
        return props;
    }

    /**
     * Adds template criteria after the superclass has built its own; a false from the superclass
     * stops here. Without a subtype, nothing more is added. A subtype that does not load as an
     * asset type sets errno -105 and returns false. Otherwise the primary row's subtype must equal
     * it.
     */
    public boolean buildSearch(String optionalSubtype, SearchObject so, String assetPrimaryAlias,
        String prefix, FTValList attributes, boolean excludeFlag) throws AssetException
    {
        String subtypetableAlias;
        String subtypeCriteria;

        if (!super.buildSearch(optionalSubtype, so, assetPrimaryAlias, prefix, attributes, excludeFlag))
            return false;

        if (optionalSubtype == null)
            return true;

        if (AssetType.Load(csHandle, optionalSubtype) == null)
        {
            Asset.getLog().error("Invalid Template subtype specified: " + optionalSubtype);
            csHandle.SetErrno(-105);
            return false;
        }
        // quoteSQLString is applied to the subtype before it is put into the criteria text.
        so.addCriteria(assetPrimaryAlias + "." + "subtype" + "=" + quoteSQLString(optionalSubtype));

        // The applicable-subtypes filter is used only when that attribute is enabled for this
        // search under the excludeFlag rules; the subtypes table is then matched to the template
        // by ownerid.
        if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, SUBTYPES))
        {
            subtypetableAlias = so.addTable(assetPrimaryTableName + "_Subtypes");
            subtypeCriteria = Asset.buildSQLConditionString(csHandle, prefix + ":" + SUBTYPES, subtypetableAlias
                + ".subtype");
            if (subtypeCriteria != null)
            {
                so.addCriteria(assetPrimaryAlias + ".id=" + subtypetableAlias + ".ownerid");
                so.addCriteria(subtypeCriteria);
            }
        }

        return true;
    }

    
    public IList getLegalSubtypes(String pubid)
        throws AssetException
    {
        return getLegalSubtypes( pubid, false);
    }
    
    /**
     * Lists asset types other than Template whose properties say they render using a template,
     * ordered by description; with a pubid, only types under that publication's tree node count.
     * The result is null when the query returns no rows; otherwise it has an extra blank first row
     * unless excludeTypeless is true.
     */
    public IList getLegalSubtypes(String pubid, boolean excludeTypeless)
        throws AssetException
    {
    	Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
        StringBuffer errbuf = new StringBuffer();
        String query;
        String tablename = "AssetType";
        // No pubid means every asset type in the system is a candidate.
        if (pubid == null || pubid.length()==0)
        {
        	query  = "SELECT assettype as subtype,description FROM AssetType" +
            " WHERE AssetType.assettype!=" + 
                quoteSQLString("Template") + " ORDER BY description";
        }
        else {
            // The candidate types for a site are the PublicationTree rows whose parent is the
            // publication's node id.
            Publication pub = Publication.Load(csHandle, new Long(pubid), null, false);
            Long nodeid = pub.GetNodeId();
            tablename = tablename+ ",PublicationTree";
            query  = "SELECT AssetType.assettype as subtype, AssetType.description" +
                " FROM PublicationTree,AssetType" + 
                " WHERE PublicationTree.oid=AssetType.id AND " + 
                "PublicationTree.nparentid="+nodeid.toString() + " AND " +
                "AssetType.assettype!=" + 
                    quoteSQLString("Template") + " ORDER BY " + 
                "AssetType.description";
        }
        IList assettypes = csHandle.SQL(tablename, query, "temporary", -1, true, errbuf);
        DoubleStringList subtypes = null;

        try
        {
            if ( assettypes != null && assettypes.hasData())
            {
                // The first pass only counts qualifying types, so the DoubleStringList can be
                // sized exactly; the second pass fills it in the same order. Example: five types
                // of which three render using templates give four rows with a blank one first, or
                // three rows with excludeTypeless.
                int num=0;
                assettypes.moveToRow(0,0);
                do
                {
                    String type = assettypes.getValue("subtype");
                    IAssetTypeProperties props = Asset.callGetAssetTypeProperties(csHandle,type);
                    if (props!=null && props.RenderUsingTemplate()) num++;
                }
                while (assettypes.moveToRow(1,0));
                int count = 0;
                if (excludeTypeless)
                    subtypes = new DoubleStringList(num, "subtype", "description");
                else
                {
                    subtypes = new DoubleStringList(num+1, "subtype", "description");
                    // The ("","") row is written at index 0, so the qualifying types start at
                    // index 1.
                    subtypes.setRow(count++,"","");
                }
                assettypes.moveToRow(0,0);
                do
                {  
                    String type = assettypes.getValue("subtype");
                    IAssetTypeProperties props = Asset.callGetAssetTypeProperties(csHandle,type);
                    if (props!=null && props.RenderUsingTemplate())
                        subtypes.setRow(count++, assettypes.getValue("subtype"),assettypes.getValue("description"));
                }
                while (assettypes.moveToRow(1,0));                                                          
            }

            // The query result is registered only when a list came back, whether or not it had
            // rows.
            if (assettypes != null)
                csHandle.RegisterList(assettypes.getName(), null);

        }
        catch(NoSuchFieldException e)
        {
          log.error("TemplateManager:getLegalSubtypes exception " + e);
        }

        return subtypes;
    }
    
    /**
     * When assettype, assetid and tname are all non-empty, the slot data is built straight from
     * the arguments and the composition table is not read. Otherwise the composition table
     * resolves the slot for templateID and slotname, and the result may be null.
     */
    public ISlotData getSlotInfo(String templateID, String slotname, String site, 
        String context, String assettype, String assetid, String tname, String tnameVariant, 
        FTValList inputargs, boolean isInputPacked) throws AssetException
    {
        Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
        ISlotData ret;
        
        if ((assettype != null) && (assettype.length() > 0) && (assetid != null) &&
            (assetid.length() > 0) && (tname != null) && (tname.length() > 0))
        {
            // The debug message is built only when debug logging is enabled.
            if (log.isDebugEnabled())
            {
                log.debug(new StringBuilder().append("Returning slot data for '").append(slotname).
                    append("' based on explicit input: ").
                    append("site=").append(site).append(", context=").append(context).
                    append(", assettype=").append(assettype).append(", assetid=").append(assetid).
                    append(", tname=").append(tname).append(", variant=").append(tnameVariant).toString());
            }

            ret = new SlotData(site, context, assettype, assetid, tname, tnameVariant, inputargs);
        }
        else
        {
            if (log.isDebugEnabled())
            {
                log.debug(new StringBuilder().append("Loading slot data for '").append(slotname).
                    append("' from composition table: ").
                    append("site=").append(site).append(", context=").append(context).
                    append(", assettype=").append(assettype).append(", assetid=").append(assetid).
                    append(", tname=").append(tname).append(", variant=").append(tnameVariant).toString());
            }

            ret = compTable.getSlotInfo(templateID, slotname, site, context, assettype,
                assetid, tname, tnameVariant, inputargs, isInputPacked);
            
            if (ret == null)
            {
                log.debug("No slot data found.");
            }
        }
            
        return ret;
    }
    
    /**
     * Adds the assets referenced by the template's composition and map values to the superclass
     * dependencies, so ca must already hold those values, as a read fills them.
     */
    public void getAssetDependencies(AssetList assetDeps, ComplexAsset ca) throws AssetException 
    { 
        super.getAssetDependencies(assetDeps, ca); 
        ((TemplateInstance)ca).getCompValues().getAssetDependencies( csHandle, assetDeps);
        ((TemplateInstance)ca).getMapValues().getAssetDependencies(csHandle, assetDeps);
    }
    
     /**
      * Removes references to the given asset from both tables that can hold them, composition and
      * map.
      */
     public void removeAssetDependency(String assetType, String assetID) throws AssetException
     {
         compTable.deleteAssetReference(assetType, assetID);
         mapTable.deleteAssetReference(assetType, assetID);
     }
     
     /**
      * Both tables add their referring assets to the same referringAssets list.
      */
     public void listAssetReferers(String assetType, String assetID, FTValList referringAssets) throws AssetException
     {
         compTable.listAssetReferers(assetType, assetID, referringAssets);
         mapTable.listAssetReferers(assetType, assetID, referringAssets);
     }
     
    /** list asset types for a given template based on the
        templates it calls. If no asset types can be derived from the
        called templates, the legal subtypes for the site are returned.
            
        @param assetID
                Optional unique ID for an existing template. Takes precedence over templatename.
        @param templatename
                Template name, used when assetID is null. A leading "/" denotes a typeless template.
        @param pubid
                Id of the publication
    */
    public IList getLegalAssetTypes(String assetID, String templatename, String pubid) throws AssetException
    {
        IList assettypes;
        
        // An asset id takes precedence; templatename is used only when assetID is null.
        if ( assetID != null)
        {
            assettypes = getLegalAssetTypesById(assetID, pubid);
        }
        else
        {
            assettypes = getAssetTypesForTName( pubid, templatename); 
        }
        return assettypes;
        
    } 

    /**
     * First tries the asset type named by the template's own subtype. When that finds nothing, as
     * for a typeless template, it reads the template's name and subtype and passes the name on to
     * getAssetTypesForTName, with a leading "/" when the subtype is empty, so the called templates
     * decide the answer.
     */
    private IList getLegalAssetTypesById(String assetID, String pubid) throws AssetException
    {
        // The id is parsed as a long before it goes into the SQL text, so a non-numeric id throws
        // NumberFormatException instead of reaching the query.
        String idLiteral = toNumericLiteral(assetID);

        // subtype for a single 'template id'
        String qry1 =
            "SELECT subtype" +
            " FROM " + assetPrimaryTableName + " t1" +
            " WHERE t1.id = " + idLiteral ;

        String sql =    "SELECT assettype as subtype, description" +
                        " from AssetType" +
                        " where assettype IN (" + qry1 + ")" ;
        
        IList assettypes = QuerySQL(sql);
        
        if (!assettypes.hasData()) {
            // the template may have no subtype:
            // use name,subtype of the template to look up the asset types of its called templates.
            IList template = QuerySQL(
                "SELECT " + NAME + "," + "subtype" +
                    " FROM " + assetPrimaryTableName + " t1" +
                " WHERE t1.id=" + idLiteral);

            try {
                if (template != null && template.hasData()) {
                    String tname;
                    // An empty subtype marks the typeless case and gets the "/" prefix; a
                    // non-empty subtype is passed on as a plain name.
                    if (template.getValue("subtype").length()==0)
                        tname = "/"+template.getValue(NAME);
                    else
                        tname = template.getValue(NAME);
                    
                    assettypes = getAssetTypesForTName( pubid, tname );
                }
            }
            catch (NoSuchFieldException e) {
                throw new IllegalStateException("Unexpected NoSuchFieldException (programming error or database corruption) querying for legal subtypes by id: " + e);
            }
        }    
    
        return assettypes;
    }
    
    /**
     * A plain name is resolved directly from the subtypes of the templates with that name. A name
     * with a leading "/" is resolved by walking the graph of typeless templates and their callees.
     * A missing result column sets MISSING_FIELD and becomes an AssetException.
     */
    private IList getAssetTypesForTName(String pubid, String tname)
        throws AssetException
    {
        try
        {
            if (!tname.startsWith("/")) {
                // STRATEGY:
                // Return only the asset types for the specified template with non-null subtypes.
                String tablealias = "t0";

                String qry =
                    "SELECT " + tablealias+".subtype AS subtype";

                StringBuffer from = new StringBuffer(" FROM " + assetPrimaryTableName + " "+tablealias);

                StringBuffer where = new StringBuffer(
                    " WHERE "+tablealias+"."+NAME+"=" + quoteSQLString(tname));

                // With a pubid, only templates in that site or under pubid 0 are considered,
                // through the join addPubIdClause adds.
                if (pubid!=null)
                    addPubIdClause(tablealias, from, where, pubid);

                // Execute !
                IList results = QuerySQL( qry+from.toString()+where.toString() );
                
                // When no template has that name, the result is an empty list that still has the
                // subtype and description columns.
                if (!results.hasData()) {
                    return new DoubleStringList(0,"subtype","description");
                } else {
                    StringBuffer sb3 = new StringBuffer();
                    // Builds a comma-separated IN list from the subtypes, each passed through
                    // quoteSQLString, visiting rows 1, 2 and so on until moveToRow returns false.
                    for (int j=0;results.moveToRow(3,j+1);j++) {
                        String value = results.getValue("subtype");

                        if (j>0) sb3.append(",");
                        
                        sb3.append(quoteSQLString(value));
                    }
                    return QuerySQL(
                        "SELECT assettype as subtype, description as description "+
                        "FROM AssetType "+
                        "WHERE assettype IN("+sb3.toString()+")"+
                        "ORDER BY description ASC");

                }
            } else {
                // STRATEGY:
                // Walk breadth-first over the typeless templates called from tname.
                // In each round the typeless callees of the queued templates are recorded
                // as children and queued, and for every queued template the intersection
                // of the asset types of its typed callees is recorded in assettypeHash.
                // When no new template is queued, the asset types are intersected
                // through the children until nothing changes, and those of tname are
                // returned. If none are known, all legal subtypes are returned.

                tname = tname.substring(1);
                // queue holds this round's names. children maps each examined typeless name to its
                // typeless callees. assettypeHash maps a name to the intersection of the asset
                // types of its typed callees. All keys are names without the "/".
                Hashtable queue = new Hashtable();
                Hashtable assettypeHash = new Hashtable();
                Hashtable children = new Hashtable();
                String qry1;

                StringBuffer sb = new StringBuffer();
                String newtname;

                // populate the queue with our first tname
                queue.put(tname, tname);

                // Each round queries the callees of names not examined before. Names already seen
                // are skipped through children, so cycles among typeless templates still end the
                // loop.
                while (true) {

                    // create the criteria for fetching our callee tname children
                    Enumeration queueEnum = queue.keys();

                    sb.setLength(0);
                    boolean needComma = false;

                    // templates of this round that have not been examined yet
                    Hashtable activeHash = new Hashtable();

                    while (queueEnum.hasMoreElements()) {
                    	String currentTname = (String)queueEnum.nextElement();
                    	// children also serves as the visited set: a name gets its entry here,
                    	// before its callees are known.
                    	if (children.get(currentTname)==null) {
                            children.put(currentTname,new Hashtable());
                            if (needComma) sb.append(","); else needComma = true;
                            sb.append(quoteSQLString(currentTname));
                            activeHash.put(currentTname,currentTname);
                    	}
                    }

                    // No unexamined name in this round means the whole reachable graph has been
                    // fetched.
                    if (!needComma) {
                    
                        // nothing new on the queue:
                        // a. intersect the asset types through the children until stable
                        // b. fetch the tname's asset types
                        // c. none known: return all legal subtypes; empty: return an empty list
                        // d. build a comma separated list of the asset type names
                        // e. select the asset type information

                        // a:
                    
                        Hashtable intersectedTypes = new Hashtable();
                        boolean repeatflag;
                        // Each name's types are intersected with the current result of each of its
                        // typeless children, and the pass repeats while some name's result
                        // changes. Example: /A calls typed T1 (Article) and typeless /B, and /B
                        // calls typed T2, which exists as Article and as Page. B gets {Article,
                        // Page}, A gets {Article} ∩ {Article, Page} = {Article}, and /A yields
                        // Article.
                        do {
                            repeatflag = false;
                            Enumeration childrenEnum = children.keys();
                            while (childrenEnum.hasMoreElements()) {
                                String currentTName = (String)childrenEnum.nextElement();
                                Hashtable currentChildren = (Hashtable)children.get(currentTName);
                                Hashtable baseHash = (Hashtable)assettypeHash.get(currentTName);
                                Enumeration currentChildEnum = currentChildren.keys();

                                while (currentChildEnum.hasMoreElements()) {	
	                           String childTName = (String)currentChildEnum.nextElement();
	                           Hashtable ht = (Hashtable)intersectedTypes.get(childTName);
	                           // A child whose result is still unknown leaves baseHash as it is,
	                           // because intersect returns the other side when one side is null.
	                           baseHash = intersect(baseHash,ht);
                                }
	
                                // if this tname was changed then set repeatflag to guarantee another pass.
				if (!repeatflag) {
				    // Another pass is needed when exactly one of the old and new results is null,
				    // or when both exist with different sizes; once a change is seen, the
				    // remaining names skip this check.
				    Hashtable compareHash = (Hashtable)intersectedTypes.get(currentTName);
                                    if (compareHash==null || baseHash==null)
                                        repeatflag = (compareHash!=null || baseHash!=null);
                                    else
		   			repeatflag = compareHash.size()!=baseHash.size();
				}

                                // A name with no known types is not stored, so its callers keep
                                // treating it as unconstrained.
                                if (baseHash!=null) intersectedTypes.put(currentTName,baseHash);
                            }
                        } while (repeatflag);

                        // b:
                    	Hashtable thisAssetTypes = (Hashtable)intersectedTypes.get(tname);

                        // c:

                        if (thisAssetTypes==null) {
                            // No typed callee anywhere below the template means no constraint, so
                            // every legal subtype of the site is returned, without the blank row.
                            return getLegalSubtypes( pubid, true ); // all subtypes, no typeless entry
                        }

                        // A known but empty intersection means no asset type fits all the callees,
                        // so an empty list is returned.
                        if (thisAssetTypes.size()==0) {
                            return new DoubleStringList(0,"subtype","description");
                        }

                        // The surviving asset type names become a quoted IN list, and the final
                        // query orders the rows by asset type.
                        Enumeration assetTypeEnum = thisAssetTypes.keys();
    
                        // d:

                        sb = new StringBuffer();
                        needComma = false;

                        while (assetTypeEnum.hasMoreElements()) {
                            String assetTypeName = (String)assetTypeEnum.nextElement();
                            if (needComma) sb.append(","); else needComma = true;                             
                            sb.append(quoteSQLString(assetTypeName));
                        }

                        // e:

                        return QuerySQL(
                            "SELECT assettype as subtype, description as description "+
                            "FROM AssetType "+
                            "WHERE assettype IN ("+sb.toString()+") "+
                            "ORDER BY assettype ASC");
                    }

                    // fetch all the called templates of the typeless templates in sb

                    String tablealias0 = "x0";
                    String calledalias0 = "y0";

                    // SELECT
                    qry1 =
                        "SELECT " +
                            tablealias0 + ".name AS name," +
                            calledalias0 + "." + CalledTable.getTNameColumn() + " AS tname";
    
                    // FROM
                    StringBuffer from = new StringBuffer(
                        " FROM " + 
                            assetPrimaryTableName + " "+tablealias0+","+
                            calledTable.getTableName()+ " "+calledalias0);

                    // WHERE
                    StringBuffer where = new StringBuffer(
                        " WHERE "+
                            tablealias0 + ".name IN (" + sb.toString()+")" +
                                " AND "+tablealias0+".subtype IS NULL" +
                                " AND "+tablealias0+".id=" +
                                    calledalias0 + "." + CalledTable.getOwnerIDColumn());

                    if (pubid!=null)
                        addPubIdClause(tablealias0, from, where, pubid);

                    // Execute
                    IList achild = QuerySQL(qry1+from.toString()+where.toString());

                    // newQueue collects typeless callees not yet examined; it becomes the queue
                    // for the next round.
                    Hashtable newQueue = new Hashtable();
                    Hashtable typedChildren = new Hashtable();

                    // record all the typed children of the current tname in typed children
                    // and the typeless children in newQueue
                    if (achild.hasData())
                    for (int i=0;achild.moveToRow(3,i+1);i++) {
                        String nameValue = achild.getValue("name");
                        String tnameValue = achild.getValue("tname");

                        // A callee name starting with "/" is typeless: it is recorded under its
                        // caller and queued if not yet examined. Any other callee names a typed
                        // template and is recorded per caller in typedChildren.
                        if (tnameValue.startsWith("/")) {
                            
                            newtname = tnameValue.substring(1);

                            // keep track of the typeless children
                            ((Hashtable)children.get(nameValue)).put(newtname,tnameValue);
                            
                            // add the tname to check later 
                            if (children.get(newtname)==null)
                                newQueue.put(newtname,newtname);
                            
                        } else {
                            Hashtable ht = (Hashtable)typedChildren.get(nameValue);
                            if (ht==null) {
                                    ht = new Hashtable();
                                    typedChildren.put(nameValue,ht);
                            }
                            ht.put(tnameValue,tnameValue);
                        }
                    }

                    // Second query: for each caller in this round, every typed template its
                    // callees name, with that template's subtype. A callee name that exists under
                    // several asset types therefore brings in each of them.
                    qry1 = "SELECT "+
                                "DISTINCT "+
                                tablealias0 + ".name AS name," +
                                "z0.name AS tname," +
                                "z0.subtype AS assettype ";

                    from = new StringBuffer(
                        " FROM " + 
                            assetPrimaryTableName + " "+tablealias0+","+
                            calledTable.getTableName()+ " "+calledalias0+","+
                            assetPrimaryTableName+ " z0");
 
                    where = new StringBuffer(
                        " WHERE "+
                                tablealias0 + ".name IN (" + sb.toString()+")" +
                            " AND "+tablealias0+".id=" +
                                calledalias0 + "." + CalledTable.getOwnerIDColumn()+
                            " AND " + calledalias0 + "." + CalledTable.getTNameColumn() + "=z0." + NAME+
                            " AND z0.subtype IS NOT NULL");

                    if (pubid!=null)
                        addPubIdClause(tablealias0, from, where, pubid);

                    // find the typed templates called by the queued templates
                    IList typelessResult = QuerySQL(qry1+from+where);

                    // build a hash of all the typed templates used by the child templates based on the name and tname
                    //     buckets: name->tname->asset types
                    Hashtable buckets = new Hashtable();
                    // buckets maps a caller name to a callee name to the set of asset types found
                    // for that callee, each type stored as its own value.
                    int i;
                    if (typelessResult.hasData())
                    for (i=0;typelessResult.moveToRow(3,i+1);i++) {
                        String nameValue = typelessResult.getValue("name");
                        String tnameValue = typelessResult.getValue("tname");
                        String assettypeValue = typelessResult.getValue("assettype");

                        Hashtable ht = (Hashtable)buckets.get(nameValue);
                        if (ht==null) {
                            ht = new Hashtable();
                            buckets.put(nameValue,ht);
                        }

                        Hashtable tnameBucket = (Hashtable)ht.get(tnameValue);
                        if (tnameBucket==null) {
                            tnameBucket = new Hashtable();
                            ht.put(tnameValue,tnameBucket);
                        }

                        tnameBucket.put(assettypeValue,assettypeValue);
                    }
 
                    Enumeration activeEnum = activeHash.keys();
                    // For each name examined this round, the asset types of all its typed callees
                    // are intersected. A name with no typed callees gets no entry and so stays
                    // unconstrained.
                    while (activeEnum.hasMoreElements()) {
                           String currentTname = (String)activeEnum.nextElement();
                           Hashtable tchildren = (Hashtable)typedChildren.get(currentTname);
                           if (tchildren==null || tchildren.size()==0)
                               continue;

                           // intersect the asset types of all typed children of the tname

                           Hashtable bucketContents = (Hashtable)buckets.get(currentTname);
                           Hashtable mergeResult = null;
                           Enumeration mergeEnum = tchildren.keys();

                           while(mergeEnum.hasMoreElements()) {
                                String childTypedTName = (String)mergeEnum.nextElement();

                                Hashtable mergeHash;
  			        // When the caller has no bucket at all, each callee contributes an empty set,
  			        // which empties the intersection. When only this callee is missing from an
  			        // existing bucket, the null hash leaves the intersection as it was.
  			        if (bucketContents != null) {
                                    mergeHash = (Hashtable)bucketContents.get(childTypedTName); 
                                } else {
                                    /* no typed template found for the children:
                                       the intersection becomes empty */
                                    mergeHash = new Hashtable();
				}

                                mergeResult = intersect(mergeResult,mergeHash);
                           }

                           // mergeResult may be null here only when every typed callee was missing
                           // from the bucket; a null value cannot be stored in a Hashtable.
                           assettypeHash.put(currentTname,mergeResult);
                    }

                    // setup to check for a new template in the queue
                    queue = newQueue;
                }
            }
        }
        catch (NoSuchFieldException e)
        {
            // A missing result column is reported as MISSING_FIELD, set before the AssetException
            // is thrown.
            csHandle.SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }

    /* Keeps target's entries whose keys occur as values in source */
    protected static Hashtable intersect(Hashtable target, Hashtable source) {
        // A null side means unknown, not empty, so the other side is returned as is, possibly the
        // same object; only two non-null sides produce a new table. Every table passed here maps
        // each key to itself, so checking source's values is the same as checking its keys.
        if (target==null) return source;
        if (source==null) return target; 

        Hashtable rval = new Hashtable();
        Enumeration targetEnum = target.keys();

        while(targetEnum.hasMoreElements()) {
            Object key = targetEnum.nextElement();
            if (source.contains(key)) rval.put(key,target.get(key));
        }

        return rval;
    }

    /**
     * With asset types given as a comma-separated list, the work goes to listTNames. Otherwise the
     * method returns every non-voided template, typeless and typed, as one UNION ordered by name:
     * for typeless rows tname is the root element, and for typed rows tname is the name.
     */
    public IList listUniqueNames(
        String assettypes,
        String subtype,
        String pubid,
        String ttype,
        String categories,
        Boolean excludeVariants
    ) throws AssetException {

        // excludeVariants restricts the list to templates whose root element
        // is an entry of the element catalog.

        if (assettypes!=null) {
            // filter list by assettype
            StringTokenizer tok = new StringTokenizer(assettypes,",");
            // Example: "Article,Page" gives two asset type names; StringTokenizer skips empty
            // tokens between commas.
            String[] assettypeNames = new String[tok.countTokens()];
            for (int i=0; i<assettypeNames.length; i++)
                assettypeNames[i] = tok.nextToken();


            return listTNames(assettypeNames,subtype,pubid,ttype,categories,excludeVariants);
        } // assettypes

        // no filter by assettype

        String template = assetPrimaryTableName;
        String tablealias = "t1";
 
        // FROM
        StringBuffer from = new StringBuffer(" FROM " + template + " "+tablealias);

        // WHERE
        StringBuffer where =
            new StringBuffer(
                " WHERE "+tablealias+".status!=" + quoteSQLString("VO"));

        if (pubid!=null)
            addPubIdClause(tablealias, from, where, pubid);

        // ttype x, b and l also match rows whose ttype is NULL, r matches only r, letter case is
        // ignored, and any other value adds no filter.
        if (ttype!=null) {
            if ("x".equalsIgnoreCase(ttype))
                where.append(" AND (").append(TTYPE).append("=")
                .append(quoteSQLString("x"))
                .append(" OR ").append(TTYPE).append(" IS NULL)");
            else if ("r".equalsIgnoreCase(ttype))
                where.append(" AND ").append(TTYPE).append("=")
                .append(quoteSQLString("r"));
            else if ("b".equalsIgnoreCase(ttype))
                where.append(" AND (").append(TTYPE).append("=")
                .append(quoteSQLString("b"))
                .append(" OR ").append(TTYPE).append(" IS NULL)");
            else if ("l".equalsIgnoreCase(ttype))
                where.append(" AND (").append(TTYPE).append("=")
                .append(quoteSQLString("l"))
                .append(" OR ").append(TTYPE).append(" IS NULL)");
        }

        // Example: "AKEP,ALL" adds AND category IN (…) with the two tokens, each passed through
        // quoteSQLString and joined by commas.
        if ( categories != null && categories.length() > 0)
        {
            // If a category filter was passed in, then append it to the where clause.
            // Format of categories string is 'AKEP,ALL,XOP'
            where.append(" AND ").append(CATEGORY).append(" IN (");
            StringTokenizer tok = new StringTokenizer(categories,",");

            int i=0;
            while (tok.hasMoreTokens()) {
                if (i>0) where.append(",").append(quoteSQLString(tok.nextToken()));
                else     where.append(quoteSQLString(tok.nextToken()));
                i++;
            }
            where.append(")");
        }

        // Joins ElementCatalog so that only templates whose rootelement equals some elementname
        // row remain.
        if (excludeVariants!=null && excludeVariants.booleanValue()) {
            from.append(",ElementCatalog");
            where.append(" AND rootelement=ElementCatalog.elementname");
        }

        
        // SELECT
        String q1 =
            "SELECT DISTINCT "+
                tablealias+"."+NAME+" AS name, " +
                tablealias+"."+ROOTELEMENT+" AS tname, " +
                tablealias+".id AS id, " +
                tablealias+"."+CATEGORY+" as category, " +
                tablealias+"."+DESCRIPTION+" as description" ;

        // The typeless half and the typed half share the same where text and differ only in the
        // subtype test and in the column selected as tname.
        String where1 = where.toString() +
                    " AND " + tablealias+".subtype IS NULL";

        String qry1 = "("+q1+from.toString()+where1+") txyz";

        // SELECT
        String q2 =
            "SELECT DISTINCT "+
                tablealias+"."+NAME+" AS name, " +
                tablealias+"."+NAME+" AS tname ," +
                tablealias+".id AS id, "+
                tablealias+"."+CATEGORY+" as category, "+
                tablealias+"."+DESCRIPTION+" as description";

        String where2 = where.toString() +
                    " AND " + tablealias+".subtype IS NOT NULL ";

        String order =  " ORDER BY " + NAME;
        String qry2 = "("+q2+from.toString()+where2+")";
        // UNION drops rows that are equal in all five columns, and the combined rows are ordered
        // by name.
        String query = "SELECT name,tname,id,category,description from " +qry1 + " UNION " + qry2 + order;
        return QuerySQL(query);
    }
    
    /** Return a list of template names and ids for an asset type.
    Typed templates of the asset type and typeless templates whose typed callees
    all have the asset type are returned; typeless template names are prefixed with "/".
    If subtype is non-null, only templates applicable to that subtype are returned.
        <p>
        @param assettype The name of the asset type to search for
        @param subtype The applicable subtype to restrict the search to
        @param pubid The id of the site to which the search should be restricted (may be null)
        @param ttype The template type to restrict the search to (may be null)
        @return Returns an IList with name and id columns sorted by name
    */
    public IList listIds(String assettype, String subtype, String pubid, String ttype) throws AssetException
    {
        // Finds typed templates of assettype through addClause, and typeless candidates that call
        // no typed template of another asset type. It then prunes typeless candidates whose
        // typeless callees dropped out, merges the two sets with "/" before typeless names, and
        // sorts.
        Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");

        // build a list of acceptable assettypes
        String[] assettypes = new String[1];
        assettypes[0] = assettype;

	// Always TRUE here, so a typed match must have its rootelement in ElementCatalog.
	Boolean excludeVariants = Boolean.TRUE;

        // criteria keeps only the non-voided test, while returnCriteria adds the ttype filter; the
        // unfiltered candidate set below therefore ignores ttype.
        StringBuffer criteria = new StringBuffer("status!=" + quoteSQLString("VO"));
        StringBuffer returnCriteria = new StringBuffer(criteria.toString());
        
        if (ttype!=null) {
            if ("x".equalsIgnoreCase(ttype))
                returnCriteria.append(" AND (").append(TTYPE).append("=")
                .append(quoteSQLString("x"))
                .append(" OR ").append(TTYPE).append(" IS NULL)");
            else if ("r".equalsIgnoreCase(ttype))
                returnCriteria.append(" AND ").append(TTYPE).append("=")
                .append(quoteSQLString("r"));
            else if ("b".equalsIgnoreCase(ttype))
                returnCriteria.append(" AND (").append(TTYPE).append("=")
                .append(quoteSQLString("b"))
                .append(" OR ").append(TTYPE).append(" IS NULL)");
            else if ("l".equalsIgnoreCase(ttype))
                returnCriteria.append(" AND (").append(TTYPE).append("=")
                .append(quoteSQLString("l"))
                .append(" OR ").append(TTYPE).append(" IS NULL)");
        }

        if (assettypes.length == 0) {
                return new DoubleStringList(0,NAME,"id");
        }

        // typed templates of the requested asset types
        StringBuffer sb = new StringBuffer();
        addClause(sb, "t0.id AS id,t0.name AS name", assettypes, 0, returnCriteria.toString(), pubid, subtype, excludeVariants);
        
        // ORDER BY 1 sorts by the first selected column, the id; the final order is set later by
        // the sort of the merged names.
        IList ttmatch = QuerySQL(sb.toString()+" ORDER BY 1 ASC");

        StringBuffer from = new StringBuffer(" FROM " + assetPrimaryTableName + " t1");
        sb = new StringBuffer();
        StringBuffer unfilteredsb = new StringBuffer();

        // addPubIdClause appends to returnCriteria itself, so from here on returnCriteria also
        // carries the AssetPublication join that sb relies on.
        if (pubid!=null)
            addPubIdClause("t1", from, returnCriteria, pubid);

        sb.append("SELECT t1.*")
            .append(from).append(" WHERE ")
            .append(returnCriteria)
            .append(" AND ")
            .append("subtype")
            .append(" IS NULL");

        unfilteredsb.append("SELECT t1.* FROM ")
            .append(assetPrimaryTableName).append(" t1 WHERE ")
            .append(criteria)   // criteria w/o ttype restricted
            .append(" AND ")
            .append("subtype")
            .append(" IS NULL");

        int i;
        // With the single asset type, this adds one NOT EXISTS clause to each of the two candidate
        // queries.
        for (i = 0; i < assettypes.length; i++) {
            // exclude typeless templates calling typed templates of another asset type
              addTypelessClause(  sb, assettypes, i );
            addTypelessClause(  unfilteredsb, assettypes, i );
        }

        IList candidateList = QuerySQL(sb.toString());

        Hashtable ht = new Hashtable();

        // Pruning runs only when at least one filtered typeless candidate exists.
        if (candidateList.hasData()) {
            IList unfilteredCandidateList = QuerySQL(unfilteredsb.toString());
            try {
                Hashtable unfilteredht = new Hashtable();

                for (i=0;candidateList.moveToRow(3,i+1);i++) {
                    String name = candidateList.getValue(NAME);
                    String id = candidateList.getValue("id");
                    ht.put(name,id);
                }


                // unfilteredht maps name to id for every non-voided typeless template that passes
                // the called-type test, whatever its ttype; the ids are then used to fetch all
                // their typeless callees in one call.
                String idArray[] = new String[unfilteredCandidateList.numRows()];
                for (i=0;unfilteredCandidateList.moveToRow(3,i+1);i++) {
                    String name = unfilteredCandidateList.getValue(NAME);
                    String id = unfilteredCandidateList.getValue("id");
                    unfilteredht.put(name,id);
                    idArray[i] = id;
                }

                // fetch the typeless children of the unfiltered candidates
                IList childrenList = calledTable.getTypelessChildren(idArray);

                // children: Hash(id)->Hash(child_name)->child_name
                Hashtable children = new Hashtable();

                for (i=0;childrenList.moveToRow(3,i+1);i++) {
                    String owner = childrenList.getValue("ownerid");
                    String tname = childrenList.getValue("tname");

                    // Callee names lose their leading "/" so they can be compared with candidate
                    // names.
                    String name = tname.substring(1);
                    Hashtable carray = (Hashtable)children.get(owner);
                    if (carray==null) {
                        carray = new Hashtable();
                        children.put(owner,carray);
                    }
                    carray.put(name,name);
                }

                boolean deleteFlag;
                // Repeats until nothing changes: a typeless template with a typeless callee
                // missing from unfilteredht is dropped from both tables, and the scan restarts
                // after each drop because the drop can make its own callers fail. Example: /A
                // calls /B, and /B calls a typed template of another type; B was never a
                // candidate, so A is dropped.
                do {
                    deleteFlag = false;
                    // go through every remaining template and remove those with typeless
                    // children that do not match any of the unfiltered names

                    Enumeration unfilteredEnum = unfilteredht.keys();
                    while (unfilteredEnum.hasMoreElements()) {
                        String tname = (String)unfilteredEnum.nextElement();
                        String id = (String)unfilteredht.get(tname);
                        Hashtable child = (Hashtable)children.get(id);
                        if (child==null) continue;
                        Enumeration childEnum = child.keys();
                        while (childEnum.hasMoreElements()) {
                            String childKey = (String)childEnum.nextElement();
                            if (unfilteredht.containsKey(childKey)) continue;
                            // child key isn't among the unfiltered names
                            deleteFlag = true;
                            break;
                        }

                        if (deleteFlag) {
                            ht.remove(tname);
                            unfilteredht.remove(tname);
                            break;
                        }
                    }
                } while (deleteFlag);

            }
            catch(NoSuchFieldException e)
            {
              log.error(e, e);
              csHandle.SetErrno(XcelErrorCode.MISSING_FIELD);
              throw new AssetException(e.getMessage(), false);   
            }
        } // candidateList.hasData()

        // Each entry is "name,tname,id", where typeless entries use "/name" as tname and typed
        // ones the plain name. Sorting whole strings therefore orders by name and puts a typeless
        // template before a typed one of the same name, since "/" sorts before letters and digits.
        String sortArray[] = new String[ht.size()+ttmatch.numRows()];
        i=0;
        Enumeration sortEnum = ht.keys();
        while (sortEnum.hasMoreElements()) {
            String name = (String)sortEnum.nextElement();
            sortArray[i++] = name + ",/"+name+","+ht.get(name);
        }

        try {
            for (int j=0; ttmatch.moveToRow(3,j+1); j++) {
                sortArray[i++] = ttmatch.getValue(NAME) + "," +ttmatch.getValue(NAME)+","+ ttmatch.getValue("id");
            }
        }
        catch(NoSuchFieldException e)
        {
          log.error(e, e);
          csHandle.SetErrno(XcelErrorCode.MISSING_FIELD);
          throw new AssetException(e.getMessage(), false);
        }
        Arrays.sort(sortArray);
        DoubleStringList ssl = new DoubleStringList(sortArray.length,NAME,"id");
        i=0;
        // The name column gets the tname part between the first and second comma, and the id
        // column gets the rest. Example: "Head,/Head,42" becomes name "/Head" and id "42".
        for (int k=0; k<sortArray.length; ) {
                String nametname = sortArray[k++];
                int index = nametname.indexOf(",")+1;
                int index2 = nametname.indexOf(",",index);
                ssl.setRow(i, nametname.substring(index,index2), 
                        nametname.substring(index2+1));
                i++;
        }
        return ssl;
    }
    
    /**
     * Makes the same selection as listIds for any number of asset types, with the ttype, category
     * and excludeVariants filters taken from the caller, and returns name, tname, category, id and
     * description. A typed name must exist for every listed asset type, and for each listed type a
     * typeless candidate must call no typed template that lacks that type.
     */
    private IList listTNames(
        String[] assettypes, 
        String subtype, 
        String pubid, 
        String ttype, 
        String categories,
        Boolean excludeVariants 
    ) throws AssetException {
        Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
        /* Same as listIds, but add the description and category fields as well as the tname */

	StringBuffer criteria = new StringBuffer("status!=" + quoteSQLString("VO"));
	StringBuffer returnCriteria = new StringBuffer(criteria.toString());
	if (ttype!=null) {
	    if ("x".equalsIgnoreCase(ttype))
		returnCriteria. append(" AND (").append(TTYPE).append("=")
		.append(quoteSQLString("x"))
		.append(" OR ").append(TTYPE).append(" IS NULL)");
	    else if ("r".equalsIgnoreCase(ttype))
		returnCriteria.append(" AND ").append(TTYPE).append("=")
		.append(quoteSQLString("r"));
	    else if ("b".equalsIgnoreCase(ttype))
		returnCriteria.append(" AND (").append(TTYPE).append("=")
		.append(quoteSQLString("b"))
		.append(" OR ").append(TTYPE).append(" IS NULL)");
	    else if ("l".equalsIgnoreCase(ttype))
		returnCriteria.append(" AND (").append(TTYPE).append("=")
		.append(quoteSQLString("l"))
		.append(" OR ").append(TTYPE).append(" IS NULL)");
	}

        if ( categories != null && categories.length() > 0)
        {
                // If a category filter was passed in, then append it to the where clause.
                // Format of categories string is 'AKEP,ALL,XOP'
            returnCriteria.append(" AND ").append(CATEGORY).append(" IN (");
                StringTokenizer tok = new StringTokenizer(categories,",");

                int i=0;
                while (tok.hasMoreTokens()) {
                    if (i>0) returnCriteria.
                        append(",").append(quoteSQLString(tok.nextToken()));
                    else     returnCriteria.
                        append(quoteSQLString(tok.nextToken()));
                    i++;
                }
                returnCriteria.append(")");
        }

        if (assettypes.length == 0) {
                return new FiveColumnStringList(0,NAME,"tname", DESCRIPTION, CATEGORY, "id");
        }
        
        // typed templates of the requested asset types
        StringBuffer sb = new StringBuffer();
        addClause(sb, "t0.name AS name,t0.name AS tname, t0.description AS description ,t0.id  AS id  ,t0.category  AS category",
		assettypes, 0, returnCriteria.toString(), pubid, subtype, excludeVariants);
        // Lists the extra tables the addClause query joins, with the leading comma stripped, and
        // passes them to QuerySQL as its second argument.
        String extraTables =
		(pubid!=null?",AssetPublication":"")+
		((excludeVariants!=null && excludeVariants)?",ElementCatalog":"")+
		(assettypes.length==1 && subtype!=null?","+assetPrimaryTableName + "_Subtypes":"");

        extraTables = Utilities.goodString(extraTables)?extraTables.substring(1):"";
        IList ttmatch = QuerySQL(sb.toString()+" ORDER BY 1 ASC",extraTables);

	StringBuffer from = new StringBuffer(" FROM " + assetPrimaryTableName + " t1");
	sb = new StringBuffer();
	StringBuffer unfilteredsb = new StringBuffer();

        if (pubid!=null)
                addPubIdClause("t1", from, returnCriteria, pubid);

        sb.append("SELECT t1.*")
        .append(from).append(" WHERE ")
        .append(returnCriteria)
        .append(" AND ")
        .append("subtype")
        .append(" IS NULL");

        unfilteredsb.append("SELECT t1.* FROM ")
        .append(assetPrimaryTableName).append(" t1 WHERE ")
        .append(criteria)   // criteria w/o ttype restricted
        .append(" AND ")
        .append("subtype")
        .append(" IS NULL");

	int i;
	for (i = 0; i < assettypes.length; i++) {
	  // exclude typeless templates calling typed templates of another asset type
	  addTypelessClause(  sb, assettypes, i );
	  addTypelessClause(  unfilteredsb, assettypes, i );
	}

	extraTables = (pubid!=null?",AssetPublication":"")+
			(i<assettypes.length?","+calledTable.getTableName():"");

	extraTables = Utilities.goodString(extraTables)?extraTables.substring(1):"";

	// The filtered typeless candidates carry ttype, category and site restrictions through
	// returnCriteria.
	IList candidateList = QuerySQL(sb.toString(),extraTables);

	Hashtable ht = new Hashtable();
	if (candidateList.hasData()) {
	    extraTables = i<assettypes.length?","+calledTable.getTableName():"";
	    extraTables = Utilities.goodString(extraTables)?extraTables.substring(1):"";

	    IList unfilteredCandidateList = QuerySQL(unfilteredsb.toString(),extraTables);
	    try {
		Hashtable unfilteredht = new Hashtable();

		// Each filtered candidate is kept as a TemplateData keyed by name, so a later row with the
		// same name replaces an earlier one.
		for (i=0;candidateList.moveToRow(3,i+1);i++) {
		    String name = candidateList.getValue(NAME);
		    TemplateData data = 
		    	new TemplateData(
			    candidateList.getValue("id"), candidateList.getValue(NAME),
		    candidateList.getValue(DESCRIPTION),candidateList.getValue(CATEGORY));
		    
		    ht.put(name,data);
		}

		String idArray[] = new String[unfilteredCandidateList.numRows()];
		// As in listIds, the unfiltered set maps name to id and collects the ids for fetching
		// typeless callees.
		for (i=0;unfilteredCandidateList.moveToRow(3,i+1);i++) {
		    String name = unfilteredCandidateList.getValue(NAME);
		    String id = unfilteredCandidateList.getValue("id");
		    unfilteredht.put(name,id);
		    idArray[i] = id;
		}

		// fetch the typeless children of the unfiltered candidates
		IList childrenList = calledTable.getTypelessChildren(idArray);

		// children: Hash(id)->Hash(child_name)->child_name
		Hashtable children = new Hashtable();

		for (i=0;childrenList.hasData() && childrenList.moveToRow(3,i+1);i++) {
		    String owner = childrenList.getValue("ownerid");
		    String tname = childrenList.getValue("tname");
		    String name = tname.substring(1);
		    Hashtable carray = (Hashtable)children.get(owner);
		    if (carray==null) {
		        carray = new Hashtable();
		        children.put(owner,carray);
		    }
		    carray.put(name,name);
		}

		boolean deleteFlag;
		// The same prune-until-stable loop as in listIds: dropping one template restarts the scan,
		// because its callers may now fail.
		do {
		    deleteFlag = false;
		    // go through every remaining template and remove those with typeless
		    // children that do not match any of the unfiltered names
		     
		    Enumeration unfilteredEnum = unfilteredht.keys();
		    while (unfilteredEnum.hasMoreElements()) {
		        String tname = (String)unfilteredEnum.nextElement();
		        String id = (String)unfilteredht.get(tname);
		        Hashtable child = (Hashtable)children.get(id);
		        if (child==null) continue;
		        Enumeration childEnum = child.keys();
		        while (childEnum.hasMoreElements()) {
		            String childKey = (String)childEnum.nextElement();
		            if (unfilteredht.containsKey(childKey)) continue;
		            // child key isn't among the unfiltered names
		            deleteFlag = true;
		            break;
		        }

		        if (deleteFlag) {
		            ht.remove(tname);
		            unfilteredht.remove(tname);
		            break;
		        }
		    }
		} while (deleteFlag);
	    } // try
	    catch(NoSuchFieldException e)
	    {
		log.error(e, e);
		csHandle.SetErrno(XcelErrorCode.MISSING_FIELD);
		throw new AssetException(e.getMessage(), false);
	    }
	} // candidateList.hasData()

	// The column order is name, tname, category, id, description, which matches the argument order
	// of setRow below.
	FiveColumnStringList fcsl = new FiveColumnStringList(ht.size()+ttmatch.numRows(),NAME,"tname", CATEGORY, "id", DESCRIPTION);

	i=0;
	int k=0;
	Enumeration tnameElements = ht.elements();
	// sorted by name and tname
	TreeMap<String, TemplateData> sortedTemplates = new TreeMap<String,TemplateData>();
	while (tnameElements.hasMoreElements()) {
	    TemplateData templateData = (TemplateData)tnameElements.nextElement();
	    // Surviving typeless candidates get "/" plus their name as tname before they are keyed.
	    templateData.setTname("/"+templateData.getName());
	    // Keys of the form "name,tname" sort the output. A typeless and a typed template of the
	    // same name get distinct keys, with "Head,/Head" before "Head,Head"; when two rows share a
	    // key, only the last one is kept.
	    sortedTemplates.put(templateData.getName()+","+templateData.getTname(), templateData);
	}
	int j=0; 
	try {
	    for (j=0; ttmatch.moveToRow(3,j+1); j++) {
		TemplateData data = 
			new TemplateData(
		    ttmatch.getValue("id"), ttmatch.getValue(NAME),
		    ttmatch.getValue(DESCRIPTION),ttmatch.getValue(CATEGORY));
	    // A typed match uses its own name as tname.
	    data.setTname(data.getName());
	    sortedTemplates.put(data.getName()+","+data.getTname(), data);
	    }
	} // try
	catch(NoSuchFieldException e)
	{
	    log.error(e, e);
	    csHandle.SetErrno(XcelErrorCode.MISSING_FIELD);
	    throw new AssetException(e.getMessage(), false);
	}

	java.util.Collection<TemplateData> templates = sortedTemplates.values();
	for(Iterator<TemplateData> iter = templates.iterator(); iter.hasNext();)
	{
		TemplateData template = iter.next();
		fcsl.setRow(k++, 
	    		template.getName(), 
	    		template.getTname(), 
	    		template.getCategory(), 
	    		template.getId(),
	    		template.getDescription());
	}
	return fcsl;
    }
    
        /**
         * Appends a NOT EXISTS that rejects a template t1 which calls some name without "/" that
         * is not the name of a template of assetTypes[index] also called by t1. The aliases carry
         * the index so clauses for different types do not clash. Example: with Article, a template
         * calling typed T1 survives only if some template named T1 has subtype Article.
         */
        private void addTypelessClause(StringBuffer sb, String assetTypes[], int index)
            throws AssetException {
	    sb.append(" AND NOT EXISTS(");
	    sb.append("SELECT 'x' FROM ").append(calledTable.getTableName()).append(" x").append(index);
	    sb.append(" WHERE x").append(index).append(".").append(CalledTable.getOwnerIDColumn()).append("=t1.")
		.append("id");
	    sb.append(" AND x").append(index).append(".").append(CalledTable.getTNameColumn()).
		    append(" NOT LIKE '/%' ");
	    sb.append(" AND x").append(index).append(".").append(CalledTable.getTNameColumn()).append(" NOT IN(");
	    sb.append(" SELECT DISTINCT z").append(index).append(".").append(NAME);
	    sb.append(" FROM ").append(calledTable.getTableName()).append(" y").append(index).append(",");
	    sb.append(assetPrimaryTableName).append(" z").append(index);
	    sb.append(" WHERE y").append(index).append(".").append(CalledTable.getTNameColumn()).append("=z")
		.append(index).append(".").append(NAME);
	    sb.append(" AND y").append(index).append(".").append(CalledTable.getOwnerIDColumn()).append("=t1.")
		.append("id");
	    sb.append(" AND z").append(index).append(".").append("subtype").append("=")
		.append(quoteSQLString(assetTypes[index]));
	    sb.append("))");
        }

        /**
         * Builds SELECT rcolumns FROM the primary table aliased t<index>, adding the criteria,
         * optional site and ElementCatalog joins and the subtype test. For each further asset type
         * it nests AND EXISTS(SELECT 'x' …) on the same name, so only names typed for every listed
         * type remain. Example: {Article, Page} gives … t0.subtype='Article' AND EXISTS(…
         * t0.name=t1.name … t1.subtype='Page').
         */
        private void addClause(StringBuffer sb, String rcolumns, String assetTypes[], int index, String criteria, String pubid, String subtype, Boolean excludeVariants)
            throws AssetException {
                String tid = "t"+index;
                sb.append("SELECT ").append(rcolumns);

                StringBuffer from = new StringBuffer(" FROM " + assetPrimaryTableName + " "+tid);
	        StringBuffer where = new StringBuffer(" WHERE ");

	        if (criteria!=null)
		    where.append(criteria);

                if (pubid!=null)
                    addPubIdClause(tid, from, where, pubid);

                if (excludeVariants!=null && excludeVariants.booleanValue()) {
			from.append(",ElementCatalog");
			where.append(" AND ").append(tid).append(".").append(ROOTELEMENT).
				append("=ElementCatalog.elementname");
                }


                // The applicable-subtype filter applies only with one asset type and only at the
                // outer level, because the recursion passes a null subtype. A subtypes row owned
                // by the template must hold the given subtype, or NULL for an empty subtype, or
                // "*".
                if (assetTypes.length==1 && subtype!=null) {
			String subtypes = assetPrimaryTableName + "_Subtypes";
			from.append(",").append(subtypes).append(" s0");
			where.append(" AND (").append(tid).append(".id=s0.ownerid ");
			if (subtype.length() > 0)
			    where.append(" AND (s0.subtype=").append(quoteSQLString(subtype));
			else
			    where.append(" AND (s0.subtype IS NULL");
			where.append(" OR s0.subtype=").append(quoteSQLString("*")).append("))");
                }

                sb.append(from.toString())
		    .append(where.toString())
		    .append(" AND ").append(tid).append(".").append("subtype")
		    .append("=").append(quoteSQLString(assetTypes[index]));

                if (index<assetTypes.length-1) {
    		    sb.append(" AND EXISTS(");

		    index++;

		    // The name-equality condition is added to criteria, so it is carried into every deeper
		    // level as well.
		    String newCriteria =
			tid+"."+NAME+"="+"t"+index+"."+NAME;

		    if (criteria==null)
			criteria = newCriteria;
		    else
			criteria = criteria+" AND "+newCriteria;

                    addClause(sb, "'x'", assetTypes, index, criteria, pubid, null, excludeVariants);

    		    sb.append(")");
    		}
        }


        /**
         * Joins AssetPublication on the asset id and accepts rows for the given site or for pubid
         * 0; from and where are changed in place.
         */
        private void addPubIdClause(String t, StringBuffer from, StringBuffer where, String pubid)
        {
                from.append(",AssetPublication");
                where.append(" AND ")
                     .append(t)
                     .append(".id=")
                     .append("AssetPublication")
                     .append(".assetid");

                where.append(" AND (").append("AssetPublication")
                     .append(".pubid=")
                     .append(toNumericLiteral(pubid))
                         .append(" OR ").append("AssetPublication")
                     .append(".pubid=0")
                     .append(")");
        }

        /**
         * Example: " 42 " gives "42"; null gives the text null; non-numeric text throws
         * NumberFormatException.
         */
        private static String toNumericLiteral(String id)
        {
                if (id == null)
                    return "null";
                return Long.valueOf(id.trim()).toString();
        }

    /*
        Return the id of the template that matches (tname,assettype,pubid), or null.
        If tname starts with a "/", the typeless template of that name is looked up;
        otherwise the template of that name, restricted to assettype if it is not null.
      */
    public String getTemplateID(String tname, String assettype, String pubid)
        throws AssetException 
    {
          Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
          String template = assetPrimaryTableName;

          String tablealias = "t1";

          // FROM
          StringBuffer from = new StringBuffer(" FROM " + template + " "+tablealias);

          // WHERE
          StringBuffer where = new StringBuffer(" WHERE ");
          // A leading "/" selects the typeless template by the rest of the name. Otherwise a null
          // assettype matches the name under any subtype.
          if (tname.startsWith("/")) {
                where.append(tablealias).append(".").append("subtype").append(" IS NULL AND ");
                where.append(tablealias).append(".").append(NAME).append("=").append(quoteSQLString(tname.substring(1)));
          } else {
                where.append(tablealias).append(".").append(NAME).append("=").append(quoteSQLString(tname));
	        if (assettype!=null)
		    where.append(" AND ").append(tablealias).append(".").append("subtype").
			append("=").append(quoteSQLString(assettype));
          }

          // The site join is added here for every lookup, whatever tname is.
          addPubIdClause(tablealias, from, where, pubid);

          // SELECT
          IList idlist = QuerySQL(
                "SELECT "+tablealias+".id AS id"+from+where);

	  String templateid = null;

          try
          {
              // Only the first matching row's id is returned. A missing id column is logged and
              // null is returned.
              if (idlist != null && idlist.hasData())
              {
                  templateid = idlist.getValue("id");
              }
          }
          catch(NoSuchFieldException e)
          {
            log.error("TemplateManager:getTemplateID NoSuchFieldException exception " + e);
          }

	  return templateid;
    }

    /**
     * Deletes many templates at once, taking the ids from the map's values. The root elements of
     * the non-voided ones lead to their element catalog entries and site pages. Side-table rows
     * are removed by owner id, then the primary rows through the superclass. An empty map does
     * nothing.
     */
    public void deleteassetsNoLocks(Map assetids) throws AssetException
    {
        IList templaterootelements;
        String query,ids;
        StringBuffer assets = new StringBuffer();
        int num = assetids.size();
        String templateids[] = new String[num];

        if (num > 0)
        {
            boolean needscomma = false;

            Set keys = assetids.keySet();
            Iterator it = keys.iterator();
            String key,assetid;

            int i = 0;
            while (it.hasNext())
            {
                if (needscomma)
                    assets.append(",");
                needscomma = true;
                key = (String)it.next();
                assetid = (String)assetids.get(key);
                // Each id is parsed as a long before it goes into the IN list.
                assets.append(toNumericLiteral(assetid));

                templateids[i] = assetid;
                i++;
            }
            ids = assets.toString();
            query = "Select " + ROOTELEMENT +
                    " from " + assetPrimaryTableName +
                    " where id in (" + ids + ")" +
                    " and status<>" + quoteSQLString("VO");

            templaterootelements = QuerySQL(query);
	  try
	  {
		if (templaterootelements != null && templaterootelements.hasData())
		{
          		String[] roots = new String[templaterootelements.numRows()];
        		for (i=0;templaterootelements.moveToRow(3,i+1);i++) {
		    		roots[i] = templaterootelements.getValue(ROOTELEMENT);
        		}
        		// Root element values are first mapped to element catalog names; only those names
        		// are deleted and used to remove site catalog pages.
        		String[] rootelements = elementCatalogTable.getElementNames(roots);

			if (rootelements != null && rootelements.length > 0)
			{
				elementCatalogTable.deleteEntries(rootelements);
				SiteCatalog.removeByRootElement(csHandle, rootelements);
			}
		}
	        // Side-table rows are removed for every given id, voided templates included.
	        getSubtypeTable().deleteOwners(templateids);
        	argsTable.deleteOwners(templateids);
	        compTable.deleteOwners(templateids);
        	calledTable.deleteOwners(templateids);
        	thumbnailTable.deleteOwners(templateids);
        	mapTable.deleteOwners(templateids);
        	super.deleteassetsNoLocks(assetids);
	  }
	  catch(NoSuchFieldException ex)
          {

	    throw new AssetException("TemplateManager.deleteassetsNoLocks exception " + ex);
          }
        }
    }
    
     /**
      * Rebuilds the site pages of templates listed under pubid 0 when a site is added or removed,
      * since their pages depend on the set of sites. On removal, the removed site's name is first
      * taken out of each template's publication names. Old pages are removed by root element and
      * the rebuilt set is added.
      */
     public void addRemoveSite(String pubid, boolean added)
     throws AssetException
     {
        // refresh the site catalog entries of templates shared to all sites
        try
        {
          IList sharedToAny = Asset.List(csHandle, new FTValList(), null, this.assetPrimaryTableName, new Long(0L), true);
          
          if(sharedToAny != null && sharedToAny.hasData())
          {
            for(int i=0;sharedToAny.moveToRow(3,i+1); ++i)
            {
              
              // Each template is loaded again from storage, so the rebuild works from its stored
              // data.
              TemplateInstance ai = (TemplateInstance)load(sharedToAny.getValue("id"), 1);
              if(!added)
              {
                FTValList where = new FTValList();
                where.setValString("id", pubid);
                // The site is found by id, and its name is read from the current row of the
                // result.
                IList thePub=Publication.List(csHandle, where, null);
                if(thePub != null)
                  ai.adjustPubNames(csHandle, thePub.getValue(NAME), added);
              }
              ai.setSiteEntries( csHandle );
        
              String[] rootelements = new String[1];
              rootelements[0] = ai.Get(ROOTELEMENT);
            
              SiteCatalog.removeByRootElement(csHandle, rootelements);
              PageData[] pd = ai.getPageData();
              if(pd.length > 0)
              {
                // A negative add code stops the loop with an AssetException; templates already
                // handled keep their rebuilt pages.
                int errorcode = SiteCatalog.add(csHandle, pd);
                if (errorcode < 0)
                  throw new AssetException(
                      "TemplateManager:addRemoveSite failed to update SiteCatalog for" + ai.Get(NAME) + " error: "+errorcode);
              }
              
              
            }
          }
      }
      catch (NoSuchFieldException ex)
      {
         throw new AssetException("TemplateManager.addRemoveSite exception " + ex);
      }

     }
     
    /*
       Returns the dependents of the super class together with every asset type
       that can be rendered using a template.
    */
    public String[] getAssetTypeDependents() throws AssetException {
	// The Hashtable removes duplicates between the superclass list and the legal subtypes. The
	// array order follows Hashtable enumeration and is not sorted.
	Hashtable ht = new Hashtable();

        String[] starting = super.getAssetTypeDependents();
        for (int i=0; i<starting.length; i++)
		ht.put(starting[i],starting[i]);

        try{
                IList assettypes;

                // Called with no pubid and excludeTypeless false, so its blank first row adds an
                // empty string to the dependents.
                assettypes = getLegalSubtypes(null,false);

                String subtype;

                for (int i=0;assettypes.moveToRow(3,i+1);i++) {
                        subtype = assettypes.getValue("subtype");
			ht.put(subtype,subtype);
		}
        }
        catch(NoSuchFieldException ex)
        {
		throw new IllegalStateException("Unexpected NoSuchFieldException thrown fetching asset dependents."+
			"  Coding error or database corruption.", ex);
        }

	String[] allDependents = new String[ht.size()];

	Enumeration dependentEnum = ht.keys(); 

	int i=0;
	while (dependentEnum.hasMoreElements()) {
		allDependents[i] = (String)dependentEnum.nextElement();
		i++;
	}

	return allDependents;
    }
    
   /**
    * Attempt to get a key for a specified asset. For Templates, this involves applying
    * the lookup operation on the map data.
    * @param pubid The id of the publication being examined.
    * @param assetID The id of the asset being examined.
    * @param key The key to lookup.
    * @param substitution The substitution passed to the map lookup.
    * @return The result of the map lookup.
    */ 
   public String lookupKey(Long pubid, String assetID, String key, String substitution)
    throws AssetException
   {
       // The lookup is handled entirely by the map table for this asset id and publication.
       return mapTable.lookupKey( pubid, assetID, key, substitution );
   }
    
    
    /**
     * Row holder for listTNames. The constructor leaves tname unset; it is filled in later with
     * either the name or "/" plus the name.
     */
    private class TemplateData
    {
    	private String id;
    	private String name;
    	private String tname;
    	private String category;
    	private String description;
    	
    	public TemplateData(String id, String name, String description, String category)
    	{
    		this.id = id;
    		this.name = name;
    		this.category = category;
    		this.description = description;
    	}

		public String getTname() {
			return tname;
		}

		public void setTname(String tname) {
			this.tname = tname;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
    }

    /**
     * Combines the value helpers' definitions, category, template type, ACL, page criteria,
     * element and applicable subtypes with definitions made from templateDef, all marked as
     * metadata, and returns a clone of the merged list. A NoSuchFieldException is logged, and a
     * clone of an empty list is returned.
     */
    protected List<AttributeDef> getAttributesDefinitions(String subType){
    	Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
    	List<AttributeDef> ret = new ArrayList<AttributeDef>(); 
    	List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
    	try {
			attributeList.add(ArgStruct.getArgumentsAttributeDef(csHandle));
			attributeList.add(CompositionValues.getCompositionAttributeDef(csHandle));
			attributeList.add(CalledValues.getCalledAttributeDef(csHandle));
			attributeList.add(ThumbnailValues.getThumbnailAttributeDef(csHandle));
			attributeList.add(MapValues.getMappingAttributeDef(csHandle));
			attributeList.add(this._getCategory(csHandle));
			attributeList.add(this._getTemplateType(csHandle));
	        // The ACL definition is left out when currentUser is "2", and adfnocache is set to
	        // "true" instead, the same branch inspect takes.
	        if(!"2".equals(csHandle.GetSSVar("currentUser")))
	        	attributeList.add(this._getAclDef(csHandle));
	        else {
                    csHandle.SetVar("adfnocache","true");
	        }
	        attributeList.add(this._getPageCriteriaDef(csHandle));
	        attributeList.add(this._getElementDef(csHandle));
			// Called with a null pubid, so the inner string definition gets no enum choices.
			attributeList.add(_getApplicationSubtypesDef(csHandle, null, null));
			List<AttributeDef> availableAttributeList = Asset.assetColToAttributeDef(templateDef);
			//Let's make all attributes metadata attributes
			for (AttributeDef def : availableAttributeList)
				def.setIsMetadataAttribute(true);
			// Only the templateDef definitions are flagged here; the helper definitions keep
			// whatever metadata flag they were given when built.
			ret = Asset.mergeAttributeList(availableAttributeList , attributeList);
		} catch (NoSuchFieldException ex) {
			log.error("Unexpected failure reading attribute definitions ",ex);
		} 
    	return cloneAttributeDefList(ret);
    }
    
    /**
     * The codes x, b, r and l match those tested by the ttype filters of listUniqueNames, listIds
     * and listTNames.
     */
    private AttributeDef _getTemplateType(ICS ics) throws NoSuchFieldException {
		Map<String,String> ttypenumValues = new HashMap<String,String>();
		ttypenumValues.put("x","external");
		ttypenumValues.put("b","body");
		ttypenumValues.put("r","raw");
		ttypenumValues.put("l","layout");
		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null,ttypenumValues);		
	    String displayName = Asset.getUIName(ics, getAssetTypeName(), TTYPE, "Template Type");
	    AttributeDef attdef = new AttributeDefImpl(TTYPE, displayName, AttributeTypeEnum.STRING, false);
	    attdef.setIsMetadataAttribute(true);
	    AttributeDefProperties categoryProperties = new AttributeDefProperties();
	    categoryProperties.setEnumData(enumData);
		categoryProperties.setEditable(true);
		attdef.setProperties(categoryProperties);
		return attdef;
    }
    
    private AttributeDef _getCategory(ICS ics) throws NoSuchFieldException {    	
        FTValList where = new FTValList();			
		where.setValString("assettype",getAssetTypeName());
		IList categoryCodes = ContentCatalog.Lookup(ics,"Category",where,null);
		Map<String,String> categoryenumValues = new HashMap<String,String>();
		if ( (null != categoryCodes) && categoryCodes.hasData()) { 
	        // Reads the current row and then moves on, once per row, with numRows bounding the
	        // loop; a later row with the same category code replaces the earlier label.
	        for (int x=0; x<categoryCodes.numRows(); ) {
				String category = categoryCodes.getValue("category");
				String disp = categoryCodes.getValue("description");
				categoryenumValues.put(category,disp);
	            x++;
	    		categoryCodes.moveToRow(1,0);
			}
		}
        	
            if (categoryCodes != null) 
            ics.RegisterList(categoryCodes.getName(), null);

    	AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null,categoryenumValues);		
	    String displayName = Asset.getUIName(ics, getAssetTypeName(), CATEGORY, "Category");
	    AttributeDef attdef = new AttributeDefImpl(CATEGORY, displayName, AttributeTypeEnum.STRING, false);
	    attdef.setIsMetadataAttribute(true);
	    AttributeDefProperties categoryProperties = new AttributeDefProperties();
	    categoryProperties.setEnumData(enumData);
		categoryProperties.setEditable(true);
		attdef.setProperties(categoryProperties);
		return attdef;
    }
    
    /**
     * Builds a multi-valued array that needs at least one element. Only with a non-empty pubid is
     * the inner string limited to the site's legal subtypes, each with an empty label, plus "*"
     * labelled Any, which is added only when subtypes were found.
     */
    private AttributeDef _getApplicationSubtypesDef(ICS ics, String subType, String pubid) throws NoSuchFieldException
    {	    
		

        AttributeDef stringDef = new AttributeDefImpl("Applicable SubTypes", AttributeTypeEnum.STRING);
        if(Utilities.goodString(pubid))
        {
    		IList subtypes = com.zalralix.xcelerate.asset.Asset.callGetLegalSubtypes(ics, subType,new Long(pubid));
    		Map<String,String> subtypesnumValues = new HashMap<String,String>();
    		if ( (null != subtypes) && subtypes.hasData()) { 
    	        for (int x=0; x<subtypes.numRows(); ) {
    				String subtype = subtypes.getValue("subtype");
    				subtypesnumValues.put(subtype,"");
    	            x++;
    	            subtypes.moveToRow(1,0);                                                                                          
    			}
    			subtypesnumValues.put("*","Any");
    		}
    		if( subtypes !=null ) ics.RegisterList(subtypes.getName(), null);
        	AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null,subtypesnumValues);
        	AttributeDefProperties stringDataProps = new AttributeDefProperties();
        	stringDataProps.setEnumData(enumData);
        	stringDef.setProperties(stringDataProps);
        }
        AttributeDefProperties applicableSubtypeProps = new AttributeDefProperties();
        applicableSubtypeProps.setEditable(Boolean.TRUE);
        applicableSubtypeProps.setMinElementCount(1);
        applicableSubtypeProps.setDataMap(Collections.singletonMap(stringDef.getName(), stringDef));
        applicableSubtypeProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        String displayName = Asset.getUIName(ics, getAssetTypeName(), SUBTYPES, "Applicable Subtypes");
        AttributeDef attdef = new AttributeDefImpl(SUBTYPES,displayName ,AttributeTypeEnum.ARRAY, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(applicableSubtypeProps);
        return attdef;
    }
    
    /**
     * ACL names from SystemACL become the allowed values of a multi-valued array that may be
     * empty, each name with an empty label.
     */
    private AttributeDef _getAclDef(ICS ics) throws NoSuchFieldException
    {
        AttributeDef oneOfDef  = new AttributeDefImpl("Acls", AttributeTypeEnum.STRING);
        String query= "Select aclname from SystemACL";
 		IList acls = csHandle.SQL("SystemACL", query, null, -1, true, new StringBuffer());
 		Map<String,String> aclsnumValues = new HashMap<String,String>();
 		if ( (null != acls) && acls.hasData()) { 
        	for (int x=0; x<acls.numRows(); ) {
				String acl = acls.getValue("aclname");
 				aclsnumValues.put(acl,"");
                x++;
                acls.moveToRow(1,0);                                                                                          
 			}
 		}
        	
        if (acls != null) 
        	ics.RegisterList(acls.getName(), null);                                             
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null,aclsnumValues);
        AttributeDefProperties stringDataProps = new AttributeDefProperties();
        stringDataProps.setEnumData(enumData);
        oneOfDef.setProperties(stringDataProps);
        AttributeDefProperties aclsProps = new AttributeDefProperties();
        aclsProps.setEditable(Boolean.TRUE);
        aclsProps.setMinElementCount(0);
        aclsProps.setDataMap(Collections.singletonMap(oneOfDef.getName(), oneOfDef));
        AttributeDef attdef = new AttributeDefImpl("acl","", AttributeTypeEnum.ARRAY, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(aclsProps);
        aclsProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        return attdef;
    }
    
    /**
     * Page criteria form a multi-valued array of strings of size 255 that needs at least one
     * element.
     */
    private AttributeDef _getPageCriteriaDef(ICS ics) throws NoSuchFieldException
    {
        AttributeDef stringDef = new AttributeDefImpl("Page Criteria", AttributeTypeEnum.STRING);
        AttributeDefProperties stringDataProps = new AttributeDefProperties();
        stringDataProps.setSize(255);
        stringDef.setProperties(stringDataProps);
        AttributeDefProperties aclsProps = new AttributeDefProperties();
        aclsProps.setEditable(Boolean.TRUE);
        aclsProps.setMinElementCount(1);
        aclsProps.setDataMap(Collections.singletonMap(stringDef.getName(), stringDef));
        AttributeDef attdef = new AttributeDefImpl("pagecriteria" ,"", AttributeTypeEnum.ARRAY, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(aclsProps);
        aclsProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        return attdef;
    }

    
    /**
     * Builds the element definition from the inside out. First come the name and value default
     * arguments, each size 32, in an array that may be empty. Then the siteentry struct with
     * pagename (size 255) and those arguments, in an array of at least one. Finally the element
     * struct fields, wrapped in an editable array of at least one element.
     */
    private AttributeDef _getElementDef(ICS ics)
    {
        AttributeDef nameDef = new AttributeDefImpl("name", "", AttributeTypeEnum.STRING, true);
        AttributeDefProperties nameProps = new AttributeDefProperties();
        nameProps.setSize(32);
        nameDef.setProperties(nameProps);
        
        AttributeDef valueDef = new AttributeDefImpl("value", "", AttributeTypeEnum.STRING, true);
        AttributeDefProperties valueProps = new AttributeDefProperties();
        valueProps.setSize(32);
        valueDef.setProperties(valueProps);

        Map<String, AttributeDef> attMap = new HashMap<String, AttributeDef>();
        attMap.put("name", nameDef);
        attMap.put("value", valueDef);
        
        AttributeDef structDef = new AttributeDefImpl("Structure defaultarguments", AttributeTypeEnum.STRUCT);
        AttributeDefProperties structOneProps = new AttributeDefProperties();
        structOneProps.setDataMap(attMap);
        structDef.setProperties(structOneProps);

        AttributeDefProperties arrayAttProps = new AttributeDefProperties();
        arrayAttProps.setMinElementCount(0);
        arrayAttProps.setDataMap(Collections.singletonMap(structDef.getName(), structDef));
        arrayAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        
        AttributeDef innerArrdef = new AttributeDefImpl("defaultarguments","",  AttributeTypeEnum.ARRAY, false);
        innerArrdef.setProperties(arrayAttProps);
        
        AttributeDef pagenameDef = new AttributeDefImpl("pagename", "", AttributeTypeEnum.STRING, true);
        AttributeDefProperties pagenameProps = new AttributeDefProperties();
        pagenameProps.setSize(255);
        pagenameDef.setProperties(pagenameProps);

        Map<String, AttributeDef> attributeMap = new HashMap<String, AttributeDef>();
        attributeMap.put("pagename", pagenameDef);
        attributeMap.put("defaultarguments", innerArrdef);
        
        AttributeDef middlestructDef = new AttributeDefImpl("Structure siteentry", AttributeTypeEnum.STRUCT);
        AttributeDefProperties structTwoProps = new AttributeDefProperties();
        structTwoProps.setDataMap(attributeMap);
        middlestructDef.setProperties(structTwoProps);
        
        AttributeDefProperties carrayAttProps = new AttributeDefProperties();
        carrayAttProps.setMinElementCount(1);
        carrayAttProps.setDataMap(Collections.singletonMap(middlestructDef.getName(), middlestructDef));
        carrayAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);

        AttributeDef siteentryArrdef = new AttributeDefImpl("siteentry","",  AttributeTypeEnum.ARRAY, true);
        siteentryArrdef.setProperties(carrayAttProps);
        
        AttributeDef elementnameDef = new AttributeDefImpl("elementname", "", AttributeTypeEnum.STRING, true);
        AttributeDefProperties elementnameProps = new AttributeDefProperties();
        elementnameProps.setSize(255);
        elementnameDef.setProperties(elementnameProps);

        AttributeDef descriptionDef = new AttributeDefImpl("description", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties descriptionProps = new AttributeDefProperties();
        descriptionProps.setSize(255);
        descriptionDef.setProperties(descriptionProps);

        AttributeDef resdetails1Def = new AttributeDefImpl("resdetails1", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties resdetails1Props = new AttributeDefProperties();
        resdetails1Props.setSize(255);
        resdetails1Def.setProperties(resdetails1Props);
        
        AttributeDef resdetails2Def = new AttributeDefImpl("resdetails2", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties resdetails2Props = new AttributeDefProperties();
        resdetails2Props.setSize(255);
        resdetails2Def.setProperties(resdetails2Props);

        
        AttributeDef urlDef = new AttributeDefImpl("url", "", AttributeTypeEnum.URL, true );
        
        AttributeDef cscacheinfoDef = new AttributeDefImpl("cscacheinfo", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties cscacheinfoProps = new AttributeDefProperties();
        cscacheinfoProps.setSize(128);
        cscacheinfoDef.setProperties(cscacheinfoProps);

        AttributeDef sscacheinfoDef = new AttributeDefImpl("sscacheinfo", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties sscacheinfoProps = new AttributeDefProperties();
        sscacheinfoProps.setSize(128);
        sscacheinfoDef.setProperties(sscacheinfoProps);

        AttributeDef csstatusDef = new AttributeDefImpl("csstatus", "", AttributeTypeEnum.STRING, false);
        AttributeDefProperties csstatusProps = new AttributeDefProperties();
        csstatusProps.setSize(32);
        csstatusDef.setProperties(csstatusProps);
        
        Map<String, AttributeDef> elementattributeMap = new HashMap<String, AttributeDef>();
        elementattributeMap.put("csstatus", csstatusDef);
        elementattributeMap.put("sscacheinfo", sscacheinfoDef);
        elementattributeMap.put("cscacheinfo", cscacheinfoDef);
        elementattributeMap.put("resdetails1", resdetails1Def);
        elementattributeMap.put("resdetails2", resdetails2Def);
        elementattributeMap.put("description", descriptionDef);
        elementattributeMap.put("elementname", elementnameDef);
        elementattributeMap.put("siteentry", siteentryArrdef);
        elementattributeMap.put("url", urlDef);
        
        AttributeDef elementstructDef = new AttributeDefImpl("Structure Element", AttributeTypeEnum.STRUCT);
        AttributeDefProperties elementProps = new AttributeDefProperties();
        elementProps.setDataMap(elementattributeMap);
        elementstructDef.setProperties(elementProps);
    	AttributeDefProperties elementAttProps = new AttributeDefProperties();
        elementAttProps.setEditable(Boolean.TRUE);
        elementAttProps.setMinElementCount(1);
        elementAttProps.setDataMap(Collections.singletonMap(elementstructDef.getName(), elementstructDef));
        AttributeDef attdef = new AttributeDefImpl("element","", AttributeTypeEnum.ARRAY, true);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(elementAttProps);
        elementAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        return attdef;
    }
}
