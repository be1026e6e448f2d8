package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPublishKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is an internal use only class for ApprovedAssets processing in 
 * satellite publishing.
 * <p>
 * The state needed by the discovery (ics, approved table and dependency
 * table) is kept in the object instead of being passed to static methods.
 */
class ApprovedAssetsGroupDiscoverer 
{
    protected ICS ics;
    protected ApprovedAssetsTable approvedTable;    
    protected ApprovedAssetDependencies depsTable;    
    protected static final Log log = 
    	LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.approval");
    /**
     * Create a new class to find the "approval groups" of a set of objects to 
     * be published.
     * @param _ics The ICS object
     * @param aat The approved assets table
     * @param aad The approved asset dependencies
     */
    public ApprovedAssetsGroupDiscoverer(ICS _ics,
    									 ApprovedAssetsTable aat,
    									 ApprovedAssetDependencies aad)
    {
        ics = _ics;
        approvedTable = aat;
        depsTable = aad;
    }
    
    /**
     * Returns a list of approved groups.
     * All of the pubables are in one target
     * Only non-empty groups will be returned, so
     * the calling app doesn't need to remove empty maps.
     */
    public List<Map<Long, IPublishKey>> discoverGroups(IPublishKey[] allPublishableKeys,
    													 IPublishKey[] keysToPublish,
    													 Long targetID,
    													 boolean minimalGroups)
        throws AssetException
    {
        // Each pass of the loop below takes one group out of keysToPublishMap, so the result holds
        // one map per group, in the order the groups were found.
        List<Map<Long, IPublishKey>> rglist = new ArrayList<Map<Long, IPublishKey>>();
        // TreeMaps keyed by asset ID make firstKey() start each group at the lowest remaining
        // requested ID; a duplicate ID in either array keeps only its last key.
        SortedMap<Long, IPublishKey> allPubkeysMap = new TreeMap<Long, IPublishKey>();
        SortedMap<Long, IPublishKey> keysToPublishMap = new TreeMap<Long, IPublishKey>();
        for(IPublishKey pk : allPublishableKeys)
        {
            allPubkeysMap.put(pk.getAssetID(), pk);
        }
        for(IPublishKey pk : keysToPublish)
        {
            keysToPublishMap.put(pk.getAssetID(), pk);
        }
        // The loop ends because processAsset always removes the starting asset from
        // keysToPublishMap on its first visit, so each pass removes at least firstKey().
        while(!keysToPublishMap.isEmpty())
        {
            LinkedHashMap<Long, IPublishKey> rg = new LinkedHashMap<Long, IPublishKey>();
            // Each group gets a new MatrixCache and an empty visited map. Assets claimed by
            // earlier groups are kept out only because they were removed from allPubkeysMap.
            MatrixCache mc = new MatrixCache(ics, approvedTable, depsTable, targetID);
            discoverGroup(mc, rg, allPubkeysMap, keysToPublishMap,
            		keysToPublishMap.firstKey(), 
            		new HashMap<Long, Long>(),
            		minimalGroups);
            // A requested asset missing from allPublishableKeys gives an empty group, which is
            // dropped here.
            if(!rg.isEmpty()) rglist.add(rg);
        }
        return rglist;
    }

