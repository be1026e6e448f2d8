package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import com.ralbevex.composition.slots.SlotsManager;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.event.AssetEvent;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.ActiveListFactory;
import com.zalralix.xcelerate.interfaces.AssetDataAccumulatorFactory;
import com.zalralix.xcelerate.interfaces.IActiveList;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.LockTable;
import com.zalralix.xcelerate.util.StringList;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Asset object that saves itself and its relations under read and write locks, optionally inside a
 * transaction, and fires save events once the locks are released.
 */
public class Asset extends AbstractObject implements IAsset, IAbstractNode, DimensionableAssetInstance, DimensionableAssetParentInstance
{
    // saves run inside a transaction block unless the system property runTransCode is set to something other than "true"
    private static final boolean runTransCode = "true".equals(System.getProperty("runTransCode","true"));
	private boolean m_bAssetPubLoaded = true;
	protected Hashtable pendingPubList = new Hashtable();

	private static final Log log_asset = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");

    /**
     * Saves this asset under its own locks but without the global "Asset" read lock that Save
     * holds. Returns 0 on success. Locks are always released, even if the save throws.
     */
    protected int SaveNoPubLock(ICS ics , boolean bSaveAfterMirrorPublish) {
		int result = 0;

        try {
            ILockManager lockManager = LockManagerFactory.make(ics);

			newObject();
	        String assettype = getAssetType(ics).getStorageName();
        	String sStatus = Get("status");
			
			boolean bVoidedAsset = false;
			// A voided asset ("VO") takes no locks on its relations, only the write lock on
			// itself.
			if ( sStatus != null ) bVoidedAsset = sStatus.equals("VO");
			// => acquire all the necessary locks

			String lockname = GetLockName(assettype, GetObjectId());
			LockTable lt = new LockTable();

			if ( !bVoidedAsset )
			{
				GetLockNamesOfRelations(lt);
			}

			// add write for object itself
			lt.addWriteLock(lockname);
			String[] writelocks = lt.getWriteLocks();
			String[] readlocks = lt.getReadLocks();

			// All read and write locks are entered in one call. The same arrays are passed to
			// leaveLocks below so the release matches exactly.
			lockManager.enterLocks(readlocks,
			                          null, writelocks);
			       		
            try
            {

            IAssetDataAccumulator ada = AssetDataAccumulatorFactory.make(ics, bSaveAfterMirrorPublish);
            
            ada.beginAsset(assettype,this.GetObjectId().toString());
			// Writes go into the accumulator. updateAll then applies them while the locks are
			// still held.
			result = SaveNoLocks(ics, bSaveAfterMirrorPublish, ada);
            ada.updateAll();
            
            }

            finally
            {

			lockManager.leaveLocks(readlocks,null, writelocks);

            }
			
            // Cache handling runs only after a successful save, and after the locks are released.
            if ( result == 0 )
            {

                handleCachePostSave(ics, new AssetIdImpl(getAssetType(null)
                   .getStorageName(), GetObjectId()));
                
        	}

        } //try
        catch (AssetException e) {
            ErrorCode.Set(ics,result,e.getMessage());
            Log _log = getLog();
            _log.error("Error in Asset:Save saving " + getAssetType(ics).getStorageName() + " with id "+ GetObjectId(), e);
        } //catch

        return( result );
	}

