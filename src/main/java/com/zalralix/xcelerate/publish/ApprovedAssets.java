package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.basic.event.AbstractAssetEventListener;
import com.zalralix.basic.event.AssetEvent;
import com.zalralix.basic.event.NameBasedPersistentListenerRegistry;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.gator.attributes.AttributeManager;
import com.zalralix.gator.attributetypes.AttributeTypeManager;
import com.zalralix.gator.flexfilters.FlexFilterManager;
import com.zalralix.gator.flexgroups.FlexGroupManager;
import com.zalralix.gator.flexgrouptemplates.FlexGroupTemplateManager;
import com.zalralix.gator.flextemplates.FlexTemplateManager;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IApproval;
import com.zalralix.xcelerate.interfaces.IApprovalDependencies;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IApprovals;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishPoints;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;
import com.zalralix.xcelerate.interfaces.LockException;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApprovedAssets
                     implements IApprovedAssets
{
    //-----Instance variables

    private ICS                         ics;
    private ApprovedAssetsTable         approvedTable;
    private ApprovedAssetDependencies   depsTable;
    private PublishedTable              pubTable;
    private ApprovalQueue               appQueue;
    private ILockManager                lockManager;


    //----- Static variables

    private static final String  LOCKKEY = "ApprovedAssets";
    /**
     * Taken on its own by the noteAsset* methods, and taken without waiting inside processQueue.
     */
    private static final String  QUEUELOCKKEY = "ApprovedAssetsQueue";

    /**
     * Guards the publish key records separately from the target locks.
     */
    private static final String  PUBKEYLOCKKEY = "PubKeyTable";

    protected static final Log   approvalLogger = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.approval");

    /**
     * Batch size for Asset.ReadStatus calls and for findDeletableAssets.
     */
    protected static final int   CHUNK_SIZE = 200;
    /**
     * Batch size for the asset IDs handed to notePublishRows.
     */
    private static final int     MAX_QUERY = 250;

    protected static final String COMMA = ",";
    protected static final String TARGET = "target";
    protected static final String ASSETID = "assetid";
    protected static final String ASSETVERSION = "assetversion";
    protected static final String ASSETDATE = "assetdate";

    /**
     * Op codes read by RefigureOp.execute.
     */
    protected static final int   REFIGURE_APPROVED = 0;
    protected static final int   REFIGURE_UNAPPROVED = 1;
    protected static final int   REFIGURE_REMOVENEW = 2;
    protected static final int   REFIGURE_REMOVENEWTEMPLATE = 3;

    /**
     * Create an instance of the approved assets interface
     * @param p_ics the ics of the database with the approval tables
     * @throws AssetException if the instantiation fails
     */
    public ApprovedAssets(ICS p_ics) throws AssetException
    {
	ics = p_ics;
	
        // The session's username is passed to the approval table.
        approvedTable = new ApprovedAssetsTable(ics,ics.GetSSVar("username"));
        depsTable = new ApprovedAssetDependencies(ics);
        pubTable = new PublishedTable(ics);
        appQueue = new ApprovalQueue(ics);

        lockManager = LockManagerFactory.make(ics);
    }

    /**
     * Install the approval components in the database
     * @param aclList the list of access control lists
     * @throws AssetException if the installation fails.  The tables may not be removed cleanly.
     */
    public void install(String aclList)
        throws AssetException
    {
	approvedTable.install(aclList);
        depsTable.install(aclList);
        pubTable.install(aclList);
        appQueue.install(aclList);

        // The delete listener is registered only after all four tables are installed.
        ApprovalNotifyAssetsDelete ande = new ApprovalNotifyAssetsDelete(ics);
        ande.register();
    }

    /**
     * Remove the approval components from the database
     * @throws AssetException if the deinstallation fails.  The tables may not be removed cleanly.
     */
    public void deinstall()
	throws AssetException
    {
        // Every component is removed even if an earlier removal fails, in the reverse of install
        // order. The last failure is rethrown with its errno.
        AssetException ae = null;
        int errno = 0;
        
        try {
            ApprovalNotifyAssetsDelete ande = new ApprovalNotifyAssetsDelete(ics);
            ande.deregister();
        } catch (AssetException e) {
            errno = ics.GetErrno();
            ae = e;
        }

        try {
            appQueue.deinstall();
        } catch (AssetException e) {
            errno = ics.GetErrno();
            ae = e;
        }

        try {
            pubTable.deinstall();
        } catch (AssetException e) {
            errno = ics.GetErrno();
            ae = e;
        }

        try {
            depsTable.deinstall();
        } catch (AssetException e) {
            errno = ics.GetErrno();
            ae = e;
        }

        try {
	    approvedTable.deinstall();
        } catch (AssetException e) {
            errno = ics.GetErrno();
            ae = e;
        }

        if ( ae != null ) {
            ics.SetErrno(errno);
            throw ae;
        }
    }

    /**
     * Get the key name used for the approval queue
     * @return the key name used for the approval queue
     */
    public String getQueueKeyName()
    {
        return QUEUELOCKKEY;
    }

    /**
     * Forget the publish status of all published assets for a target and reassess
     * the assets that depended on them.
     * @param targetID the publish target ID
     * @throws AssetException if an error occurs
     */
    @Override
    public void forgetApprovalPublishStatus(Long targetID)
        throws AssetException
    {
        processQueue(targetID);

        lockManager.enterWriteLock(_getLockName(targetID));

        try {
            MatrixCache		mc = new MatrixCache(ics,approvedTable,depsTable,targetID);
            ReassessmentQueue	bashQueue = new ReassessmentQueue();

            // Children and parents are collected before the published rows and dependencies are
            // forgotten, while they can still be read.
            IList pubAssets = approvedTable.getPublishedAssets(targetID);
            for ( int i = 0 ; pubAssets.moveToRow(3,i + 1) ; i++ )
            {
                Long	rowID = new Long(pubAssets.getValue(ApprovedAssetsTable.getIDColumn()));
                String	assetType = pubAssets.getValue(ApprovedAssetsTable.getAssetTypeColumn());
                Long	assetID = new Long(pubAssets.getValue(ApprovedAssetsTable.getAssetIDColumn()));

                bashQueue.queueAsset(assetType,assetID);
                queueOldChildren(mc,bashQueue,rowID);
                queueParents(mc,bashQueue,assetType,assetID,true);
            }

            approvedTable.forgetPublishedAssets(targetID);
            depsTable.forgetPublishedDeps(targetID);

            // Rebuilt because the tables changed under the first cache.
            mc = new MatrixCache(ics,approvedTable,depsTable,targetID);
            ReassessmentQueue	queue = new ReassessmentQueue();

            clearHeldConditions(mc,bashQueue,queue,targetID);

            assessHeldStatus(mc,queue);

            mc.writeChanges();
        } catch (NoSuchFieldException e) {
            ics.SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        } finally {
            lockManager.leaveWriteLock(_getLockName(targetID));
        }
    }

    /**
     * Find which of the input assets are not yet approved for the target
     * @param targetID the target ID query
     * @param inputAssets a list with assettype and assetid columns
     * @param templateDepsComplete whether template dependencies are complete
     * @throws AssetException if the query fails
     * @throws NoSuchFieldException if the input list lacks a column
     * @return a list of the unapproved assets, with assettype and assetid columns
     */
    @Override
    public IList findUnapprovedAssets(Long targetID,IList inputAssets,boolean templateDepsComplete)
        throws AssetException, NoSuchFieldException
    {
        processQueue(targetID);

        // Keyed by asset ID, so a repeated ID appears once. If two types share an ID, the later
        // type is kept. The output order follows the Hashtable, not the input.
        Hashtable unapproved = new Hashtable();
        for ( int i = 0 ; inputAssets.moveToRow(3,i + 1) ; i++ )
        {
            String	assetType = inputAssets.getValue("assettype");
            Long	assetID = new Long(inputAssets.getValue("assetid"));
            if ( !isAssetAlreadyApproved(targetID,assetType,assetID,templateDepsComplete) )
                unapproved.put(assetID,assetType);
        }

        DoubleStringList dsl = new DoubleStringList(unapproved.size(),"assettype","assetid");
        Enumeration enumeration = unapproved.keys();
        int i = 0;
        while ( enumeration.hasMoreElements() )
        {
            Long	assetID = (Long)enumeration.nextElement();
            String	assetType = (String)unapproved.get(assetID);
            dsl.setRow(i++,assetType,assetID.toString());
        }
        return dsl;
    }

    @Override
    public boolean isAssetAlreadyApproved(Long targetID,IAsset myAsset,boolean templateDepsComplete)
        throws AssetException
    {
        return isAssetAlreadyApproved(targetID,
                                      myAsset.getAssetType(ics).getStorageName(),
                                      myAsset.GetObjectId(),
                                      templateDepsComplete);
    }

    @Override
    public boolean isAssetAlreadyApproved(Long targetID,String assetType,Long assetID,boolean templateDepsComplete)
        throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
            return _isAssetAlreadyApprovedNoLock(targetID,assetType,assetID,templateDepsComplete);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Caller must hold the target lock. Template approval is always enough. Otherwise, with
     * templateDepsComplete the answer is false; without it, a fundamental status that needs no
     * reapproval is enough. No row gives false.
     */
    private boolean _isAssetAlreadyApprovedNoLock(Long targetID,String assetType,Long assetID,
                                                  boolean templateDepsComplete)
        throws AssetException
    {
        IList x = approvedTable.getApprovedAsset(targetID,assetType,assetID);
        if ( x.hasData() )
        {
            try {
                int status = ApprovedAssetsTable.stringToState(x.getValue(ApprovedAssetsTable.getStatusColumn()));
                int tstatus = ApprovedAssetsTable.stringToState(x.getValue(ApprovedAssetsTable.getTStatusColumn()));
                int reason = ApprovedAssetsTable.stringToReason(x.getValue(ApprovedAssetsTable.getReasonColumn()));
                int treason = ApprovedAssetsTable.stringToReason(x.getValue(ApprovedAssetsTable.getTReasonColumn()));

                // Template approval is enough
                if ( !isReapprovalRequired(tstatus,treason) )
                    return true;

                // Otherwise only a fundamental approval counts, unless template dependencies are complete
                if ( templateDepsComplete || isReapprovalRequired(status,reason) )
                    return false;
                return true;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                ics.SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage(),false);
            }
        }
        return false;
    }

    /**
     * Indicate that an asset has been published.  This allows the internal records to be updated
     * @param targetID the publish target ID
     * @param assets an array of assets that have been published
     * @throws AssetException if an error occurs.
     */
    public void noteAssetPublish(Long targetID,IPublishedAssets assets)
	throws AssetException
    {
        // Replaces the publish records for these assets. It then marks their approval rows as
        // published and reassesses everything that depended on them. The whole method runs under
        // the target write lock.
        lockManager.enterWriteLock(_getLockName(targetID));

        try {
	    //
	    // Set the published assets
	    //

	    pubTable.removeAssetPublishRecord(targetID,assets);
	    pubTable.addAssetPublishRecord(targetID,assets);

	    //
	    // Note the heirarchies of the published assets.  First pass.
	    //

	    ReassessmentQueue bashQueue = new ReassessmentQueue();

	    {
		// This cache is read only to find parents. The published marks go straight to the tables,
		// and nothing from this cache is written.
		MatrixCache	mc = new MatrixCache(ics,approvedTable,depsTable,targetID);

		//
		// For each newly published assets, mark it as no longer new
		//

		Enumeration enumeration = assets.getAssets();

                // Make chunks to send to notePublishRows
                int remCount = assets.getAssetCount();

                // Full chunks of MAX_QUERY IDs reuse one array, and the remainder gets an array of
                // exact size. For example, 600 assets go as 250, 250, then 100. Exactly 250 go as
                // one final chunk of 250. None gives an empty array, which notePublishRows
                // ignores. getAssetCount must match the number of elements the enumeration yields.
                Long[] assetIDs = new Long[MAX_QUERY];

                while (remCount > MAX_QUERY)
                {
                    for (int i = 0;i < MAX_QUERY; i++)
                    {
                        IPublishedAsset	asset = (IPublishedAsset)enumeration.nextElement();
                        IPublishKey		key = asset.getKey();

                        Long			assetID = key.getAssetID();

                        assetIDs[i] = assetID;
                    }

                    notePublishRows(mc, bashQueue, targetID, assetIDs);
                    remCount -= MAX_QUERY;
                }

                assetIDs = new Long[remCount];

		for (int i = 0;i < remCount;i++)
		{
		    IPublishedAsset	asset = (IPublishedAsset)enumeration.nextElement();
		    IPublishKey		key = asset.getKey();

		    Long			assetID = key.getAssetID();

                    assetIDs[i] = assetID;
		}

                notePublishRows(mc, bashQueue, targetID, assetIDs);
	    }

	    //
	    // Note the heirarchies of the published assets.  Second pass.
	    //

	    {
		// A fresh cache is needed because the first pass changed the tables directly. bashQueue
		// carries over the parents to clear.
		MatrixCache		mc = new MatrixCache(ics,approvedTable,depsTable,targetID);
		ReassessmentQueue	queue = new ReassessmentQueue();

		clearHeldConditions(mc,bashQueue,queue,targetID);

		assessHeldStatus(mc,queue);

		mc.writeChanges();
	    }
        } finally {
            lockManager.leaveWriteLock(_getLockName(targetID));
        }
    }

    /**
     * Marks the approval rows of these asset IDs as published for targetID, passing each row's
     * current version, date and voided flag. Each row's parents are added to bashQueue. IDs with
     * no approval row are skipped, and an empty array does nothing.
     */
    private void notePublishRows(MatrixCache mc, ReassessmentQueue bashQueue,
                                 Long targetID, Long[] assetIDs)
        throws AssetException
    {
        if (assetIDs.length == 0)
            return;

        IList approvalRows = approvedTable.getApprovedAssetList(targetID, null, assetIDs);
        try {
            if (approvalRows.hasData()) {
                Long[] rowIDs = new Long[approvalRows.numRows()];
                Integer[] versions = new Integer[approvalRows.numRows()];
                String[] dates = new String[approvalRows.numRows()];
                boolean[] voideds = new boolean[approvalRows.numRows()];

            try {
                for (int i = 0;approvalRows.moveToRow(3,i + 1);i++) {
                    Long rowID = new Long(approvalRows.getValue(approvedTable.getIDColumn()));
                    rowIDs[i] = rowID;

                    versions[i] =
                              versionStringToInteger(approvalRows.getValue(
                                      approvedTable.getAssetVersionColumn()));
                    dates[i] = approvalRows.getValue(approvedTable.getAssetDateColumn());
                    voideds[i] =
                              ApprovedAssetsTable.stringToBoolean(approvalRows.getValue(
                                      approvedTable.getAssetVoidedColumn()));

                    queueParents(mc, bashQueue,
                              approvalRows.getValue(approvedTable.getAssetTypeColumn() ),
                              new Long(approvalRows.getValue(
                                      approvedTable.getAssetIDColumn() )),
                              true );
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                ics.SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage(),false);
            }

                approvedTable.markAsPublished(rowIDs,versions,dates,voideds);
                depsTable.markDependenciesAsPublished(rowIDs);
            }
        } finally {
            // The list is discarded even when reading it fails.
            approvedTable.discardList(approvalRows);
        }

    }
    /**
     * Indicate that an asset has been saved
     * @param assetType the respective asset type
     * @param assetID the asset ID
     * @param assetVersion the asset's new version
     * @param assetDate the asset's new date
     * @param assetVoided has this asset been removed?
     * @throws AssetException if an error occurs
     */
    public void noteAssetSaved(String assetType,Long assetID,Integer assetVersion,String assetDate,boolean assetVoided)
	throws AssetException
    {
        // Only queues the save. The approval rows change when processQueue next runs for a target,
        // and only the queue lock is taken here.
        lockManager.enterWriteLock(QUEUELOCKKEY);

        try {
	    appQueue.addSaveOperation(assetType,assetID,assetVersion,assetDate,assetVoided);
        } finally {
            lockManager.leaveWriteLock(QUEUELOCKKEY);
        }
    }

    /**
     * Indicate that an asset has had it's checkout undone
     * @param assetType the respective asset type
     * @param assetID the asset ID
     * @param assetVersion the asset's new version
     * @param assetDate the asset's new date
     * @param assetVoided has this asset been removed?
     * @throws AssetException if an error occurs
     */
    public void noteAssetUndoCheckout(String assetType,Long assetID,Integer assetVersion,String assetDate,boolean assetVoided)
	throws AssetException
    {
        lockManager.enterWriteLock(QUEUELOCKKEY);

        try {
	    appQueue.addUndoCheckoutOperation(assetType,assetID,assetVersion,assetDate,assetVoided);
        } finally {
            lockManager.leaveWriteLock(QUEUELOCKKEY);
        }
    }

    /**
     * Indicate that an asset has been committed.
     * @param assetType the respective asset type
     * @param assetID the asset ID
     * @param assetVersion the asset's new version
     * @param assetDate the asset's new date
     * @param assetVoided has this asset been removed?
     * @throws AssetException if an error occurs
     */
    public void noteAssetCommitted(String assetType,Long assetID,Integer assetVersion,String assetDate,boolean assetVoided)
	throws AssetException
    {
        lockManager.enterWriteLock(QUEUELOCKKEY);

        try {
	    appQueue.addCommitOperation(assetType,assetID,assetVersion,assetDate,assetVoided);
        } finally {
            lockManager.leaveWriteLock(QUEUELOCKKEY);
        }
    }

    @Override
    public void noteAssetCommitted(String targetID,String assetType,Long assetID,Integer assetVersion,String assetDate,boolean assetVoided)
	throws AssetException
    {
        lockManager.enterWriteLock(QUEUELOCKKEY);

        try {
	    appQueue.addCommitOperation(targetID, assetType,assetID,assetVersion,assetDate,assetVoided);
        } finally {
            lockManager.leaveWriteLock(QUEUELOCKKEY);
        }
    }

    /**
     * Check to see if the asset has been approved for updates to the specified target
     * @param targetID the target ID query
     * @param assetType the asset type to check
     * @param assetID the asset ID to check
     * @throws AssetException if the query fails
     * @return true if the asset has been approved and no change in its dependencies has been noted
     */
    public boolean checkAssetApprovedTarget(Long targetID,String assetType,Long assetID)
	throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    return approvedTable.checkAssetApprovedTarget(targetID,assetType,assetID);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Check to see if the asset has been approved for updates to the specified target.
     * This is similar to the other function but also assesses whether the asset has ever
     * been published
     * @param targetID the target ID query
     * @param assetType the asset type to check
     * @param assetID the asset ID to check
     * @param assetVersion the asset's version
     * @param assetDate the asset's last updated date
     * @throws AssetException if the query fails
     * @return true if the asset has been approved, never published, and no change in its dependencies has been noted
     */
    public boolean checkAssetApprovedNotPublishedTarget(Long targetID,String assetType,Long assetID,Integer assetVersion,String assetDate)
	throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    return approvedTable.checkAssetApprovedNotPublishedTarget(targetID,assetType,assetID,assetVersion,assetDate);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Get the approval status for the asset and target
     * @param targetID the target ID query
     * @param assetType the asset type to check
     * @param assetID the asset ID to check
     * @throws AssetException if the query fails
     * @return data list containing the asset's status
     */
    public IList getAssetStatus(Long targetID,String assetType,Long assetID)
	throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    return approvedTable.getAssetStatus(targetID,assetType,assetID);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Follows an asset through the dependencies that keep it held or maybe, recording each asset
     * that is a cause in blockingAssets. valid true marks a definite cause: locked, changed, never
     * approved, or held by its own child. false marks an asset in doubt for which no further cause
     * was found. seenAssets stops the walk on cyclic dependencies.
     */
    private void evaluateAssetStatus(MatrixCache mc, Long targetID, String assetType, Long assetID,
	                             Hashtable seenAssets, Hashtable blockingAssets )
        throws AssetException
    {
	if ( seenAssets.containsKey(assetID) )
	    return;

	seenAssets.put(assetID,assetType);

        if ( approvalLogger.isTraceEnabled() )
        {
            approvalLogger.trace("Finding out why asset " + assetType + ":" + assetID + " is held or may be held");
        }

        MatrixRecord statusList = mc.getApprovedAsset(assetType,assetID);

        if ( statusList != null )
        {
            //
            // See if the asset is locked
            //
            if ( statusList.getLocked() )
            {
                if ( approvalLogger.isTraceEnabled() )
                    approvalLogger.trace("   Asset " + assetType + ":" + assetID + " held because it is locked - adding self to blocking assets");
		blockingAssets.put(assetID,new BlockingRecord(assetType,true));
		return;
            }

            {
                // Only the template status is read here. A row that is template approved adds
                // nothing.
                int status = statusList.getTStatus();
                // Changed
                if ( status == ApprovedAssetsTable.STATE_CHANGED )
                {
                    if ( approvalLogger.isTraceEnabled() )
                        approvalLogger.trace("   Asset " + assetType + ":" + assetID + " held because it was changed - adding self to blocking assets");
		    blockingAssets.put(assetID,new BlockingRecord(assetType,true));
        	    return;
                }

                // Maybe
                if ( status == ApprovedAssetsTable.STATE_MAYBE )
                {
            	    Long newrowID = statusList.getRowID();

            	    MatrixDeps childdeps = mc.getNewChildren(newrowID);

            	    boolean reasonFound = false;
            	    for ( int i = 0 ; i < childdeps.getSize() ; i++ )
            	    {
			MatrixDepRecord	mdr = childdeps.fetchRecord(i);

                        // Find out why we're not approved
			int reason = assessChildDependency(mc,mdr);
			// Reason 4 makes this asset a cause itself; reason 5 sends the walk into the child.
			if ( reason != ApprovedAssetsTable.REASON_NONE )
			{
			    if ( reason == ApprovedAssetsTable.REASON_UNDETERMINED )
                            {
                                if ( approvalLogger.isTraceEnabled() )
                                    approvalLogger.trace("   Asset " + assetType + ":" + assetID + " held because of undetermined child dependency - adding asset to blocking assets");
			        blockingAssets.put(assetID,new BlockingRecord(assetType,true));
				reasonFound = true;
                            }
                            // Otherwise, check to see what prevents the child from being approved
                            else if ( reason == ApprovedAssetsTable.REASON_UNDETERMINEDCHILD )
                            {
                                if ( approvalLogger.isTraceEnabled() )
                                    approvalLogger.trace("   Asset " + assetType + ":" + assetID + " held because of undetermined child - checking child");
				evaluateAssetStatus(mc,targetID,mdr.getAssetType(),mdr.getAssetID(),seenAssets,blockingAssets);
				reasonFound = true;
                            }
			}
            	    }

                    // Find undetermined old parents
            	    MatrixDeps allParentDepRows = mc.getOldParents(assetType,assetID);

            	    // Only parents whose result is 6 are followed.
            	    for ( int i = 0 ; i < allParentDepRows.getSize() ; i++ )
            	    {
			MatrixDepRecord	mdr = allParentDepRows.fetchRecord(i);

			int reasonFundamental = assessParentDependency(mc,mdr,statusList.getAssetVersion(),statusList.getAssetDate(),statusList.getIsVoided());
			if ( reasonFundamental == ApprovedAssetsTable.REASON_UNDETERMINEDPARENT )
			{
                            if ( approvalLogger.isTraceEnabled() )
                                approvalLogger.trace("  Asset " + assetType + ":" + assetID + " undetermined because of parent; examining parent");

                            Long rowID = mdr.getRowID();
                            MatrixRecord mr = mc.getApprovedAsset(rowID);
			    evaluateAssetStatus(mc,targetID,mr.getAssetType(),mr.getAssetID(),seenAssets,blockingAssets);
			    reasonFound = true;
                        }
                    }

            	    // See if there was a found asset; if not add undetermined self to blocking assets

            	    if ( !reasonFound )
            	    {
            		blockingAssets.put(assetID,new BlockingRecord(assetType,false));
            	    }
                }
        
                // Held: find out why
                if ( status == ApprovedAssetsTable.STATE_HELD )
                {
            	    Long newrowID = statusList.getRowID();
            	    MatrixDeps childdeps = mc.getNewChildren(newrowID);
            	    boolean reasonFound = false;

            	    for ( int i = 0 ; i < childdeps.getSize() ; i++ )
            	    {
			MatrixDepRecord	mdr = childdeps.fetchRecord(i);

                        // Find out why we're not approved
			int reason = assessChildDependency(mc,mdr);
			if ( reason != ApprovedAssetsTable.REASON_NONE )
			{
                            // Held by the child, so examine that child also
			    if ( reason == ApprovedAssetsTable.REASON_CHILD )
                            {
                                if ( approvalLogger.isTraceEnabled() )
                                    approvalLogger.trace("   Asset " + assetType + ":" + assetID + " held because of child - adding child to blocking assets");
				evaluateAssetStatus(mc,targetID,mdr.getAssetType(),mdr.getAssetID(),seenAssets,blockingAssets);
				reasonFound = true;
                            }
                            // Held by ourselves, so add ourself
			    else if ( reason == ApprovedAssetsTable.REASON_CHILDNEVER )
                            {
                                if ( approvalLogger.isTraceEnabled() )
                                    approvalLogger.trace("   Asset " + assetType + ":" + assetID + " held because of childnever - adding self to blocking assets");
				blockingAssets.put(assetID,new BlockingRecord(assetType,true));
				reasonFound = true;
                            }
			}
            	    }

                    // Now, find the reason why any old parents don't think we're approved
            	    MatrixDeps allParentDepRows = mc.getOldParents(assetType,assetID);

            	    for ( int i = 0 ; i < allParentDepRows.getSize() ; i++ )
            	    {
			MatrixDepRecord	mdr = allParentDepRows.fetchRecord(i);

			// For a held asset, any nonzero parent result is followed.
			int reasonFundamental = assessParentDependency(mc,mdr,statusList.getAssetVersion(),statusList.getAssetDate(),statusList.getIsVoided());
			if ( reasonFundamental != ApprovedAssetsTable.REASON_NONE )
			{
                            if ( approvalLogger.isTraceEnabled() )
                                approvalLogger.trace("  Asset " + assetType + ":" + assetID + " held because of parent; examining parent");

                            Long rowID = mdr.getRowID();
                            MatrixRecord mr = mc.getApprovedAsset(rowID);
			    evaluateAssetStatus(mc,targetID,mr.getAssetType(),mr.getAssetID(),seenAssets,blockingAssets);
			    reasonFound = true;
                        }
                    }

	            if ( !reasonFound )
                        // Undetermined self
	    	        blockingAssets.put(assetID,new BlockingRecord(assetType,false));
                }
            }
        }
        else
        {
            //
            // The asset was never approved.  So, add self to blocking assets.
            //
            if ( approvalLogger.isTraceEnabled() )
                approvalLogger.trace("  Asset " + assetType + ":" + assetID + " held because never approved!  Adding self to blocking assets.");
            // No approval row means never approved, which counts as a definite cause.
            blockingAssets.put(assetID,new BlockingRecord(assetType,true));
        }
    }

    /**
     * True only when the parent's template status is held or maybe and one of its new children is
     * this asset with result 2 (childnever). A parent that is the asset itself, or is approved or
     * changed, never counts.
     */
    private boolean isAssetHeldOnMe(MatrixCache mc, Long targetID, MatrixRecord parentRow, MatrixDepRecord parentDepRow,
                                    String assetType, Long assetID)
        throws AssetException
    {
        if ( approvalLogger.isTraceEnabled() )
            approvalLogger.trace("Checking if "+assetType+":"+assetID+"'s parent is held on it");

        if ( parentRow.getAssetID().equals(assetID) )
        {
            approvalLogger.trace("Parent asset is itself - done");
            return false;
        }

        {
            int tstate = parentRow.getTStatus();

            // If the parent is approved or changed, then there can be no blockage.
            if ( tstate == ApprovedAssetsTable.STATE_APPROVED || tstate == ApprovedAssetsTable.STATE_CHANGED )
            {
                approvalLogger.trace("Parent asset is approved or changed - done");
                return false;
            }

        }
    
        {
            Long newrowID = parentRow.getRowID();
            MatrixDeps childdeps = mc.getNewChildren(newrowID);
            if ( approvalLogger.isTraceEnabled() )
                approvalLogger.trace("Assessing all new children of parent asset "+parentRow.getAssetType()+":"+parentRow.getAssetID());
            for ( int i = 0 ; i < childdeps.getSize() ; i++ )
            {
                MatrixDepRecord mdr = childdeps.fetchRecord(i);

                int tempReasonFundamental = assessChildDependency(mc,mdr);
                if ( tempReasonFundamental != ApprovedAssetsTable.REASON_NONE )
                {
                    if ( tempReasonFundamental == ApprovedAssetsTable.REASON_CHILDNEVER )
                    {
                        Long depAssetID = mdr.getAssetID();
                        if ( depAssetID.equals(assetID) )
                        {
                            approvalLogger.trace("Found the right one, done");
                            return true;
                        }
                    }
                }
            }
        }
        approvalLogger.trace("Didn't find the right child - done");
        return false;
    }

    /**
     * Given an asset, find its parents that it is blocking.  This is a generally useful method for
     * determining which assets are interesting for the approver.
     * @param targetID the target being queried
     * @param assetType the asset's type
     * @param assetID the asset's ID
     * @throws AssetException thrown if there is an error
     * @return the list, containing assettype and assetid
     */
    public IList getBlockedParents(Long targetID,String assetType,Long assetID)
	throws AssetException
    {
        processQueue(targetID);

        approvalLogger.trace("Entering getBlockedParents");

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    MatrixCache mc = new MatrixCache(ics,approvedTable,depsTable,targetID);
	    Hashtable assets = new Hashtable();

	    // Both new and old parents are checked. A parent found both ways appears once, keyed by
	    // asset ID.
	    MatrixDeps x = mc.getNewParents(assetType,assetID);
	    for ( int i = 0 ; i < x.getSize() ; i++ )
	    {
		MatrixDepRecord	mdr = x.fetchRecord(i);
		Long		ownerID = mdr.getRowID();
		MatrixRecord	parentRow = mc.getApprovedAsset(ownerID);
		if ( parentRow != null && isAssetHeldOnMe(mc,targetID,parentRow,mdr,assetType,assetID) )
		    assets.put(parentRow.getAssetID(),parentRow.getAssetType());
	    }

	    x = mc.getOldParents(assetType,assetID);
	    for ( int i = 0 ; i < x.getSize() ; i++ )
	    {
		MatrixDepRecord	mdr = x.fetchRecord(i);
		Long		ownerID = mdr.getRowID();
		MatrixRecord	parentRow = mc.getApprovedAsset(ownerID);
		if ( parentRow != null && isAssetHeldOnMe(mc,targetID,parentRow,mdr,assetType,assetID) )
		    assets.put(parentRow.getAssetID(),parentRow.getAssetType());
	    }

	    DoubleStringList dsl = new DoubleStringList(assets.size(),"assettype","assetid");
	    Enumeration enumeration = assets.keys();
	    int j = 0;
	    while ( enumeration.hasMoreElements() )
	    {
		Long	id = (Long)enumeration.nextElement();
		dsl.setRow(j++,(String)(assets.get(id)),id.toString());
	    }
	    return	dsl;
	} finally {
            lockManager.leaveReadLock(_getLockName(targetID));

            approvalLogger.trace("Leaving getBlockedParents");
        }
    }

    /**
     * Given an asset, find the assets that are blocking it.
     * @param targetID the target being queried
     * @param assetType the asset's type
     * @param assetID the asset's ID
     * @throws AssetException thrown if there is an error
     * @return the list, containing assettype, assetid and valid
     */
    public IList getBlockingAssets(Long targetID,String assetType,Long assetID)
	throws AssetException
    {
        processQueue(targetID);

        if ( approvalLogger.isTraceEnabled() )
            approvalLogger.trace("Finding blocking assets for target " + targetID +
                                 " asset " + assetType + ":" + assetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    Hashtable seenAssets = new Hashtable();
	    Hashtable blockingAssets = new Hashtable();

	    MatrixCache mc = new MatrixCache(ics,approvedTable,depsTable,targetID);

	    evaluateAssetStatus(mc,targetID,assetType,assetID,seenAssets,blockingAssets);

	    // valid is written as "true" or "false", from BlockingRecord.
	    TripleStringList	dsl = 
		new TripleStringList(blockingAssets.size(),"assettype","assetid","valid");
	    Enumeration e = blockingAssets.keys();
	    int i = 0;
	    while ( e.hasMoreElements() )
	    {
		Long	aID = (Long)e.nextElement();
		BlockingRecord	br = (BlockingRecord)blockingAssets.get(aID);
		dsl.setRow(i++,br.getAssetType(),aID.toString(),br.getValid()?"true":"false");
	    }

            if ( approvalLogger.isTraceEnabled() )
                approvalLogger.trace("Done finding blocking assets: " + Integer.toString(i) + " found");

	    return dsl;
	} finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Get a list of all held and changed assets
     * @param targetID the target being queried
     * @throws AssetException thrown if there is an error
     * @return a data list of the held assets
     */
    public IList getHeldAssets(Long targetID)
	throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    return	approvedTable.getHeldAssets(targetID);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Get a count of all held and changed assets
     * @param targetID the target being queried
     * @throws AssetException thrown if there is an error
     * @return the count
     */
    public int countHeldAssets(Long targetID)
	throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    return	approvedTable.countHeldAssets(targetID);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Get a list of all locked assets
     * @param targetID the target being queried
     * @throws AssetException thrown if there is an error
     * @return a data list of the locked assets
     */
    public IList getLockedAssets(Long targetID)
	throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    return	approvedTable.getLockedAssets(targetID);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Get a count of all locked assets
     * @param targetID the target being queried
     * @throws AssetException thrown if there is an error
     * @return the count
     */    
    public int countLockedAssets(Long targetID)
	throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    return	approvedTable.countLockedAssets(targetID);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Get a list of all children that currently invalidate dependencies on the input asset
     * @param targetID the target being queried
     * @param assetType the asset's type
     * @param assetID the asset's ID
     * @throws AssetException thrown if there is an error
     * @return the list, containing string assetid and assettype
     */
    public IList getInvalidChildAssets(Long targetID,String assetType,Long assetID)
	throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    MatrixCache mc = new MatrixCache(ics,approvedTable,depsTable,targetID);

	    MatrixRecord approvedRow = mc.getApprovedAsset(assetType,assetID);
	    if ( approvedRow != null )
	    {
		// Assess all new children
		Long newrowID = approvedRow.getRowID();

		MatrixDeps childdeps = mc.getNewChildren(newrowID);

		// Counts first because the list is sized up front, then fills it. Both passes must use the
		// same test.
		int count = 0;

		for ( int i = 0 ; i < childdeps.getSize() ; i++ )
		{
		    MatrixDepRecord	mdr = childdeps.fetchRecord(i);
		    int tempReasonFundamental = assessChildDependency(mc,mdr);
		    if ( tempReasonFundamental != ApprovedAssetsTable.REASON_NONE )
			count++;
		}

		DoubleStringList	dsl = new DoubleStringList(count,"assettype","assetid");

		count = 0;
		for ( int i = 0 ; i < childdeps.getSize() ; i++ )
		{
		    MatrixDepRecord	mdr = childdeps.fetchRecord(i);
		    int tempReasonFundamental = assessChildDependency(mc,mdr);
		    if ( tempReasonFundamental != ApprovedAssetsTable.REASON_NONE )
			dsl.setRow(count++,mdr.getAssetType(),mdr.getAssetID().toString());
		}
		return	dsl;
	    }
	    // No approval row gives an empty list, not null.
	    return	new DoubleStringList(0,"assettype","assetid");
	} finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Get a list of all parents that invalidate dependencies on the input asset
     * @param targetID the target being queried
     * @param assetType the asset's type
     * @param assetID the asset's ID
     * @throws AssetException thrown if there is an error
     * @return the list, containing string assetid and assettype
     */
    public IList getInvalidParentAssets(Long targetID,String assetType,Long assetID)
	throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    MatrixCache mc = new MatrixCache(ics,approvedTable,depsTable,targetID);

	    MatrixRecord approvedRow = mc.getApprovedAsset(assetType,assetID);
	    if ( approvedRow != null )
	    {
		// Assess all old parents
		MatrixDeps allParentDepRows = mc.getOldParents(assetType,assetID);

		// Counting and filling passes must apply the same test, since the list is sized from the
		// count.
		int count = 0;

		for ( int i = 0 ; i < allParentDepRows.getSize() ; i++ )
		{
		    MatrixDepRecord	mdr = allParentDepRows.fetchRecord(i);
		    int reasonFundamental = assessParentDependency(mc,mdr,
							   approvedRow.getAssetVersion(),
							   approvedRow.getAssetDate(),
							   approvedRow.getIsVoided());
		    if ( reasonFundamental != ApprovedAssetsTable.REASON_NONE )
			count++;
		}

		DoubleStringList	dsl = new DoubleStringList(count,"assettype","assetid");

		count = 0;

		for ( int i = 0 ; i < allParentDepRows.getSize() ; i++ )
		{
		    MatrixDepRecord	mdr = allParentDepRows.fetchRecord(i);
		    int reasonFundamental = assessParentDependency(mc,mdr,
							   approvedRow.getAssetVersion(),
							   approvedRow.getAssetDate(),
							   approvedRow.getIsVoided());
		    if ( reasonFundamental != ApprovedAssetsTable.REASON_NONE )
		    {
			Long rowID = mdr.getRowID();
			MatrixRecord	parentRow = mc.getApprovedAsset(rowID);
			dsl.setRow(count++,parentRow.getAssetType(),parentRow.getAssetID().toString());
		    }
		}
		return	dsl;
	    }
	    return	new DoubleStringList(0,"assettype","assetid");
	} finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * A parent counts as held when either status is held (2) or it is locked. A dependency whose
     * owner row is missing counts as not held.
     */
    private boolean isAssetHeld(Long targetID, IList parentDepRow)
	throws AssetException, NoSuchFieldException
    {
        Long ownerID = new Long(
                        parentDepRow.getValue(
                         depsTable.getOwnerIDColumn()));

	IList parentRow = approvedTable.getApprovedAsset(ownerID);

	if ( !parentRow.hasData() )
	    return false;

	parentRow.moveToRow(3,1);

	int	state = ApprovedAssetsTable.stringToState(
		                parentRow.getValue(
		                    approvedTable.getStatusColumn() ));
	int	tstate = ApprovedAssetsTable.stringToState(
		                parentRow.getValue(
		                    approvedTable.getTStatusColumn() ));
	boolean isLocked = ApprovedAssetsTable.stringToBoolean(
		                parentRow.getValue(
		                approvedTable.getLockColumn()));

	if ( state == ApprovedAssetsTable.STATE_HELD || tstate == ApprovedAssetsTable.STATE_HELD || isLocked )
	    return	true;
	return false;
    }

    /**
     * Get a list of all new parents of the asset that are held or locked.
     * @param targetID the target being queried
     * @param assetType the asset's type
     * @param assetID the asset's ID
     * @throws AssetException thrown if there is an error
     * @return the list, containing string assetid and assettype
     */
    public IList getAllApprovedParents(Long targetID,String assetType,Long assetID)
	throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
	    try {
		IList	allParentDepRows = depsTable.getAllNewParents(targetID,assetType,assetID);

		// Counts, then fills; both passes call isAssetHeld the same way.
		int count = 0;
		for ( int i = 0 ; allParentDepRows.moveToRow(3,i + 1) ; i++ )
		{
		    if ( isAssetHeld(targetID,allParentDepRows) )
			count++;
		}

		DoubleStringList	dsl = new DoubleStringList(count,"assettype","assetid");

		count = 0;
		for ( int i = 0 ; allParentDepRows.moveToRow(3,i + 1) ; i++ )
		{
		    if ( isAssetHeld(targetID,allParentDepRows) )
		    {
			Long ownerID = new Long(
			                allParentDepRows.getValue(
			                 depsTable.getOwnerIDColumn()));

			IList parentRow = approvedTable.getApprovedAsset(ownerID);
			parentRow.moveToRow(3,1);

			dsl.setRow(count++,parentRow.getValue(approvedTable.getAssetTypeColumn()),
					    parentRow.getValue(approvedTable.getAssetIDColumn()));
		    }
		}
		return	dsl;
	    } catch (NoSuchFieldException e) {
                ics.SetErrno(XcelErrorCode.MISSING_FIELD);
		throw new AssetException(e.getMessage());
	    }
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    @Override
    public IList getDanglingApprovals(Long targetID)
        throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
            return approvedTable.findReapprovalAssets(targetID);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    @Override
    public void removeDanglingApprovals(Long targetID)
        throws AssetException
    {
        processQueue(targetID);

        lockManager.enterWriteLock(_getLockName(targetID));

        try {
            IList x = approvedTable.findReapprovalAssets(targetID);
            // Dependencies are removed before the approval rows they belong to, both from the same
            // list.
            depsTable.remove(x);
            approvedTable.removeApprovedAssets(x);
        } catch (NoSuchFieldException e) {
            ics.SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        } finally {
            lockManager.leaveWriteLock(_getLockName(targetID));
        }
    }

    @Override
    public IPublishKey[] getPublishableAssets(Long targetID)
        throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
            return getPublishableAssetsNoLock(targetID);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    @Override
    public IPublishKey[] getDeletedPublishableAssets(Long targetID)
        throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
            return getDeletedPublishableAssetsNoLock(targetID);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Same query as getPublishableAssetsNoLock, except that the t2 rows must also be voided. t1
     * and t2 rows are limited to this target, template status approved (0) and unlocked. t0 rows
     * are limited only to this target. targetID goes into the SQL text as a number.
     */
    private IPublishKey[] getDeletedPublishableAssetsNoLock(Long targetID)
        throws AssetException
    {
        String tn = approvedTable.getTableName();
        return pubTable.findApprovedAssets(targetID,
                "t0." + ApprovedAssetsTable.getAssetIDColumn(),
                "t0." + ApprovedAssetsTable.getAssetVersionColumn(),
                "t0." + ApprovedAssetsTable.getAssetDateColumn(),
                "t1." + ApprovedAssetsTable.getAssetIDColumn(),
                tn + " t2",
                "t2." + ApprovedAssetsTable.getAssetIDColumn(),
                "t2." + ApprovedAssetsTable.getTargetIDColumn() + "=" + targetID
                        + " AND " + "t2." + ApprovedAssetsTable.getAssetVoidedColumn() + "= "
                        + approvedTable.quoteSQLString(ApprovedAssetsTable.booleanToString(true))
                        + " AND " + "t2." + ApprovedAssetsTable.getTStatusColumn() + "="
                        + approvedTable.quoteSQLString(ApprovedAssetsTable.stateToString(ApprovedAssetsTable.STATE_APPROVED))
                        + " AND " + "t2." + ApprovedAssetsTable.getLockColumn() + "="
                        + approvedTable.quoteSQLString(ApprovedAssetsTable.booleanToString(false)),
                tn + " t0",
                "t0." + ApprovedAssetsTable.getTargetIDColumn() + "=" + targetID,
                tn + " t1",
                "t1." + ApprovedAssetsTable.getTargetIDColumn() + "=" + targetID
                        + " AND " + "t1." + ApprovedAssetsTable.getTStatusColumn() + "="
                        + approvedTable.quoteSQLString(ApprovedAssetsTable.stateToString(ApprovedAssetsTable.STATE_APPROVED))
                        + " AND " + "t1." + ApprovedAssetsTable.getLockColumn() + "="
                        + approvedTable.quoteSQLString(ApprovedAssetsTable.booleanToString(false)),
                tn);
    }

    /**
     * t1 and t2 require template approval and no lock. countPublishableAssets passes the same
     * fragments, so the count matches this list.
     */
    private IPublishKey[] getPublishableAssetsNoLock(Long targetID)
        throws AssetException
    {
        String tn = approvedTable.getTableName();
        return pubTable.findApprovedAssets(targetID,
                "t0." + ApprovedAssetsTable.getAssetIDColumn(),
                "t0." + ApprovedAssetsTable.getAssetVersionColumn(),
                "t0." + ApprovedAssetsTable.getAssetDateColumn(),
                "t1." + ApprovedAssetsTable.getAssetIDColumn(),
                tn + " t2",
                "t2." + ApprovedAssetsTable.getAssetIDColumn(),
                "t2." + ApprovedAssetsTable.getTargetIDColumn() + "=" + targetID
                        + " AND " + "t2." + ApprovedAssetsTable.getTStatusColumn() + "="
                        + approvedTable.quoteSQLString(ApprovedAssetsTable.stateToString(ApprovedAssetsTable.STATE_APPROVED))
                        + " AND " + "t2." + ApprovedAssetsTable.getLockColumn() + "="
                        + approvedTable.quoteSQLString(ApprovedAssetsTable.booleanToString(false)),
                tn + " t0",
                "t0." + ApprovedAssetsTable.getTargetIDColumn() + "=" + targetID,
                tn + " t1",
                "t1." + ApprovedAssetsTable.getTargetIDColumn() + "=" + targetID
                        + " AND " + "t1." + ApprovedAssetsTable.getTStatusColumn() + "="
                        + approvedTable.quoteSQLString(ApprovedAssetsTable.stateToString(ApprovedAssetsTable.STATE_APPROVED))
                        + " AND " + "t1." + ApprovedAssetsTable.getLockColumn() + "="
                        + approvedTable.quoteSQLString(ApprovedAssetsTable.booleanToString(false)),
                tn);
    }

    @Override
    public int countPublishableAssets(Long targetID)
        throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));

        try {
            String tn = approvedTable.getTableName();
            return pubTable.countApprovedAssets(targetID,
                    "t0." + ApprovedAssetsTable.getAssetIDColumn(),
                    "t0." + ApprovedAssetsTable.getAssetVersionColumn(),
                    "t0." + ApprovedAssetsTable.getAssetDateColumn(),
                    "t1." + ApprovedAssetsTable.getAssetIDColumn(),
                    tn + " t2",
                    "t2." + ApprovedAssetsTable.getAssetIDColumn(),
                    "t2." + ApprovedAssetsTable.getTargetIDColumn() + "=" + targetID
                            + " AND " + "t2." + ApprovedAssetsTable.getTStatusColumn() + "="
                            + approvedTable.quoteSQLString(ApprovedAssetsTable.stateToString(ApprovedAssetsTable.STATE_APPROVED))
                            + " AND " + "t2." + ApprovedAssetsTable.getLockColumn() + "="
                            + approvedTable.quoteSQLString(ApprovedAssetsTable.booleanToString(false)),
                    tn + " t0",
                    "t0." + ApprovedAssetsTable.getTargetIDColumn() + "=" + targetID,
                    tn + " t1",
                    "t1." + ApprovedAssetsTable.getTargetIDColumn() + "=" + targetID
                            + " AND " + "t1." + ApprovedAssetsTable.getTStatusColumn() + "="
                            + approvedTable.quoteSQLString(ApprovedAssetsTable.stateToString(ApprovedAssetsTable.STATE_APPROVED))
                            + " AND " + "t1." + ApprovedAssetsTable.getLockColumn() + "="
                            + approvedTable.quoteSQLString(ApprovedAssetsTable.booleanToString(false)),
                    tn);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Approve an asset to be updated on the specified target.
     *
     * Note that this does not change the behaviour or state of the
     * asset in any other way besides the approval mechanism.
     * @param targetID the target ID to approve for
     * @param myAsset the asset to approve
     * @param dependencies dependency information for the specified
     * asset, or null if it cannot have dependency information.
     * @throws AssetException if an error occurs in the approval process
     */
    public void approveAsset(Long targetID,
                             IAsset myAsset,IApprovalDependencies dependencies)
        throws AssetException
    {
        approveAsset(targetID,myAsset,dependencies,true);
    }

    /**
     * Approve an asset to be updated on the specified target.  This assumes that the asset being
     * approved has all of its non-template dependencies approved
     *
     * Note that this does not change the behaviour or state of the
     * asset in any other way besides the approval mechanism.
     * @param targetID the target ID to approve for
     * @param assetType the asset type to approve
     * @param assetID the asset ID of the asset to approve
     * @param assetVersion the asset's version number
     * @param assetDate the date that the asset was last updated
     * @param isVoided has this asset been removed?
     * @param dependencies a set of dependencies for the asset, or null
     * @throws AssetException if an error occurs in the approval process
     */
    public void approveAsset(Long targetID,
                             String assetType,Long assetID,Integer assetVersion,
			     String assetDate,boolean isVoided,
			     IApprovalDependencies dependencies)
        throws AssetException
    {
        approveAsset(targetID,assetType,assetID,
		     assetVersion,assetDate,isVoided,
		     dependencies,true);
    }

    /**
     * Approve an asset to be updated on the specified target.
     *
     * Note that this does not change the behaviour or state of the
     * asset in any other way besides the approval mechanism.
     * @param targetID the target ID to approve for
     * @param myAsset the asset to approve
     * @param dependencies dependency information for the specified
     * asset, or null if it cannot have dependency information and the dependencies are incomplete.
     * @param templateDepsComplete should be false if dependencies are either not available or incomplete and the asset is known to be a template, otherwise true.
     * @throws AssetException if an error occurs in the approval process
     */
    public void approveAsset(Long targetID,
                             IAsset myAsset,IApprovalDependencies dependencies,
                             boolean templateDepsComplete)
        throws AssetException
    {
	// The asset counts as voided when its status is "VO"; updateddate supplies the date.
	approveAsset(targetID,
		     myAsset.getAssetType(ics).getStorageName(),
		     myAsset.GetObjectId(),
		     myAsset.GetObjectVersion(),
		     myAsset.Get("updateddate"),
		     myAsset.Get("status").equals("VO"),
		     dependencies,
		     templateDepsComplete);
    }

    /**
     * Approve an asset to be updated on the specified target.
     *
     * Note that this does not change the behaviour or state of the
     * asset in any other way besides the approval mechanism.
     *
     * @param targetID the target ID to approve for
     * @param assetType the asset type to approve
     * @param assetID the asset ID of the asset to approve
     * @param assetVersion the asset's version number
     * @param assetDate the date that the asset was last updated
     * @param isVoided has this asset been removed?
     * @param dependencies a set of dependencies for the asset, or null
     * @param templateDepsComplete should be false if dependencies could not be computed because the asset is a template; otherwise true.
     * @throws AssetException if an error occurs in the approval process
     */
    public void approveAsset(Long targetID,
                             String assetType,Long assetID,Integer assetVersion,
			     String assetDate,boolean isVoided,
			     IApprovalDependencies dependencies,
			     boolean templateDepsComplete)
        throws AssetException
    {
        processQueue(targetID);

        lockManager.enterWriteLock(_getLockName(targetID));

	try {
	    MatrixCache		mc = new MatrixCache(ics,approvedTable,depsTable,targetID);
	    ReassessmentQueue queue = new ReassessmentQueue();

	    // Nothing is written when the approval is refused.
	    if (checkApproveSingleAsset(mc, targetID, assetType, assetID, templateDepsComplete)) {
	        approveSingleAsset(mc, queue, targetID, assetType, assetID, assetVersion,
		                   assetDate, isVoided, dependencies, templateDepsComplete);

	        assessHeldStatus(mc, queue);

	        mc.writeChanges();
	    }
        } finally {
            lockManager.leaveWriteLock(_getLockName(targetID));
        }
    }

    /**
     * Decides whether an approval is applied. Returns false only when the row is already template
     * approved and templateDepsComplete is false, so a fundamental approval never replaces a
     * template one. Every other case, including no row, returns true.
     */
    private boolean checkApproveSingleAsset(MatrixCache mc, Long targetID,
                                            String assetType, Long assetID,
			                    boolean templateDepsComplete)
        throws AssetException
    {
        if ( approvalLogger.isTraceEnabled() )
    	    approvalLogger.trace("Checking if asset needs approval, for target " +
                                 targetID + ": " + assetType + ":" + assetID);

        MatrixRecord	x = mc.getApprovedAsset(assetType,assetID);
        if ( x != null )
        {
             int	status = x.getStatus();
             int	tstatus = x.getTStatus();
             int	reason = x.getReason();
             int	treason = x.getTReason();

             if ( isReapprovalRequired(tstatus,treason) )
             {
                 if ( approvalLogger.isTraceEnabled() )
                 {
                     if ( isReapprovalRequired(status,reason) )
                         approvalLogger.trace("Asset in need of fundamental approval");
                     else if ( templateDepsComplete )
                         approvalLogger.trace("Asset in need of template approval");
                     else
                         approvalLogger.trace("Force fundamental reapproval");
                 }
             }
             else
             {
                 //
                 // The asset is already template approved.  Only re-approve if template
                 // dependencies are now known.
                 //
                 if ( !templateDepsComplete )
                 {
		     approvalLogger.trace("Can't 'fundamentally' reapprove asset - already template approved");
                     return false;
                 }
                 approvalLogger.trace("Force template reapproval");
             }
        }
        else
        {
            approvalLogger.trace("Asset has never been approved");
        }
        return true;
    }

    private void approveSingleAsset(MatrixCache mc, ReassessmentQueue queue,
                                    Long targetID,
				    String assetType,Long assetID,Integer assetVersion,
				    String assetDate,boolean isVoided,
				    IApprovalDependencies deps,
                                    boolean templateDepsComplete)
        throws AssetException
    {
	if ( approvalLogger.isTraceEnabled() )
	    approvalLogger.trace("Approving asset for target " +
		targetID + ": " + assetType + ":" + assetID + "; Date=" + assetDate +
                (isVoided?"(voided)":"") +
                ((templateDepsComplete)?" Template":" Fundamental"));

        Long	rowID = null;
        // An existing row first loses its new dependencies, so the dependencies passed in replace
        // them rather than add to them. The asset is queued before they are removed.
        MatrixRecord x = mc.getApprovedAsset(assetType,assetID);
        if ( x != null )
        {
	    rowID = x.getRowID();
            //
            // Clear out old new's even though within the same transaction
            //
            refigurePrepareRemoveDeps(mc,queue,rowID,targetID,assetType,assetID);
            depsTable.removeNew(rowID);
        }

        // Approved, or changed if template dependencies are incomplete
        int	startingTStatus = ApprovedAssetsTable.STATE_APPROVED;
	if ( !templateDepsComplete )
	    startingTStatus = ApprovedAssetsTable.STATE_CHANGED;

        // Set the asset ID
	if ( rowID != null )
	{
	    approvedTable.updateApprovedAsset(rowID,assetVersion,assetDate,isVoided,startingTStatus);
	}
	else
	    rowID = approvedTable.addApprovedAsset(targetID,assetType,assetID,assetVersion,assetDate,isVoided,startingTStatus);

	// Set the dependencies
	if ( deps != null )
	{
            depsTable.addNewAssetDependencies(rowID,targetID,deps);
            if ( approvalLogger.isTraceEnabled() )
            {
                approvalLogger.trace("Adding " + Integer.toString(deps.getCount()) + " dependencies into database");
            }
	}

        mc.cleanup(rowID,assetID);

        if ( approvalLogger.isTraceEnabled() )
        {
            MatrixDeps		newChildren = mc.getNewChildren(rowID);
            approvalLogger.trace("New child dependencies are:");
            for ( int i = 0 ; i < newChildren.getSize() ; i++ )
            {
                MatrixDepRecord	mdr = newChildren.fetchRecord(i);
                approvalLogger.trace("  Dependent " + i + ": Asset " + mdr.getAssetType() + ":" + mdr.getAssetID() + " Depdate = " + mdr.getAssetDate() +
                    " Deptype = " + ApprovedAssetDependencies.depTypeToString(mdr.getDepType()) +
                    " Depmode = " + ApprovedAssetDependencies.modeToString(mdr.getDepMode()));
            }

        }

	// Clears holds on the asset's old children and parents and queues them. The caller still has
	// to run assessHeldStatus and write mc.
	refigureApprovedAsset(mc,queue,rowID,targetID,assetType,assetID);

        if ( approvalLogger.isTraceEnabled() )
        {
            approvalLogger.trace("Done approving asset " + assetType + ":" + assetID);
        }

    }

    /**
     * Approve a set of assets to be updated on the specified target.
     * @param targetID the target ID to approve for
     * @param approvals the approvals to handle
     * @param templateDepsComplete whether template dependencies are complete
     * @throws AssetException if an error occurs in the approval process
     */
    public void approveAssets(Long targetID,IApprovals approvals, boolean templateDepsComplete)
        throws AssetException
    {
        processQueue( targetID );

        // Each asset's lock is taken for reading and the target lock for writing, all in one call.
        String[] readlocks = findCurrentLocks(approvals);
        String[] writelocks = { _getLockName(targetID) };

        lockManager.enterLocks( readlocks , null, writelocks );

        try {
	    MatrixCache		mc = new MatrixCache(ics,approvedTable,depsTable,targetID);
	    ReassessmentQueue   queue = new ReassessmentQueue();
            Enumeration         enumeration = approvals.getApprovals();

            // Set up a hashtable to uniquify stuff so that we don't
            // hit any given asset id twice
            Hashtable           ht = new Hashtable();

            while ( enumeration.hasMoreElements() )
            {
                IApproval   approval = (IApproval)enumeration.nextElement();

                if (checkApproveSingleAsset(mc, targetID, approval.getAssetType(),
                                            approval.getAssetID(), templateDepsComplete)) {
                    // Keyed by asset ID, so when an ID is approved more than once, the last
                    // approval is applied.
                    ht.put(approval.getAssetID(), approval);
                }
            }

            enumeration = ht.elements();
            while ( enumeration.hasMoreElements() )
            {
                IApproval   approval = (IApproval)enumeration.nextElement();

                approveSingleAsset(mc, queue, targetID, approval.getAssetType(),
                                   approval.getAssetID(), approval.getAssetVersion(),
                                   approval.getAssetDate(), approval.getAssetVoided(),
                                   approval.getDependencies(), templateDepsComplete);
            }

	    assessHeldStatus(mc,queue);

            mc.writeChanges();

            // Fire events for records that became template approved
            enumeration = ( mc.newValueHash ).elements();
            while ( enumeration.hasMoreElements() )
            {
                MatrixRecord    mr = (MatrixRecord)enumeration.nextElement();
                if ( mr.getTStatus() == ApprovedAssetsTable.STATE_APPROVED )
                {
                    // Fires only for rows whose template status is approved and whose cached value
                    // differs from the value read from the database.
                    MatrixRecord    old = (MatrixRecord)(mc.databaseHash.get(mr.getRowID()));
                    if ( !mr.equals(old) )
                    {
                        AssetId assetId = new AssetIdImpl(mr.getAssetType(), mr.getAssetID());
                        _fireApprovedAssetEvent(targetID, assetId, AssetEvent.OP_TYPE.APPROVED);
                    }
                }
            }

            /*
             * Loop back through the input assets and fire single
             * asset APPROVED events for the assets whose status is approved.
             */
            enumeration = ht.elements();
            while (enumeration.hasMoreElements())
            {
                IApproval approval = (IApproval)enumeration.nextElement();
                IList assetStatus = getAssetStatus(targetID,
                                                   approval.getAssetType(),
                                                   approval.getAssetID());

                // Fires APPROVED for each input asset whose status column reads "A", ignoring
                // case. A missing status column is ignored.
                if (null != assetStatus && assetStatus.hasData())
                {
                    assetStatus.moveTo(1);
                    try
                    {
                        String status = assetStatus.getValue("status");

                        if ("A".equalsIgnoreCase(status))
                        {
                            AssetId assetId = new AssetIdImpl(approval.getAssetType(),
                                                              approval.getAssetID());
                            _fireApprovedAssetEvent(targetID, assetId, AssetEvent.OP_TYPE.APPROVED);
                        }
                    } catch (NoSuchFieldException e) {}
                }
            }
        } finally {
           lockManager.leaveLocks( readlocks , null, writelocks);
        }

    }


    private void _fireApprovedAssetEvent(final Long targetID, final AssetId assetId,
                                         final AssetEvent.OP_TYPE opType)
        throws AssetException
    {
        _fireAssetEvent(ics,
            new AssetEvent()
            {
                public ICS getICS()
                {
                    return ApprovedAssets.this.ics;
                }

                public AssetId getId()
                {
                    return assetId;
                }

                public AssetEvent.OP_TYPE getOp()
                {
                    return opType;
                }

                public boolean isPullMode()
                {
                    return false;
                }

                // Carries the target ID and the session username.
                public Map<String, Object> getAttributes()
                {
                    Map<String, Object> attributes = new HashMap<String, Object>();
                    attributes.put("targetId", targetID);
                    attributes.put("user", ApprovedAssets.this.ics.GetSSVar("username"));
                    return attributes;
                }
            }
        );
    }


    /**
     * Builds a new registry and dispatcher for each event. Any listener failure becomes
     * AssetException with errno m_iEventFailed.
     */
    private static void _fireAssetEvent(ICS ics, AssetEvent event)
        throws AssetException
    {
        try
        {
            AssetListenerRegistry                             reg = new AssetListenerRegistry();
            SimpleDispatcher<AssetEvent, AssetListenerRegistry> dispatcher = new SimpleDispatcher<AssetEvent, AssetListenerRegistry>();

            dispatcher.setRegistry(reg);
            dispatcher.dispatchEvent(event);
        }
        catch (EventException ee)
        {
            ics.SetErrno(ErrorCode.m_iEventFailed);
            throw new AssetException("A registered Asset event listener failed to " + event.getOp() +
                    " for " + event.getId(), ee);
        }
    }


    private static class AssetListenerRegistry
        extends NameBasedPersistentListenerRegistry<AbstractAssetEventListener>
    {

        public AssetListenerRegistry()
        {
            super("AssetListener_reg");
        }

    }

    /**
     * Collects reassessment work that must run after table updates. Ops run in the order added,
     * each on the cache of its target, which is created on first use. flushAll then assesses and
     * writes each target's cache once.
     */
    public class RefigureQueue {
        ///
        /// Matrix cache hashtable
        ///
        protected MatrixCacheHash	matrixCaches;
        protected Vector		opList;

        public RefigureQueue() {
            matrixCaches = new MatrixCacheHash();
            opList = new Vector();
        }

        public void addRefigureUnapprovedAsset( Long rowID, Long targetID,
                                               String assetType,Long assetID ) {
            opList.addElement(new RefigureOp(REFIGURE_UNAPPROVED,
                            rowID,targetID,assetType,assetID ));
        }

        public void addRefigureApprovedAsset( Long rowID, Long targetID,
                                             String assetType,Long assetID ) {
            opList.addElement(new RefigureOp(REFIGURE_APPROVED,
                                rowID,targetID,assetType,assetID ));
        }
        
        public void addRemoveNew( Long rowID, Long targetID,
                                             String assetType,Long assetID ) {
            opList.addElement(new RefigureOp(REFIGURE_REMOVENEW,
                                rowID,targetID,assetType,assetID ));
        }
        
        public void addRemoveNewTemplate( Long rowID, Long targetID,
                                             String assetType,Long assetID ) {
            opList.addElement(new RefigureOp(REFIGURE_REMOVENEWTEMPLATE,
                                rowID,targetID,assetType,assetID ));
        }
        
        public void process(ApprovedAssets aas) throws AssetException {
            int	i = 0;
            while (i < opList.size()) {
                RefigureOp rop = (RefigureOp)opList.elementAt(i++);
                rop.execute( matrixCaches , aas );
            }
            matrixCaches.flushAll( aas );
        }
    }


    /**
     * One MatrixHashRecord per target ID, created on first use and dropped once flushed.
     */
    public class MatrixCacheHash {
        protected Hashtable ht;

        public MatrixCacheHash() {
            ht = new Hashtable();
        }

        public MatrixHashRecord get( Long targetID ,
                                     ApprovedAssets aas ) {
            MatrixHashRecord rval = (MatrixHashRecord)ht.get( targetID );
            if ( rval == null )
            {
                rval = new MatrixHashRecord(aas.ics,
                                            aas.approvedTable,
                                            aas.depsTable,
                                            targetID);
                ht.put( targetID,rval );
            }
            return rval;
        }

        public void flush( Long targetID, ApprovedAssets aas )
                        throws AssetException {
            MatrixHashRecord mhr = (MatrixHashRecord)ht.get(targetID);
            if ( mhr == null )
                return;
            mhr.flush( aas );
            ht.remove( targetID );
        }

        public void flushAll( ApprovedAssets aas )
                        throws AssetException {
            Enumeration enumeration = ht.keys();
            while ( enumeration.hasMoreElements() )
            {
                Long	targetID = (Long)enumeration.nextElement();
                MatrixHashRecord mhr = (MatrixHashRecord)ht.get(targetID);
                mhr.flush( aas );
            }
            ht.clear();
        }
    }

    public class RefigureOp {
        protected int opType;
        protected Long rowID;
        protected Long targetID;
        protected String assetType;
        protected Long assetID;

        public RefigureOp( int opType,Long rowID,
                            Long targetID,String assetType,
                            Long assetID) {
            this.opType = opType;
            this.rowID = rowID;
            this.targetID = targetID;
            this.assetType = assetType;
            this.assetID = assetID;
        }

        public void execute(MatrixCacheHash matrixHash,
                        ApprovedAssets aas) 
                        throws AssetException {
            MatrixHashRecord mhr = matrixHash.get( targetID,aas );
            switch ( opType )
            {
                case REFIGURE_APPROVED:
                    aas.refigureApprovedAsset(mhr.getMatrixCache(),
                                             mhr.getReassessmentQueue(),
                                             rowID,
                                             targetID,
                                             assetType,
                                             assetID );
                    break;

                case REFIGURE_UNAPPROVED:
                    aas.refigureUnapprovedAsset(mhr.getMatrixCache(),
                                               mhr.getReassessmentQueue(),
                                               rowID,
                                               targetID,
                                               assetType,
                                               assetID );
                    break;

                // The asset is queued before its new dependencies are deleted from the table.
                case REFIGURE_REMOVENEW:
                    aas.refigurePrepareRemoveDeps(mhr.getMatrixCache(),
                                                 mhr.getReassessmentQueue(),
                                                 rowID,
                                                 targetID,
                                                 assetType,
                                                 assetID );
                    aas.depsTable.removeNew(rowID);
                    mhr.getMatrixCache().cleanup( rowID , assetID );
                    break;

                case REFIGURE_REMOVENEWTEMPLATE:
                    aas.refigurePrepareRemoveDeps(mhr.getMatrixCache(),
                                                 mhr.getReassessmentQueue(),
                                                 rowID,
                                                 targetID,
                                                 assetType,
                                                 assetID );
                    aas.depsTable.removeNewTemplate(rowID);
                    mhr.getMatrixCache().cleanup( rowID , assetID );
                    break;
            }
        }
    }

    /**
     * Operations for one asset ID, oldest first. Only the last one is examined when a new
     * operation arrives.
     */
    public class OpVector {
        protected Vector opVector;
        protected String assetType;

        public OpVector( String assetType ) {
            opVector = new Vector();
            this.assetType = assetType;
        }

        public OpRecord getRecord( int index ) {
            return (OpRecord)(opVector.elementAt(index));
        }

        public void addRecord( OpRecord rec ) {
            opVector.addElement( rec );
        }

        public void deleteRecord( int index ) {
            opVector.removeElementAt( index );
        }

        public String getAssetType() {
            return assetType;
        }

        public int size() {
            return opVector.size();
        }
    }

    public class MatrixHashRecord {
        protected MatrixCache mc;
        protected ReassessmentQueue queue;

        public MatrixHashRecord(ICS ics,
                                ApprovedAssetsTable aat,
                                ApprovedAssetDependencies aad,
                                Long targetID ) {
            queue = new ReassessmentQueue();
            mc = new MatrixCache( ics,aat,aad,targetID );
        }

        public MatrixCache getMatrixCache() {
            return mc;
        }

        public ReassessmentQueue getReassessmentQueue() {
            return queue;
        }

        /**
         * Assesses the queued assets, then writes the cache.
         */
        public void flush(ApprovedAssets aas) throws AssetException {
            aas.assessHeldStatus(getMatrixCache(),queue);
            mc.writeChanges();
        }
    }

    /**
     * opType uses the queue codes 0 save, 2 undo checkout and 3 commit. assetVersion may be null.
     */
    public class OpRecord {
        protected int opType;
        protected Integer assetVersion;
        protected String assetDate;
        protected boolean assetVoided;

        public OpRecord( int opType, Integer assetVersion,
                         String assetDate, boolean assetVoided ) {
            this.opType = opType;
            this.assetVersion = assetVersion;
            this.assetDate = assetDate;
            this.assetVoided = assetVoided;
        }

        public int getOpType() {
            return opType;
        }

        public Integer getAssetVersion() {
            return assetVersion;
        }

        public String getAssetDate() {
            return assetDate;
        }

        public boolean getAssetVoided() {
            return assetVoided;
        }
    }


    /**
     * findCurrentStats always leaves the version null.
     */
    public class StatRecord {
        protected Integer currentVersion;
        protected String  currentDate;

        public StatRecord( Integer currentVersion,String currentDate ) {
            this.currentVersion = currentVersion;
            this.currentDate = currentDate;
        }

        public Integer getVersion() {
            return currentVersion;
        }

        public String getDate() {
            return currentDate;
        }
    }

    /**
     * valid true marks a definite cause; false marks an asset in doubt.
     */
    public class BlockingRecord {
        protected String assetType;
        protected boolean valid;

        public BlockingRecord( String assetType,boolean valid ) {
            this.assetType = assetType;
            this.valid = valid;
        }

        public String getAssetType() {
            return assetType;
        }

        public boolean getValid() {
            return valid;
        }
    }

    /****************************************************************************
     * Process the queued asset operations for every publish target.
     */
    @Override
    public void processQueue()
	throws AssetException
    {
        // Handles every target PubTargetManager lists, one after another, each under its own
        // locks.
        PubTargetManager    ptm = new PubTargetManager( ics );
        for (String id : ptm.list())
            processQueue(id);
    }

    /****************************************************************************
     * If something has changed in the system that we need to approve, we mark
     * off that fact in the queue.  Then, when we need to approve and we
     * find something's changed, we need to know which assets changed.
     * So, we find out what assets changed by looking back in our history.
     * (Since the asset may no longer exist).
     */
    public void processQueue( Long targetID )
	throws AssetException
    {
        processQueue(String.valueOf(targetID));
    }

    /****************************************************************************
     * If something has changed in the system that we need to approve, we mark
     * off that fact in the queue.  Then, when we need to approve and we
     * find something's changed, we need to know which assets changed.
     * So, we find out what assets changed by looking back in our history.
     * (Since the asset may no longer exist).
     */
    public void processQueue( String targetID )
	throws AssetException
    {
        // Retries until both locks are held. The target write lock is taken first, then the queue
        // lock without waiting. If the queue lock is busy, the LockException unwinds through the
        // finally that releases the target lock. The loop then waits and tries again, so this
        // method never blocks on the queue lock while holding a target lock.
        for ( ; ; ) {
            try {
                lockManager.enterWriteLock(_getLockName(targetID));

                try 
                {
                    lockManager.enterWriteLockNoWait(QUEUELOCKKEY);

                    IList	queueData;
                    try
                    {
                        ///
                        /// Find all changed IDs from the queue
                        ///
                        queueData = appQueue.getQueuedOperations(targetID);
                    } finally {
                        // The queue lock covers only the read of queued operations. The noteAsset*
                        // methods take only this lock, so they are not held up while the rows are
                        // applied.
                        lockManager.leaveWriteLock(QUEUELOCKKEY);
                    }

                    try
                    {
                        if ( queueData.hasData() )
                        {
                            // One OpVector per asset ID. The asset type is taken from the first
                            // operation seen for that ID. HashMap order is unspecified, so assets
                            // are applied in no fixed order.
                            Map<Long, OpVector>	assetsOps = new HashMap<Long, OpVector>();
                            
                            for ( int i = 0 ; queueData.moveToRow(3,i + 1) ; i++ )
                            {
                                // Read the queued operation

                                String      assetType = queueData.getValue(appQueue.getAssetTypeColumn());
                                Long	assetID = new Long(queueData.getValue(appQueue.getAssetIDColumn()));
                                String	version = queueData.getValue(appQueue.getAssetVersionColumn());
                                
                                Integer	assetVersion = null;
                                
                                // An empty version column means no version, and assetVersion stays
                                // null.
                                if ( version != null && version.length() > 0 )
                                    assetVersion = new Integer(version);

                                String assetDate = queueData.getValue(appQueue.getAssetDateColumn());

                                int op = ApprovalQueue.stringToOpType(queueData.getValue(appQueue.getOpTypeColumn()));
                                boolean isvoided = ApprovalQueue.stringToBoolean(
                                           queueData.getValue(appQueue.getAssetVoidedColumn()));

                                OpRecord	oprec = new OpRecord(op,assetVersion,assetDate,isvoided);

                                OpVector opVector = (assetsOps.get(assetID));

                                if ( opVector == null ) {
                                    opVector = new OpVector(assetType);
                                    assetsOps.put(assetID,opVector);
                                }

                                // Put op on the vector, overriding others as appropriate
                                while ( opVector.size() > 0 ) {
                                    OpRecord prev = opVector.getRecord( opVector.size() - 1 );
                                    int prevOp = prev.getOpType();

                                    // An operations vector looks something like:
                                    //    Save|UndoCheckout|Commit -> Save|UndoCheckout|Commit -> maybemore..
                                    boolean deletePrev = false;
                                    // Trailing operations superseded by the new one are dropped
                                    // until one is not. Save drops saves. Undo checkout drops
                                    // saves and undo checkouts. Commit drops all three. For
                                    // example, save, save, commit, save, undo checkout collapses
                                    // to commit, undo checkout. Unknown op codes drop nothing.
                                    switch ( op ) {
                                        case ApprovalQueue.OP_SAVE: // save
                                            deletePrev = (prevOp == ApprovalQueue.OP_SAVE);
                                            break;
                                        case ApprovalQueue.OP_UNDOCHECKOUT: // undo checkout
                                            deletePrev = (prevOp == ApprovalQueue.OP_UNDOCHECKOUT ||
                                                          prevOp == ApprovalQueue.OP_SAVE);
                                            break;
                                        case ApprovalQueue.OP_COMMIT: // commit
                                            deletePrev = (prevOp == ApprovalQueue.OP_COMMIT ||
                                                          prevOp == ApprovalQueue.OP_SAVE ||
                                                          prevOp == ApprovalQueue.OP_UNDOCHECKOUT);
                                            break;
                                    }

                                    // Delete the previous item, if necessary
                                    if ( !deletePrev )
                                        break;
                                    opVector.deleteRecord(opVector.size() - 1);
                                }

                                opVector.addRecord(oprec);
                            }
                            
                            // Applied while the target write lock is still held.
                            processData(Long.parseLong(targetID), assetsOps);
                        }

                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        ics.SetErrno(XcelErrorCode.MISSING_FIELD);
                        throw new AssetException(e.getMessage());
                    }
                } finally {
                    lockManager.leaveWriteLock(_getLockName(targetID));
                }

                return;

            } catch (LockException e) {
                // Covers a busy target lock as well as a busy queue lock; both lead to a wait and
                // a fresh attempt.
                lockManager.timedWait(1);
            }
        }
    }

    /**
     * Applies each asset's collapsed operations to its row for targetId. The table updates happen
     * at once. The reassessment they need is collected in rq and runs only after every asset is
     * done. rq builds its caches during that run, so they see all the updates.
     */
    protected void processData(Long targetId, Map<Long, OpVector> assetsOps) throws AssetException {
        try {
            RefigureQueue rq = new RefigureQueue();
            // The actual processing code
            for (Long assetID : assetsOps.keySet()) {
                OpVector ops = assetsOps.get(assetID);
                String assetType = ops.getAssetType();
		Long[] targets = pubTable.findPublishedTargets(assetType,assetID);
		// The passed target is required only if the asset was published to it
                Set<Long> requiredTargets = new HashSet<Long>();
		if (Arrays.asList(targets).contains(targetId)){
		    requiredTargets.add(targetId);
		}
		int opIndex = 0;
                while (opIndex < ops.size()) {
                    OpRecord op = ops.getRecord(opIndex++);
                    //
                    // Select approved ids to see if it's present so I do the right thing
                    //
                    IList x = approvedTable.findApprovedAssets(assetType, assetID);
                    // Rows for every target are read, but only the row for targetId is applied.
                    for (int i = 0; x.moveToRow(3, i + 1); i++) {
			Long t = new Long(x.getValue(approvedTable.getTargetIDColumn()));
			// Targets already in the approved table need not be added
			requiredTargets.remove(t);
			if (targetId.equals(t)) {
			    processTarget(rq, assetType, assetID, targetId, op, x);
			}
		    }
                    if (!requiredTargets.isEmpty()) {
                        // Required targets missing from the approved table are added and processed
	                for (Long target : requiredTargets) {
        	            // A published asset with no row for targetId gets a new row with template
        	            // status 1 (changed). The row is then read back so the same operation is
        	            // applied to it. Later operations for the asset find that row in the scan
        	            // above.
        	            approvedTable.addApprovedAsset(target, assetType, assetID, op.getAssetVersion(), op.getAssetDate(), op.getAssetVoided(), ApprovedAssetsTable.STATE_CHANGED);
		    	}

			x = approvedTable.findApprovedAssets(assetType, assetID);
			for (int i = 0; x.moveToRow(3, i + 1); i++) {
                    	    Long targetID = new Long(x.getValue(approvedTable.getTargetIDColumn()));
			    if (requiredTargets.contains(targetID)) {
		        	processTarget(rq, assetType, assetID, targetID, op, x);
            		    }
			}
		    }
		}
	    }
            rq.process(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            ics.SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Applies one queued operation to one approval row. isLocked and state are read before the
     * update, and they decide which reassessment is queued.
     */
    protected void processTarget(RefigureQueue rq, String assetType, Long assetID, Long targetID, OpRecord op, IList x) throws AssetException, NoSuchFieldException {
            Long rowID = new Long(x.getValue(approvedTable.getIDColumn()));
            boolean isLocked = ApprovedAssetsTable.stringToBoolean(
                                x.getValue(
                                approvedTable.getLockColumn()));
            int state = ApprovedAssetsTable.stringToState(
                                x.getValue(
                                approvedTable.getStatusColumn()));
        switch (op.getOpType()) {
            case ApprovalQueue.OP_SAVE: {
                // Save: lock fundamental
                if (approvalLogger.isTraceEnabled())
                    approvalLogger.trace("Locking asset, target=" + targetID + ": " + assetType + ":" + assetID);
                // Update the asset in the table
                approvedTable.updateApprovedAsset(rowID, op.getAssetVersion(), op.getAssetDate(), op.getAssetVoided(), true);
                // Queue it up for reassessment
                if (!isLocked && state == ApprovedAssetsTable.STATE_APPROVED) {
                    // Only a row that was unlocked and approved is queued here. A row already
                    // locked or not approved is not queued again.
                    rq.addRefigureUnapprovedAsset(rowID, targetID, assetType, assetID);
                }
                break;
            }
            case ApprovalQueue.OP_UNDOCHECKOUT: {
                // Undo checkout
                if (approvalLogger.isTraceEnabled())
                    approvalLogger.trace("Undoing checkout for asset, target=" + targetID + ": " + assetType + ":" + assetID);
                // Undo should clear 'locked', and set the status according to
                // the fields passed in.
                approvedTable.updateApprovedAsset(rowID, op.getAssetVersion(), op.getAssetDate(), op.getAssetVoided(), false);
                // If the asset is voided, remove all new deps
                if (op.getAssetVoided()) {
                    //
                    // Record in the stack that we need to reassess new con-dependents
                    //
                    rq.addRemoveNew(rowID, targetID, assetType, assetID);
                }
                // Queue it up for reassessment
                if (op.getAssetVoided() || (isLocked && state == ApprovedAssetsTable.STATE_APPROVED)) {
                    // Reassesses a voided row, or an approved row whose lock this undo clears.
                    rq.addRefigureApprovedAsset(rowID, targetID, assetType, assetID);
                }
                break;
            }
            case ApprovalQueue.OP_COMMIT: {
                // Commit
                if (approvalLogger.isTraceEnabled())
                    approvalLogger.trace("Changing asset, target=" + targetID + ": " + assetType + ":" + assetID);
                //
                // If the asset is voided, we now want to change it.  Note that we might
                // not be present in the database as of this point, so we treat this like
                // a sync.
                //
                if (op.getAssetVoided()) {
                    //
                    // Decide right away whether the asset has been published.  If not, then
                    // there's no need to save this.
                    //
                    if (approvalLogger.isTraceEnabled())
                        approvalLogger.trace("Approving voided asset, target=" + targetID);
                    Long targetIds[] = pubTable.findPublishedTargets(assetType, assetID);
                    boolean isPublished = false;
                    for (long targetid : targetIds) {
                        if (targetid == targetID.longValue()) {
                            isPublished = true;
                            break;
                        }
                    }
                    if (!isPublished) {

                        //
                        // If unpublished, we can indicate that the asset is unapproved and
                        // forget about any deps associated with the asset.
                        //

                        approvedTable.removeApprovedAsset(rowID);
                        // Remove any relevant pubkeys, also
                        PubKeyTable pubKeyTable = new PubKeyTable(ics);
                        IPublishKey[] pubKeys = pubKeyTable.getApprovedAsset(targetID, assetID, false);
                        for (IPublishKey pk : pubKeys) {
                            pubKeyTable.remove(targetID, pk);
                        }
                    } else {
                        // A row published to this target is kept with the voided flag set.
                        // getDeletedPublishableAssetsNoLock selects voided rows of this kind.
                        approvedTable.updateApprovedAsset(rowID,
                                op.getAssetVersion(),
                                op.getAssetDate(),
                                true,
                                false,
                                ApprovedAssetsTable.STATE_APPROVED);
                    }
                    //
                    // Record in the stack that we need to reassess con-dependents
                    //
                    rq.addRemoveNew(rowID, targetID, assetType, assetID);
                    //
                    // Queue it up for reassessment
                    //
                    // If voided, then process things as though a change occurred
                    //
                    rq.addRefigureApprovedAsset(rowID, targetID, assetType, assetID);
                }//if voided
                else if (state != ApprovedAssetsTable.STATE_CHANGED) {
                    if (approvalLogger.isTraceEnabled())
                        approvalLogger.trace("Making status 'changed' for target " + targetID);
                    // The event fires before this row is updated. If a listener fails,
                    // AssetException is thrown and this row keeps its old state.
                    _fireApprovedAssetEvent(targetID, new AssetIdImpl(assetType, assetID), AssetEvent.OP_TYPE.UNAPPROVED);
                    // Both status fields are set to changed (1) and the lock is cleared.
                    approvedTable.updateApprovedAsset(rowID, op.getAssetVersion(), op.getAssetDate(),
                            ApprovedAssetsTable.STATE_CHANGED, ApprovedAssetsTable.STATE_CHANGED, false);
                    //
                    // Record in the stack that we need to reassess child deps
                    //
                    rq.addRemoveNew(rowID, targetID, assetType, assetID);
                    //
                    // Queue it up for reassessment
                    //
                    if (!isLocked && state == ApprovedAssetsTable.STATE_APPROVED)
                        rq.addRefigureUnapprovedAsset(rowID, targetID, assetType, assetID);
                }
                else if (isLocked) {
                    //
                    // If the asset was already changed, but has a lock on it, then
                    // free the lock but leave it changed.
                    //
                    if (approvalLogger.isTraceEnabled())
                        approvalLogger.trace("Unlocking already changed asset for target " + targetID);
                    // Clears the lock and leaves the row changed.
                    approvedTable.updateApprovedAsset(rowID, op.getAssetVersion(), op.getAssetDate(), false, false);
                    rq.addRefigureUnapprovedAsset(rowID, targetID, assetType, assetID);
                } else {
                    //
                    // Just change the version #
                    //
                    approvedTable.updateApprovedAsset(rowID, op.getAssetVersion(), op.getAssetDate(), state, state, isLocked);
                }
                break;
            }// END COMMIT
        }//end switch(op)
    }

    /**
     * Get the publishable assets with their publishable dependencies
     * @param targetID the target ID
     * @param ids the asset IDs
     * @return the publish keys
     * @throws AssetException if an error occurs
     */
    public IPublishKey[] getPublishableAssetsWithDeps( Long targetID , String[] ids )
        throws AssetException
    {
        processQueue(targetID);
        List<IPublishKey> pubkeys = new ArrayList<IPublishKey>();
        lockManager.enterReadLock(_getLockName(targetID));
        try {
            // IDs must parse as long. Each ID gets its own seen set, so a dependency shared by two
            // IDs is listed once per ID. All IDs are handled under one read lock.
            for ( String id : ids ) {
                pubkeys.addAll(getPublishableAssetWithDeps(targetID, Long.valueOf(Long.parseLong(id))));
            }
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
        return pubkeys.toArray(new IPublishKey[0]);
    }

    /**
     * 
     * @param targetID the target ID
     * @param id the asset ID
     * @return the publish keys of the asset and its publishable dependencies
     * @throws AssetException if an error occurs
     */
    protected List<IPublishKey> getPublishableAssetWithDeps( Long targetID , Long id )
        throws AssetException
    {
        List<IPublishKey> ret = new ArrayList<IPublishKey>();
        MatrixCache mc = new MatrixCache( ics ,
                                          approvedTable ,
                                          depsTable ,
                                          targetID );
        // A requested asset that is not publishable gives an empty list, even if its children are
        // publishable.
        if ( _isPublishable(mc,id) ) {
            _getPublishableDepsRecurse(mc, id, ret, new HashSet());
        }
        return ret;
    }

    /**
     * Depth first over new children. An asset that is not publishable is still marked seen, but
     * its children are not visited through it.
     */
    private void _getPublishableDepsRecurse( MatrixCache mc , Long id , List<IPublishKey> ret, Set alreadySeen )
        throws AssetException
    {
        if ( alreadySeen.contains(id) ) {
            // been here: prevent infinite loop
            return;
        }
        alreadySeen.add(id);
        if ( _isPublishable( mc , id ) ) {
            MatrixRecord asset = mc.getApprovedAsset("", id );
            ret.add( new MirrorKey(asset.getAssetType(), id ) );
            MatrixDeps deps = mc.getNewChildren( asset.getRowID() );
            for ( int i = 0; i < deps.getSize() ; ++i ) {
                MatrixDepRecord deprec = deps.fetchRecord(i);
                _getPublishableDepsRecurse( mc ,
                                            deprec.getAssetID() ,
                                            ret , alreadySeen);
            }
        }
    }


    /**
     * Is this asset publishable.
     * @param mc the matrix cache
     * @param id the asset ID
     * @return true if the asset is approved and new or changed since its last publish
     * @throws AssetException if an error occurs
     */
    private boolean _isPublishable( MatrixCache mc , Long id )
        throws AssetException
    {
        // Publishable means template approved, and either carrying a new key or changed since it
        // was last published.
        boolean retval = false;
        Long targetID = mc.getTargetID();
        if ( _isAssetAlreadyApprovedNoLock(targetID, "", id , true) ) {
            List<String> tbls = new ArrayList<String>();
            tbls.add("PubKeyTable");
            tbls.add("PublishedAssets");
            PreparedStmt stmt = new PreparedStmt( "select pkt.newkey as newkey, pa.assetdate as assetdate from " +
                                                  "pubkeytable pkt LEFT OUTER JOIN publishedassets pa ON pkt.id=pa.pubkeyid where pkt.targetid=? AND pkt.assetid=?" ,
                                                  tbls );
            stmt.setElement( 0 , Types.BIGINT );
            stmt.setElement( 1 , Types.BIGINT );
            StatementParam data = stmt.newParam();
            data.setLong( 0 , targetID );
            data.setLong( 1 , id );
            IList list = ics.SQL(stmt , data , true);
            list.moveTo(1);
            String newkey = null;
            String assetdate = null;
            try {
                newkey = list.getValue("newkey");
                assetdate = list.getValue("assetdate");
            } catch (NoSuchFieldException e) {
                // A missing column is rethrown unchecked.
                throw new RuntimeException( e );
            }

            // A key whose newkey equals newFieldToString(0) is publishable without any date check.
            // Otherwise the current date must differ from the published one. With no published
            // row, the outer join gives a null assetdate, which never equals, so the asset is
            // publishable.
            if ( PubKeyTable.newFieldToString(PubKeyTable.STATE_NEW) .equals(newkey) ) {
                retval = true;
            } else {
                MatrixRecord asset = mc.getApprovedAsset("", id);
                String currentdate = asset.getAssetDate();
                retval = ( currentdate.equals(assetdate) == false );
            }
        }
        return retval;
    }
    
    /**
     * Only updateddate is read; the version is always null.
     */
    protected StatRecord readAssetStats( IList assetList )
                                    throws NoSuchFieldException {
        return new StatRecord( null,
                               assetList.getValue("updateddate"));
    }
    
    protected StatRecord readAssetStats( String assetType , Long assetID ) 
        throws AssetException {
        Long[] assets = new Long[1];
        assets[0] = assetID;
        IList x = Asset.ReadStatus(ics,assetType,assets,1);
        try {
            // Returns null when the asset is not found.
            if ( !x.hasData() ) {
                // Asset not found
                return null;
            }
            x.moveToRow( 3 , 1 );
            return readAssetStats( x );
        } catch ( NoSuchFieldException e ) {
            ics.SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException( e.getMessage() );
        }
    }
    
    private void processList( Hashtable rval, String assetType, Long[] assetList, int currentCount )
                        throws AssetException {
        IList x = Asset.ReadStatus( ics, assetType, assetList, currentCount );
        try {
            for ( int i = 0 ;  x.moveToRow( 3, i + 1 ) ; i++ ) {
                Long assetid = new Long(x.getValue("id" ));
                StatRecord sr = readAssetStats( x );
                rval.put( assetid , sr );
            }
        } catch ( NoSuchFieldException e ) {
            ics.SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException( e.getMessage() );
        }
    }
    
    /**
     * Groups IDs by type and reads their status in batches of CHUNK_SIZE per type, so a repeated
     * ID is read once. Returns a map from ID to StatRecord.
     */
    protected Hashtable findCurrentStats( IApprovals apps )
                                throws AssetException {
        Enumeration enumeration = apps.getApprovals();
        Hashtable typeHash = new Hashtable();
        while (enumeration.hasMoreElements()) {
            IApproval app = (IApproval)enumeration.nextElement();
            String assetType = app.getAssetType();
            Long assetID = app.getAssetID();
            Hashtable idHash = (Hashtable)typeHash.get(assetType);
            if ( idHash == null ) {
                idHash = new Hashtable();
                typeHash.put(assetType,idHash);
            }
            idHash.put(assetID,assetID);
        }

        Hashtable rval = new Hashtable();
        enumeration = typeHash.keys();
        while ( enumeration.hasMoreElements() ) {
            String assetType = (String)enumeration.nextElement();
            Hashtable idHash = (Hashtable)typeHash.get( assetType );
            Enumeration idKeys = idHash.keys();
            // The buffer is reused between batches; only its first currentCount entries are
            // passed.
            Long[] assetids = new Long[CHUNK_SIZE];
            int currentCount = 0;
            while ( idKeys.hasMoreElements() ) {
                if ( currentCount == CHUNK_SIZE ) {
                    processList( rval, assetType, assetids, currentCount );
                    currentCount = 0;
                }
                Long assetID = (Long)idKeys.nextElement();
                assetids[currentCount++] = assetID;
            }
            if ( currentCount > 0 ) {
                processList( rval, assetType, assetids, currentCount );
            }
        }
        return rval;
    }

    private Map<String, Boolean> knownPremiumAssetTypes = new HashMap<String, Boolean>();

    private String _getLockName(Long targetId) {
        return _getLockName(String.valueOf(targetId));
    }

    /**
     * Both overloads give the same name; for example, target 42 gives "ApprovedAssets42", so Long
     * and String callers share one lock.
     */
    private String _getLockName(String targetId) {
        return LOCKKEY + targetId;
    }


    public List<Map<Long, IPublishKey>> getPublishableAssetGroups(Long targetID,
                                             List<AssetId> assetids,
                                             boolean minimalGroups,
                                             boolean extractPremiumGroup
                                             ) throws AssetException {
        List<Map<Long, IPublishKey>> retval = null;
        if (extractPremiumGroup) {
            retval = _getPublishableAssetGroupsWPremium(targetID, assetids, minimalGroups);
        } else {
            retval = _getPublishableAssetGroups(targetID, assetids, minimalGroups);
        }
        return retval;
    }

    private List<Map<Long, IPublishKey>> _getPublishableAssetGroups(Long targetID,
                                             List<AssetId> assetids,
                                             boolean minimalGroups
                                             ) throws AssetException {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));
        try {
            IPublishKey[] allPublishableKeys = getPublishableAssetsNoLock(targetID);
            IPublishKey[] keysToPublish = null;
            // Null or empty assetids means all publishable keys. Otherwise keys are built from the
            // requested IDs as given, without checking that they are publishable.
            if (null != assetids && !assetids.isEmpty()) {
                keysToPublish = new IPublishKey[assetids.size()];
                int i=0;
                for (AssetId asset : assetids) {
                    IPublishKey pk = new MirrorKey(asset.getType(), Long.valueOf(asset.getId()));
                    keysToPublish[i++] = pk;
                }
            } else {
                keysToPublish = allPublishableKeys;
            }

            return new ApprovedAssetsGroupDiscoverer(ics, approvedTable, depsTable)
                .discoverGroups(allPublishableKeys, keysToPublish, targetID, minimalGroups);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

    /**
     * Returns the premium group first and the other groups after it. Premium keys are grouped
     * together with their dependencies, and the remaining publishable keys are grouped separately.
     */
    private List<Map<Long, IPublishKey>> _getPublishableAssetGroupsWPremium(Long targetID,
                                                                            List<AssetId> assetids,
                                                                            boolean minimalGroups
                                                                            ) throws AssetException {
        processQueue(targetID);

        IPublishKey[] allPublishableKeys;
        IPublishKey[] keysToPublish;

        lockManager.enterReadLock(_getLockName(targetID));
        List<Map<Long, IPublishKey>> retVal = new ArrayList<Map<Long, IPublishKey>>();
        try {
            allPublishableKeys = getPublishableAssetsNoLock(targetID);
            keysToPublish = null;
            if (null != assetids && !assetids.isEmpty()) {
                HashSet<Long> assetidSet = new HashSet<Long>();
                for (AssetId assetid : assetids) {
                    assetidSet.add(assetid.getId());
                }
                // Requested IDs are matched against the publishable keys. The array keeps only the
                // requested IDs that are publishable.
                keysToPublish = new IPublishKey[assetidSet.size()];
                int i=0;
                for (IPublishKey pk : allPublishableKeys) {
                    if (assetidSet.contains(pk.getAssetID())) {
                        keysToPublish[i++] = pk;
                    }
                }
                keysToPublish = Arrays.copyOf(keysToPublish, i);
            } else {
                keysToPublish = allPublishableKeys;
            }


            List<IPublishKey> premiumKeys = new ArrayList<IPublishKey>();
            List<IPublishKey> middleClassKeys = new ArrayList<IPublishKey>();
            Map<Long, IPublishKey> masterPremiumGroup = new LinkedHashMap<Long, IPublishKey>();
            ApprovedAssetsGroupDiscoverer aagd =
                new ApprovedAssetsGroupDiscoverer(ics, approvedTable, depsTable);

            // seed the premium groups
            for (IPublishKey mk : keysToPublish) {
                // Each key must be a MirrorKey. A ClassCastException, like any other exception
                // here, is wrapped in AssetException below.
                if (_isPremiumAssetType(((MirrorKey) mk).getAssetType())) {
                    premiumKeys.add(mk);
                } else {
                    middleClassKeys.add(mk);
                }
            }

            // This call returns premium assets and deps
            List<Map<Long, IPublishKey>> premiumsWithDeps =
                aagd.discoverGroups(allPublishableKeys,
                                           premiumKeys.toArray(new IPublishKey[0]),
                                           targetID,
                                           true);
            // Premium keys were grouped against all publishable keys with minimal groups, so their
            // dependencies join the premium set.
            for (Map<Long, IPublishKey> premiumGrp : premiumsWithDeps) {
                masterPremiumGroup.putAll(premiumGrp);
            }

            // Find what's publishable but not in the premium group
            List<IPublishKey> whatsLeftKeys = new ArrayList<IPublishKey>();
            // Anything already pulled into the premium set is left out of the other groups.
            for (IPublishKey pk : allPublishableKeys) {
                if (!masterPremiumGroup.containsKey(pk.getAssetID())) {
                    whatsLeftKeys.add(pk);
                }
            }

            // Now process whatsLeft
            List<Map<Long, IPublishKey>> whatsLeftWithDeps =
                aagd.discoverGroups(whatsLeftKeys.toArray(new IPublishKey[0]),
                                    middleClassKeys.toArray(new IPublishKey[0]),
                                    targetID,
                                    minimalGroups);

            // Regroup the premium assets among themselves
            List<Map<Long, IPublishKey>> actualPremiumGroup =
                aagd.discoverGroups(masterPremiumGroup.values().toArray(new IPublishKey[0]),
                                    masterPremiumGroup.values().toArray(new IPublishKey[0]),
                                    targetID,
                                    false
                );
            // Premium members are regrouped among themselves without minimal groups and merged
            // into one map. That map is always first in the result, even when empty.
            masterPremiumGroup.clear();
            for (Map<Long, IPublishKey> premiumGrp : actualPremiumGroup) {
                masterPremiumGroup.putAll(premiumGrp);
            }

            // put it all together
            retVal.add(masterPremiumGroup);
            retVal.addAll(whatsLeftWithDeps);

        } catch (Exception e) {
            throw new AssetException(e);
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
        return retVal;
    }


    /**
     * Answers are cached per instance by type name. A failed manager lookup counts as not premium,
     * and that answer is cached too. An exception from isComplexAsset propagates and nothing is
     * cached.
     */
    private boolean _isPremiumAssetType(String assettype) throws Exception {
        boolean isIt = false;
        Boolean tempBool = null;
        if (null != (tempBool = knownPremiumAssetTypes .get(assettype))) {
            isIt = tempBool;
        } else {
            isIt =
                (
                 ( "AttrTypes".equals(assettype))
                 ||
                 (
                  AssetUtil.isComplexAsset(ics,assettype) &&
                  isAttributeOrDefOrFilterType( ics, assettype )
                  )
                 ||
                 ( "Dimension".equals(assettype)  ) 
                 ||
                 ( "DimensionSet".equals(assettype)  ) 
                 ||
                 ( "HFields".equals(assettype)  )
                 );
            knownPremiumAssetTypes.put(assettype, isIt);
        }
        return isIt;
    }

    /**
     * Check whether the asset type is managed by an attribute, attribute type,
     * flex group, flex filter, flex group template or flex template manager.
     * @param ics the ics
     * @param assetType the asset type
     * @return true if so
     */
    private static boolean isAttributeOrDefOrFilterType(ICS ics, String assetType) {
        boolean ret = false;

        IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
        try {
            IAssetManager manager = atm.locateAssetManager(assetType);
            if (null != manager &&
                ( manager instanceof AttributeManager ||
                  manager instanceof AttributeTypeManager ||
                  manager instanceof FlexGroupManager ||
                  manager instanceof FlexFilterManager ||
                  manager instanceof FlexGroupTemplateManager ||
                  manager instanceof FlexTemplateManager
                    )) {
                ret = true;
            }
        } catch (AssetException e) {
            ; // ignore
        }

        return ret;
    }


    /**
     * Record a key in the set of known keys for this target
     * @param targetID the target to record the key with
     * @param key the key to record
     * @throws AssetException thrown if there's an error
     */
    public void recordPublishKey( Long targetID , IPublishKey key )
                        throws AssetException {
        lockManager.enterWriteLock(PUBKEYLOCKKEY);
        try {
            pubTable.recordKey( targetID , key );
        } finally {
            lockManager.leaveWriteLock(PUBKEYLOCKKEY);
        }
    }

    /**
     * Record keys in the set of known keys for this target
     * @param targetID the target to record the keys with
     * @param keys the keys to record
     * @throws AssetException thrown if there's an error
     */
    public void recordPublishKeys( Long targetID , IPublishKey[] keys )
                        throws AssetException {
        // Each key takes and releases the key lock on its own, so a failure part way leaves the
        // earlier keys recorded.
        for ( int i = 0 ; i < keys.length ; ) {
            recordPublishKey( targetID , keys[i++] );
        }
    }

    /**
     * Clear a key in the set of known keys for this target
     * @param targetID the target to clear the key with
     * @param key the key to clear
     * @throws AssetException thrown if there's an error
     */
    public void invalidatePublishKey( Long targetID , IPublishKey key )
                        throws AssetException {
        lockManager.enterWriteLock(PUBKEYLOCKKEY);
        try {
            pubTable.invalidateKey( targetID , key );
        } finally {
            lockManager.leaveWriteLock(PUBKEYLOCKKEY);
        }
    }

    /**
     * Clear keys in the set of known keys for this target
     * @param targetID the target to clear the keys for
     * @param keys the keys to clear
     * @throws AssetException thrown if there's an error
     */
    public void invalidatePublishKeys( Long targetID , IPublishKey[] keys )
                        throws AssetException {
        for ( int i = 0 ; i < keys.length ; ) {
            invalidatePublishKey( targetID , keys[i++] );
        }
    }

    /**
     * Clear all keys in the set of known keys for this target
     * @param targetID the target to clear the keys for
     * @throws AssetException thrown if there's an error
     */
    public void invalidateAllKeys( Long targetID )
                        throws AssetException {
        lockManager.enterWriteLock(PUBKEYLOCKKEY);
        try {
            pubTable.invalidateAllKeys(targetID);
        } finally {
            lockManager.leaveWriteLock(PUBKEYLOCKKEY);
        }
    }
    
    /**
     * Clear all knowledge of assets in the approval tables, for the given target ID.  This also
     * clears the publish key cache.
     * @param targetID the target ID.
     * @throws AssetException if there is an error
     */
    public void clearTargetKnowledge( Long targetID )
                        throws AssetException {

        processQueue(targetID);

        lockManager.enterWriteLock(_getLockName(targetID));
        try {
            // Dependencies are removed before the approval rows, and the target's publish records
            // after them.
            IList x = approvedTable.getTargetApprovals(targetID);

            try {
                // Delete the dependencies

                depsTable.remove(x);

                // Now, delete each asset
                approvedTable.removeApprovedAssets( x );
            } catch (NoSuchFieldException e) {
                ics.SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage());
            }

            // Remove any published asset indications
            pubTable.deleteTarget(targetID);
        } finally {
            lockManager.leaveWriteLock(_getLockName(targetID));
        }
    }
    
    /**
     * Get the asset dependencies for the asset.
     * @param targetID the target for which the asset dependencies are needed
     * @param assetType the asset type
     * @param assetID the asset id
     * @throws AssetException if a problem arises
     * @return a data list of the asset's new dependencies, or null if the asset is not approved
     */
    public IList getAssetDependencies( Long targetID,
				       String assetType,
				       Long assetID )
    	throws AssetException
    {
	// Check for the asset already in the system
	Long rowID = approvedTable.findApprovedAsset(targetID,assetType,assetID);

	// No approval row gives null here, unlike the list getters above, which return an empty list.
	if ( rowID == null )
	    return null;

	return depsTable.getNewRows(rowID,assetID);
    }

    /**
     * Determine whether or not an unknown key has been created previously for the asset ID
     * @param targetID the target for which the key is needed
     * @param key the key to check
     * @throws AssetException if a problem arises
     * @return true if the key exists
     */
    public boolean checkUnknownKey( Long targetID , IPublishKey key )
                    throws AssetException {
        return pubTable.checkUnknownKey(targetID, key);
    }
    
    /**
     * Determine whether or not an asset has been approved previously for the asset ID
     * @param targetID the target for which the key is needed
     * @param key the key to check
     * @throws AssetException if a problem arises
     * @return true if the asset is approved
     */
    public boolean checkKeyApproved( Long targetID , IPublishKey key )
    	throws AssetException
    {
        processQueue(targetID);

        lockManager.enterReadLock(_getLockName(targetID));
        try {
            return approvedTable.checkApproved( targetID , key.getAssetID() );
        } finally {
            lockManager.leaveReadLock(_getLockName(targetID));
        }
    }

  
    public IPublishPoints getPermanentPublishPoints(Long targetID, Long assetID)
        throws AssetException 
    {
        return pubTable.getPermanentPublishPoints(targetID, assetID);

    }

    /**
     * Store information about permanent published points for the tuple (targetID, assetID)
     * @param targetID the target ID
     * @param assetID the asset ID
     * @param pp the publish points
     * @throws AssetException if a problem arises
     */
    public void setPermanentPublishPoints(Long targetID, Long assetID, IPublishPoints pp)
        throws AssetException
    {
        pubTable.setPermanentPublishPoints(targetID, assetID, pp);
    }

    public void noteDeleteAssets(String assetType, Long[] assetIDs)
        throws AssetException
    {
        //First need to remove dependencies
        approvedTable.noteDeleteAssets(assetType, assetIDs, depsTable );
        depsTable.noteDeleteAssets(assetType, assetIDs);
        pubTable.noteDeleteAssets(assetType, assetIDs);
        appQueue.noteDeleteAssets(assetType, assetIDs);
    }

    /***
     * Given an array of asset ID's and assetType, figure out which asset
     * ID's are deletable.  This method handles arbitrary sized list by
     * chunking the input list locally.
     * Assets are deletable when their approval rows are approved, unlocked
     * and voided, and every published record of them for the same target
     * has the same version and date.
     */
    public Long[] findDeletableAssets(String assetType, Long[] assetIDs)
        throws AssetException
    {
        // ht starts with every input ID, and the helper removes any that fail for some target. An
        // ID with no approval rows is never removed, so it is returned. IDs are sent as
        // comma-separated chunks of CHUNK_SIZE; for example, 450 IDs go as 200, 200, 50. A
        // repeated ID comes back once, in Hashtable order.
        Hashtable ht = new Hashtable();
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int currcount = 0;

        while (i < assetIDs.length) {
            Long assetID = assetIDs[i];

            if (currcount == CHUNK_SIZE) {
                findDeletableAssetsHelper( ht , assetType , sb.toString() );
                currcount = 0;
                sb = new StringBuffer();
            }

            if (currcount > 0)
                sb.append(",");

            sb.append(assetID.toString());

            ht.put(assetID, assetID);
            i++;
            currcount++;
        } // end while

        if (currcount > 0) {
            findDeletableAssetsHelper( ht , assetType , sb.toString() );
        }

        Long[] rval = new Long[ht.size()];

        i = 0;
        Enumeration enumeration = ht.keys();

        while (enumeration.hasMoreElements()) {
            rval[i++] = (Long) enumeration.nextElement();
        }

        return rval;
    }

    /**
     * Drops an ID if any of its approval rows is not approved, is locked or is not voided. It is
     * also dropped if any publish record for that row's target differs from the row in version or
     * date, compared as exact strings. A target or ID with no publish records passes.
     */
    protected void findDeletableAssetsHelper(Hashtable ht , String assetType ,
                    String assetList) throws AssetException {
        IList assetrows = approvedTable.getAssetRows(assetType, assetList);
        IList pubrows = pubTable.getAssetRows(assetType, assetList);

        Hashtable pubHash = new Hashtable();
        try {
            // Sort by targetID and assetID
            for (int i = 0; pubrows.moveToRow(3, i + 1); i++) {
                Long targetID = new Long(pubrows.getValue("target"));
                Long assetID = new Long(pubrows.getValue("assetid"));
                
                Hashtable targetHash = (Hashtable) pubHash.get(targetID);
                if (targetHash == null) {
                    targetHash = new Hashtable();
                    pubHash.put(targetID, targetHash);
                }

                Vector v = (Vector) targetHash.get(assetID);
                if (v == null) {
                    v = new Vector();
                    targetHash.put(assetID, v);
                }

                v.addElement(new Integer(i)); // index within IList, rather than actual object
            } // end for target/assetID

            // At this point, pubHash contains targets, each with hashes of asset IDs, each with 
            // vectors of pointers into pubrows table

            for (int i = 0; assetrows.moveToRow(3, i + 1); i++) {
                boolean deleteMe = true;
                Long targetID = new Long(assetrows.getValue(approvedTable.getTargetIDColumn()));
                Long assetID = new Long(assetrows.getValue(approvedTable.getAssetIDColumn()));
                int state = ApprovedAssetsTable.stringToState(
                            assetrows.getValue(
                            approvedTable.getStatusColumn()));
                boolean locked = ApprovedAssetsTable.stringToBoolean(
                                 assetrows.getValue(
                                 approvedTable.getLockColumn()));
                boolean voided = ApprovedAssetsTable.stringToBoolean(
                                 assetrows.getValue(
                                 approvedTable.getAssetVoidedColumn()));

                if(state != ApprovedAssetsTable.STATE_APPROVED || locked || !voided) {
                    deleteMe = false;
                }

                else {
                    String version = assetrows.getValue(approvedTable.getAssetVersionColumn());
                    String date = assetrows.getValue(approvedTable.getAssetDateColumn());
	
                    // Now find out our target
                    Hashtable targetHash = (Hashtable)pubHash.get(targetID);
                    if(targetHash == null) {
                        ;   // No records => delete
                    }
                    else {
                        // If we have matching targets, we need to validate
                        Vector v = (Vector)targetHash.get(assetID);
                        if(v == null) {
                            ;   // No assetID => delete
                        }
                        else {
                            for(int k = 0; k < v.size(); k++) {
                                int rowNumber = ((Integer)v.elementAt(k)).intValue();

                                // Set the pubrow to the row in question
                                pubrows.moveToRow(3, rowNumber + 1);

                                // Get info for this row
                                String myVersion = pubrows.getValue("assetversion");
                                String myDate = pubrows.getValue("assetdate");

                                // Delete only if date and version strings exactly match the published ones
                                if(!((version.equals(myVersion)) && (date.equals(myDate)))) {
                                    deleteMe = false;
                                    break;   // Out of inner for loop
                                } // end if

                            } // end for published rows

                        } // end if v == null, else()

                    } // end if targetHash ==null, else()

                } // end if approved && !locked && voided

                if(!deleteMe) {
                    ht.remove(assetID);
                }

            } // end for assetIDs

        } // end try()
        catch (NoSuchFieldException e) {
            e.printStackTrace();
            ics.SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage(),false);
        }
    }

    /**
     * Queues the asset, its old children and its parents for reassessment. They also go on
     * bashQueue, so any hold they carry is cleared before assessHeldStatus runs.
     */
    private void refigureApprovedAsset( MatrixCache mc,
                                        ReassessmentQueue queue,
                                        Long rowID,
                                        Long targetID,
                                        String assetType,
                                        Long assetID )
                        throws AssetException {
        queue.queueAsset(assetType,assetID);

        ReassessmentQueue bashQueue = new ReassessmentQueue();
        
        queueOldChildren(mc,bashQueue,rowID);
        queueParents(mc,bashQueue,assetType,assetID,true);

        queueOldChildren(mc,queue,rowID);
        queueParents(mc,queue,assetType,assetID,true);

        clearHeldConditions(mc,bashQueue,queue,targetID);
    }

    /**
     * Takes each asset from bashQueue whose fundamental or template status is held or maybe. Those
     * statuses are reset to approved with reason 0, and the asset is put on queue so
     * assessHeldStatus works it out again. The reset spreads through bashQueue to old children and
     * parents. A reset row no longer passes the test, so the loop ends once bashQueue runs dry.
     */
    private void clearHeldConditions( MatrixCache mc,
                                      ReassessmentQueue bashQueue,
                                      ReassessmentQueue queue,
                                      Long targetID )
                    throws AssetException {
        // Find out who was blocking us, and queue them for reassessment in our
        // transaction
        for ( ;; ) {
            QueueItem nextAsset = bashQueue.getNextAsset();
            if ( nextAsset == null )
                break;

            Long	nextAssetID = nextAsset.getAssetID();
            String	nextAssetType = nextAsset.getAssetType();

            MatrixRecord childRow = mc.getApprovedAsset( nextAssetType , nextAssetID );

            // If the child doesn't exist, keep going
            if ( childRow == null )
                continue;

            int	status = childRow.getStatus();
            int	tstatus = childRow.getTStatus();

            // If the child isn't held or maybe for fundamental or template reasons, keep looking for others
            if ( tstatus != ApprovedAssetsTable.STATE_HELD && status != ApprovedAssetsTable.STATE_HELD &&
                 tstatus != ApprovedAssetsTable.STATE_MAYBE && status != ApprovedAssetsTable.STATE_MAYBE )
		continue;

            Long newRowID = childRow.getRowID();

	    // All parents are requeued only when the fundamental status was reset; otherwise only
	    // mode-2 parents are.
	    boolean doAll = false;

            if ( status == ApprovedAssetsTable.STATE_HELD || status == ApprovedAssetsTable.STATE_MAYBE ) {
                if ( approvalLogger.isTraceEnabled() )
                    approvalLogger.trace("Changing state of target " + targetID + "; " +
                                         nextAssetType + ":" + nextAssetID + " to fundamental approval");
                status = ApprovedAssetsTable.STATE_APPROVED;
		doAll = true;
            }

            if ( tstatus == ApprovedAssetsTable.STATE_HELD || tstatus == ApprovedAssetsTable.STATE_MAYBE ) {
                if ( approvalLogger.isTraceEnabled() )
                    approvalLogger.trace("Changing state of target " + targetID + "; " +
                                         nextAssetType + ":" + nextAssetID + " to template approval");
                tstatus = ApprovedAssetsTable.STATE_APPROVED;
            }

            //
            // Set the reason fields.
            //
            childRow.setStatus(status);
            childRow.setTStatus(tstatus);
            childRow.setReason(ApprovedAssetsTable.REASON_NONE);
            childRow.setTReason(ApprovedAssetsTable.REASON_NONE);

            //
            // Requeue the asset for reassessment, since another child may still hold it.
            //
            queue.queueAsset(nextAssetType,nextAssetID);

            queueOldChildren(mc,bashQueue,newRowID);
            queueParents(mc,bashQueue,nextAssetType,nextAssetID,doAll);
            queueOldChildren(mc,queue,newRowID);
            queueParents(mc,queue,nextAssetType,nextAssetID,doAll);
        }
    }

    /**
     * Queues the asset and its neighbours without clearing any hold first. The later assessment
     * can therefore hold them but not release them.
     */
    private void refigureUnapprovedAsset( MatrixCache mc,
                                          ReassessmentQueue queue,
                                          Long rowID,
                                          Long targetID,
                                          String assetType,
                                          Long assetID )
                        throws AssetException {
        //
        // Reassess as unapproved
        //
        queue.queueAsset(assetType,assetID);

        //
        // Now, generate new event conditions for any new changed/locked assets.
        //
        queueOldChildren(mc,queue,rowID);
        queueParents(mc,queue,assetType,assetID,true);
    }

    /**
     * Only queues the asset; the caller then deletes the new dependencies.
     */
    private void refigurePrepareRemoveDeps( MatrixCache mc,
                                            ReassessmentQueue queue,
                                            Long rowID,
                                            Long targetID,
                                            String assetType,
                                            Long assetID )
                        throws AssetException {
        //
        // Reassess after removing old NEW deps
        //
        queue.queueAsset(assetType,assetID);
    }

    /**
     * With doAll every parent is queued; otherwise only parents whose dependency is mode 2.
     * Parents with no approval row are skipped.
     */
    private void queueParents( MatrixCache mc,
                               ReassessmentQueue queue,
                               String assetType,
                               Long assetID ,
                               boolean doAll )
                        throws AssetException {
        //
        // Iterate through parents of the asset, and queue them up for reassessment
        //
        MatrixDeps parents = mc.getParents(assetType,assetID);
        for ( int i = 0 ; i < parents.getSize() ; ++i ) {
            MatrixDepRecord mdr = parents.fetchRecord(i);
            if ( doAll || mdr.getDepMode() == IApprovalDependency.DEPMODE_REFERENCE ) {
                Long		parentRow = mdr.getRowID();
                MatrixRecord    parent = mc.getApprovedAsset(parentRow);
                if ( parent != null ) {
                    queue.queueAsset(parent.getAssetType(),parent.getAssetID());
                }
            }
        }
    }

    /**
     * Queues mode-2 old children whose current version, date or voided flag no longer meets the
     * recorded dependency. Children with no approval row are skipped.
     */
    private void queueOldChildren( MatrixCache mc,
                                   ReassessmentQueue queue,
                                   Long rowID )
                            throws AssetException {
        MatrixDeps newChildren = mc.getOldChildren(rowID);
        for ( int i = 0 ; i < newChildren.getSize() ; ++i ) {
            MatrixDepRecord	mdr = newChildren.fetchRecord(i);
            int mode = mdr.getDepMode();
            if ( mode == IApprovalDependency.DEPMODE_REFERENCE ) {
                MatrixRecord child = mc.getApprovedAsset( mdr.getAssetType() , mdr.getAssetID() );
                if ( child != null ) {
                    Integer	currentAssetVersion = child.getAssetVersion();
                    String	currentAssetDate = child.getAssetDate();
                    boolean	currentAssetVoided = child.getIsVoided();
                    if ( approvalLogger.isTraceEnabled() )
                        approvalLogger.trace("Checking whether to queue child asset= " +
                                              mdr.getAssetType() + ":" + mdr.getAssetID());
                    int reason = doParentAssessment( mc,mdr,currentAssetVersion,
                                                     currentAssetDate,currentAssetVoided );
                    if ( reason != ApprovedAssetsTable.REASON_NONE ) {
                        queue.queueAsset(mdr.getAssetType(),mdr.getAssetID());
                    }
                }
            }
        }
    }

    /**
     * Works out the held or maybe state of every queued asset and keeps going until both queues
     * are empty. Assets from queue are handled first. An asset whose new children allow approval
     * is moved to parentCheckQueue. That queue is read only once queue is empty, so parent checks
     * see settled child results. This method only moves a status to held (2) or maybe (3), or
     * raises a reason. Nothing here sets a row back to approved; that is left to
     * clearHeldConditions. All changes stay in mc until the caller writes them.
     */
    private void assessHeldStatus( MatrixCache  mc,
                                   ReassessmentQueue queue )
                        throws AssetException {
        //
        // Pull the top off of the queue and find the reason it's not approved, by
        // looking at its dependencies.  Assets whose children all allow approval are
        // then checked against their parents.
        //
        
        ReassessmentQueue parentCheckQueue = new ReassessmentQueue();
        
        for ( ;; ) {
            // Reason why template held
            int reasonTemplate = ApprovedAssetsTable.REASON_NONE;
            
            // Reason why fundamentally held...
            int reasonFundamental = ApprovedAssetsTable.REASON_NONE;
            
            // Is my asset or one of my kids held?
            boolean holdFundamental = false;
            boolean holdTemplate = false;
            
            // Did we decide that we have undetermined children?
            boolean undeterminedFundamental = false;
            boolean undeterminedTemplate = false;
            
            int	status = -1;
            int	tstatus = -1;

            // Reason to assign
            int	reason = -1;
            int	treason = -1;

            String	nextAssetType = null;
            Long	nextAssetID = null;
            Long	rowID = null;
            MatrixRecord approvedRow = null;
            
            // isChild is true for items taken from queue and false for items from
            // parentCheckQueue. The two branches read different dependency sets: new children in
            // the first, old parents in the second.
            boolean isChild = true;
            QueueItem nextAsset = queue.getNextAsset();
            if ( nextAsset != null ) {
                nextAssetType = nextAsset.getAssetType();
                nextAssetID = nextAsset.getAssetID();
            } else {
                nextAsset = parentCheckQueue.getNextAsset();
                if ( nextAsset == null )
                    break;
                nextAssetType = nextAsset.getAssetType();
                nextAssetID = nextAsset.getAssetID();
                isChild =  false;
            }

            if ( isChild ) {

                if ( approvalLogger.isTraceEnabled() ) {
                    approvalLogger.trace("Evaluating held status for target " + mc.getTargetID()
                                        + "; " + nextAssetType + ":" + nextAssetID);
                }

                approvedRow = mc.getApprovedAsset(nextAssetType,nextAssetID);
                // If next isn't there, keep going
                if ( approvedRow == null ) {
                    approvalLogger.trace("(No such approved asset)");
                    continue;
                }

                rowID = approvedRow.getRowID();

                tstatus = approvedRow.getTStatus();
                status = approvedRow.getStatus();
                treason = approvedRow.getTReason();
                reason = approvedRow.getReason();
                boolean isLocked = approvedRow.getLocked();

                if ( approvalLogger.isTraceEnabled() ) {
                    if ( isLocked ) {
                        approvalLogger.trace("  Asset is locked");
                    }
                    switch ( tstatus ) {
                        case ApprovedAssetsTable.STATE_APPROVED:
                            approvalLogger.trace("  Template state = APPROVED");
                            break;
                        case ApprovedAssetsTable.STATE_CHANGED:
                            approvalLogger.trace("  Template state = CHANGED");
                            break;
                        case ApprovedAssetsTable.STATE_HELD:
                            approvalLogger.trace("  Template state = HELD");
                            break;
                        case ApprovedAssetsTable.STATE_MAYBE:
                            approvalLogger.trace("  Template state = MAYBE");
                            break;
                    }

                    switch ( status ) {
                        case ApprovedAssetsTable.STATE_APPROVED:
                            approvalLogger.trace("  Fundamental state = APPROVED");
                            break;
                        case ApprovedAssetsTable.STATE_CHANGED:
                            approvalLogger.trace("  Fundamental state = CHANGED");
                            break;
                        case ApprovedAssetsTable.STATE_HELD:
                            approvalLogger.trace("  Fundamental state = HELD");
                            break;
                        case ApprovedAssetsTable.STATE_MAYBE:
                            approvalLogger.trace("  Fundamental state = MAYBE");
                            break;
                     }
                }

                // Check for locked; we don't have the ability to publish locked items
                if ( isLocked ) {
                    approvalLogger.trace("Asset is locked, done.");
                    continue;
                }

                // Fundamental reason 2 is the strongest reason, and a changed row (status 1) needs
                // a new approval anyway. Reassessment cannot alter either, so both are skipped
                // before any loading.
                if ( status == ApprovedAssetsTable.STATE_HELD &&
                     reason == ApprovedAssetsTable.REASON_CHILDNEVER ) {
                    approvalLogger.trace("Asset is already fundamentally held or changed, done.");
                    continue;
                }

                if ( status == ApprovedAssetsTable.STATE_CHANGED ) {
                    approvalLogger.trace("Asset is already fundamentally held or changed, done.");
                    continue;
                }

                Long newrowID = approvedRow.getRowID();

                // Loads new children in one batch, for this row and for every row still in queue
                // that would pass the same skips. The counting pass and the filling pass must
                // apply identical filters, because the array is sized from the first. For example,
                // the current row plus three queued rows of which one is locked gives an array of
                // 3.
                boolean alreadyPreloaded = mc.alreadyLoadedNewChildren(newrowID);
                if ( alreadyPreloaded == false ) {
                    //
                    // Go through the queue and get the assets who qualify for preloading.
                    //
                    int preloadCount = 1;
                    Enumeration remainingAssets = queue.lookAhead();
                    while ( remainingAssets.hasMoreElements() ) {
                        QueueItem inQueue = (QueueItem)remainingAssets.nextElement();
                        String lookaheadAssetType = inQueue.getAssetType();
                        Long lookaheadAssetID = inQueue.getAssetID();
                        MatrixRecord mr = mc.getApprovedAsset(lookaheadAssetType,lookaheadAssetID);
                        if ( mr == null )
                            continue;
                        if ( mr.getStatus() == ApprovedAssetsTable.STATE_HELD &&
                             mr.getReason() == ApprovedAssetsTable.REASON_CHILDNEVER )
                            continue;
                        if ( mr.getStatus() == ApprovedAssetsTable.STATE_CHANGED )
                            continue;
                        if ( mr.getLocked() )
                            continue;
                        ++preloadCount;
                    }
                    Long[] preloadRowIDs = new Long[preloadCount];
                    preloadCount = 0;
                    preloadRowIDs[preloadCount++] = newrowID;

                    remainingAssets = queue.lookAhead();
                    while ( remainingAssets.hasMoreElements() ) {
                        QueueItem inQueue = (QueueItem)remainingAssets.nextElement();
                        String lookaheadAssetType = inQueue.getAssetType();
                        Long lookaheadAssetID = inQueue.getAssetID();
                        MatrixRecord mr = mc.getApprovedAsset(lookaheadAssetType,lookaheadAssetID);
                        if ( mr == null )
                            continue;
                        if ( mr.getStatus() == ApprovedAssetsTable.STATE_HELD &&
                             mr.getReason() == ApprovedAssetsTable.REASON_CHILDNEVER )
                            continue;
                        if ( mr.getStatus() == ApprovedAssetsTable.STATE_CHANGED )
                            continue;
                        if ( mr.getLocked() )
                            continue;
                        preloadRowIDs[preloadCount++] = mr.getRowID();
                    }

                    mc.preloadNewChildren(preloadRowIDs);
                }

                MatrixDeps childdeps = mc.getNewChildren(newrowID);

                // Mode 0 children decide the fundamental result. Reason 2 is final, so the scan
                // stops once a hold with reason 2 is found. Once a hold has reason 2 it is never
                // replaced. Among undetermined results, 4 is never replaced by 5. Undetermined
                // results stop counting once any hold is found.
                for ( int i = 0 ; i < childdeps.getSize() ; i++ ) {
                    if ( holdFundamental && reasonFundamental == ApprovedAssetsTable.REASON_CHILDNEVER )
                        break;

                    MatrixDepRecord	mdr = childdeps.fetchRecord(i);

                    int depMode = mdr.getDepMode();

                    if ( depMode == IApprovalDependency.DEPMODE_FUNDAMENTAL )
                    {
                        int tempReasonFundamental = assessChildDependency(mc,mdr);
                        if ( !holdFundamental &&
                              ( tempReasonFundamental == ApprovedAssetsTable.REASON_UNDETERMINED ||
                                tempReasonFundamental == ApprovedAssetsTable.REASON_UNDETERMINEDCHILD ) ) {
                            //
                            // If we've only got undetermined, then there's still some work
                            // to be done.
                            //
                            undeterminedFundamental = true;
                            if ( reasonFundamental != ApprovedAssetsTable.REASON_UNDETERMINED ) {
                                reasonFundamental = tempReasonFundamental;
                            }
                        } else if ( tempReasonFundamental != ApprovedAssetsTable.REASON_NONE ) {
                            //
                            // At least one child is held, so we can't be approved.  Update
                            // reason as appropriate.
                            //
                            if ( reasonFundamental != ApprovedAssetsTable.REASON_CHILDNEVER ) {
                                reasonFundamental = tempReasonFundamental;
                            }
                            holdFundamental = true;
                        }
                    }
                }

                // A fundamental hold or doubt carries over to the template side with the same
                // reason, so the template result is never weaker than the fundamental one.
                if ( holdFundamental ) {
                    holdTemplate = true;
                    reasonTemplate = reasonFundamental;
                }

                if ( undeterminedFundamental ) {
                    undeterminedTemplate = true;
                    reasonTemplate = reasonFundamental;
                }

		// Template children (modes 1 and 2) are read only when the template side is not already
		// held for reason 2.
		if ( reasonTemplate != ApprovedAssetsTable.REASON_CHILDNEVER || !holdTemplate ) {
                    // Assess all template children
		    for ( int i = 0 ; i < childdeps.getSize() ; i++ ) {
			if ( holdTemplate && reasonTemplate == ApprovedAssetsTable.REASON_CHILDNEVER )
			    break;

			MatrixDepRecord	mdr = childdeps.fetchRecord(i);

			int depMode = mdr.getDepMode();

			if ( depMode == IApprovalDependency.DEPMODE_TEMPLATE ||
                             depMode == IApprovalDependency.DEPMODE_REFERENCE ) {
			    int tempReasonTemplate = assessChildDependency(mc,mdr);
			    if ( !holdTemplate &&
                                  ( tempReasonTemplate == ApprovedAssetsTable.REASON_UNDETERMINED ||
                                    tempReasonTemplate == ApprovedAssetsTable.REASON_UNDETERMINEDCHILD ) ) {
				//
				// If we've only got undetermined, then there's still some work
				// to be done.
                                //
				undeterminedTemplate = true;
                                if ( reasonTemplate != ApprovedAssetsTable.REASON_UNDETERMINED )
                                    reasonTemplate = tempReasonTemplate;
			    } else if ( tempReasonTemplate != ApprovedAssetsTable.REASON_NONE ) {
				//
				// At least one child is held, so we can't be approved.  Update
				// reason as appropriate.
				//
				if ( reasonTemplate != ApprovedAssetsTable.REASON_CHILDNEVER )
				    reasonTemplate = tempReasonTemplate;
				holdTemplate = true;
			    }
			}
                    }
		}

                // Correct the template level reasons for the fundamental checks
                if ( holdFundamental ) {
                    holdTemplate = true;
                    reasonTemplate = reasonFundamental;
                }

                if ( undeterminedFundamental ) {
                    undeterminedTemplate = true;
                    reasonTemplate = reasonFundamental;
                }

                // Only assets that the children allow get their parents checked
                if ( !holdTemplate && !undeterminedTemplate )
                    parentCheckQueue.queueAsset(nextAssetType,nextAssetID);
            } else {
                if ( approvalLogger.isTraceEnabled() ) {
                    approvalLogger.trace("Evaluating parent held status for target " + mc.getTargetID()
                                        + "; " + nextAssetType + ":" + nextAssetID);
                }

                approvedRow = mc.getApprovedAsset(nextAssetType,nextAssetID);
                // A row is put on parentCheckQueue only after the child branch found it in mc, so
                // it is expected to be present here.
                rowID = approvedRow.getRowID();

                tstatus = approvedRow.getTStatus();
                status = approvedRow.getStatus();
                treason = approvedRow.getTReason();
                reason = approvedRow.getReason();
                boolean isLocked = approvedRow.getLocked();

                if ( approvalLogger.isTraceEnabled() ) {
                    if ( isLocked ) {
                        approvalLogger.trace("  Asset is locked");
                    }
                    switch ( tstatus ) {
                        case ApprovedAssetsTable.STATE_APPROVED:
                            approvalLogger.trace("  Template state = APPROVED");
                            break;
                        case ApprovedAssetsTable.STATE_CHANGED:
                            approvalLogger.trace("  Template state = CHANGED");
                            break;
                        case ApprovedAssetsTable.STATE_HELD:
                            approvalLogger.trace("  Template state = HELD");
                            break;
                        case ApprovedAssetsTable.STATE_MAYBE:
                            approvalLogger.trace("  Template state = MAYBE");
                            break;
                    }

                    switch ( status ) {
                        case ApprovedAssetsTable.STATE_APPROVED:
                            approvalLogger.trace("  Fundamental state = APPROVED");
                            break;
                        case ApprovedAssetsTable.STATE_CHANGED:
                            approvalLogger.trace("  Fundamental state = CHANGED");
                            break;
                        case ApprovedAssetsTable.STATE_HELD:
                            approvalLogger.trace("  Fundamental state = HELD");
                            break;
                        case ApprovedAssetsTable.STATE_MAYBE:
                            approvalLogger.trace("  Fundamental state = MAYBE");
                            break;
                    }
                 }

                // Loads old parents in one batch, for this asset and for everything still in
                // parentCheckQueue. The arrays get one slot per remaining item plus one for this
                // asset.
                boolean alreadyPreloaded = mc.alreadyLoadedOldParents(nextAssetType,nextAssetID);
                if ( alreadyPreloaded == false ) {
                    //
                    // Preload the old parents of this asset and of everything left in the parent queue.
                    //
                    int preloadCount = parentCheckQueue.getCount() + 1;
                    String [] assetTypes = new String[preloadCount];
                    Long[] assetIDs = new Long[preloadCount];
                    preloadCount = 0;
                    assetTypes[preloadCount] = nextAssetType;
                    assetIDs[preloadCount] = nextAssetID;
                    preloadCount++;
                    Enumeration remainingAssets = parentCheckQueue.lookAhead();
                    while ( remainingAssets.hasMoreElements() ) {
                        QueueItem qi = (QueueItem)remainingAssets.nextElement();
                        assetTypes[preloadCount] = qi.getAssetType();
                        assetIDs[preloadCount] = qi.getAssetID();
                        preloadCount++;
                    }
                    mc.preloadOldParents( assetTypes , assetIDs );
                }

                MatrixDeps allParentDepRows = mc.getOldParents(nextAssetType,nextAssetID);

                // Only mode 2 parent dependencies can give a nonzero result. Reason 3 is a firm
                // hold and ends the scan. Reason 6 only marks maybe and never overrides a hold
                // already found. This branch leaves the fundamental flags false, so only template
                // state can change.
                for ( int i = 0 ; i < allParentDepRows.getSize() ; i++ ) {
		    if ( holdTemplate && reasonTemplate == ApprovedAssetsTable.REASON_PARENT )
			break;

		    MatrixDepRecord	mdr = allParentDepRows.fetchRecord(i);

		    int tempReasonTemplate = assessParentDependency(mc,mdr,approvedRow.getAssetVersion(),
							   approvedRow.getAssetDate(),
							   approvedRow.getIsVoided());
		    if ( !holdTemplate && tempReasonTemplate == ApprovedAssetsTable.REASON_UNDETERMINEDPARENT ) {
			undeterminedTemplate = true;
			reasonTemplate = tempReasonTemplate;
		    } else if ( tempReasonTemplate == ApprovedAssetsTable.REASON_PARENT ) {
			holdTemplate = true;
			reasonTemplate = tempReasonTemplate;
		    }
                }
            }

            // Update the final results if they don't match the starting results.
            boolean changedStatus = false;
            boolean changedTStatus = false;
            boolean changedReason = false;
            boolean changedTReason = false;

            // A status changes only from approved (0) or maybe (3). Any fundamental hold makes it
            // held. An approved row that is undetermined becomes maybe. A maybe row that stays
            // undetermined keeps status 3, and at most its reason changes below.
            if ( status == ApprovedAssetsTable.STATE_APPROVED || status == ApprovedAssetsTable.STATE_MAYBE ) {
                if ( holdFundamental )
                    changedStatus = true;
                else if ( status == ApprovedAssetsTable.STATE_APPROVED && undeterminedFundamental )
                    changedStatus = true;
            }

 
            if ( tstatus == ApprovedAssetsTable.STATE_APPROVED || tstatus == ApprovedAssetsTable.STATE_MAYBE ) {
                if ( holdTemplate )
                    changedTStatus = true;
                else if ( tstatus == ApprovedAssetsTable.STATE_APPROVED && undeterminedTemplate )
                    changedTStatus = true;
            }

            // Also, if we are still held but alter our reason code, then set the reason change.
            if ( status == ApprovedAssetsTable.STATE_HELD && holdFundamental ) {
                if ( reason == ApprovedAssetsTable.REASON_PARENT ) {
                    if ( reasonFundamental == ApprovedAssetsTable.REASON_CHILD )
                        changedReason = true;
                    else if ( reasonFundamental == ApprovedAssetsTable.REASON_CHILDNEVER )
                        changedReason = true;
                } else if ( reason == ApprovedAssetsTable.REASON_CHILD ) {
                    if ( reasonFundamental == ApprovedAssetsTable.REASON_CHILDNEVER )
                        changedReason = true;
                }
            }

            // Undetermined fundamental can also change
            if ( status == ApprovedAssetsTable.STATE_MAYBE && undeterminedFundamental ) {
                if ( reason == ApprovedAssetsTable.REASON_UNDETERMINEDPARENT ) {
                    if ( reasonFundamental == ApprovedAssetsTable.REASON_UNDETERMINED )
                        changedReason = true;
                    else if ( reasonFundamental == ApprovedAssetsTable.REASON_UNDETERMINEDCHILD )
                        changedReason = true;
                } else if ( reason == ApprovedAssetsTable.REASON_UNDETERMINEDCHILD ) {
                    if ( reasonFundamental == ApprovedAssetsTable.REASON_UNDETERMINED )
                        changedReason = true;
                }
            }

            // The template reason follows the same two rankings as the fundamental reason.
            if ( tstatus == ApprovedAssetsTable.STATE_HELD && holdTemplate ) {
                if ( treason == ApprovedAssetsTable.REASON_PARENT ) {
                    if ( reasonTemplate == ApprovedAssetsTable.REASON_CHILDNEVER )
                        changedTReason = true;
                    else if ( reasonTemplate == ApprovedAssetsTable.REASON_CHILD )
                        changedTReason = true;
                } else if ( treason == ApprovedAssetsTable.REASON_CHILD ) {
                    if ( reasonTemplate == ApprovedAssetsTable.REASON_CHILDNEVER )
                        changedTReason = true;
                }
            }

            if ( tstatus == ApprovedAssetsTable.STATE_MAYBE && undeterminedTemplate ) {
                if ( treason == ApprovedAssetsTable.REASON_UNDETERMINEDPARENT ) {
                    if ( reasonTemplate == ApprovedAssetsTable.REASON_UNDETERMINEDCHILD )
                        changedTReason = true;
                    else if ( reasonTemplate == ApprovedAssetsTable.REASON_UNDETERMINED )
                        changedTReason = true;
                } else if ( treason == ApprovedAssetsTable.REASON_UNDETERMINEDCHILD ) {
                    if ( reasonTemplate == ApprovedAssetsTable.REASON_UNDETERMINED )
                        changedTReason = true;
                }
            }

            if ( changedStatus || changedTStatus || changedReason || changedTReason ) {
		// doAll is set only when the fundamental status changes. All parents are then requeued;
		// otherwise only mode-2 parents are requeued.
		boolean doAll = false;

                if ( changedStatus ) {
                    if ( holdFundamental ) {
                        if ( approvalLogger.isTraceEnabled() ) {
                            approvalLogger.trace("Changing fundamental status of asset to 'Held' (reason: " +
                                                 ApprovedAssetsTable.reasonToString(reasonFundamental) + ")");
                        }

                        status = ApprovedAssetsTable.STATE_HELD;
                    }
                    else if ( undeterminedFundamental ) {
                        if ( approvalLogger.isTraceEnabled() ) {
                            approvalLogger.trace("Changing fundamental status of asset to 'Maybe' (reason: " +
                                                 ApprovedAssetsTable.reasonToString(reasonFundamental) + ")");
                        }
                        status = ApprovedAssetsTable.STATE_MAYBE;
                    }
                    reason = reasonFundamental;
		    doAll = true;			// propagate
                }

                if ( changedTStatus ) {
                    if ( holdTemplate ) {
                        if ( approvalLogger.isTraceEnabled() ) {
                            approvalLogger.trace("Changing template status of asset to 'Held' (reason: " +
                                                 ApprovedAssetsTable.reasonToString(reasonTemplate) + ")");
                        }

                        tstatus = ApprovedAssetsTable.STATE_HELD;
                    }
                    else if ( undeterminedTemplate ) {
                        if ( approvalLogger.isTraceEnabled() ) {
                            approvalLogger.trace("Changing template status of asset to 'Maybe' (reason: " +
                                                 ApprovedAssetsTable.reasonToString(reasonTemplate) + ")");
                        }
                        tstatus = ApprovedAssetsTable.STATE_MAYBE;
                    }
                    treason = reasonTemplate;
                }

                if ( changedReason ) {
                    if ( approvalLogger.isTraceEnabled() ) {
                        approvalLogger.trace("Changing reason of asset to: " +
                                             ApprovedAssetsTable.reasonToString(reasonFundamental));
                    }
                    reason = reasonFundamental;
                }

                if ( changedTReason ) {
                    if ( approvalLogger.isTraceEnabled() ) {
                        approvalLogger.trace("Changing template reason of asset to: " +
                                             ApprovedAssetsTable.reasonToString(reasonTemplate));
                    }
                    treason = reasonTemplate;
                }


                // Update the asset
                approvedRow.setStatus(status);
                approvedRow.setTStatus(tstatus);
                approvedRow.setReason(reason);
                approvedRow.setTReason(treason);
                // If held or undetermined, flush us from the parentCheck queue
                if ( tstatus == ApprovedAssetsTable.STATE_HELD || tstatus == ApprovedAssetsTable.STATE_MAYBE )
                    parentCheckQueue.remove(nextAsset);

                // Queue up parents for passthrough assessment
                if ( changedTStatus || changedStatus ) {
                    queueParents(mc,queue,nextAssetType,nextAssetID,doAll);
		}

                // Queue up old children for passthrough assessment in the same transaction
                // where holding status changed
                if ( changedTStatus ) {
                    queueOldChildren(mc,queue,rowID);
		}
            }
        }
    }

    /**
     * Returns why a parent's new dependency on this child stops approval. The codes are 0 none, 1
     * child, 2 childnever, 4 undetermined and 5 undetermined child. A child with no approval row
     * gives 1.
     */
    private int assessChildDependency( MatrixCache mc, MatrixDepRecord childdeps )
                    throws AssetException {
        // Re-evaluate the dependency given the current state of the child.
        Long		childAssetID = childdeps.getAssetID();
        String		childAssetType = childdeps.getAssetType();

        if ( approvalLogger.isTraceEnabled() )
            approvalLogger.trace("Assessing child dependency for: " + childAssetType + ":" + childAssetID +
                                 " Date = " + childdeps.getAssetDate() +
                                 " DepType = " +
                                 ApprovedAssetDependencies.depTypeToString(childdeps.getDepType()) +
                                 " DepMode = " +
                                 ApprovedAssetDependencies.modeToString(childdeps.getDepMode()));

        MatrixRecord	childRow=mc.getApprovedAsset(childAssetType,childAssetID);
        if ( childRow == null ) {
            if ( approvalLogger.isTraceEnabled() )
                approvalLogger.trace("Reason: Child; target " + mc.getTargetID() +
				     "; child = " + childAssetType + ":" + childAssetID +
				     " never approved");
            return ApprovedAssetsTable.REASON_CHILD;
        }

        // OK, find out if we can immediately say yeah/nay, or if our value is
        // unknown and dependent on something else.
        int 	depMode = childdeps.getDepMode();
        boolean isLocked = childRow.getLocked();
        // A mode 2 dependency is judged against the child's data as last published, where a miss
        // gives 1. If the child is unlocked and not template-changed, it is also judged against
        // the current data, where a miss gives 2.
        if ( depMode == IApprovalDependency.DEPMODE_REFERENCE ) {
            int	state = childRow.getTStatus();
            int	lastValue;

            // Compare against the last published data first
            lastValue = doTheAssessment(mc,childRow,childdeps,childAssetType,childAssetID,false);

            if ( !isLocked && state != ApprovedAssetsTable.STATE_CHANGED ) {
                int currentValue = doTheAssessment(mc,childRow,childdeps,childAssetType,childAssetID,true);

                if ( lastValue == ApprovedAssetsTable.REASON_NONE && currentValue != ApprovedAssetsTable.REASON_NONE ) {
                    // After the asset was last published, one of its children changed.
                    approvalLogger.trace("Returning: Undetermined!");
                    return ApprovedAssetsTable.REASON_UNDETERMINED;
                }

                if ( state == ApprovedAssetsTable.STATE_HELD ) {
                    if ( approvalLogger.isTraceEnabled() )
                        approvalLogger.trace("Asset is held: " + childAssetType + ":" + childAssetID);

                    // For a held child, 2 is reported only when the published data failed with 1
                    // and the current data fails too. Otherwise the published result stands.
                    if ( lastValue == ApprovedAssetsTable.REASON_CHILD && currentValue == ApprovedAssetsTable.REASON_CHILDNEVER ) {
                        approvalLogger.trace("Returning: Childnever");
                        return currentValue;
                    } else {
                        approvalLogger.trace("Returning: Child");
                        return lastValue;
                    }
                } else if ( state == ApprovedAssetsTable.STATE_APPROVED ) {
                    if ( approvalLogger.isTraceEnabled() )
                        approvalLogger.trace("Asset is approved: " + childAssetType + ":" + childAssetID);

                    if ( lastValue != ApprovedAssetsTable.REASON_NONE ) {
                        approvalLogger.trace("Returning: currentpub result");
                        return currentValue;
                    } else if ( currentValue == ApprovedAssetsTable.REASON_NONE )
                        return currentValue;
                    approvalLogger.trace("Returning: Undetermined");
                    return ApprovedAssetsTable.REASON_UNDETERMINED;
                } else if ( state == ApprovedAssetsTable.STATE_MAYBE ) {
                    if ( approvalLogger.isTraceEnabled() )
                        approvalLogger.trace("Asset is undetermined: " + childAssetType + ":" + childAssetID);

                    // Compare the result assuming the child held against the result
                    // assuming it approved; if they differ we're undetermined.
                    int currentCheckValue;

                    // The published result is 0 or 1 here. returnValue follows the rule used for
                    // an approved child. For example, published 1 with current 0 gives 0 for both
                    // values, so 0 is returned. A mismatch between the two values gives 5.
                    if ( lastValue == ApprovedAssetsTable.REASON_CHILD )
                        currentCheckValue = currentValue;
                    else 
                        currentCheckValue = lastValue;

                    int returnValue;
                    if ( lastValue != ApprovedAssetsTable.REASON_NONE )
                        returnValue = currentValue;
                    else
                        if ( currentValue == ApprovedAssetsTable.REASON_NONE )
                            returnValue = currentValue;
                        else
                            returnValue = ApprovedAssetsTable.REASON_UNDETERMINED;

                    if ( currentCheckValue == returnValue ) {
                        if ( approvalLogger.isTraceEnabled() )
                            approvalLogger.trace("Returning: " + returnValue);
                        return returnValue;
                    }

                    approvalLogger.trace("Returning: UndeterminedChild");
                    return ApprovedAssetsTable.REASON_UNDETERMINEDCHILD;
                } else {
                    // Template states outside 0 to 3 are not expected. Errno -12007 is set before
                    // throwing.
                    ics.SetErrno(XcelErrorCode.BAD_VALUE);
                    throw new AssetException("Reached an unexpected place!");
                }
            } else {
                if ( approvalLogger.isTraceEnabled() )
                    approvalLogger.trace("Asset is locked or changed: " + childAssetType + ":" + childAssetID);

                return lastValue;
            }
        } else {
            // If the current child is changed or locked, the dependency is held.
            int state = childRow.getStatus();
            boolean locked = childRow.getLocked();
    
            if ( locked || state == ApprovedAssetsTable.STATE_CHANGED ) {
                if ( approvalLogger.isTraceEnabled() )
                    approvalLogger.trace("Reason: Child; CURRENT child = " +
					   childAssetType + ":" + childAssetID +
					   " changed and needs reapproval, or locked");
                return ApprovedAssetsTable.REASON_CHILD;
            }
    
            // Other modes use only the child's current data, so a failed check here is reported as
            // 2, not 1.
            return doTheAssessment(mc,childRow,childdeps,childAssetType,childAssetID,true);
        }
    }
    
    /**
     * Checks one recorded dependency against the child's current data (useCurrent) or its last
     * published data. Returns 0 when the dependency is met and 1 when it is broken. It returns
     * neverValue (2 for current data, 1 for published data) when the child is voided or absent, or
     * is later than an exact dependency expects.
     */
    private int doTheAssessment( MatrixCache mc, MatrixRecord childRow,
	    MatrixDepRecord childdeps, String childAssetType, Long childAssetID,
	    boolean useCurrent )
	throws AssetException {
        Integer		childAssetVersion = null;
	String		childAssetDate = null;
	// Starts as voided, so a child with no last published date counts as not present and returns
	// neverValue 1.
	boolean		childAssetVoided = true;
	int		neverValue;
    
	if ( useCurrent ) {
	    childAssetVersion = childRow.getAssetVersion();
	    childAssetDate = childRow.getAssetDate();
	    childAssetVoided = childRow.getIsVoided();
	    neverValue = ApprovedAssetsTable.REASON_CHILDNEVER;
            if ( approvalLogger.isTraceEnabled() )
                approvalLogger.trace(
		    "Comparing against CURRENT asset data: Date = " + childAssetDate + " Present = " + (childAssetVoided?"false":"true"));
	} else {
            childAssetDate = childRow.getLastAssetDate();
    
            // Only a row that has been published has last published data
            if ( childAssetDate != null && childAssetDate.length() > 0 ) {
	        childAssetVersion = childRow.getLastAssetVersion();
                childAssetVoided = childRow.getLastAssetVoided();
            }
	    neverValue = ApprovedAssetsTable.REASON_CHILD;
            if ( approvalLogger.isTraceEnabled() )
                approvalLogger.trace(
		    "Comparing against LAST PUBLISHED asset data: Date = " +
		    childAssetDate + " Present = " + (childAssetVoided?"false":"true"));
        }
    
        if ( childAssetVoided ) {
            if ( approvalLogger.isTraceEnabled() )
                approvalLogger.trace("Reason: Child; target " + mc.getTargetID() +
				   "; child = " + childAssetType + ":" + childAssetID +
				   " voided or not present");
            return	neverValue;
        }
    
        int compare;
        int		depType = childdeps.getDepType();
        Integer		depVersion = childdeps.getAssetVersion();
        String		depDate = childdeps.getAssetDate();
    
        // Types other than 1 and 2 never block. compareDates returns 1 on any version mismatch, so
        // differing versions always give 1. For example, recorded version 3 against child version
        // 4 gives 1 for both types. Dates are compared as strings, so their order is lexical.
        switch ( depType ) {
            default:
                // Do nothing
                break;
            // Greater dependency: the child must be at least as late as the recorded date. A
            // recorded date later than the child's, or a version mismatch, gives 1.
            case IApprovalDependency.DEPTYPE_GREATER:
                // Greater dependency
                compare = compareDates(depVersion, depDate, childAssetVersion, childAssetDate);
                if ( compare > 0 ) {
                    if ( approvalLogger.isTraceEnabled() )
                        approvalLogger.trace("Reason: Greater dependency; Child; target " +
					       mc.getTargetID() +
					   "; child= " + childAssetType + ":" + childAssetID +
					   " dates don't agree: Dep date: " + depDate +
					   ", child asset date: " + childAssetDate);
                    return ApprovedAssetsTable.REASON_CHILD;
                }
                break;
            case IApprovalDependency.DEPTYPE_EXACT:
                // Exact dependency
                compare = compareDates(depVersion, depDate, childAssetVersion, childAssetDate);
                // Exact dependency: a child date later than the recorded one gives neverValue. An
                // earlier child date, or a different version, gives 1.
                if ( compare < 0 ) {
                    if ( approvalLogger.isTraceEnabled() )
                        approvalLogger.trace("Reason: Exact dependency; Child; target " + mc.getTargetID() + "; " +
					       "child= " + childAssetType + ":" + childAssetID +
					   " dates don't agree: Dep date: " + depDate +
					   ", child asset date: " + childAssetDate);
		    return neverValue;
                } else if ( compare > 0 ) {
                    if ( approvalLogger.isTraceEnabled() )
                        approvalLogger.trace("Reason: Exact dependency; Child; target " + mc.getTargetID() + "; " +
				       "child= " + childAssetType + ":" + childAssetID +
				       " dates don't agree: Dep date: " + depDate +
				       ", child asset date: " + childAssetDate);
                    return ApprovedAssetsTable.REASON_CHILD;
                }
                break;
        }
        return ApprovedAssetsTable.REASON_NONE;
    }
    
    /**
     * Returns 0, 3 or 6 for an old parent's dependency on this asset as the asset now stands. Only
     * mode 2 dependencies count. A missing parent, or an approved unlocked one, never blocks. A
     * locked, held or changed parent gives the direct result (0 or 3). A maybe parent turns any
     * nonzero result into 6.
     */
    private int assessParentDependency( MatrixCache mc, MatrixDepRecord parentDepRow,
                            Integer currentAssetVersion,String currentAssetDate,
                            boolean currentAssetVoided )
                    throws AssetException {
        // Re-evaluate the dependency against the current state of the parent.
        int depMode = parentDepRow.getDepMode();
        if ( depMode != IApprovalDependency.DEPMODE_REFERENCE ) {
            return ApprovedAssetsTable.REASON_NONE;
        }
    
        Long ownerID = parentDepRow.getRowID();
    
        MatrixRecord	parentRow = mc.getApprovedAsset(ownerID);
        if ( parentRow == null ) {
            return ApprovedAssetsTable.REASON_NONE;
        }
    
        int	tstate = parentRow.getTStatus();
        boolean isLocked = parentRow.getLocked();

        // If the parent's approved and not locked, there're no worries
        if ( !isLocked && tstate == ApprovedAssetsTable.STATE_APPROVED ) {
            return ApprovedAssetsTable.REASON_NONE;
        }
    
        // Locked, held or changed parent
        if ( isLocked || tstate == ApprovedAssetsTable.STATE_HELD || tstate == ApprovedAssetsTable.STATE_CHANGED ) {
            if ( approvalLogger.isTraceEnabled() )
                approvalLogger.trace("Assessing held/changed/locked parent= " +
                                       parentRow.getAssetType() + ":" + 
                                       parentRow.getAssetID());
            
            return doParentAssessment(mc,parentDepRow,currentAssetVersion,currentAssetDate,currentAssetVoided);
        }
    
        if ( tstate == ApprovedAssetsTable.STATE_MAYBE ) {
            if ( approvalLogger.isTraceEnabled() )
                approvalLogger.trace("Assessing undetermined parent= " +
                                       parentRow.getAssetType() + ":" + 
                                       parentRow.getAssetID());
            int assessment = doParentAssessment(mc,parentDepRow,currentAssetVersion,currentAssetDate,currentAssetVoided);
            if ( assessment == ApprovedAssetsTable.REASON_NONE )
                return assessment;
            else
                return ApprovedAssetsTable.REASON_UNDETERMINEDPARENT;
        }
    
        // An unlocked parent whose template state is outside 0 to 3 is not expected. Errno -12007
        // is set before throwing.
        ics.SetErrno(XcelErrorCode.BAD_VALUE);
        throw new AssetException("Got to a place we didn't expect!");
    }
    
    /**
     * Compares the asset's current version and date with what the parent recorded. A voided asset
     * always gives 3. Type 1 gives 3 when the recorded date is later or the versions differ. Type
     * 2 gives 3 on any difference. Other types give 0.
     */
    private int doParentAssessment( MatrixCache mc, MatrixDepRecord parentDepRow,
                                Integer currentVersion, String currentDate,
                                boolean currentIsVoided ) throws AssetException {
        // Assess the parent's dependency against the current version of the asset.
        int		compare;
    
        if ( currentIsVoided ) {
            approvalLogger.trace("Reason: Asset voided");
            return ApprovedAssetsTable.REASON_PARENT;
        }
    
        // Get the dep type and value
        int		depType = parentDepRow.getDepType();
        String		assetDate = parentDepRow.getAssetDate();
        Integer		versionString = parentDepRow.getAssetVersion();

        switch ( depType ) {
            default:
                // Do nothing
                break;
    
            case IApprovalDependency.DEPTYPE_GREATER:
                compare = compareDates(versionString, assetDate, currentVersion, currentDate);
                if ( compare > 0 ) {
                    if ( approvalLogger.isTraceEnabled() )
                        approvalLogger.trace("Reason: Greater dependency; dep date: " + assetDate +
                                               ", child date: " + currentDate);

                    return ApprovedAssetsTable.REASON_PARENT;
                }
                break;
            case IApprovalDependency.DEPTYPE_EXACT:
                compare = compareDates(versionString, assetDate, currentVersion, currentDate);
                if ( compare != 0 ) {
                    if ( approvalLogger.isTraceEnabled() )
                        approvalLogger.trace("Reason: Exact dependency; dep date: " + assetDate +
                                               ", child date: " + currentDate);
                    return ApprovedAssetsTable.REASON_PARENT;
                }
                break;
        }
        return ApprovedAssetsTable.REASON_NONE;
    }

    /**
     * Null or empty text means no version and returns null. Any other text that is not an integer
     * raises AssetException with errno -12007.
     */
    private Integer versionStringToInteger( String v )
                        throws AssetException {
        if ( v == null || v.length() == 0 )
            return null;

        try {
            return new Integer(v);
        } catch (Exception e) {
            ics.SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Returns 1 whenever one version is null and the other is not, or both are set and differ,
     * whichever is newer. Dates are compared only when the versions are equal or both null, as
     * firstDate.compareTo(secondDate). For example, (5,"b",5,"a") is positive, and (5,…,6,…) and
     * (6,…,5,…) are both 1. A null firstDate throws NullPointerException once the versions match.
     */
    private static int compareDates( Integer firstVersion, String firstDate, Integer secondVersion, String secondDate ) {
        if ( firstVersion != null && !firstVersion.equals(secondVersion) )
            return 1;
        if ( secondVersion != null && !secondVersion.equals(firstVersion) )
            return 1;
        return firstDate.compareTo(secondDate);
    }

    /**
     * Changed (1) and held (2) always need approval again. Maybe (3) needs it only with reason 4.
     * For example, (3,6) gives false, (3,4) gives true, and status 0 gives false with any reason.
     */
    private static boolean isReapprovalRequired( int status, int reason ) {
        if ( status == ApprovedAssetsTable.STATE_CHANGED )
            return true;
        if ( status == ApprovedAssetsTable.STATE_HELD )
            return true;
        if ( status == ApprovedAssetsTable.STATE_MAYBE && reason == ApprovedAssetsTable.REASON_UNDETERMINED )
            return true;
        return false;
    }
    
    protected String[] findCurrentLocks(IApprovals apps) {
        Vector v = new Vector();
        Enumeration enumeration = apps.getApprovals();
        while (enumeration.hasMoreElements()) {
            IApproval app = (IApproval)enumeration.nextElement();
            String assetType = app.getAssetType();
            Long assetID = app.getAssetID();
            String lockName = Asset.GetLockName(assetType, assetID);
            if (null != lockName)
                v.addElement(lockName);
        }
        String[]    rval = new String[v.size()];
        v.copyInto(rval);
        return rval;
    }    
    
}