    /**
     * Add an asset to the approval group, positioned relative to the asset
     * it was reached from.
     * @param rg The approval group
     * @param allKeys All publishable keys not yet processed
     * @param keysToPublish The requested keys not yet processed
     * @param currentAssetId The asset to add
     * @param alreadyVisited The asset IDs already visited
     * @param assetInfo How the asset was reached
     * @return true if the asset was not visited before and is publishable
     */
    protected boolean processAsset(LinkedHashMap<Long, IPublishKey> rg,
    							   SortedMap<Long, IPublishKey> allKeys,
    							   SortedMap<Long, IPublishKey> keysToPublish,
    							   Long currentAssetId,
    							   HashMap<Long, Long> alreadyVisited,
    							   AssetDepInfo assetInfo)
    {
    	IPublishKey currentPubkey;
    	IPublishKey keyToPublish;
    	boolean retval;
        // On a repeat visit the key is read from rg instead of being removed again. Returning
        // false stops the caller from expanding the asset twice, but the asset can still be moved
        // below.
        if(alreadyVisited.containsKey(currentAssetId))
        {
        	currentPubkey = rg.get(currentAssetId);
        	keyToPublish = rg.get(currentAssetId);
        	retval = false;        	
        }
        else
        {
        	alreadyVisited.put(currentAssetId,currentAssetId);
            // Removing the key from allKeys claims the asset, so no later group can include it.
            currentPubkey = allKeys.remove(currentAssetId);
            keyToPublish = keysToPublish.remove(currentAssetId);
            retval = true;
        }
        if( currentPubkey != null)
        {
        	if(log.isInfoEnabled()) 
        	{
        		log.debug(currentPubkey.getUniqueString() + " is in the publish queue.");
        		if(keyToPublish == null)
        		{
        			log.debug(currentPubkey.getUniqueString() + " was not requested, but it is a dependency.");
        		}
        	}
        	
        	//adding child assets ahead of the root
        	ArrayList<Long> keys = new ArrayList<Long>(rg.keySet());
        	// keys is a snapshot taken before currentAssetId is put, so on a first visit idx is -1
        	// and the asset has to be inserted into the order explicitly.
        	LinkedHashMap<Long, IPublishKey> temp = new LinkedHashMap<Long, IPublishKey>(); 
       		// Putting an existing key keeps its place in the LinkedHashMap, so any reordering is
       		// done by rebuilding rg from keys.
       		rg.put(currentAssetId, currentPubkey);
        	if(assetInfo.isChild != null && assetInfo.isChild.booleanValue())
        	{
        		// A child goes one slot before its root's index, clamped to 0. Example: keys [A,
        		// B, R] with R at 2 puts X at 1, giving [A, X, B, R]. If the asset was already
        		// after the root, keys holds it twice, and the rebuild keeps the earlier copy.
        		int rootidx = keys.indexOf(assetInfo.rootId);
        		int idx = keys.indexOf(currentAssetId);
        		if(idx < 0 || idx > rootidx)
        		{
            		keys.add((rootidx -1 > 0? rootidx -1: 0), currentAssetId);
            		for(Long key: keys)
            		{
            			temp.put(key, rg.get(key));
            		}
            		rg.clear();
            		rg.putAll(temp);
        		}
        	}
        	else	//adding asset at root+1 level
        	{
        		// isChild is null only for the starting asset, which stays wherever put placed it.
        		if(assetInfo.isChild != null)	//not adding the root asset too
        		{
            		int rootidx = keys.indexOf(assetInfo.rootId);
            		int idx = keys.indexOf(currentAssetId);
            		if(idx < 0 || idx < rootidx)
            		{
            			// A parent goes right after its root. Example: keys [A, R, B] with R at 1
            			// gives [A, R, X, B]. The root is always in rg, because only assets that
            			// were put there get expanded.
            			if(idx >= 0)
            			{
            				keys.remove(idx);
            				rootidx = keys.indexOf(assetInfo.rootId);
            			}
            			keys.add(rootidx + 1, currentAssetId);
            			for(Long key: keys)
            			{
            				temp.put(key, rg.get(key));
            			}
            			rg.clear();
            			rg.putAll(temp);
            		}        			
        		}
        		
        	}
        }
        else
        {
        	if(log.isInfoEnabled()) 
        	{
        		log.debug(currentAssetId + " is not in the publish queue or was already processed.");
        		if(keyToPublish != null)
        		{
        			log.debug(keyToPublish.getUniqueString() + " was requested, but it is not publishable.");
        		}
        	}
        	// An unpublishable asset must not have its dependencies walked.
        	retval = false;
        	
        }
        return retval;
    }