	@Override
	public int Save(ICS ics , boolean bSaveAfterMirrorPublish) {
		int result = 0;

        try {
        	// acquire a read lock for the whole Asset source
        	ILockManager lockManager = LockManagerFactory.make(ics);

        	lockManager.enterReadLock("Asset");

            try {
                if (!CanEdit(ics))
                    return( ics.GetErrno() );
                    
                // The id must exist before the save because lock names are built from it.
                if (GetObjectId() == null)
                {
                    result = Allocate(ics);
                    if (result != 0)
                        throw new AssetException("Asset.Save error " +
                                result + " cannot allocate an id for asset. ");
                }
                
                result = runTransCode ?
                		SaveNoPubLock_trans(ics , bSaveAfterMirrorPublish) :
                			SaveNoPubLock(ics , bSaveAfterMirrorPublish);

            } finally {
            	lockManager.leaveReadLock("Asset");
            }

            // fire the asset save event
            if (result == 0) {
        		newObject();
        		
        		
            	String sStatus = Get("status");
    			
    			boolean bVoidedAsset = false;
    			if ( sStatus != null )
    			{
    				bVoidedAsset = sStatus.equals("VO");
    				// For a voided asset, the active list record is deleted before the save event
    				// fires.
    				if ( bVoidedAsset  )
    				{
    					// delete the active lists record of this
    					// asset
    					IActiveList al = ActiveListFactory.make(ics);
    					al.deleteAsset(getAssetType(ics).getStorageName(), this.GetObjectId());
    				}
    			}
            	_fireAssetSaveEvent(ics, 
        					this, 
        					isCreating(), 
        					bVoidedAsset);
            }
        } //try
        catch (AssetException e) {
            ErrorCode.Set(ics,result,e.getMessage());
            Log _log = getLog();
            _log.error("Error in Asset:Save saving " + getAssetType(ics).getStorageName() + " with id "+ GetObjectId(), e);

        } //catch

        return( result );
	} // end of method 


	/**
	 * Runs SaveNoPubLock as one transaction unit. A nonzero result throws
	 * TransactionAbortException so the block rolls back. The exception is swallowed here, and
	 * callers read the outcome from ret[0].
	 */
	private int SaveNoPubLock_trans(final ICS ics, final boolean bSaveAfterMirrorPublish) throws AssetException
	{
		// A one-element array lets the anonymous unit hand its result back, since captured locals
		// must be final.
		final int[] ret = new int[1];
		final TransactionBlock block = TransactionBlockFct.newTransactionBlock();
		block.add( new TransactionUnit() {
			public void execute() throws TransactionAbortException {
				ret[0] = SaveNoPubLock(ics, bSaveAfterMirrorPublish);
				if ( ret[0] != 0)
				{
					throw new TransactionAbortException("Error saving an asset " + "Asset.SaveAll :  ");
				}
			}
		} );

		try
		{
			block.execute();
		}
		catch(Exception e)
		{
			//handled with ret[0] != 0
		}


		return ret[0];

	}

	/**
	 * Calls SaveAll on the logic class of the given asset type.
	 */
	public static int callSaveAll(ICS ics, String assetType, IAsset[] assets, boolean aftermirrorpublish)
	{
		// look up asset type
		String sClass = null;

		try{

			AssetType at = Asset.LookupAssetType(ics, assetType);

			if(at != null )
			{
				// get logic for the corresponding type;
				sClass = at.Get("logic");

				Class c = Class.forName(sClass);

				Class [] api = { ICS.class, String.class, IAsset[].class, boolean.class };

				Method m = c.getMethod("SaveAll",api);

				int rval = ( (Integer) m.invoke(null, new Object[]{ics, assetType, assets, new Boolean( aftermirrorpublish) })).intValue();

				return rval;
			}
		}
		catch(ClassNotFoundException exception)
		{
			String sMessage = "Error: could not find class "+sClass+" in Asset.callSaveAll()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10001,sMessage);
		}
		catch(NoSuchMethodException exception)
		{
			String sMessage = "Error: could not find method SaveAll in Asset.callSaveAll()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10002,sMessage);
		}
		catch(java.lang.reflect.InvocationTargetException ex)
		{
			// The exception thrown inside SaveAll is logged, not the reflection wrapper.
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method SaveAll in Asset.callSaveAll()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, x);
			ErrorCode.Set(ics,-10003,sMessage);
		}
		catch(Exception exception)
		{
			String sMessage = "Error: error invoking method SaveAll in Asset.callSaveAll()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10003,sMessage);
		}

