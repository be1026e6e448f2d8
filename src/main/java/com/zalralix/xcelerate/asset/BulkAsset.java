package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.Catalog;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.AssetRatingManager;
import com.zalralix.xcelerate.common.DimParentManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.RatableUtil;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class BulkAsset extends Asset
{
	private static final long serialVersionUID = -8473972822431908801L;
	
	private static final String DEFAULT_ASSET_TEMPLATE = "__defaultassettemplate__";
	
	protected BulkAsset (ICS ics, AssetType assettype)
	{
		this(ics, assettype, null);
	}

	protected BulkAsset (ICS ics, AssetType assettype, Long objId)
	{
		super(ics, assettype, objId);
	}
	
	/**
	 * Creates Bulkasset objects from the result list provided.
	 * @param ics
	 * @param assettype
	 * @param list The result list of asset rows.
	 * @param idname The column name for the asset id in the list.
	 * @param deptype The Dependency interfaces to Track for the load process.
	 * @param loadoption The load option.
	 * @return
	 */
	public static IAsset[] LoadAll(ICS ics, String assettype, IList list, String idname, Integer deptype, int loadoption)
	{
		IAsset[] assets = null;		
		if (list != null && list.hasData())
		{
			boolean bLoadFromList = false;
			AssetType at = Asset.LookupAssetType(ics, assettype);
			// complex assets are always loaded by id
			String impclass = at.Get("logic");
			if (!impclass.endsWith("ComplexAsset"))
			{
				String primaryStorage = at.getStorageName();
				IList lcd = Catalog.CatalogDef(ics, primaryStorage);
				if (lcd != null)
				{
					// Rows are built straight from the list only if it has at least as many
					// columns as the storage catalog defines. Otherwise the ids are collected and
					// the rows are read again from storage.
					if (list.numColumns() >= lcd.numRows())
					{
						bLoadFromList = true;
					}
					// The catalog definition list is only needed for its row count, so it is
					// flushed and unregistered here.
					lcd.flush();
					ics.RegisterList(lcd.getName(), null);
				}
			}
			
			if (bLoadFromList)
			{
				assets = LoadFromList(ics, assettype, list, idname, loadoption);
				postLoadAll(ics, assets, deptype);
			}
			else
			{
				// make ID's
				try
				{
					// Optimize: estimate size of list from id length and num rows
					StringBuffer ids = new StringBuffer ((list.getValue(idname).length()+1) * list.numRows());
					int r = 0;
					while (list.moveToRow(3, r+1)) // Make the row accessible
					{
						ids.append(list.getValue(idname)).append(",");
						r++;
					}
		
					// The id string ends with a trailing comma, and ',' is passed as the
					// delimiter.
					assets = LoadAll(ics, assettype, ids.toString(), ',', deptype, loadoption);
				}
				catch (NoSuchFieldException nsf_ex)
				{
					// A missing id column sets -12002 and leaves assets null. The method also
					// returns null for a null or empty list.
					ErrorCode.Set(ics, XcelErrorCode.INVALID_ID);
					getLog().error("LoadAll error: No " + idname + " in " + list.getName(), nsf_ex);
				}
			}
		}
		return assets;
	}

	/**
	 * Creates Bulkasset objects from the ids provided.
	 * @param ics
	 * @param assettype The asset type.
	 * @param ids The list of asset ids.
	 * @param delim Character delimiter.
	 * @param deptype The Dependency interfaces to Track for the load process.
	 * @param loadoption The load option.
	 * @return
	 */
	public static IAsset[] LoadAll(ICS ics, String assettype, String ids, char delim, Integer deptype, int loadoption)
	{
		AssetType at = Asset.LookupAssetType(ics, assettype);
		String primaryStorage = at.getStorageName();
		// The ids are normalised to commas before being handed to SQLExp, so any delimiter char
		// works for the caller.
		String assetids = ids.replace(delim, ',');
		String idclause = ics.SQLExp(primaryStorage, "OR", "=", assetids, "id");
		String query = "select * from " + primaryStorage + " where " + idclause;

		StringBuffer errbuf = new StringBuffer();
		IList list = ics.SQL(primaryStorage, query, "temporary", -1, true, errbuf);
		
		IAsset[] assets = LoadFromList(ics, assettype, list, "id", loadoption);
		
		postLoadAll(ics, assets, deptype);
		
		if (list != null)
		{
			// The temporary result list is released only after LoadFromList has built the assets
			// from it.
			ics.RegisterList(list.getName(), null);
		}
		
		return assets;
	}
	
	/**
	 * Tracks dependencies after all the assets have been loaded.
	 * @param ics
	 * @param assets Asset objects.
	 * @param deptype The Dependency interfaces to Track for the load process.
	 */
	private static void postLoadAll (ICS ics, IAsset[] assets, Integer deptype)
	{
		// A null deptype becomes -1. Null entries in the array are skipped, but the array itself
		// must not be null.
		int _deptype = (deptype == null ? -1 : deptype.intValue());
		for (int i=0; i<assets.length; i++)
		{
			IAsset asset = assets[i];
			if (asset != null)
			{
				asset.TrackDependencies(ics, _deptype);
			}
		}
		
	}

	
	/**
	 * Delegates to Asset.SaveAll unchanged.
	 */
	public static int SaveAll(ICS ics, String type, IAsset[] a, boolean bSaveAfterMirror)
	{
		return Asset.SaveAll(ics, type, a, bSaveAfterMirror);
	}

	
	/**
	 * Bulk save without locks.
	 * @param ics
	 * @param type
	 * @param a
	 * @param bSaveAfterMirror
	 * @param ada
	 * @return
	 */
	public static int SaveAllNoLocks (ICS ics,
									  String type,
									  IAsset[] a,
									  boolean bSaveAfterMirror,
									  IAssetDataAccumulator ada)
	{
        final DimensionSupportManagerFactory dsmf = 
        		DimensionSupportManagerFactory.getInstance(ics);
		int result = 0;
		
		int addRowCount = 0;
		// New rows and changed rows go out as two batches. Each column key carries the row's index
		// within its own batch, so column "name" of the third new asset becomes "name2". Upload
		// columns also carry the _file, _type, _size and _folder entries.
		FTValList addRows = new FTValList();
		addRows.setValString("ftcmd", "addrows");
		addRows.setValString("tablename", type);
		addRows.setValString("allocaterow", "false");
		
		int updateRowCount = 0;
		FTValList updateRows = new FTValList();
		updateRows.setValString("ftcmd", "replacerows");		
		updateRows.setValString("tablename", type);

		
		try
		{
			IList collist = ContentCatalog.CatalogDef(ics, type);
			int al = a.length;
			// The loop stops at the first nonzero result. Each failure branch also resets both row
			// counts, so neither batch is sent.
			for (int i=0; i < al && result==0; i++)
			{
				Asset obj = (Asset) a[i];
				FTValList fvl = obj.GetValList();
				int count = 0;
				// Created-by fields are set on every new object. The pubid and updated-by fields
				// are set only outside a save after mirroring.
				if (obj.newObject()) // we want to add this object
				{
					if (! bSaveAfterMirror)
					{
						obj.setPubidIfNone(ics); // set a new pubid if there is none
						obj.setUpdatedByFields(ics);
					}
					obj.setCreatedByFields(ics);
					
					String f;
					while (collist.moveToRow(3, count+1))
					{
						f = collist.getValue("COLNAME");
						// special case for (upload): 
						if (" (upload):".equals(collist.getValue("COLTYPE")))
						{
							addRows.setVal(f+addRowCount, fvl.getVal(f));
							addRows.setValString(f+addRowCount+"_file", fvl.getValString(f+"_file"));
							addRows.setValString(f+addRowCount+"_type", fvl.getValString(f+"_type"));
							addRows.setValString(f+addRowCount+"_size", fvl.getValString(f+"_size"));
							addRows.setValString(f+addRowCount+"_folder", fvl.getValString(f+"_folder"));
						}
						else
						{
							addRows.setValString(f+addRowCount, fvl.getValString(f));
						}
						count++;
					}
					addRowCount++;
				}
				else // we are updating
				{
					String sStatus = obj.Get("status");
					// don't set updated by on published assets or when saving after mirroring
					if (!sStatus.equals("UP") && !bSaveAfterMirror)
					{
						obj.setUpdatedByFields(ics);
					}
					boolean bVoidedAsset = sStatus.equals("VO");
					
					if (!bSaveAfterMirror)
					{
						// A voided asset that is still referenced fails with -12074. A non-voided
						// update fails with -12070 unless its load option is 1. Both checks are
						// skipped when saving after mirroring.
						if (bVoidedAsset && obj.ReferencedBy(ics, "_referers", null))
						{
							result = XcelErrorCode.ASSET_IS_REFERENCED;
							addRowCount = 0;
							updateRowCount = 0;
						}
						
						if (!bVoidedAsset && !bSaveAfterMirror && obj.getLoadOption() != IAsset.LOAD_EDITABLE)
						{
							result = XcelErrorCode.ASSET_NOT_FULLY_LOADED;
							addRowCount = 0;
							updateRowCount = 0;
						}
					}
					
										
					String f;
					if (result == 0)
					{
						while (collist.moveToRow(3, count+1))
						{
							f = collist.getValue("COLNAME");
							if (" (upload):".equals(collist.getValue("COLTYPE")))
							{
								updateRows.setVal(f+updateRowCount, fvl.getVal(f));
								updateRows.setValString(f+updateRowCount+"_file", fvl.getValString(f+"_file"));
								updateRows.setValString(f+updateRowCount+"_type", fvl.getValString(f+"_type"));
								updateRows.setValString(f+updateRowCount+"_size", fvl.getValString(f+"_size"));
								updateRows.setValString(f+updateRowCount+"_folder", fvl.getValString(f+"_folder"));
							}
							else
							{
								updateRows.setVal(f+updateRowCount, fvl.getVal(f));
							}
							count++;
						}
						updateRowCount++;
					}					
				}
			}
			
			// perform updates, if any
			if (updateRowCount > 0 && result ==0)
			{
				boolean result2 = ics.CatalogManager(updateRows);
				if (!result2)
				{
					result = ics.GetErrno();
					getLog().error("BulkAsset.SaveAllNoLocks: errno " + result + " calling catalog manager to " + "updaterows2" + " for assettype, " + type);
				}
				result = ics.GetErrno();
			}
			
			// perform inserts, if any
			if (addRowCount > 0 && result ==0)
			{
				boolean bResult = ics.CatalogManager(addRows);
				if (!bResult)
				{
					result = ics.GetErrno();
					getLog().error("BulkAsset.SaveAllNoLocks: errno " + result + " calling catalog manager to " + "addrows" + " for assettype, " + type);
				}
				result = ics.GetErrno();
			}			
			
			
			// update asset publication
			if (result == 0 && !bSaveAfterMirror)
			{
				for (int i=0; i < al && result==0; i++)
				{
					Asset obj = (Asset) a[i];
					obj.UpdateAssetPublication(ics);
				}
			}
			
			if (result == 0)
			{
				for (int i=0; i < al && result==0; i++)
				{
					Asset obj = (Asset) a[i];
					result = obj.childSave(ics, bSaveAfterMirror);
				}
			}
			
			if (result == 0)
			{
				// Dimensionable assets from the whole array are gathered, so dimension values and
				// dim groups are written in one call per manager.
				ArrayList<DimensionableAssetInstance> alAssets = new ArrayList<DimensionableAssetInstance>();
				
				// validate dim parents
				for (int x =0 ; x < a.length && 0 == result; x++) 
				{
					IAsset item = a[x];
					if (item instanceof Asset)
					{
						Asset asset = (Asset)item;
						try 
						{
							asset.validateDimParents(ics);
						} catch (AssetException e) 
						{
							getLog().error("Failure saving multiple assets - unable to validate dimensionable asset parent instances.", e);
							ics.SetErrno(XcelErrorCode.FAILURE_ENSURING_EXISTENCE_OF_DIM_PARENT);
							result = ics.GetErrno();
						}
					}
						
					if (item instanceof DimensionableAssetInstance)
					{
						alAssets.add((DimensionableAssetInstance)item);
					}
				}
				
				if (0 == result)
				{
					final AssetDimensionManager adm = dsmf.getAssetDimensionManager(type);
					final DimParentManager dtm = dsmf.getDimGroupManager(type);
					try 
					{
						adm.setAssetDimensionValues(alAssets);
						dtm.setDimGroupValues(alAssets);
					} catch (AssetException e) 
					{
						getLog().error("Failure saving multiple assets - dimension data save failure", e);
						ics.SetErrno(XcelErrorCode.FAILURE_SAVING_DIMENSION_DATA);
						result = ics.GetErrno();
					}
				}

					
				if (0 == result && !bSaveAfterMirror)
				{	
					// validate no locales duplicated among rest of group
					for (int x =0 ; x < a.length && 0 == result; x++) 
					{
						IAsset item = a[x];
						if (item instanceof Asset)
						{
							Asset asset = (Asset)item;
							try 
							{
								// Only assets that carry dimension values are checked for
								// duplicate locales among relatives.
								if (asset.m_DimensionValues.size() > 0)
								{
									asset.ensureLocalesNotDuplicatedAmongRelatives(ics, asset.isNew());								
								}
							} catch (AssetException e) 
							{
								ErrorCode.Set(ics, XcelErrorCode.LOCALES_DUPLICATED_IN_DIMENSION_GROUP, e.getMessage());
								getLog().error("Failure saving multiple assets - unable to ensure locales are unique within group.", e);
								result = ics.GetErrno();
							}
						}
					}
				}				
			}
					
			// save ratings
			if (0 == result && RatableUtil.getInstance().isRatableAssetType(ics, type))
			{
				AssetRatingManager arm = new AssetRatingManager(ics, type);
				try 
				{
					// Every element is cast to Asset. The first AssetException stops the loop, so
					// assets after it get no ratings saved.
					for (IAsset asset : a) 
					{
						arm.setAllRatingValues(
											new AssetIdImpl(asset.GetObjectType(), asset.GetObjectId()), 
								 			((Asset)asset).getRatings());
					}
				} catch (AssetException e) 
				{
					getLog().error ("Failure saving multiple assets - rating data save failure", e);
					ics.SetErrno(XcelErrorCode.FAILURE_SAVING_RATING_DATA);
					result = ics.GetErrno();
				}
			}

			
			// process tag assocs
      	  	if (0 == result )
      	  	{
				try 
				{
					for (int i=0; i < al && result==0; i++)
			        {
			      	  Asset obj = (Asset) a[i];
			      	  Asset._setTagsHelper(ics, obj.getTags(), obj, bSaveAfterMirror);
			        }
				} 
				catch (AssetException e) 
				{
					getLog().error("Failure saving multiple assets - tags save failure", e);
					ics.SetErrno(-12086);
					result = ics.GetErrno();
				}
      	  	}
			
			if (!bSaveAfterMirror)
			{
				if (result == 0)
				{
					try {
					  IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
					  // Tracked types report the save with noteAssetSaved, and other types with
					  // noteAssetCommitted. New objects are skipped in both cases.
					  if (ics.IsTracked(type))
					  {
							for (int i=0; i < al; i++)
					        {
					      	  Asset obj = (Asset) a[i];
					      	  if (!obj.newObject())
					      	  {
					      		  String sStatus = obj.Get("status");
					      		  boolean bVoidedAsset = sStatus.equals("VO");
					      		  approvalsystem.noteAssetSaved(type, obj.GetObjectId(), obj.GetObjectVersion(), obj.Get("updateddate"), bVoidedAsset);
					      	  }
					        }
					  }
					  else
					  {
						  for (int i=0; i < al; i++)
				          {
				      	        Asset obj = (Asset) a[i];
				      	        if (!obj.newObject())
				      	        {
				      		        String sStatus = obj.Get("status");
				      		        boolean bVoidedAsset = sStatus.equals("VO");
				      		        approvalsystem.noteAssetCommitted(type, obj.GetObjectId(), obj.GetObjectVersion(), obj.Get("updateddate"), bVoidedAsset);
				      	        }
				          }
					  }
					} catch (AssetException ex) {
						getLog().error(ex,ex);
						result = ics.GetErrno();
					}
				}
			}
			
			if (result == 0)
			{
				for (int i=0; i < a.length; i++)
		        {
		      	  // Runs only after every earlier step, because the approval loops above skip
		      	  // objects that still report newObject(). Every element must be a BulkAsset here,
		      	  // or the cast throws.
		      	  BulkAsset obj = (BulkAsset) a[i];
		      	  obj.setNotNew();
		        }
			}
			
			// The cache update depends only on bSaveAfterMirror, so it also runs when result is
			// nonzero.
			if (!bSaveAfterMirror)
			{
				_updateCacheTransHelper(ics, type, a);
			}
		}
        catch (NoSuchFieldException ex)
        {
            getLog().error("BulkAsset.SaveAllNoLocks: exception " + ex + " for assettype, " + type, ex);
        }	
		
		return result;
	}
	
	
	/**
	 * Updates the asset cache after the save; after commit if a transaction is open.
	 * @param ics ContentServer context.
	 * @param assetType Asset type.
	 * @param assets Assets that have been saved.
	 */
	private static void _updateCacheTransHelper (final ICS ics,
												 final String assetType,
												 final IAsset[] assets)

	{
		// Inside a transaction the cache update is held until the global block commits. Without
		// one it runs at once. The callback keeps a reference to the same assets array.
		final TransactionBlock blk = TransactionBlockFct.getCurrentBlock(); 
		if (null != blk)
		{
			blk.registerCallback(
					TransactionEvent.POST_COMMIT, 
					new TransactionCallback() 
					{
						public void execute() throws Exception
						{
							Asset._updateCacheAfterSave(ics, assetType, assets);
						}
					}, TransactionBlock.Scope.GLOBAL);		
		}
		else
		{
			Asset._updateCacheAfterSave(ics, assetType, assets);
		}
	}

	/**
	 * Save without pub lock.
	 * @param ics ContentServer context.
	 * @param type Asset type.
	 * @param a Array of assets to save.
	 * @param bSaveAfterMirror True if this is a save after mirroring.
	 */
	public static int SaveAllNoPubLock (ICS ics, String type, IAsset[] a,
			boolean bSaveAfterMirror)
	{
		return Asset.SaveAllNoPubLock(ics, type, a, bSaveAfterMirror);
	}

	/**
	 * Gets list of dependent 'child' assets for this set of parents.
	 * @param ics ContentServer context
	 * @param type Asset type.
	 * @param assets Parent assets.
	 * @param list Array containing asset dependencies.
	 * @param ListName Name of this array.
	 */
	public static void getPubDepsAll(ICS ics, String type, IAsset[] assets, AssetList list, String ListName)
	{
		String ids = getIds(assets);
		getPubDepsAll(ics, type, ids, ',', list, ListName);
	}

	/**
	 * Gets list of dependent 'child' assets for this set of parents.
	 * @param ics ContentServer context
	 * @param type Asset type.
	 * @param ids Delimited list of parent id numbers.
	 * @param delim Character delimiter.
	 * @param list Array containing asset dependencies.
	 * @param listname Name of this array.
	 */
	public static void getPubDepsAll(ICS ics, String type, String ids, char delim, AssetList list, String listname)
    {
		// A null ids string does nothing. getIds returns null for an empty array.
		if (ids != null)
		{
			ids = ids.replace(delim, ',');
		    String wheretype = "otype=" + quoteSQLString(ics, type);
		    String whereids = ics.SQLExp(getRelationStorage(ics), "OR", "=", ids, "oid");

		    StringBuffer errbuf = new StringBuffer();

			// This query only asks whether any of these ids has a root node (nparentid=0). The
			// wider subquery for all children runs only when one exists.
			String queryAny = "SELECT nid FROM " + 
				getRelationStorage(ics) + 
				" WHERE " + wheretype + 
				" AND nparentid=0 AND (" + whereids + ")";

			IList anyChildren = ics.SQL(getRelationStorage(ics), queryAny, null, 1, false, errbuf);
		 	if (anyChildren != null)
		 	{
		 		boolean bHasChildren = anyChildren.hasData();
				anyChildren.flush();
				ics.RegisterList(anyChildren.getName(), null);

		 		if (bHasChildren)
		 		{
		 			String query = "SELECT * FROM " + getRelationStorage(ics) + " where nparentid IN (SELECT nid FROM " + 
		 			 getRelationStorage(ics) + " WHERE " + wheretype + " AND (" + whereids + "))";
		 		
					IList allChildren = ics.SQL(getRelationStorage(ics), query, null, -1, false, errbuf);

					if (allChildren != null)
					{
						list.add(ics, allChildren, null, type);
						allChildren.flush();
						ics.RegisterList(allChildren.getName(), null);
					}
		 		}
		 	}	
		 	
		 	// Errno -101 left by the queries is cleared. Any other error code is left in place.
		 	if (ErrorCode.Get(ics) == -101)
		 	{
		 		ErrorCode.Clear(ics);
		 	}
		}
    }
	/**
	 * Sends this collection of assets for publishing.
	 */
	public static void mirrorAll(
						ICS ics, 
						IPubSession session, 
						MirrorQueue mirrorQueue, 
						String sAssetType, 
						final String assetids, 
						char delim)
	{
        final DimensionSupportManagerFactory dsmf = 
        		DimensionSupportManagerFactory.getInstance(ics);
		if (assetids != null)
		{
			// Ids are queried in IN clauses of at most 250. For example, 600 ids give three
			// queries of 250, 250 and 100.
			final int chunksize = 250;
		    String chunkOfIds = "";
		    int count = 0;
		    final String wheretype = "otype=" + quoteSQLString(ics, sAssetType );
		    StringBuffer errbuf = new StringBuffer();

			List<AssetId> assetIdObjects = getAssetIdsFromStringList(sAssetType, assetids, delim);
			for (Iterator<AssetId> it = assetIdObjects.iterator(); it.hasNext(); )
			{
				AssetId aid = it.next();
			    // Each id's AssetPublication row is sent before its relation subtree.
			    mirrorQueue.sendRow(ics, "AssetPublication", "assetid", 
						aid.getId());
			    
			    if (chunkOfIds.length() != 0)
			    {
			    	chunkOfIds += ",";
			    }
				chunkOfIds += Long.toString(aid.getId());
				count++;
			    
			    // The last, shorter chunk is flushed once the iterator runs out.
			    if (count == chunksize || ! it.hasNext())
			    {
					String wherein = "oid IN (" + chunkOfIds + ")";
					String query = "SELECT nid FROM " + 
							getRelationStorage(ics) + " WHERE " + wheretype + 
							" AND nparentid=0 AND " + wherein;

			        IList nodes = ics.SQL(getRelationStorage(ics), query, null, -1, false, errbuf);
					if (nodes != null && nodes.hasData())
					{
						try {
							// A do-while is used because hasData() has already shown the current
							// row can be read. Each nid's subtree is sent in turn.
							do
							{
							    String sNid = nodes.getValue("nid");
	
							    mirrorQueue.sendSubtree(ics, getRelationStorage(ics),
											    TextTo.aLong(sNid));
							}
							while (nodes.moveToRow(1, 0));					} 
						catch (NoSuchFieldException e) 
						{
							getLog().error ("Failure sending subtree" + e);
						}
					}
					else
					{
						// When the query returns no nodes, its errno is cleared.
						ics.ClearErrno();
					}
	
					if (nodes != null)
					{
						nodes.flush();
						ics.RegisterList(nodes.getName(), null);
					}
					
					// Both the counter and the id string are reset after every chunk.
					count = 0;
					chunkOfIds = "";
			    }
			}
		    
		    // mirror dimension data
            final AssetDimensionManager admgr = dsmf.getAssetDimensionManager(sAssetType);
		    // Dimension data is mirrored once for all the ids, after the relation subtrees. An
		    // empty id string still reaches these calls with an empty list.
		    admgr.mirror(assetIdObjects, session, mirrorQueue);
	            	
            final DimParentManager dtm = dsmf.getDimGroupManager(sAssetType);	            	
            dtm.mirror(assetIdObjects, session, mirrorQueue);
		}
	}


	/**
	 * Used by other methods to make a list of ids from and array of bulkassets.
	 * 
	 * @param assets Array of BulkAssets to act on.
	 * @return String List of assetids in CSV format.
	 */
	protected static String getIds (IAsset[] assets)
	{
		// An empty array returns null rather than an empty string.
		if(assets.length>0){
			int idLength = assets[0].GetObjectId().toString().length();
			// The capacity is estimated from the first id's length. The trailing comma is then
			// dropped, so ids 101 and 2345 give "101,2345".
			StringBuffer ids2= new StringBuffer ((idLength+1) * assets.length);
			for (IAsset asset: assets)
			{
					ids2.append(asset.GetObjectId()).append(',');
			}
			ids2.deleteCharAt(ids2.length()-1);
			return ids2.toString();
		}else{
			return null;
		}
	}

	
	protected final static List<AssetId> getAssetIdsFromStringList (String sAssetType, String ids, char delim)
	{
		char[] ca = new char[] {delim};
		String sDelim = new String (ca);
		// StringTokenizer skips empty tokens, so "1,,2" yields two ids. A token that is not a
		// number throws NumberFormatException.
		StringTokenizer st = new StringTokenizer (ids, sDelim);
		ArrayList<AssetId> al = new ArrayList<AssetId>();
		while (st.hasMoreTokens())
		{
			String sId = st.nextToken();
			long id = Long.valueOf(sId).longValue();
			al.add(new AssetIdImpl(sAssetType, id));
		}
		
		return al;
	}
	
}