    /**
     * Create a map of objects within a publishing group which can be 
     * used to publish objects within that group.
     *
     * @param mc The MatrixCache to use
     * @param rg The LinkedHashMap which will be filled with the group
     * @param allKeys A Map with all of the publishable keys within the group 
     * including both the keysToPublish and the publishables which are not
     * being requested.  This allows the group to discover 
     * publishables whose assets are not actually being published.
     * @param keysToPublish A Map with the keys to publish within the group.
     * @param startingAssetId The AssetId to use to initiate discovery of 
     * a new Group.
     * @param alreadyVisited A Map of AssetIDs within the rg already visited.
     * @param minimalGroups If false, parents of new assets will be included in
     * group because they depend on the new asset, if true changed parents will
     * not be added.
     */
    protected void discoverGroup(MatrixCache mc,
        LinkedHashMap<Long, IPublishKey> rg,
        SortedMap<Long, IPublishKey> allKeys,
        SortedMap<Long, IPublishKey> keysToPublish,
        Long startingAssetId,
        HashMap<Long, Long> alreadyVisited,
        boolean minimalGroups)
        throws AssetException
    {
    	//Use a linked list as the queue
    	Queue<AssetDepInfo> assetq = new LinkedList<AssetDepInfo>();
		// The starting asset has no root and a null isChild, which processAsset treats as "leave
		// in place".
		assetq.add(new AssetDepInfo(startingAssetId, null, null));

        // This is a breadth-first walk. An asset can be queued several times, but only its first
        // dequeue expands its dependencies.
        while(!assetq.isEmpty())
        {
            AssetDepInfo temp = assetq.remove();
        	Long currentAssetId = temp.assetId;
        	if(!processAsset(
        			rg,
        			allKeys,
        			keysToPublish,
        			currentAssetId,
        			alreadyVisited, temp)) 
        	{
        		// Skipping revisited assets is also what stops dependency cycles from looping
        		// forever.
        		continue;
        	}
        	MatrixDepRecord mdr;
            if(!minimalGroups)
            {
                //Visit the parents of the current asset.
	            MatrixDeps parents = 
	            	mc.getNewParents(null, currentAssetId);
	            for(int i=0; i<parents.getSize(); i++)
	            {
	                mdr = parents.fetchRecord(i);
	                Long ownerID = mdr.getRowID();
	                //Get the parent asset ID
	                MatrixRecord parentRow = mc.getApprovedAsset(ownerID);
	                Long parentId = parentRow.getAssetID();
	                // Parents are queued as non-child entries, so they are placed after the asset
	                // that reached them.
	                assetq.add(new AssetDepInfo(parentId, currentAssetId, false));
	            }

            }
            
	        // The asset's own approved record: its row ID keys the child lookup, and its voided
	        // flag controls the old-parent step.
	        MatrixRecord mr = mc.getApprovedAsset(null, currentAssetId);
			//All children become part of the group
			MatrixDeps children = mc.getNewChildren(mr.getRowID());
			for(int i=0; i<children.getSize(); i++)
			{
				Long childId = children.fetchRecord(i).getAssetID();
				assetq.add(new AssetDepInfo(childId, currentAssetId, true));
			}

            //For a voided asset in minimal groups, find the parents of the
            //previous versions.
            if(minimalGroups && mr.getIsVoided())
            {
                MatrixDeps oldParents = 
                	mc.getOldParents(null, currentAssetId);
                for(int i=0; i<oldParents.getSize(); i++)
                {
                    mdr = oldParents.fetchRecord(i);
                    Long ownerID = mdr.getRowID();
                    //Get the parent asset ID
                    MatrixRecord parentRow = mc.getApprovedAsset(ownerID);
                    //Add parents as long as their status is 0
                    if(parentRow.getStatus() == ApprovedAssetsTable.STATE_APPROVED)
                    {
                    	Long parentId = parentRow.getAssetID();
                        assetq.add(new AssetDepInfo(parentId, currentAssetId, false));
                    }
                }
            }
        }
	}    
    
	class AssetDepInfo
	{
		Long assetId;
		Long rootId;
		Boolean isChild;
		
		AssetDepInfo(Long currentId, Long rootId, Boolean isChild)
		{
			this.assetId = currentId;
			this.rootId = rootId;
			this.isChild = isChild;
		}
	}
	
    protected void prefetch(MatrixCache mc, 
            IPublishKey[] pks) 
            	throws AssetException
    {
        int total = pks.length;
        Vector assetids = new Vector();
        for(int i = 0; i<total; i++)
        {
            // Every key must be a MirrorKey; any other IPublishKey throws ClassCastException.
            MirrorKey mk = (MirrorKey)pks[i];
            assetids.add(mk.assetID);
            // A block is flushed at index 0, after every 250 further keys, and at the last key.
            // Example: 600 keys give blocks of 1, 250, 250 and 99.
            if(i % 250 == 0 || i == total - 1)
            {
                mc.childLoadBlock(assetids.elements(),  
                                            new Hashtable(), 
                                            assetids.size());
                assetids.clear();            
            }
        }
        Long[] rowids = new Long[total];
        for(int i = 0; i < total; ++i)
        {
            MirrorKey mk = (MirrorKey)pks[i];
            MatrixRecord mr = mc.getApprovedAsset("", mk.assetID);
            rowids[i] = mr.getRowID();
        }
        // Children are preloaded by row ID in one call, after every approved record has been
        // loaded.
        mc.preloadNewChildren(rowids);
    }
}
