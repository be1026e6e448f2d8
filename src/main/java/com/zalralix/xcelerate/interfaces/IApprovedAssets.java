package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.basic.interfaces.AssetException;

import java.util.List;
import java.util.Map;

/**
 * Approval and publish-state bookkeeping for each destination. Almost every method takes the
 * destination as a boxed Long, named lTargetID or l, and reports failure as AssetException.
 * findUnapprovedAssets also declares NoSuchFieldException, so its callers must handle both.
 * Several operations come in two forms: one takes an IAsset, the other takes the asset type string
 * and a Long ID. The forceApproval forms of approveAsset add one trailing boolean to otherwise
 * matching signatures. noteAssetSaved, noteAssetUndoCheckout and both noteAssetCommitted methods
 * share the same trailing lCount, sUnused and bStella parameters. Publish-key queries return plain
 * arrays of IPublishKey, while getPublishableAssetGroups returns a List of Maps keyed by Long. The
 * date passed to approveAsset and checkAssetApprovedNotPublishedTarget is a boxed Integer, not a
 * Date.
 */
public interface IApprovedAssets
	{
	/** 
	 * This method will install the approved assets table,
	 * performing all the necessary initializations.
	 * @param jdbcKey The database key to use when applying
	 * updates to database tables.
	 * @exception com.zalralix.basic.interfaces.AssetException If an error
	 * occurs during installation
	 */
	public void install(String jdbcKey) throws AssetException;

	/** 
	 * This method will deinstall the approved assets table,
	 * performing all the necessary cleanup.
	 * @exception com.zalralix.basic.interfaces.AssetException If an error occurs during the cleanup.
	 */
	public void deinstall() throws AssetException;
	
	/** This method will return the name of the queue where this approved
	 * assets database table, expressed as a mirror queue, will be queued
	 * at a remote mirror site.
	 * 
	 * @return The name of the queue.
	 */
	public String getQueueKeyName();
	
	/** This method will process the mirror queue by storing it in the database
	 *  and setting the actual action (insert, update, delete) and all needed
	 *   data (assettype, id) in an array.
	 * 
	 * @throws AssetException
	 */
	public void processQueue() throws AssetException;
	
   /**
	* This method will return a list of assets that are unapproved for a target when given a list of dependants and whether
	* or not to include the top level assets in the list. This is particularly useful for small dependancy graphs, or when
	* you have a list of assets, and you need to know which in the whole list are unapproved for a target. 
	* A sample code snippet is listed below.
	* 
	* <BR>IList adbAssets=icsobj.catalog("AssetPublication").cloneList();
	* <BR>icsObj.GetCSVList(adbAssets, "id", assetIDs);
	* <BR>icsObj.Eval(adbAssets, "{1,...," + assetids + "}", "id", false);
	* <BR>IList unapprovedAssets=approvedAssets.findUnapprovedAssets(stringToLong(siteID),adbAssets,false);
	* 
	* @param lTargetID The ID of the destination that assets are being approved for.
	* @param unfilteredAssets The IList holding the asset primary keys. Required.
	* @param includeDependencies Whether or not you want to include the dependencies of each 
	* asset in the publish list in the return parameter.
	* 
	* @return An IList holding the keys of unapproved assets.
	* @exception NoSuchFieldException A SQL-level exception occurs
	* @exception com.zalralix.basic.interfaces.AssetException An asset-level exception occurs
	*/
	public IList findUnapprovedAssets(Long lTargetID, IList unfilteredAssets, boolean includeDependencies) throws AssetException, NoSuchFieldException;
	
   /**
	* This method determines if an asset is approved for a payload system. An example of a payload system is the publishing engine.
	* 
	* @param lTargetID The ID of the destination that assets are being checked against.
	* @param asset The asset being passed in for publication.
	* @param includeDeps If TRUE, this method will examine the entire dependency tree of the current asset to be published. Generally
	* you would not want this set to TRUE, as this will create additional SQL overhead, and will check assets that you may not have
	* specifically set. 
	* 
	* @return A boolean if true or not.
	* @exception com.zalralix.basic.interfaces.AssetException An asset-level exception occurs
	*/
	public boolean isAssetAlreadyApproved(Long lTargetID, IAsset asset, boolean includeDeps) throws AssetException;

    /**
	* This method determines if an asset is approved for a payload system. An example of a payload system is the publishing engine.
	* 
	* @param lTargetID The ID of the destination that assets are being checked against.
	* @param sAssetType The asset type. Required.
	* @param lObjectID The ID of the asset. Required.
	* @param includeDeps If TRUE, this method will examine the entire dependency tree of the current asset to be published. Generally
	* you would not want this set to TRUE, as this will create additional SQL overhead, and will check assets that you may not have
	* specifically set. 
	* 
	* @return A boolean if true or not.
	* @exception com.zalralix.basic.interfaces.AssetException An asset-level exception occurs
	*/
	public boolean isAssetAlreadyApproved(Long lTargetID, String sAssetType, Long lObjectID, boolean includeDeps) throws AssetException;

	/**
	 * This method will approve a list of assets for a given destination.
    *
    * @param lTargetID The ID of the destination that assets are being checked against.
    * @param cApprovals An instance of IApprovals.
    * @param bRecursive If TRUE, this method will approve all the trees attached to each passed in asset.
    * Using this flag will make this option a touch slower, but ultimately ensure that you will never
    * get getInvalidChildAssets(), getInvalidParentAssets(), or isAssetAlreadyApproved() to return
    * FALSE.
    * 
    * @exception com.zalralix.basic.interfaces.AssetException An asset-level exception occurs
	 */
	public void approveAssets(Long lTargetID, IApprovals cApprovals, boolean bRecursive) throws AssetException;

	/**
	 * This method will approve an asset for a given destination.
	 * This is performed by an insertion operation into the 
	 * approved assets table.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * @param sAssetType The asset type. Required.
	 * @param lObjectID The ID of the asset. Required.
	 * @param lDate A date to approve the asset for. Only used if bStella is TRUE.
	 * @param sBy A username to approve for. Only used if bStella is TRUE.
	 * @param bStella If TRUE, record the date in the database.
	 * @param dependencies The IApprovalDependencies holding the assets that are a child of this asset.
	 * @exception com.zalralix.basic.interfaces.AssetException An asset-level exception occurs
	 */
	public void approveAsset(Long lTargetID, String sAssetType, Long lObjectID, Integer lDate, String sBy, boolean bStella, IApprovalDependencies dependencies) throws AssetException;

	/**
	 * This method will approve an asset for a given destination.
	 * This is performed by an insertion operation into the 
	 * approved assets table.
	 * 
    * @param lTargetID The ID of the destination that assets are being checked against.
    * @param asset An IAsset instance. Required.
	 * @param dependencies An IApprovalDependencies instance of assets that need to be approved as well (required by the publish dependencies loop).
	 * @exception com.zalralix.basic.interfaces.AssetException An asset-level exception occurs
	 */
	public void approveAsset(Long lTargetID, IAsset asset, IApprovalDependencies dependencies) throws AssetException;

	/**
	 * This method will approve an asset for a given destination.
	 * This is performed by an insertion operation into the 
	 * approved assets table. If the asset has already been approved,
	 * it will try to update the asset's approved date field.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * @param sAssetType The asset type. Required.
	 * @param lObjectID The ID of the asset. Required.
	 * @param lDate A date to approve the asset for. Only used if bStella is TRUE.
	 * @param sBy A username to approve for. Only used if bStella is TRUE.
	 * @param bStella If TRUE, record the date in the database.
	 * @param dependencies IApprovalDependencies holding the assets that are a child of this asset.
	 * @param forceApproval Indicates if the asset's approved date should be updated if it has been already set.
	 * @exception com.zalralix.basic.interfaces.AssetException An asset-level exception occurs
	 */	
	public void approveAsset(Long lTargetID, String sAssetType, Long lObjectID, Integer lDate, String sBy, boolean bStella, IApprovalDependencies dependencies, boolean forceApproval) throws AssetException;

	/**
	 * This method will approve an asset for a given destination.
	 * This is performed by an insertion operation into the 
	 * approved assets table. If the asset has already been approved,
	 * it will try to update the asset's approved date field.
	 * 
    * @param lTargetID The ID of the destination that assets are being checked against.
    * @param asset An IAsset instance. Required.
	 * @param dependencies An IApprovalDependencies instance of assets that need to be approved as well (required by the publish dependencies loop).
	 * @param forceApproval Indicates if the asset's approved date should be updated if it has been already set.
	 * @exception com.zalralix.basic.interfaces.AssetException An asset-level exception occurs
	 */
	public void approveAsset(Long lTargetID, IAsset asset, IApprovalDependencies dependencies, boolean forceApproval) throws AssetException;

   /**
	* This method will remove all assets that have a date entered for the NotPublishedDate table.
	* @param l This is the rendering system that the assets will be forgotten for.
	* 
	* @exception com.zalralix.basic.interfaces.AssetException An asset-level exception occurs
	*/
	public void forgetApprovalPublishStatus(Long l) throws AssetException;

    /**
	* This method checks whether an asset is approved for the target.
	*
	* @param lTargetID The ID of destination that the asset will be checked for.
	* @param sAssetType The asset type. Required.
	* @param lObjectID The ID of the asset. Required.
	* 
	* @exception com.zalralix.basic.interfaces.AssetException An asset-level exception occurs
	*/
	public boolean checkAssetApprovedTarget(Long lTargetID,String sAssetType, Long lObjectID) throws AssetException;

	/**
    * This method checks whether an asset is approved and not published for the target.
    * 
    * @param l TargetID which the asset will be checked for.
    * @param sAssetType The asset type. Required.
    * @param lObjectID The ID of the asset. Required.
    * @param lDate A date to approve the asset for.
    * @param sBy A username to approve for.
    * 
    * @exception com.zalralix.basic.interfaces.AssetException An asset-level exception occurs
    */
	public boolean checkAssetApprovedNotPublishedTarget(Long l, String sAssetType, Long lObjectID, Integer lDate, String sBy) throws AssetException;

    /**
    * This method will set the NotPublishedDate to 0 for all assets in a publish cache.
    * 
    * @param lTargetID The ID of the destination that assets are being checked against.
    * @param cPublishers An instance of IPublishedAssets (fully implemented in com.zalralix.xcelerate.asset.AssetPublish).
    * 
    * @return void <BR>
    * @exception com.zalralix.basic.interfaces.AssetException Signals an asset-level exception has occurred.
    */
	public void noteAssetPublish(Long lTargetID, IPublishedAssets cPublishers) throws AssetException;

   /**
    * This method documents that an asset has been saved.
    * <BR>                <BR>
    * This method will mark up the entire dependency tree as modified.
    *
    * @param lObjectID The ID of the asset. Required.
    * @param sAssetType The asset type. Required.
    * 
    * @return void
    */
	public void noteAssetSaved(String sAssetType,Long lObjectID, Integer lCount, String sUnused, boolean bStella) throws AssetException;

   /**
    * This method documents that an asset has been saved.
    * <BR>                <BR>
    * This method will mark up the entire dependency tree as modified.
    *
    * @param lObjectID The ID of the asset. Required.
    * @param sAssetType The asset type. Required.
    * 
    * @return void
    */
	public void noteAssetUndoCheckout(String sAssetType,Long lObjectID, Integer lCount, String sUnused, boolean bStella) throws AssetException;

   /**
    * This method documents that an asset has been saved.
    * <BR>                <BR>
    * This method will mark up the entire dependency tree as modified.
    *
    * @param lObjectID The ID of the asset. Required.
    * @param sAssetType The asset type. Required.
    * 
    * @return void
    */
	public void noteAssetCommitted(String sAssetType,Long lObjectID, Integer lCount, String sUnused, boolean bStella) throws AssetException;

   /**
    * This method documents that an asset has been saved.
    * <BR>                <BR>
    * This method will mark up the entire dependency tree as modified.
    *
    * @param lObjectID The ID of the asset. Required.
    * @param sTargetAssetType The target asset type. Required.
    * @param sAssetType The asset type. Required.
    * @param sUnused Unused. Default it to NULL.
    * @param lCount Unused. Default it to 0.
    * @param bStella Unused. Default it to true.
    * 
    * @return void
    */
	public void noteAssetCommitted(String sTargetAssetType, String sAssetType,Long lObjectID, Integer lCount, String sUnused, boolean bStella) throws AssetException;

   /**
	* This method will return a list of assets that are approved and but not published for a given target.
	* 
	* @param lTargetID The ID of the destination that assets are being checked against.
	* 
	* @return An IList instance holding the list of held Assets.
	* @exception com.zalralix.basic.interfaces.AssetException
	*/
	public IList getHeldAssets(Long lTargetID) throws AssetException;

    /**
	 * This method will return a count of assets that are approved and not published for a given target.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * 
	 * @return The number of held Assets.
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	 public int countHeldAssets(Long lTargetID) throws AssetException;

    /**
	 * This method will return a list of assets that are in the datamodel of an asset that is approved and not published.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * 
	 * @return An IList instance representing held Assets.
	 * @exception com.zalralix.basic.interfaces.AssetException  
	 */
	public IList getLockedAssets(Long lTargetID) throws AssetException;

    /**
	 * This method will return a count of assets that are in the datamodel of an asset that is approved and not published.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * 
	 * @return The number of locked assets in the datamodel.
	 * @exception com.zalralix.basic.interfaces.AssetException  
	 */
	public int countLockedAssets(Long lTargetID) throws AssetException;

    /**
    * This method will return the local variables for one asset as set in the database.
    * 
    * @param l TargetID which the asset will be checked for.
    * @param sAssetType The asset type. Required.
    * @param lObjectID The ID of the asset. Required.
    * 
	 * @exception com.zalralix.basic.interfaces.AssetException  
	*/
	public IList getAssetStatus(Long l, String sAssetType, Long lObjectID) throws AssetException;

    /**
    * This method will return a list of child assets that are approved and for a given target.
    * 
    * @param l TargetID which the asset will be checked for.
    * @param sAssetType The asset type. Required.
    * @param lObjectID The ID of the asset. Required.
    * 
    * @return An IList instance assets holding the list of invalidly approved child assets in the asset management system parlance.
	 * @exception com.zalralix.basic.interfaces.AssetException  
	*/
	public IList getInvalidChildAssets(Long l, String sAssetType, Long lObjectID) throws AssetException;

    /**
    * This method will return a list of parent assets that are approved and for a given target.
    * 
    * @param l TargetID which the asset will be checked for.
    * @param sAssetType The asset type. Required.
    * @param lObjectID The ID of the asset. Required.
    * 
    * @return An IList instance assets holding the list of invalidly approved parent assets in the asset management system parlance.
	 * @exception com.zalralix.basic.interfaces.AssetException  
	*/
	public IList getInvalidParentAssets(Long l, String sAssetType, Long lObjectID) throws AssetException;

    /**
    * This method will return a list of parent assets that are NOT approved for a given target.
    * 
    * @param l TargetID which the asset will be checked for.
    * @param sAssetType The asset type. Required.
    * @param lObjectID The ID of the asset. Required.
    * 
    * @return An IList instance assets holding the list of invalid parent assets in the asset management system parlance.
	 * @exception com.zalralix.basic.interfaces.AssetException  
	*/
	public IList getBlockingAssets(Long l, String sAssetType, Long lObjectID) throws AssetException;

    /**
    * This method will return a list of parent assets that are NOT approved for a given target.
    * 
    * @param l TargetID which the asset will be checked for.
    * @param sAssetType The asset type. Required.
    * @param lObjectID The ID of the asset. Required.
    * 
    * @return An IList instance assets holding the list of invalid parent assets in the asset management system parlance.
	 * @exception com.zalralix.basic.interfaces.AssetException  
	 */
	public IList getBlockedParents(Long l, String sAssetType, Long lObjectID) throws AssetException;

    /**
	 * This method will return a list of approved parent assets for a given target.
	 * 
	 * @param l TargetID which the asset will be checked for.
	 * @param sAssetType The asset type. Required.
	 * @param lObjectID The ID of the asset. Required.
	 * 
	 * @return An IList instance assets holding the list of parents in the asset management system parlance.
	 * @exception com.zalralix.basic.interfaces.AssetException  
	 */
	public IList getAllApprovedParents(Long l, String sAssetType, Long lObjectID) throws AssetException;

    /**
	 * This method will return a list of assets that (used to be) approved but are associated to
	 * a publication no longer associated to a particular site.
	 * 
	 * @param l The ID of the destination that assets are being checked against.
	 * 
	 * @return An IList instance representing the assets holding the list of dangling assets.
	 * @exception com.zalralix.basic.interfaces.AssetException  
	 */
	public IList getDanglingApprovals(Long l) throws AssetException;

    /**
	 * This method will remove all assets that (used to be) approved but are associated to
	 * a publication no longer associated to a particular site.
	 * 
	 * @param l The ID of the destination that assets are being checked against.
	 * 
	 * @exception com.zalralix.basic.interfaces.AssetException  
	 */
	public void removeDanglingApprovals(Long l) throws AssetException;

    /**
     * This method will return a list of approved asset types, where the asset is NOT published.
     * 
     * This will return a list of IPublishKey instances.
     * 
     * @param lTargetID The ID of the destination that assets are being checked against.
     * 
     * @return An array of IPublishKey instances holding the list of assets held back, in the asset management system parlance.
	 * @exception com.zalralix.basic.interfaces.AssetException  
	 */
	public IPublishKey[] getPublishableAssets(Long lTargetID) throws AssetException;

    /**
	 * This method will return a list of approved asset types, where the asset is NOT published and is deleted.
	 * 
	 * This will return a list of IPublishKey instances.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * 
	 * @return An array of IPublishKey instances holding the deleted publishable assets.
	 * @exception com.zalralix.basic.interfaces.AssetException  
	 */
	public IPublishKey[] getDeletedPublishableAssets(Long lTargetID) throws AssetException;

    /**
	 * 
	 * This method will return the publishable assets of the given asset types.
	 * 
	 * @param lTargetID  The ID of the targeted destination.
	 * @param assetTypes all the assetTypes to check.
	 * @return an array of IPublishKey instances
	 * @throws AssetException
	 */
	public IPublishKey[] getPublishableAssetsWithDeps(Long lTargetID,String assetTypes[])throws AssetException;

	
		/**
	 * 
	 * This method will return a list of Maps holding types of assets to deleted publishable assets, where the asset is NOT published
	 * and is deleted. The map's key is the asset type and the value represents the asset.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * @param assetTypes all the assetTypes to check.
	 * @param include Whether the returned map should include the asset ID or not, including it would allow for 
	 * the map key to be a globalID and the virtualhost Name comparison does not have to take place for every object.
	 * @return a list of Map objects
	 * @throws AssetException
	 */
	public List<Map<Long,IPublishKey>> getPublishableAssetGroups(Long lTargetID,List<AssetId> assetTypes,boolean include, boolean centralized) throws AssetException;
	
	   /**
		 * This method will return a count of assets that are approved and NOT published for a given target.
		 * 
		 * @param lTargetID The ID of the destination that assets are being checked against.
		 * 
		 * @return The number of held Assets.
		 * @exception  com.zalralix.basic.interfaces.AssetException
		 */
		public int countPublishableAssets(Long lTargetID) throws AssetException;

	/**
	 * This method records an asset as published in the database.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * @param cPublishKey An instance of IPublishKey (fully implemented in com.zalralix.xcelerate.asset.PublishKey).
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public void recordPublishKey(Long lTargetID, IPublishKey cPublishKey) throws AssetException;
			
	/**
	 * This method records an array of assets as published in the database.
	 * 
	 * @param l The ID of the destination that assets are being checked against.
	 * @param cPublishKeys An array of IPublish instances.
	 * 
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public void recordPublishKeys(Long l, IPublishKey[] cPublishKeys) throws AssetException;
			
	/**
	 * This method will invalidate a published asset (IPublishKey) and mark it
	 * for republishing.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * @param cPublishKey An instance of IPublishKey (fully implemented in com.zalralix.xcelerate.asset.PublishKey).
	 * 
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public void invalidatePublishKey(Long lTargetID, IPublishKey cPublishKey) throws AssetException;
					
	/**
	 * This method will invalidate an array of published assets (IPublishKey instances) and mark them
	 * for republishing.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * @param cPublishKeys An array of IPublishKey instances.
	 * 
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public void invalidatePublishKeys(Long lTargetID, IPublishKey[] cPublishKeys) throws AssetException;
				
	/** 
	 * This method will clear all the rendering of assets from the published
	 * assets table, but will leave intact the approval database table.
	 * This is generally used for when the remote mirror has been emptied, and
	 * the next publish should perform an initialization.  This method
	 * allows an administrator to clean up failed publishing runs.
	 * 
	 * @param lTargetID The ID of the destination that assets will be cleaned from.
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public void clearTargetKnowledge(Long lTargetID) throws AssetException;

	/** 
	 * This method will invalidate all published assets.
	 * This is generally used for when the remote mirrors have been emptied, and
	 * the next publish should perform as an initialization.
	 * 
	 * @param lTargetID The ID of the destination that assets will be invalidated from.
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public void invalidateAllKeys(Long lTargetID) throws AssetException;

	/** 
	 * This method will return all the dependencies of an asset.
	 * 
	 * @param l The ID of the destination that assets are being checked against.
	 * @param sAssetType The asset type. Required.
	 * @param lObjectID The ID of the asset. Required.
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public IList getAssetDependencies(Long l, String sAssetType, Long lObjectID) throws AssetException;

	/**
	 * This method determines whether an asset type is not approved for a given destination.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * @param cPublishKey An instance of IPublishKey (fully implemented in com.zalralix.xcelerate.asset.PublishKey).
	 * 
	 * @return FALSE is not approved, TRUE if approved.
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public boolean checkUnknownKey(Long lTargetID, IPublishKey cPublishKey) throws AssetException;

   /**
	* This method will return true if an asset type is recorded as published in the datatbase.
	* 
	* @param l The ID of the destination that assets are being checked against.
	* @param cKey An instance of IPublishKey (fully implemented in com.zalralix.xcelerate.asset.PublishKey).
	* 
	* @return Whether or not the asset is published.
	* @exception com.zalralix.basic.interfaces.AssetException
	*/
	public boolean checkKeyApproved(Long l, IPublishKey cKey) throws AssetException;

   /**
	* This method will permanently set the publish points for an asset when it is published on workflow.
	* 
	* @param l The ID of the destination that assets are being checked against.
	* @param iPublishPoints The IPublishPoints instance holding all of the points.
	* @param lObjectID The ID of the asset. Required.
	* 
	* @exception com.zalralix.basic.interfaces.AssetException
	*/
	public void setPermanentPublishPoints(Long l, Long lObjectID, IPublishPoints iPublishPoints) throws AssetException;

   /**
	 * This method will return the permanent publish points for an asset when it is published on workflow.
	 * 
	 * @param lTargetID The ID of the destination that assets are being checked against.
	 * @param lObjectID The ID of the asset. Required.
	 * 
	 * @return The IPublishPoints instance holding all of the points.
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public IPublishPoints getPermanentPublishPoints(Long lTargetID, Long lObjectID) throws AssetException;

   /**
	 * This method will change the status of an asset to deleted.
	 * 
	 * @param sAssetType The asset type. Required.
	 * @param assetIds A list of assetIDs to delete to that status.
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public void noteDeleteAssets(String sAssetType, Long[] assetIds) throws AssetException;

    /**
	 * This method will return a list of assets that are deleted in assetIds.
	 * 
	 * @param sAssetType The asset type. Required.
	 * @param assetIds A list of assetIDs to determine if they are deleted or not.
	 * 
	 * @return A list of assets that ARE flagged as deleted in this array.
	 * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public Long[] findDeletableAssets(String sAssetType, Long[] assetIds) throws AssetException;

	}