		return ( ics.GetErrno() );

	}

	/**
	 * Same reflective dispatch as callSaveAll, but for SaveAllNoPubLock. On error it also records
	 * the exception through _setComplexError.
	 */
	public static int callSaveAllNoPubLock(ICS ics, String assetType, IAsset[] assets, boolean aftermirrorpublish)
	{
		int rval = 0;
		// look up asset type
		String sClass = null;
        try{

        	AssetType at = Asset.LookupAssetType(ics, assetType);

        	if(at != null )
        	{
        		// get logic for the corresponding type;
        		sClass = at.Get("logic");
        		Class c = Class.forName(sClass);
        		Class [] api = { ICS.class, String.class, IAsset[].class, boolean.class };
        		Method m = c.getMethod("SaveAllNoPubLock",api);
        		rval = ( (Integer) m.invoke(null, new Object[]{ics, assetType, assets, new Boolean( aftermirrorpublish) })).intValue();
        		return rval;
        	}
        }
        catch(ClassNotFoundException exception)
        {
        	String sMessage = "Error: could not find class "+sClass+" in Asset.callSaveAllNoPubLock()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);

			ErrorCode.Set(ics,-10001,sMessage);
			_setComplexError(ics,exception);
        }
        catch(NoSuchMethodException exception)
        {
        	String sMessage = "Error: could not find method SaveAllNoPubLock in Asset.callSaveAllNoPubLock()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);

			ErrorCode.Set(ics,-10002,sMessage);
			_setComplexError(ics,exception);
        }
        catch(java.lang.reflect.InvocationTargetException ex)
        {
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method SaveAllNoPubLock in Asset.callSaveAllNoPubLock()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, x);
			ErrorCode.Set(ics,-10003,sMessage);
			_setComplexError(ics, ex);
		
        }
        catch(Exception exception)
        {
        	String sMessage = "Error: error invoking method SaveAllNoPubLock in Asset.callSaveAllNoPubLock()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10003,sMessage);
			_setComplexError(ics, exception);
		
        }

        return ( ics.GetErrno() );

    }


	/**
	 * Same reflective dispatch for SaveAllNoLocks, which takes the caller's accumulator as a fifth
	 * argument.
	 */
	public static int 	callSaveAllNoLocks(ICS ics, String assetType, IAsset[] assets, boolean aftermirrorpublish, IAssetDataAccumulator ada)
	{
		int rval = 0;
		// look up asset type
		String sClass = null;

		try{

			AssetType at = Asset.LookupAssetType(ics, assetType);

			if(at != null )
			{
				// get logic for the corresponding type;
				sClass = at.Get("logic");

				Class c = Class.forName(sClass);

				Class [] api = { ICS.class, String.class, IAsset[].class, boolean.class,        IAssetDataAccumulator.class};

				Method m = c.getMethod("SaveAllNoLocks",api);

				rval = ( (Integer) m.invoke(null, new Object[]{ics, assetType, assets, new Boolean( aftermirrorpublish), ada })).intValue();

				return rval;
			}
		}
		catch(ClassNotFoundException exception)
		{
			String sMessage = "Error: could not find class "+sClass+" in Asset.callSaveAllNoLocks()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10001,sMessage);
			_setComplexError(ics,exception);
		}
		catch(NoSuchMethodException exception)
		{
			String sMessage = "Error: could not find method SaveAllNoLocks in Asset.callSaveAllNoLocks()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10002,sMessage);
			_setComplexError(ics,exception);
		}
		catch(java.lang.reflect.InvocationTargetException ex)
		{
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method SaveAllNoLocks in Asset.callSaveAllNoLocks()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, x);
			ErrorCode.Set(ics,-10003,sMessage);
			_setComplexError(ics, ex);
		
		}
		catch(Exception exception)
		{
			String sMessage = "Error: error invoking method SaveAllNoLocks in Asset.callSaveAllNoLocks()" + " pagename:"+ics.GetVar("pagename");
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics,-10003,sMessage);
			_setComplexError(ics, exception);
		
		}

		return ( ics.GetErrno() );

	}



	/**
	 * Save a set of assets of the same type through the logic class
	 * of the asset type.
	 * @param ics The ICS object being used.
	 * @param assetType The assetType name.
	 * @param assets The assets to save.
	 * @return 0 on success.
     */
	public static int SaveAll(ICS ics, String assetType, IAsset[] assets)
	{
		// Defaults to a save that is not after a mirror publish.
		return Asset.callSaveAll(ics, assetType, assets, false);
	}

	public static int SaveAll(ICS ics, String assetType, IAsset[] assets, boolean bSaveAfterMirror)
	{
		//store all asset events that may need to be thrown
		//during this session in a map in the request scope
		HashMap bunchOfAssetEvents = new HashMap();
		// SaveAll_logic replaces this map with its own before it collects events.
		ics.SetObj("__ASSETEVENTSTOEXECUTE__",
					bunchOfAssetEvents);
        int result = 0; 
        try {

        	result = runTransCode ? Asset.SaveAll_trans(ics, assetType, assets , bSaveAfterMirror) : 
        		Asset.SaveAll_logic(ics, assetType, assets, bSaveAfterMirror) ;


        } //try
        catch (AssetException e) {

        	// The result is taken from errno, which the failed save set.
        	result = ics.GetErrno();
        	ErrorCode.Set(ics,result,e.getMessage());

        	Log _log = getLog();
        	_log.error("Error in Asset:SaveAll saving " + assetType + " assets ", e);
        } //catch
        return result;
        
	}

	private static int SaveAll_trans(final ICS ics, final String assetType, final IAsset[] assets, final boolean bSaveAfterMirror) throws AssetException {

		final int[] ret = new int[1];

		final TransactionBlock block = TransactionBlockFct.newTransactionBlock();
		block.add( new TransactionUnit() {

			public void execute() throws TransactionAbortException {

				ret[0] = SaveAll_logic(ics, assetType, assets, bSaveAfterMirror);

				if ( ret[0] != 0 )
				{



					// Joins errdetail1, errdetail2, … into the abort message, stopping at the
					// first missing or blank one.
					int i = 1;
					StringBuilder sb = new StringBuilder();
					while(true)
					{

						String err = ics.GetVar("errdetail" + i);

						if( Utilities.goodString(err))
						{
							sb.append(err + "\n");
							i++;
						}
						else
						{
							break;
						}

					}
					throw new TransactionAbortException(sb.toString());
				}
			}
		} );

		try {
			block.execute();
		}
		catch ( Exception e )
		{
			// Any failure of the block, including the abort above, reaches SaveAll as an
			// AssetException.
			throw new AssetException("Error saving an asset " + "Asset.SaveAll :  ", e);
		}

		return ret[0];
	}

	/**
	 * Batch save: edit check, id allocation and the type's SaveAllNoPubLock all run under the
	 * global "Asset" read lock. Events and cache handling follow after the lock is released. The
	 * request-scope event map is always cleared at the end.
	 */
	public static int SaveAll_logic(ICS ics, String assetType, IAsset[] assets, boolean bSaveAfterMirror)
	{
		//map of asset events to fire for this save, kept in the request scope
		HashMap bunchOfAssetEvents = new HashMap();
		ics.SetObj("__ASSETEVENTSTOEXECUTE__",
							bunchOfAssetEvents);

	    int result = 0;
		try
		{
			// acquire a read lock for the whole Asset source
			ILockManager lockManager = LockManagerFactory.make(ics);

		    lockManager.enterReadLock("Asset");

			try
			{
				// check security
				if ( !Asset.CanEdit(ics, assets) )
				{
					result = ics.GetErrno();
					throw new AssetException("Asset.SaveAll error " + ics.GetErrno() + ics.GetVar("errdetail1"));
				}

				// allocate ids for all assets that need them
				for ( int i=0; i<assets.length; i++)
				{
					if (assets[i].GetObjectId() == null) {
						result = assets[i].Allocate(ics);
						if ( result != 0 )
						{
							throw new AssetException("Asset.Save error "
							+ result
							+ " cannot allocate an id for asset. ");
						}
					}
				}

				result = Asset.callSaveAllNoPubLock(ics, assetType, assets, bSaveAfterMirror);


			}
			finally
			{
				lockManager.leaveReadLock("Asset");

			}

			//executed after the locks are released

			if ( result == 0  )
			{

			   //fire the collected events of other assets and clean up their cache entries
			   HashMap hmap = (HashMap)ics.GetObj("__ASSETEVENTSTOEXECUTE__");

			   // Assets in this batch get their own save events below, so their collected events
			   // are dropped here to avoid firing them twice.
			   for(IAsset asset:assets){
				      hmap.remove(new AssetIdImpl(asset.GetObjectType(), asset.GetObjectId().longValue()));
			   }

			   Iterator it = hmap.values().iterator();
			   while ( it.hasNext() )
			   {

				   AssetEvent ae = (AssetEvent)it.next();
				   Asset._fireAssetEvent(ics, ae);
				   // The remaining events belong to other assets touched by the save. Each is
				   // fired and its cache entry handled.
				   handleCachePostSave(ics, ae.getId());
			   }

			}

			for(IAsset asset:assets)
			{
          		// fire the asset save event
        		
        		boolean bNewAsset = false;

        		boolean bVoidedAsset = false;
            	String status = asset.Get("status");

            	// A status of "PL" marks the asset as new, and "VO" marks it as voided.
            	if ( "PL".equals( status ) )
            	{
            		bNewAsset = true;
            	}
    			else if ("VO".equals(status))
    			{
    				bVoidedAsset = true;
    			}

            	if ( result == 0  )
            	{
                	Asset._fireAssetSaveEvent(ics,
                							   asset,
                							   bNewAsset,
                							   bVoidedAsset);
                	if ( bVoidedAsset ) {
						// Voiding an asset also updates slot references and removes its active
						// list record.
						_handleSlots(ics, new AssetIdImpl(asset
								.GetObjectType(), asset.GetObjectId()));

                		// delete the active lists record of this
    					// asset
    					IActiveList al = ActiveListFactory.make(ics);
    					al.deleteAsset(assetType, asset.GetObjectId());
                	}
                	Asset.handleCachePostSave(ics, new AssetIdImpl(assetType,
									asset.GetObjectId()));
            	}
			}

		}
		catch (AssetException e)
		{
			// The first nonzero result is kept. Errno is used only when no result was set yet.
			result = 0==result ? ics.GetErrno() : result;
			ErrorCode.Set(ics, result, e.getMessage() );
			Log _log = getLog();
			_log.error("Error in Asset:SaveAll saving " + assetType + " assets ", e);

		}
		finally
		{
			// This clears the map so collected events cannot carry over into a later save in the
			// same request.
			ics.SetObj("__ASSETEVENTSTOEXECUTE__",null);
		}
		return result;
	}

	/**
	 * Perform Slots manager run on the asset being voided. 
	 * Slots manager fix up references to any slot.
	 * @param ics
	 * @param assetId
	 */
	private static void _handleSlots(ICS ics, AssetIdImpl assetId) {
		SlotsManager sm = new SlotsManager();
		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
		try {
			sm.setupReferences(ics, atm, "Slots");
			sm.updateAsset(assetId, null);
		} catch (AssetException e) {
			// Slot errors are logged and ignored so that voiding the asset still completes.
			getLog().error("Error saving slot data, ignoring and proceeding with save", e);
		}
	}
	
	/**
	 * Takes write locks on every asset and the locks of their relations, then saves through the
	 * type's SaveAllNoLocks with a shared accumulator. No edit check is made here.
	 */
	public static int SaveAllNoPubLock(ICS ics, String assetType, IAsset[] assets, boolean bSaveAfterMirror)
	{

		int result = 0;

		try{

		ILockManager lockManager = LockManagerFactory.make(ics);

		LockTable lt = new LockTable();

		for ( int i=0; i<assets.length; i++)
		{
			// Ids are allocated first because GetLockName needs the object id.
			if (assets[i].GetObjectId() == null) {
				result = assets[i].Allocate(ics);
				if ( result != 0 )
				{
					throw new AssetException("Asset.SaveAllNoPubLock error "
					+ result
					+ " cannot allocate an id for asset. ");
				}
			}

			lt.addWriteLock(GetLockName(assetType, assets[i].GetObjectId()));

			assets[i].GetLockNamesOfRelations(lt);
		}


		String[] writelocks = lt.getWriteLocks();
		String[] readlocks = lt.getReadLocks();
		// Locks for the whole batch are entered together and released together in the finally.
		lockManager.enterLocks(readlocks,null, writelocks);

		try
		{

			IAssetDataAccumulator ada = AssetDataAccumulatorFactory.make(ics, bSaveAfterMirror);


			result = Asset.callSaveAllNoLocks(ics, assetType, assets, bSaveAfterMirror, ada);

			ada.updateAll();

		}
		finally
		{
			lockManager.leaveLocks(readlocks,null, writelocks);
		}

	}
		catch (AssetException e)
		{
			ErrorCode.Set(ics,result,e.getMessage());
			Log _log = getLog();
			_log.error("Error in Asset:SaveAll saving " + assetType + " assets ", e);
		}

		return result;

	}


	/**
	 * Every element must be an Asset, or the cast throws. The loop stops at the first negative
	 * result. A positive result does not stop it and is overwritten by the next asset's result.
	 */
	public static int SaveAllNoLocks(ICS ics, String assetType, IAsset[] assets, boolean bSaveAfterMirror, IAssetDataAccumulator ada)
	{
		int result = 0;

		int count = assets.length;

		 for (int i = 0; i<count;i++)
		 {

	   		Asset oAsset = (Asset) assets[i];

	   		result = oAsset.SaveNoLocks(ics, bSaveAfterMirror, ada);

			if ( result < 0 )
			{
				String thiserror = "error:" + ErrorCode.Get(ics) + " saving asset " + oAsset.GetObjectType() + " id:" + oAsset.GetObjectId();

				Log _log = getLog();
				_log.error(thiserror);

				break;
			}
		 }

		return result;
	}
	/**
	 * A function that is used to activate an asset onto its publication(s)
	 */
	@Override
	public int Share(ICS ics, String publist)
	{
		// The UPDATE event fires even when sharing returned an error. Event errors are only
		// logged.
		int result = ShareSubRoutine(ics, publist);
		try {
            _fireAssetSaveEvent(ics,
                    new AssetIdImpl(getAssetType(ics).getStorageName(), GetObjectId()
                            .longValue()), AssetEvent.OP_TYPE.UPDATE);
        } catch(AssetException e) {
            log_asset.error(e);
        }
        return result;
	}

	/**
	 * A function that is used to activate an asset onto its publication(s)
	 */
	public int ShareSubRoutine(ICS ics, String publist)
	{
        int result = 0;

        StringList pubs = null;


        // If any ";" is present, only ";" separates entries. For example, "1;2,3" gives "1" and
        // "2,3".
        if ( publist.indexOf(";") != -1 ) {
             pubs = new StringList(publist,";");
        } else {
             pubs = new StringList(publist,",");
        }

        pendingPubList.clear();

        for ( int i=0; i<pubs.length(); i++ ) {
        	String pubsElement = pubs.elementAt(i).trim();

			// An entry "0" discards the others and ends the list. For example, "5,0,7" leaves only
			// "0".
			if ( pubsElement.equals("0") ) {
				pendingPubList.clear();
				pendingPubList.put(pubsElement, pubsElement);
				break;
			}

            pendingPubList.put(pubsElement, pubsElement);
        }

        SetAssetPubLoaded(true);

		// This runs after the pending list is set and before the update that writes it.
		setPubidIfNone(ics);

		result = UpdateAssetPublication(ics);

		// Flushes cached queries on the type's storage table after the update.
		ics.FlushCatalog(getAssetType(ics).getStorageName());

		return result;
	}

	// load the list of pendingPubList consisting of pubids which asset is assign to
	@Override
	public void LoadAssetPub(ICS ics) {

		// For an asset with no id yet, the list and the loaded flag are left unchanged.
		if(GetObjectId() == null)
		{
			return;
		}
		pendingPubList.clear();

		try {
			String query = "Select pubid from AssetPublication where assetid=" + GetObjectId() + " and assettype=" + quoteSQLString(ics,GetObjectType());
			IList pubs = ics.SQL("AssetPublication",query,null,-1,true,new StringBuffer());
			if(pubs != null) { ics.RegisterList(pubs.getName(),null); }
			if(pubs!= null && pubs.hasData()) {
				// Rows are numbered from 1. The loop ends when moveToRow reports no further row.
				for (int i=0; pubs.moveToRow(3,i+1); i++) {
					String pubid = pubs.getValue("pubid");
					pendingPubList.put(pubid,pubid);
				}
			}
			// The list is marked loaded even when no rows were found.
			SetAssetPubLoaded(true);
		} catch(NoSuchFieldException ex) {
			getLog().error("Error loading AssetPublication entries ",ex);
		}
	}


	/**
	 * @see com.zalralix.xcelerate.interfaces.IAsset#SetAssetPubLoaded(boolean)
	 */
	@Override
	public void SetAssetPubLoaded(boolean loaded)
	{
		m_bAssetPubLoaded = loaded;
	}
}
