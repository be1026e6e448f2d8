package com.zalralix.xcelerate.asset;

import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.AssetDimensionValues;
import com.zalralix.xcelerate.common.AssetRatingManager;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.common.DimParentManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.EmbeddedReferenceTableFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IEmbeddedReferenceTable;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.LockTable;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.RatableUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Asset extends AbstractObject implements IAsset, IAbstractNode, DimensionableAssetInstance, DimensionableAssetParentInstance
{

  /**
   * Transactional saving is on only when runTransCode is set and the system property
   * saveAssetInTrans is "true"; it is read once, when the class loads.
   */
  protected static boolean saveAssetInTrans = 
	    Asset.runTransCode && "true".equals(System.getProperty("saveAssetInTrans", "false"));

  private AssetType theAssetType = null;
  private AbstractNode m_oAbstractNode = null;
  private boolean m_bMayHaveAbstractNode = true;

  private int m_loadoption = 1;
  private boolean m_bChildrenLoaded = true;
  protected AssetAssociations m_AssetAssociations = new AssetAssociations();
  public static boolean useDimension = true;
  protected List<WebReferencesBean> webReferences = new ArrayList<WebReferencesBean>();

  private static final Log log_asset = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");
  

  @Override
  public int Read(ICS ics, FTValList aValue, int deptype, int loadoption)
  {
    DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
    int result = 0;
    String site;
    boolean lazyload;

    site = aValue.getValString("site");
    m_loadoption = loadoption;
    lazyload = true;
    // Load options 1 and 3 load children and publication data at once; any other value defers
    // them.
    if (loadoption == 1 || loadoption == 3)
    {
      lazyload = false;
    }
    if (site != null)
    {
      FTValList where = new FTValList();
      where.setValString("name", site);

      IList pubs = Publication.List(ics, where, null);

      if ((pubs != null) && (pubs.hasData()))
      {
        try
        {
          Long pubid = new Long(pubs.getValue("id"));
          // The site name has already been turned into a publication id, so it is taken out of the
          // criteria before the List query. The caller's list loses "site".
          aValue.remove("site");
          IList list = List(ics, aValue, null, getAssetType(ics).getStorageName(), pubid, true);
          // Exactly one matching row is needed to gather the asset; several rows set -10009, and
          // no rows keep the lookup's own error number.
          if (list != null && list.hasData() && list.numRows() == 1)
            super.Gather(ics, list, lazyload);
          else if (list != null && list.hasData())
          {
            if (list.numRows() > 1)
            {
              String sMessage = "Error: Asset.Load() more than one asset found matching criteria pagename:" + ics.GetVar("pagename");
              getLog().error(sMessage);
              ErrorCode.Set(ics, -10009, sMessage);
            }
            result = ics.GetErrno();
          }
          else
          {
            String sMessage = "Error: Asset.Load() no asset found  pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage);
            ErrorCode.Set(ics, ics.GetErrno(), sMessage);
            result = ics.GetErrno();
          }
        }
        catch (NoSuchFieldException ex)
        {
          String sMessage = "Error: Asset.Load() cannot convert site argument (" + site + ")" + " pagename:" + ics.GetVar("pagename");
          getLog().error(sMessage, ex);
          ErrorCode.Set(ics, ics.GetErrno(), sMessage);
        }

      }
      else
      {
        String sMessage = "Error: Asset.Load() invalid site argument (" + site + ")" + " pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage);
        ErrorCode.Set(ics, ics.GetErrno(), sMessage);
      }
    }
    else
    {
      result = super.Read(ics, aValue, lazyload);
    }
    if (result == 0)
    {
      if (!lazyload)
        LoadAllChildren(ics);
      else
        SetChildrenLoaded(false);

      if (useDimension(ics, theAssetType.getStorageName()))
      {
        try
        {
          AssetDimensionManager adm = dsmf.getAssetDimensionManager(theAssetType.getStorageName());
          // Dimension and group data are read only when the asset has an id.
          if (getId() != null)
          {
            setDimensions(adm.getDimensionValues(getId().getId()).getDimensions());
          }
          DimParentManager dtm = dsmf.getDimGroupManager(theAssetType.getStorageName());
          if (getId() != null)
          {
            setDimensionableAssetParents(dtm.getDimGroupValues(getId().getId()).getDimParents());
          }
        } catch (AssetException e)
        {
          getLog().error("Failure loading dimension data", e);
        }
      }
      if (RatableUtil.getInstance().isRatableAssetType(ics, theAssetType.getStorageName()))
      {
        AssetRatingManager arm = new AssetRatingManager(ics, theAssetType.getStorageName());
        AssetRatingValues arv = arm.getRatingValues(getId().getId());
        setRatings(arv.getRatings());
      }
      setTags(_getTagsHelper(ics, theAssetType.getStorageName(), getId().getId()));
      try
      {
        WebReferencesManager webReferencesManager = new WebReferencesManager(ics);
        webReferences = webReferencesManager.getUrls(getId());
      } catch (AssetException e)
      {
        getLog().error("Failure loading asset urls", e);
      }
      if (!lazyload)
        LoadAssetPub(ics);
      else
        SetAssetPubLoaded(false);

      TrackDependencies(ics, deptype);
    }
    return result;
  }

  @Override
  public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock)
  {
    // The shorter overloads use dependency type -1 and load option 2, which loads lazily.
    return Read(ics, lObjectId, iObjectVersion, bLock, -1, 2);
  }

  @Override
  public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype)
  {
    return Read(ics, lObjectId, iObjectVersion, bLock, deptype, 2);
  }

  @Override
  public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype, int loadoption)
  {
    DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
    int result = 0;

    ILockManager lockManager;
    try
    {
      lockManager = LockManagerFactory.make(ics);
      m_loadoption = loadoption;
      boolean lazyload = true;
      if (loadoption == 1 || loadoption == 3)
      {
        lazyload = false;
      }
      String lockkey = GetLockName(GetObjectType(), lObjectId);
      // The read lock covers the whole load, including children, dimensions, ratings, tags and
      // URLs. The finally block releases it even when a step throws.
      lockManager.enterReadLock(lockkey);
      try
      {
        result = super.Read(ics, lObjectId, iObjectVersion, bLock, lazyload);

        if (!lazyload)
          LoadAllChildren(ics);
        else
          SetChildrenLoaded(false);

        if (!lazyload)
          LoadAssetPub(ics);
        else
          SetAssetPubLoaded(false);

        // call dimension manager to load the dimensions
        if ((result == 0) && (useDimension(ics, theAssetType.getStorageName())))
        {
          try
          {
            AssetDimensionManager adm = dsmf.getAssetDimensionManager(theAssetType.getStorageName());
            AssetDimensionValues vals = adm.getDimensionValues(lObjectId);
            java.util.Collection<Dimension> dims = vals.getDimensions();
            setDimensions(dims);
            DimParentManager dtm = dsmf.getDimGroupManager(theAssetType.getStorageName());
            DimGroupValues dgvals = dtm.getDimGroupValues(lObjectId);
            java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> dgValIds = dgvals.getDimParents();
            setDimensionableAssetParents(dgValIds);
          }
          catch (AssetException e)
          {
            getLog().error("Failure loading dimension data", e);
            ErrorCode.Set(ics, -12080, "Failure loading dimension data");
          }
        }
        if (result == 0 && RatableUtil.getInstance().isRatableAssetType(ics, theAssetType.getStorageName()))
        {
          AssetRatingManager arm = new AssetRatingManager(ics, theAssetType.getStorageName());
          AssetRatingValues arv = arm.getRatingValues(lObjectId);
          setRatings(arv.getRatings());
        }

        // handle tags
        setTags(_getTagsHelper(ics, theAssetType.getStorageName(), lObjectId));
        try
        {
          WebReferencesManager webReferencesManager = new WebReferencesManager(ics);
          AssetId id = getId();
          if (id != null)
          {
            webReferences = webReferencesManager.getUrls(id);
          }
        } catch (AssetException e)
        {
          getLog().error("Failure loading asset urls", e);
        }

        if (result == 0 && null != lObjectId && lObjectId.equals(GetObjectId()))
        {
        	//we should track this object only if the member variables loaded are for this object Id
          	TrackDependencies(ics, deptype);
        }
      }
      finally
      {
      	lockManager.leaveReadLock(lockkey);
      }
    }
    catch (AssetException ex)
    {
      ErrorCode.Set(ics, result, ex.getMessage());
      getLog().error("Error in Asset:Read ", ex);
    }

    return result;
  }

  /*
   * Records the cache dependencies of this asset and of the assets linked from it.
   */
  @Override
  public void TrackDependencies(ICS ics, int deptype)
  {
	  // The dependency on the asset carries its updateddate and status.
	  Render.TrackDependencies(ics, deptype, GetObjectType(), GetObjectId(), GetObjectVersion(),
	          Get("updateddate"), Get("status"));
	  // A failure while reading embedded links is only logged, so the dependency already recorded
	  // for the asset itself still stands.
	  try {
		_logEmbeddedLink(ics, deptype);
	  } catch (AssetException e) {
		  log_asset.error(e);
	  } catch (NoSuchFieldException e) {
		  log_asset.error(e);
	  }
 
  }

  private void _logEmbeddedLink(ICS ics, int depType) throws AssetException, NoSuchFieldException {

    //determine if there are any embedded link dependencies
    IEmbeddedReferenceTable embeddedReferenceTable = EmbeddedReferenceTableFactory.make(ics);
    IList data = embeddedReferenceTable.getReferences(GetObjectType(), Long.toString(GetObjectId().longValue()));
    // For each linked asset record a dependency
    // to the current page
    if (null != data && data.hasData()) {
      // IList rows are numbered from 1, so the loop runs from 1 to numRows inclusive.
      for (int j = 1; j <= data.numRows(); j++) {
    	data.moveTo(j);
        // The cache item key has the form asset-<id>:<type>. For example, id 123 of type Article
        // gives "asset-123:Article".
        CacheManager.RecordItem(ics, "asset-" + data.getValue("assetid") + ":" + data.getValue("assettype"));
      }
    }
  }

  /**
   * Tracks the cached dependencies of this asset; subclasses may override it.
   */
  @Override
  public void trackCachedDependencies(ICS ics, int dependencyType)
  {
	  TrackDependencies(ics, dependencyType);
  }

  /**
   * Loads the root relation node of this asset, if there is one.
   */
  protected AbstractNode LoadRelationNode(ICS ics)
  {
    // m_bMayHaveAbstractNode stores a negative result, so a failed lookup is not repeated. An
    // asset that has no id yet is marked the same way, so giving it an id later does not cause a
    // new lookup.
    if (m_oAbstractNode == null && m_bMayHaveAbstractNode)
    {
      if (this.GetObjectId() != null)
      {

        IList objectlist = AbstractNode.lookupRootNode(ics, this.getRelationStorage(ics), this.GetObjectType(), this.GetObjectId(), null);
        try
        {
          if ((objectlist != null) && (objectlist.hasData()))
          {
            objectlist.moveTo(1);

            objectlist.getValue("nparentid");
            m_oAbstractNode = new AbstractNode(getRelationStorage(ics));
            m_oAbstractNode.Gather(ics, objectlist, true);
          }
        } catch (NoSuchFieldException ex)
        {
          getLog().error(ex, ex);
        }
        if (objectlist != null)
        {
        	//Preserve the error code during close
          int err = ErrorCode.Get(ics);
          ics.RegisterList(objectlist.getName(), null);
          ErrorCode.Set(ics, err);
          }
      }
     
      if (m_oAbstractNode == null)
        m_bMayHaveAbstractNode = false;
      // clear a "no rows" error left by the lookup
      if(ErrorCode.Get(ics) == -111)
      {
    	  ErrorCode.Clear(ics);
      }

    }
    return m_oAbstractNode;
  }

  /**
   * Loads all child nodes of this asset's relation node into its associations.
   */
  @Override
  public void LoadAllChildren(ICS ics)
  {

    if (LoadRelationNode(ics) != null)
    {
      // Children are sorted by ncode, highest first, and by nrank, lowest first, within each
      // ncode.
      IList allChildren = Children(ics, null, null, null, null, "ncode desc,nrank asc");
      if (allChildren != null && allChildren.hasData())
      {
        // Each pass gathers the current row before moving on, so the row the list starts on is
        // read.
        do
        {
          AbstractNode childNode = new AbstractNode(getRelationStorage(ics));
          childNode.Gather(ics, allChildren, true);
          m_AssetAssociations.addAsset(childNode);
        } while (allChildren.moveToRow(1, 0));
      }
      if(allChildren != null)
        ics.RegisterList(allChildren.getName(), null);
    }
    // The children count as loaded even when there is no relation node, so the flag reflects an
    // attempt, not a result.
    SetChildrenLoaded(true);
  }

  @Override
  public void SetChildrenLoaded(boolean loaded)
  {
    m_bChildrenLoaded = loaded;
  }

  
  /**
   * Returns null and sets error -12006 when the type cannot be loaded.
   */
  protected static AssetType LookupAssetType(ICS ics, String sAssetType)
  {
    AssetType result = null;

    if ((result = AssetType.Load(ics, sAssetType)) == null)
    {
      getLog().error("error: unable to load asset type information for " + sAssetType);
      ErrorCode.Set(ics, -12006, "Error: could not load assettype " + sAssetType);
    }

    return result;
  }

  @Override
  public void SetDefaultFolderVariables(ICS ics)
  {
    String hashValue;

    try
    {
      IList collist = ContentCatalog.CatalogDef(ics, this.GetObjectType());

      for (int j = 0; collist.moveToRow(3, j + 1); ++j)
      {
        String f = collist.getValue("COLNAME");
        // Only upload columns get a default folder, and only when no folder value is set yet.
        if (" (upload):".equals(collist.getValue("COLTYPE")))
        {
          String folderName = Get(f + "_folder");
          if (null == folderName)
          {
            String fileName = Get(f + "_file");
            // With a file name, the folder comes from that name, so the same name always maps to
            // the same BLOB directory. Without one, a newly generated id is used.
            if (null != fileName && fileName.length() > 0)
              hashValue = fileName;
            else
              hashValue = ics.genID(true);
            Set(f + "_folder", Utilities.getBLOBDir(hashValue));
          }
        }
      }

    } catch (NoSuchFieldException ex)
    {
      ErrorCode.Set(ics, -12001);
      getLog().error("error: setdefaultfoldervariables exception for " + this.GetObjectType(), ex);
    }
  }

  @Override
  public int touch(ICS ics, boolean callPostSaveEvent, boolean notifyApprovalSystem)
  {
    int result = 0;
    try
    {
      String assettype = this.getAssetType(ics).getStorageName();
      ILockManager lockManager = LockManagerFactory.make(ics);
      String sStatus = Get("status");
      boolean bVoidedAsset = false;
      if (sStatus != null)
      {
        // A voided asset ("VO") takes no locks on its relations, only the write lock on itself.
        bVoidedAsset = sStatus.equals("VO") ? true : false;
      }
      LockTable lt = new LockTable();

      if (!bVoidedAsset)
        this.GetLockNamesOfRelations(lt);

      String lockname = GetLockName(assettype, this.GetObjectId());
      lt.addWriteLock(lockname);

      String[] writelocks = lt.getWriteLocks();
      String[] readlocks = lt.getReadLocks();

      // All read and write locks are taken in one call and released in the finally block, so a
      // failed touch never leaves them held.
      lockManager.enterLocks(readlocks, null, writelocks);
      try
      {
        // updateddate is set before super.touch writes the row. The approval notice below reads
        // the same value.
        String timestamp = com.ralbevex.cs.core.db.Util.formatJdbcDate(new Date());
        Set("updateddate", timestamp);
        result = super.touch(ics);
      }
      finally
      {
        lockManager.leaveLocks(readlocks, null, writelocks);

      }
      if (result == 0)
      {
        if (notifyApprovalSystem)
        {
          IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
          approvalsystem.noteAssetCommitted(assettype, this.GetObjectId(), this.GetObjectVersion(), Get("updateddate"), bVoidedAsset);
        }
        handleCachePostSave(ics, new AssetIdImpl(getAssetType(null).getStorageName(), this.GetObjectId()));
        if(callPostSaveEvent)
                _fireAssetSaveEvent(ics, this, false, bVoidedAsset);
        if (bVoidedAsset)
        {
          // Slot handling runs only when a voided asset is touched.
          _handleSlots(ics, new AssetIdImpl(this.GetObjectType(), this.GetObjectId()));
        }
        _updateCacheTransHelper(ics, getAssetType(ics).getStorageName(), this);
      }
    }
    catch (AssetException e)
    {
      ErrorCode.Set(ics, result, e.getMessage());
      getLog().error("Error in Asset:SavePartial saving " + this.getAssetType(ics).getStorageName() + " with id " + this.GetObjectId(), e);
    }
    return result;

  }

  @Override
  public int Save(ICS ics)
  {
    return Save(ics, false);
  }

  protected int SaveNoLocks(ICS ics, boolean bSaveAfterMirrorPublish, IAssetDataAccumulator ada)
  {
    int result = 0;
    try
    {
      // Both paths run SaveNoLocks_logic. The transactional one wraps it in a new transaction
      // block.
      result = saveAssetInTrans ? SaveNoLocks_trans(ics, bSaveAfterMirrorPublish, ada) 
          : SaveNoLocks_logic(ics, bSaveAfterMirrorPublish, ada);
      if (result == 0)
      {
        boolean bNewAsset = false;
        boolean bVoidedAsset = false;
        String status = Get("status");
        String assettype = this.getAssetType(ics).getStorageName();
        // "PL" marks an asset that was just created. Such assets are not reported to the approval
        // system here.
        if (status.equals("PL"))
        {
          bNewAsset = true;
        }
        else if (status.equals("VO"))
        {
          bVoidedAsset = true;
        }
        // Saves made after a mirror publish skip both the approval notice and the cache update.
        if (!bSaveAfterMirrorPublish && !bNewAsset)
        {
          IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
          // Tracked asset types are recorded as saved; all other types are recorded as committed
          // right away.
          if (ics.IsTracked(assettype))
            approvalsystem.noteAssetSaved(assettype, this.GetObjectId(), this.GetObjectVersion(), Get("updateddate"), bVoidedAsset);
          else
            approvalsystem.noteAssetCommitted(assettype, this.GetObjectId(), this.GetObjectVersion(), Get("updateddate"), bVoidedAsset);
        }
        if (!bSaveAfterMirrorPublish)
          _updateCacheTransHelper(ics, getAssetType(ics).getStorageName(), this);
      }
    }
    catch (Exception e)
    {
      ErrorCode.Set(ics, result, e.getMessage());
      getLog().error("Error in Asset:Save saving " + this.getAssetType(ics).getStorageName() + " with id " + this.GetObjectId(), e);
    }
    return result;
  }
  
  
  private static void _updateCacheTransHelper(final ICS ics, final String assetType, final IAsset asset)
  {
	  // Inside an open transaction, the cache update waits until after a global commit, so a
	  // rolled-back save never changes the cache. Outside one, it runs at once.
	  TransactionBlock blk =  TransactionBlockFct.getCurrentBlock();
	  if ( null != blk) 
	  {
		  // defer the cache update until the surrounding transaction commits
		  blk.registerCallback(TransactionEvent.POST_COMMIT, new TransactionCallback() {
			
			@Override
			public void execute() throws Exception 
			{
				 _updateCacheAfterSave(ics, assetType, asset);
			}
		}, TransactionBlock.Scope.GLOBAL);
	  }
	  else
	  {
		  _updateCacheAfterSave(ics, assetType, asset);
	  }
  }
  
  private int SaveNoLocks_trans(final ICS ics, 
                                final boolean bSaveAfterMirrorPublish, final IAssetDataAccumulator ada)
  {
    // The result is passed out through a one-element array because the anonymous unit can only
    // capture final locals.
    final int ret[] = new int[1];
    TransactionBlock block = TransactionBlockFct.newTransactionBlock();
    block.add(new TransactionUnit()
    {

      @Override
      public void execute() throws TransactionAbortException
      {
    	ret[0] = SaveNoLocks_logic(ics, bSaveAfterMirrorPublish, ada);
    	if (ret[0] != 0)
    	{
    		// A non-zero result from the save logic aborts the transaction block.
    		throw new TransactionAbortException("Error saving an asset SaveNoPubLock_trans :  ");
    	}
      }
    });
    try {
      block.execute();
    }
    catch(Exception e)
    {
      getLog().error("Error in Asset:Save saving " + this.getAssetType(ics).getStorageName() + " with id " + this.GetObjectId(), e);
    }
    finally
    {
      // Returning from finally means an exception from the block is only logged, never thrown.
      // ret[0] holds whatever SaveNoLocks_logic returned, or 0 if the unit never ran.
      return ret[0];
    }
    
  }

}
