/*
 * Runs cache maintenance after a publish. It collects asset ids and tag names from the published
 * resource groups and turns them into invalidation keys. It derives a regenerate list from those
 * keys by removing do-not-regenerate entries. It then selects pages through CacheManager and runs
 * three passes in order: flush the CS engine, refresh the regenerate pages, then flush the
 * Satellite Server engines. Progress and status go to the shared messenger throughout. Subclasses
 * can hook in through four empty protected methods, called in this order: beforeSelect,
 * beforeFlush, beforeRegen, afterAllDone.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Cache.CacheHelper;
import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.PageCacheUpdater;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.realtime.util.RTWorkerBase;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PageCacheUpdaterImpl extends RTWorkerBase implements
		PageCacheUpdater {

	protected final static Log log = LogFactory.getLog(
            "com.ralbevex.logging.cs.xcelerate.publish");
	
	/**
	 * Any Throwable from the cache work is logged, sets status 'F' and is rethrown as a
	 * DataException. The finally block stops the messenger on both the success and the failure
	 * path.
	 */
	public void execute(ResourceGroupCollection rgc, Date importStartDate,
			double completedSavesFraction) throws DataException {
		ICS ics = Util.getICS(getContext());
		getMessenger().start();
		getMessenger().setLastAction(
				"Started Flusher " + this.getClass().getCanonicalName());
		try {
			_updatePageCache(ics, rgc, importStartDate, completedSavesFraction);
		} catch (Throwable e) {
			log.error("Exception occurred while flushing caches ", e);
			getMessenger().setLastAction(e.getMessage());
			getMessenger().setStatus('F');
			throw new DataException("Exception occurred while flushing caches ", e);
		}finally{
			getMessenger().stop();
		}
	}
	
	/**
	 * Progress values are percentages scaled by completedSavesFraction. For example, 0.5 reports
	 * 1, 15, 30 and finally 50 instead of 2, 30, 60 and 100. The final status block at the end
	 * runs even when the collection is empty.
	 */
	private void _updatePageCache(ICS myICS, ResourceGroupCollection rgc, Date startPubDate, double completedSavesFraction) throws AssetException, AssetAccessException
	{
		if(null != rgc && rgc.size() > 0)
		{
	    	getMessenger().setProgress((int)(2.0 * completedSavesFraction));
	    	log.debug("Starting post-publish page cache management.");

			// Create list of keys to invalidate
			List<String> invalKeys = null;
			// Both lists stay null until something needs them. If there are no assets, no flush
			// tags and no tag names, invalKeys stays null. In that case _getRegenerateList returns
			// an empty list, and no pages are selected for flushing.
			List<String> regenKeys = null;

			// Get asset ids
			List<AssetId> assets = _getAssetIds(rgc);
			// Tag names come only from TAGS resources, while assets include both ASSET and TAGS
			// resources.
			List<String> tagnames = _getTagNames(rgc);
	    	
			// If we have asset ids, figure out which pages to flush
			if (!assets.isEmpty()) {
				// Collecting types in a set gives one "unknowndeps:<type>" key per type, however
				// many assets share that type.
				Set<String> assettypes = new HashSet<String>();
				invalKeys = new ArrayList<String>();

				DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(myICS);

				for (AssetId assetid : assets) {
					// always invalidate asset-id from pubdate table
					String entry = new StringBuffer("asset-").append(assetid.getId()).append(":").append(assetid.getType()).toString();
					// For id 123 of type Page, this adds the key "asset-123:Page".
					invalKeys.add(entry);
	
					// Get dimensional parents for this asset point and add those
					// invalid keys too.
					if (!AssetUtil.isProxyAssetType(myICS, assetid.getType())) {
						// Dimension parent lookup is skipped for proxy asset types.
						Collection<DimensionableAssetInstance.DimensionParentRelationship> parents = dsmf.
						    getDimGroupManager(assetid.getType()).
						    getDimGroupValues(assetid.getId()).getDimParents();
						if (null != parents && parents.size() > 0) {
							for (DimensionableAssetInstance.DimensionParentRelationship parent : parents) {
								// Don't add this asset as its own parent or redundant keys will be added to invalKeys
								if (parent.getParent().getId() != assetid.getId()) {
									invalKeys.add("asset-" + parent.getParent().getId() + ":" + parent.getParent().getType());
								}
							}
						}
					}
					assettypes.add(assetid.getType()); // for unknownDeps
				}

				// After the per-type keys, one bare "unknowndeps" key is always added whenever any
				// asset exists. For assets of types Page and Article, this adds
				// "unknowndeps:Page", "unknowndeps:Article" and "unknowndeps".
				for (String assettype : assettypes) {
					String entry = new StringBuffer("unknowndeps").append(":").append(assettype).toString();
					invalKeys.add(entry);
				}
				invalKeys.add("unknowndeps");
			}

			//get list of keys modified by gettags dependency
			Set<String> tagsToFlush = AssetUtil.getTagsToFlush(myICS,true);
			if(!tagsToFlush.isEmpty())
			{
				if(null == invalKeys)
				{
					invalKeys = new ArrayList<String>();
				}
				invalKeys.addAll(tagsToFlush);
			}
			
			
			// Handle tags
			if (!tagnames.isEmpty()) {
				if (null == invalKeys) {
					invalKeys = new ArrayList<String>();
				}
				for (String tagName : tagnames) {
					invalKeys.add("tag-"+tagName);
				}
			}
	    	
			// Check for do-not-regenerate values in properties
	    	String dnr = XcelProperties.getProperty(myICS, "xcelerate.donotregenerate");
	    	// The property is split on ';'. For example, "Page;unknowndeps:Article" yields two
	    	// directives. CSElement, Template and SiteEntry are always added, so keys ending in
	    	// those names are never regenerated.
	    	Collection dnrVals = new HashSet();
	    	if (dnr != null) {
	        	StringTokenizer st = new StringTokenizer(dnr, ";");
	        	while (st.hasMoreTokens())
	        		dnrVals.add(st.nextToken());
	    	}
	    	dnrVals.add("CSElement");
	    	dnrVals.add("Template");
	    	dnrVals.add("SiteEntry");
	    	
	    	// Prune pages that should not be regenerated from the flush list
	    	regenKeys = _getRegenerateList(invalKeys, dnrVals);
	    	
			// Assets are passed as a read-only view. The key lists are passed as the same objects
			// later used for page selection.
			beforeSelect(myICS, invalKeys, regenKeys, Collections.unmodifiableCollection(assets));

			CacheManager cmFlusher = new CacheManager(myICS);
			CacheManager cmRefresher = null;
			cmFlusher.streamResults(true);

			// Query for pages to flush
	    	if ((null != invalKeys) && (invalKeys.size() > 0)) {
	    		cmFlusher.setPagesByID(myICS, _toStrAr(invalKeys));
			}
	    	else
	    	{
	    		log.debug("invalidKeys is null or empty");
	    	}
			// cmRefresher stays null when there is nothing to regenerate. That null skips the
			// refresh pass and makes afterAllDone receive null regenerate pages.
			if (regenKeys.size() > 0) {
				cmRefresher = new CacheManager(myICS);
				cmRefresher.streamResults(true);
				cmRefresher.setPagesByID(myICS, _toStrAr(regenKeys));
			}

			beforeFlush(myICS, cmFlusher.getSelectedPages());

			if (log.isDebugEnabled()) {
				_logSelectedPages(getMessenger(),cmFlusher.getSelectedPages(), "FLUSHING ");
			}
	    	getMessenger().setLastAction("Flushing " + cmFlusher.getSelectedPages().size() + " pages for " + (null != invalKeys ? invalKeys.size() : "0") + " items from CS Cache");
	    	getMessenger().setLastAction("Flushing following items: " + invalKeys);
		
			// Without ehcache, also flush pages cached before the publish start date
			CacheManager[] cmFlushers = null;
			// Without ehcache, a second manager selects pages by cached date, using the publish
			// start date formatted as a JDBC date. It sits first in the array, so its flush runs
			// before the key-based flush.
			if(!CacheHelper.USEEHCACHE)
			{
				CacheManager cmFlusherByDate = new CacheManager(myICS);
				cmFlusherByDate.setByCachedDate(myICS, false, com.ralbevex.cs.core.db.Util.formatJdbcDate(startPubDate));
				cmFlushers = new CacheManager[]{cmFlusherByDate,cmFlusher};
			}
			else {
				cmFlushers = new CacheManager[]{cmFlusher};
			}
			
			for (CacheManager cm : cmFlushers) {
				if(cm != null)
				{
					log.debug("Flushing CS Engine after publish.");
					// The result is a chain of status entries walked with setNextError. Codes -16
					// and -30 are logged as warnings, other negative codes as errors, and
					// non-negative codes are ignored.
					ftStatusCode cmResult = cm.flushCSEngine(myICS, 2);
					log.debug("Finished flushing CS engine after publish.");
					//now process error
					if (cmResult != null) {
						do {
							if (cmResult.getErrorID() == -16 ||
									cmResult.getErrorID() == -30) {
								log.warn(cmResult.getReason());
							} else if (cmResult.getErrorID() < 0) {
								log.error("Error from "
										+ cmResult.getCommand() + " of content server and satellite server. " +
										"Error: " + cmResult.getErrorID() + ","
										+ cmResult.getReason() + ","
										+ cmResult.getParams() + " for session "
										+ getMessenger().getJobId()); 
							}
		
						} while (cmResult.setNextError());
					}
				}
			}
	    	
		      getMessenger().setProgress((int)(30.0 * completedSavesFraction)); // in percent of document

			  if (cmRefresher != null)
			  {
				  // beforeRegen and the refresh run only when regenerate keys selected a
				  // refresher.
				  beforeRegen(myICS, cmRefresher.getSelectedPages());
	
				  if (log.isDebugEnabled())
				  {
					  _logSelectedPages(getMessenger(),cmRefresher.getSelectedPages(),"REGEN ");
				  }
				  log.debug("Refreshing CS engine for pages that had been built for Satelite Server");
		    	  
				  int refresherMode = 3;
				  getMessenger().setLastAction("Refreshing " + cmRefresher.getSelectedPages().size() + " pages for " + regenKeys.size() + " items for CS Cache"); 
				  ftStatusCode cmResult = cmRefresher.refreshCSEngine(myICS, refresherMode);
				  log.debug("Finished refreshing CS engine after publish.");
				  //now process error
				  if (cmResult != null) {
					do {
						if (cmResult.getErrorID() == -16 ||
								cmResult.getErrorID() == -30) {
							log.warn(cmResult.getReason());
						} else if (cmResult.getErrorID() < 0) {
							log.error("Error from "
									+ cmResult.getCommand() + " of content server and satellite server. " +
									"Error: " + cmResult.getErrorID() + ","
									+ cmResult.getReason() + ","
									+ cmResult.getParams() + " for session "
									+ getMessenger().getJobId()); 
						}
	
					} while (cmResult.setNextError());
				}
			}
			
	      // The Satellite Server flush comes only after the CS flush and refresh, and it reuses
	      // the same flush managers and their selections.
	      getMessenger().setProgress((int)(60.0 * completedSavesFraction)); // in percent of document

	      ftStatusCode cmResult;
	      
	      for (CacheManager cm : cmFlushers) {
	    	  if(cm != null)
				{
				log.debug("Flushing Satellite Server(s) after publish.");
	    	  cmResult = cm.flushSSEngines(myICS);
	    	  log.debug("Finished flushing Satellite Server(s) after publish.");
	      if (cmResult != null) {
		      		do {
		      			if (cmResult.getErrorID() == -16 ||
		      					cmResult.getErrorID() == -30) {
		      				log.warn(cmResult.getReason());
		      			} else if (cmResult.getErrorID() < 0) {
		      				log.error("Error from "
		      						+ cmResult.getCommand() + " of content server and satellite server. " +
		      						"Error: " + cmResult.getErrorID() + ","
		      						+ cmResult.getReason() + ","
		      						+ cmResult.getParams() + " for session "
		      						+ getMessenger().getJobId()); 
		      			}
		
		      		} while (cmResult.setNextError());
		      	}
	      	}
	      }
			// afterAllDone runs after every flush and refresh but before the AssetPublishList
			// cleanup. It is not called when the collection was empty.
			afterAllDone(myICS, assets, invalKeys, regenKeys, cmFlusher.getSelectedPages(), cmRefresher == null ? null : cmRefresher.getSelectedPages());
	      
		    getMessenger().setLastAction("Cleaning up AssetPublishList");
		    // The cleanup is keyed by the messenger's job id.
		    AssetUtil.cleanUpAPL(myICS, getMessenger().getJobId());

	    }else{
	    	// This branch is reached for a null or empty collection.
	    	getMessenger().setLastAction("Nothing to flush");
	    }
		// If document completedSavesFraction < 1 then it contains some failed
        // imports and therefore probably needs to be imported again
	    getMessenger().setProgress((int)(100.0 * completedSavesFraction));
	      // Any fraction below 1 ends as 'C' if the job was cancelled, or 'F' otherwise. Only a
	      // full fraction of 1 ends as 'D'.
	      if (completedSavesFraction < 1)
	      {
	    	  getMessenger().setLastAction("Done flushing pages for those assets that were saved");
	    	  if (getMessenger().isCancelled())
	        	  getMessenger().setStatus('C');
	          else
	        	  getMessenger().setStatus('F');
	      }
	      else
	      {
	          getMessenger().setLastAction("Done");
	          getMessenger().setStatus('D');
	      }

	      log.debug("Post-publish page cache management complete.");
	}

	/**
	 * Each page is reported as its own last action with the given prefix, so a large selection
	 * produces one messenger update per page.
	 */
	private static void _logSelectedPages(Messenger messenger, Collection<String> pages, String action)
	{
	    for (String page : pages)
	    {
	        messenger.setLastAction(action + page);
	    }
	}
	
	/**
	 * The LinkedHashSet drops duplicate ids that appear in several groups while keeping first-seen
	 * order. TAGS resources are cast to AssetId here in the same way as ASSET resources.
	 */
	private static List<AssetId> _getAssetIds(ResourceGroupCollection rgc)
	{
    	Set<AssetId> assets = new LinkedHashSet<AssetId>();
	    for(ResourceGroup rg : rgc.getGroups())
    	{
	    	for(ResourceId res : rg.getResources())
	    	{
	    		if(ResourceType.ASSET.equals(res.getType()) || ResourceType.TAGS.equals(res.getType()))
	    		{
	    			assets.add((AssetId)res.getResourceId());
	    		}
	    	}
    	}
    	return new ArrayList<AssetId>(assets);
	}

	/**
	 * Each TAGS resource is cast to ResourceData, and its data is read as a list of Tag. Names are
	 * de-duplicated in first-seen order.
	 */
	private static List<String> _getTagNames(ResourceGroupCollection rgc)
   {
   	   Set<String> names = new LinkedHashSet<String>();
	   for(ResourceGroup rg : rgc.getGroups())
   	   {
	    	for(ResourceId res : rg.getResources())
	    	{
	    		if(ResourceType.TAGS.equals(res.getType()))
	    		{
	    			ResourceData resD = (ResourceData)res;
	    			for(Tag t : (List<Tag>)(List)resD.getData())
	    			{
	    				names.add(t.getName());
	    			}
	    		}
	    	}
    	}
    	return new ArrayList<String>(names);
   }

	/**
	 * Determines pages to refresh based on pages that were evicted
	 * and do-not-regenerate parameters defined in the Property file
	 * 
	 * @param flushList - Pages to evict from CS or Satellite Cache
	 * @param doNotRegenerateVals - Values not to regenerate among the pages to evict
	 * 
	 * @return List of pages that should be regenerated
	 */
	private static List _getRegenerateList(Collection flushList, Collection doNotRegenerateVals) {
		// Assume given an asset id list in flushList that 'keys' are in one of the following forms:
		// "asset-"+assetId+":"+assetType
		// "unknowndeps"+":"+assetType
		// "unknownpagedeps"+":"+assetType
		// pagename                (CS)
		// pagename:sitename:siteplan  (SS)
		
		if (doNotRegenerateVals.contains("*")) {
			// A "*" entry disables regeneration entirely, whatever is in the flush list.
			log.debug("Page re-generation completely disabled by xcelerate.donotregenerate property.");
			return Collections.EMPTY_LIST;
		}
		// The result starts as a copy of the flush list, so later pruning does not change the
		// caller's invalKeys.
		ArrayList result = new ArrayList();
		if (null != flushList)
		{
			result.addAll(flushList);
		}
		// Optimize run-time - don't create or update string if not in debug mode
		StringBuffer debugMsg = null;
		if (log.isDebugEnabled()) {
			debugMsg = new StringBuffer("Page regeneration disabled by ");
			debugMsg.append("xcelerate.donotregenerate").append(" property for the following keys: ");
		}
		Iterator i = doNotRegenerateVals.iterator();
		while (i.hasNext()) {
			String skipDirective = (String)i.next();
			if (debugMsg != null) {
				debugMsg.append(skipDirective).append(", ");
			}
			// Remove wildcard keys
			if (skipDirective.startsWith("unknowndeps")) {
				// Directives starting with "unknowndeps" are matched exactly, and remove() drops
				// only the first equal key. The directive "unknowndeps:Article" removes just that
				// key, not "asset-9:Article".
				result.remove(skipDirective);
				continue;
			}
			// Here skip directive is of form assettype or assettypes separated by colons
			// First, remove the do-not-regen pattern if defined
			Iterator j = result.iterator();
			while (j.hasNext()) {
				String id = (String)j.next();
				// Other directives match as suffixes. For example, "Template" removes both
				// "asset-5:Template" and "unknowndeps:Template".
				if (id.endsWith(skipDirective)) {
					j.remove();
				}
			} // End while to compare against each flush key
		}
		if (debugMsg != null) { // debug is enabled
			log.debug(debugMsg.toString());
		}
		return result;
	}	

	
	/**
	 * A null list gives null. Otherwise the array keeps the list's order.
	 */
	private static String[] _toStrAr(List in) {
		if (null == in) {
			return null;
		}
		String[] ret = new String[in.size()];
		in.toArray(ret);
		return ret;
	}

	
	/**
	 * This hook is empty here. It runs after the key lists are built and before any CacheManager
	 * selects pages.
	 */
	protected void beforeSelect(ICS ics,
			Collection<String> invalKeys, Collection<String> regenKeys,
			Collection<AssetId> assetIds){	
	}
	
	/**
	 * Receives only the key-based flusher's selection, not the pages chosen by cached date.
	 */
	protected void beforeFlush(ICS ics, Collection<String> pagesToFlush) {
	}

	/**
	 * Called only when a refresher exists, just before refreshCSEngine.
	 */
	protected void beforeRegen(ICS ics, Collection<String> pagesToRegen) {
	}

	/**
	 * regenPages is null when nothing was selected for regeneration.
	 */
	protected void afterAllDone(ICS ics, List<AssetId> assetIds,
			Collection<String> invalKeys, Collection<String> regenKeys,
			Collection<String> flushedPages, Collection<String> regenPages) {
	}
}
