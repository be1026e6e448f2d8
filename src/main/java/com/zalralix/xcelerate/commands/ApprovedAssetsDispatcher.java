package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.realtime.messaging.PubsessionStatusFacade;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.ApprovalDependenciesFactory;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.IApprovalDependencies;
import com.zalralix.xcelerate.interfaces.IApprovals;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IImplicitCheckoutManager;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishPoints;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;
import com.zalralix.xcelerate.interfaces.ImplicitCheckoutManagerFactory;
import com.zalralix.xcelerate.interfaces.PublishedAssetsFactory;
import com.zalralix.xcelerate.publish.ApprovedAssetsTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a very thin dispatch class that is responsible for interpreting incoming API calls, then unwrapping the
 * contents and turning them into calls on the
 * <code>ApprovedAssets</code> object.
 */
public class ApprovedAssetsDispatcher extends BaseDispatcher {

	/**
	 * Names of the request arguments that the methods below read through the BaseDispatcher
	 * getters.
	 */
	protected static final String ACLLIST = "ACLLIST";
	protected static final String TARGET = "TARGET";
	protected static final String ISMINIMAL = "ISMINIMAL";
	protected static final String TYPE = "TYPE";
	protected static final String ID = "ID";
	protected static final String VERSION = "VERSION";
	protected static final String DATESTAMP = "DATESTAMP";
	protected static final String VOIDED = "VOIDED";
	protected static final String ASSET = "ASSET";
	protected static final String PREFIX = "PREFIX";
	protected static final String KEY = "KEY";
	protected static final String POINTS = "POINTS";
	protected static final String TEMPLATEDEPS = "TEMPLATEDEPS";
	protected static final String ASSETID = "ASSETID";
	protected static final String ASSETIDS = "ASSETIDS";
	protected static final String UPDATEDDATE = "UPDATEDDATE";
	protected static final String ROWSPERPAGE = "ROWSPERPAGE";
	protected static final String DISPLAYPAGE = "DISPLAYPAGE";
	protected static final String ONDEMANDMAP = "ONDEMANDMAP";
	protected static final String EXCLUDEASSETS = "EXCLUDEASSETS";
	protected static final String ONLYMYDEPS = "ONLYMYDEPS";
	protected static final String SEARCHRESULTSLIST = "SEARCHRESULTSLIST";
	protected static final String LISTNAME = "LISTNAME";

	public ApprovedAssetsDispatcher() {
	}

	/**
	 * Constructs a new ApprovedAssetsDispatcher
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the ics arguments
	 */
	public ApprovedAssetsDispatcher(final ICS ics, final FTValList args) {
		super(ics, args);
	}

	/**
	 * Installs the system
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	@SuppressWarnings("static-access")
	public static String Install(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		// As in every method here, errno is cleared only after all steps succeed. Any exception
		// skips the clear and goes to processException with a label, and the method returns null
		// either way.
		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			aa.install(disp.getRequiredString(ACLLIST));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "Install");
		}

		return null;
	}

	/**
	 * De-installs the system
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String Deinstall(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			aa.deinstall();
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "DeInstall");
		}

		return null;
	}

	/**
	 * Processes the queue
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String ProcessQueue(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			aa.processQueue();
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "ProcessQueue");
		}

		return null;
	}

	/**
	 * Retrieves the set of unapproved assets.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String FindUnapprovedAssets(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);

			Long targetID = disp.getRequiredLong(TARGET);
			// TEMPLATEDEPS defaults to true when absent.
			boolean depsComplete = disp.getOptionalboolean(TEMPLATEDEPS, true);
			IList inputAssets = disp.getRequiredList();
			IList outputAssets = aa.findUnapprovedAssets(targetID, inputAssets, depsComplete);

			disp.setList(outputAssets);
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "FindUnapprovedAssets");
		}

		return null;
	}

	/**
	 * Determines whether a particular asset is approved.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String IsApprovedAsset(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);

			Long targetID = disp.getRequiredLong(TARGET);
			boolean depsComplete = disp.getOptionalboolean(TEMPLATEDEPS, true);
			IAsset x = (IAsset) disp.getOptionalObject(ASSET);
			boolean rval;
			// A supplied ASSET object takes precedence; TYPE and ID are read only when it is
			// absent.
			if (x == null) {
				String assetType = disp.getRequiredString(TYPE);
				Long assetID = disp.getRequiredLong(ID);
				rval = aa.isAssetAlreadyApproved(targetID, assetType, assetID, depsComplete);
			} else {
				rval = aa.isAssetAlreadyApproved(targetID, x, depsComplete);
			}
			disp.setVar(rval ? "true" : "false");
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "IsApprovedAsset");
		}

		return null;
	}

	/**
	 * Approves a list of assets.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String ApproveAssets(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);

			Long targetID = disp.getRequiredLong(TARGET);
			boolean depsComplete = disp.getOptionalboolean(TEMPLATEDEPS, true);
			IApprovals approvals = (IApprovals) disp.getRequiredObject();
			aa.approveAssets(targetID, approvals, depsComplete);
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "ApproveAssets");
		}

		return null;
	}

	public static String Serialize(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			ApprovedAssetsFactory.make(ics);
			IAsset asset = (IAsset) disp.getRequiredObject(ASSET);
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "ApproveAssets");
		}

		return null;
	}

	/**
	 * Approves a single asset, plus any dependencies it may have. The dependencies are taken from the current
	 * ApprovalDependencies object.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String ApproveAsset(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);

			Long targetID = disp.getRequiredLong(TARGET);
			boolean depsComplete = disp.getOptionalboolean(TEMPLATEDEPS, true);
			IApprovalDependencies deps = ApprovalDependenciesFactory.make(ics);
			// The dependencies object is captured before clear is called, and the approval below
			// uses this captured object.
			ApprovalDependenciesFactory.clear(ics);

			IAsset x = (IAsset) disp.getOptionalObject(ASSET);
			// A supplied ASSET object takes precedence; TYPE, ID and DATESTAMP are required only
			// when it is absent. VERSION may be null, and VOIDED defaults to false.
			if (x == null) {
				String assetType = disp.getRequiredString(TYPE);
				Long assetID = disp.getRequiredLong(ID);
				Integer version = disp.getOptionalInteger(VERSION);
				String date = disp.getRequiredString(DATESTAMP);
				boolean isVoided = disp.getOptionalboolean(VOIDED, false);
				aa.approveAsset(targetID, assetType, assetID, version, date, isVoided, deps, depsComplete);
			} else {
				aa.approveAsset(targetID, x, deps, depsComplete);
			}

			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "ApproveAsset");
		}

		return null;
	}

	/**
	 * Forgets the history of a particular asset to publish transaction.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String ForgetApprovalPublishStatus(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);

			Long targetID = disp.getRequiredLong(TARGET);
			aa.forgetApprovalPublishStatus(targetID);
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "ForgetApprovalPublishStatus");
		}

		return null;
	}

	/**
	 * Associates a collection of assets with a successful publish transaction. This will update the publish status of
	 * all published assets to be associated with the publish transaction in which they were published.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String NotePublish(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			IPublishedAssets assets = PublishedAssetsFactory.make(ics);
			// The published assets are captured before clear is called, and noteAssetPublish uses
			// this captured object.
			PublishedAssetsFactory.clear(ics);
			aa.noteAssetPublish(targetID, assets);
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "NotePublish");
		}

		return null;
	}

	/**
	 * Records a save of an asset. For a non-voided asset of a tracked type, the save is noted, and
	 * it is also noted as committed only when no user has the asset checked out. Voided assets and
	 * untracked types are noted as committed straight away. ID, TYPE and UPDATEDDATE are required,
	 * VERSION may be null, and VOIDED defaults to false.
	 */
	public static String NoteSave(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			Long assetId = disp.getRequiredLong(ID);
			String assetType = disp.getRequiredString(TYPE);
			String assetDate = disp.getRequiredString(UPDATEDDATE);
			Integer assetVersion = disp.getOptionalInteger(VERSION);
			boolean assetVoided = disp.getOptionalboolean(VOIDED, false);

			IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
			if (!assetVoided && ics.IsTracked(assetType)) {
				approvalsystem.noteAssetSaved(assetType, assetId, assetVersion, assetDate, assetVoided);

				IImplicitCheckoutManager m = ImplicitCheckoutManagerFactory.make(ics);
				String user = m.isCheckedOut(assetType, new Long(assetId));
				// A null user means nobody holds the asset checked out, so this save also counts
				// as the commit.
				if (user == null) {
					approvalsystem.noteAssetCommitted(assetType, assetId, assetVersion, assetDate, assetVoided);
				}
			} else {
				approvalsystem.noteAssetCommitted(assetType, assetId, assetVersion, assetDate, assetVoided);
			}

			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "NoteSave");
		}

		return null;
	}

	/**
	 * Notes an asset as committed against one target. Unlike most methods here, TARGET is read as
	 * a string and passed on without parsing.
	 */
	public static String NoteUnapprove(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			Long assetId = disp.getRequiredLong(ID);
			String targetId = disp.getRequiredString(TARGET);
			String assetType = disp.getRequiredString(TYPE);
			String assetDate = disp.getRequiredString(UPDATEDDATE);
			Integer assetVersion = disp.getOptionalInteger(VERSION);
			boolean assetVoided = disp.getOptionalboolean(VOIDED, false);

			IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
			approvalsystem.noteAssetCommitted(targetId, assetType, assetId, assetVersion, assetDate, assetVoided);

			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "UnApprove");
		}

		return null;
	}

	/**
	 * Registers the dangling approvals of TARGET as a list named by the LISTVARNAME argument.
	 */
	public static String GetChangedAssets(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			ics.RegisterList(disp.getRequiredString("LISTVARNAME"), aa.getDanglingApprovals(targetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetChangedAssets");
		}

		return null;
	}

	/**
	 * Generates a list of publishable assets. That information will be returned in the form of IPublishKey objects.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetAssetsToPublish(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			IPublishKey[] rval = aa.getPublishableAssets(targetID);
			String prefix = disp.getRequiredString(PREFIX);
			int i;
			// After the loop i equals the number of keys. For example, prefix "pk" with 3 keys
			// sets pk0, pk1 and pk2, then pkTotal "3"; an empty result sets only pkTotal "0".
			for (i = 0; i < rval.length; ++i) {
				ics.SetObj(prefix + i, rval[i]);
			}
			ics.SetVar(prefix + "Total", Integer.toString(i));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetAssetsToPublish");
		}

		return null;
	}

	/**
	 * Generates a list of deleted assets to publish. That information will be returned in the form of IPublishKey
	 * objects.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetDeletedAssetsToPublish(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			IPublishKey[] rval = aa.getDeletedPublishableAssets(targetID);
			String prefix = disp.getRequiredString(PREFIX);
			int i;
			// Same naming as GetAssetsToPublish: prefix0 to prefix(n-1), then prefixTotal.
			for (i = 0; i < rval.length; ++i) {
				ics.SetObj(prefix + i, rval[i]);
			}
			ics.SetVar(prefix + "Total", Integer.toString(i));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetAssetsToPublish");
		}

		return null;
	}

	/**
	 * Return the publish list with filters applied.
	 *
	 */
	@SuppressWarnings("unchecked")
	public static String GetFilteredAssetsToPublishExt(final ICS ics, final FTValList args) throws AssetException {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);
		try {
			long rowsPerPage = disp.getRequiredLong(ROWSPERPAGE);
			long displayPage = disp.getRequiredLong(DISPLAYPAGE);
			Map<String, List<AssetId>> ODmap = (Map<String, List<AssetId>>) disp.getOptionalObject(ONDEMANDMAP);
			List<AssetId> resultsList = (List<AssetId>) disp.getOptionalObject(SEARCHRESULTSLIST);
			PubsessionStatusFacade psf = new PubsessionStatusFacade(ics);
			ListObject objList = null;
			int numItems = 0;	//On demand assets and their dependencies are left out of the results
			Set<Long> odSet = new HashSet<Long>();
			// odSet collects the numeric ids of queued assets and their dependencies. Matching is
			// by id alone, so a search result of any type that shares one of these ids is left
			// out.
			if (null != ODmap) {
				for (String key : ODmap.keySet()) {
					String[] typeAndId = key.split(":");
					odSet.add(Long.parseLong(typeAndId[1]));
					for (AssetId aid : ODmap.get(key)) {
						odSet.add(aid.getId());
					}
				}
			}
			List<AssetId> assetIdList = new ArrayList<AssetId>();
			// Without SEARCHRESULTSLIST the list stays empty and the page count is 0.
			if (null != resultsList) {
				for (AssetId assetId : resultsList) {
					 if (!odSet.contains(assetId.getId())) { assetIdList.add(assetId); }
				}
			}
			numItems = assetIdList.size();
			// Rounds up: 25 assets at 10 rows give 3 pages, and 0 assets give 0 pages. A
			// ROWSPERPAGE of 0 makes the double division yield infinity or NaN, which cast to
			// Integer.MAX_VALUE or 0.
			int totalPages = (int) Math.ceil(((double) numItems) / (double) rowsPerPage);
			ics.SetVar("totalPages", totalPages + "");
			ics.SetVar("totalNumberOfAssets", numItems);
			// A page past the end is pulled back to the last page, so page 5 of 3 becomes 3. When
			// there are no pages, the requested page is kept.
			if (displayPage > totalPages && totalPages != 0) { displayPage = totalPages; }
			objList = psf.getAssetDescriptions(assetIdList, (int) rowsPerPage, (int) displayPage);
			ics.SetVar("displayPage", displayPage + "");
			disp.setList(objList.getList());

		} catch (Exception x) { disp.processException(x, "GetFilteredAssetsToPublishExt"); }
		return null;
	}
	
	
	/**
	 * Extended version of GetAssetsToPublish. It returns a paged list of asset descriptions, leaving out the assets
	 * queued for on demand publishing and their dependencies.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	@SuppressWarnings("unchecked")
	public static String GetAssetsToPublishExt(final ICS ics, final FTValList args) throws AssetException {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);
		try {
			Long targetID = disp.getRequiredLong(TARGET);
			long rowsPerPage = disp.getRequiredLong(ROWSPERPAGE);
			long displayPage = disp.getRequiredLong(DISPLAYPAGE);
			Map<String, List<AssetId>> ODmap = (Map<String, List<AssetId>>) disp.getOptionalObject(ONDEMANDMAP);
			String onlyMyDependencies = disp.getOptionalString(ONLYMYDEPS);
			PubsessionStatusFacade psf = new PubsessionStatusFacade(ics);
			ListObject objList = null;
			int numItems = 0;
			int totalNumItems = 0;
			int onDemandItems = 0;
			// With a non-blank ONLYMYDEPS, only the dependency list stored under that key in
			// ONDEMANDMAP is paged, and the publishable keys for TARGET are not read.
			if(null!=onlyMyDependencies && 0!=onlyMyDependencies.trim().length()) {
				List<AssetId> aidList = ODmap.get(onlyMyDependencies);
				numItems = aidList.size();
				int totalPages = (int) Math.ceil(((double) numItems) / (double) rowsPerPage);
				if (displayPage > totalPages && totalPages != 0) { displayPage = totalPages; }
				objList = psf.getAssetDescriptions(aidList, (int) rowsPerPage, (int) displayPage);
			} else {
				IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
				IPublishKey[] pubkeys = aa.getPublishableAssets(targetID);
				totalNumItems = pubkeys.length;
				Set<Long> odSet = new HashSet<Long>();
				Set<String> set = new HashSet<String>();
				if (null != ODmap) {
					for (IPublishKey pk : pubkeys) {
						set.add(pk.getAssetID().toString());
					}
					for (Iterator<String> keys = ODmap.keySet().iterator(); keys.hasNext();) {
						String key = keys.next();
						String[] typeAndId = key.split(":");
						// The id half of the "type:id" key is compared as text against
						// getAssetID().toString(), so a match needs both to render the id the same
						// way. Dependencies are added to odSet only for entries whose primary
						// asset is still publishable.
						if (set.contains(typeAndId[1])) {
							odSet.add(Long.parseLong(typeAndId[1]));
							for (AssetId aid : ODmap.get(key)) {
								odSet.add(aid.getId());
							}
						}
						else {
							// Removes the entry from the caller's own ONDEMANDMAP object when its
							// primary asset is no longer publishable to this target, so anyone
							// reading the same map later no longer sees it. Removal goes through
							// the iterator because removing through the map while walking its key
							// set would throw ConcurrentModificationException.
							keys.remove();
						}
					} 
				}
				if (null != ODmap) {
					List<IPublishKey> keyList = new ArrayList<IPublishKey>();
					for (IPublishKey pk : pubkeys) {
						// Keeps only keys whose asset id is not in odSet. Without ONDEMANDMAP the
						// full publishable list is paged unchanged.
						if (!odSet.contains(pk.getAssetID())) {
							 keyList.add(pk);
						}
					}
					pubkeys = keyList.toArray(new IPublishKey[0]);
				}
				numItems = pubkeys.length;
				int totalPages = (int) Math.ceil(((double) numItems) / (double) rowsPerPage);
				if (displayPage > totalPages && totalPages != 0) { displayPage = totalPages; }
				objList = psf.getAssetDescriptions(pubkeys, (int) rowsPerPage, (int) displayPage);
			}
			// In the full-list branch this is the number of publishable keys left out as queued or
			// dependent; for example, 40 publishable keys with 6 left out give 34 listed and 6
			// selected.
			onDemandItems = totalNumItems-numItems;
			disp.setList(objList.getList());
			ics.SetVar("displayPage", displayPage + "");
			// Recomputed from numItems, so it equals the page count used for clamping above.
			ics.SetVar("totalPages", (int)Math.ceil(((double)numItems)/(double)rowsPerPage)+"");
			ics.SetVar("totalNumberOfAssets", numItems);
			ics.SetVar("totalNumberOfAvailableAndSelectedAssets", totalNumItems);
			ics.SetVar("totalNumberOfSelectedAssets", onDemandItems);
		} catch (Exception x) { disp.processException(x, "GetAssetsToPublishExt"); }
		return null;
	}

	/**
	 * Pages the on-demand queue itself, one entry per map key, in reverse of the map's iteration
	 * order. It also sets hasDep:<id> to "true" or "false" for each queued asset, and sets
	 * totalNumberOfOnDemandAssets to the number of distinct ids among the queued assets and all
	 * their dependencies. An absent ONDEMANDMAP gives zero counts.
	 */
	@SuppressWarnings("unchecked")
	public static String GetOnDemandQueueAssets(final ICS ics, final FTValList args) throws AssetException {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			long rowsPerPage = disp.getRequiredLong(ROWSPERPAGE);
			long displayPage = disp.getRequiredLong(DISPLAYPAGE);
			Map<String, List<AssetId>> ODmap = (Map<String, List<AssetId>>) disp.getOptionalObject(ONDEMANDMAP);
			PubsessionStatusFacade psf = new PubsessionStatusFacade(ics);
			ListObject objList = null;
			int numItems = 0;
			List<AssetId> odList = new ArrayList<AssetId>();
			if (null != ODmap) {
				// map keys have the form "type:id"
				for (String key : ODmap.keySet()) {
					String[] typeAndId = key.split(":");
					odList.add(new AssetIdImpl(typeAndId[0], Long.parseLong(typeAndId[1])));
					List<AssetId> assetIdsList = ODmap.get(key);
					if (assetIdsList.size() > 0) {
						// One variable per queued asset id, such as hasDep:42, records whether
						// that asset has any dependencies.
						ics.SetVar("hasDep:" + typeAndId[1], "true");
					} else {
						ics.SetVar("hasDep:" + typeAndId[1], "false");
					}
				}
			}
			numItems = odList.size();
			int totalPages = (int) Math.ceil(((double) numItems) / (double) rowsPerPage);
			if (displayPage > totalPages && totalPages != 0) {
				displayPage = totalPages;
			}
			// Reversed before paging, so page 1 starts with the last key the map iterates.
			Collections.reverse(odList);
			objList = psf.getAssetDescriptions(odList, (int) rowsPerPage, (int) displayPage);
			disp.setList(objList.getList());
			ics.SetVar("displayPage", displayPage + "");
			ics.SetVar("totalPages", (int) Math.ceil(((double) numItems) / (double) rowsPerPage) + "");
			ics.SetVar("totalNumberOfAssets", numItems);
			// Counts distinct numeric ids, so a shared dependency counts once. For example, "A:1"
			// with dependencies 2 and 3 plus "B:4" with dependency 2 gives {1, 2, 3, 4}, a total
			// of 4, while totalNumberOfAssets stays 2.
			Set<Long> odSet = new HashSet<Long>();
			if (null != ODmap) {
				for (String key : ODmap.keySet()) {
					String[] typeAndId = key.split(":");
					odSet.add(Long.parseLong(typeAndId[1]));
					List<AssetId> assetIdsList = ODmap.get(key);
					if (assetIdsList.size() > 0) {
						for (AssetId assetId : assetIdsList) {
							odSet.add(assetId.getId());
						}
					}
				}
			}
			ics.SetVar("totalNumberOfOnDemandAssets", odSet.size());
		} catch (Exception x) {
			disp.processException(x, "GetOnDemandQueueAssets");
		}

		return null;
	}

	/**
	 * This method accepts a list of AssetId objects and transform it into a list of IPublishKeys. This list is
	 * subsequently used in the publishing process.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	@SuppressWarnings("unchecked")
	public static String GetAssetsToPublishOnDemand(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			Map<String, List<AssetId>> ODmap = (Map<String, List<AssetId>>) disp.getOptionalObject(ONDEMANDMAP);
			// Minimal mode is on unless ISMINIMAL is "false" in any letter case; an absent
			// ISMINIMAL also means true.
			boolean isMinimal = !"false".equalsIgnoreCase(disp.getOptionalString(ISMINIMAL));
			String prefix = disp.getRequiredString(PREFIX);

			List<IPublishKey> _currentPublishableList = Arrays.asList(aa.getPublishableAssets(targetID));
			List<String> _currentPublishableIdList = new ArrayList<String>();

			for (IPublishKey pubkey : _currentPublishableList) {
				_currentPublishableIdList.add(pubkey.getAssetID().toString());
			}

			List<AssetId> newAssetIdList = new ArrayList<AssetId>();

			// Keys have the form "type:id", so "Page:42" gives type "Page" and id 42. A queued
			// asset is kept only if its id is among the currently publishable ids, and each of its
			// dependencies only if it is publishable too; matching is by id text alone. The same
			// dependency listed under two keys is added twice, but the equivalence check below is
			// keyed by id, so the duplicate causes no mismatch. ONDEMANDMAP is iterated here
			// without a null check, so an absent map ends in processException.
			for (String key : ODmap.keySet()) {
				String[] typeAndId = key.split(":");
				AssetId aid = new AssetIdImpl(typeAndId[0], Long.parseLong(typeAndId[1]));
				if (_currentPublishableIdList.contains(String.valueOf(aid.getId()))) {
					newAssetIdList.add(aid);
					for (AssetId assetid : ODmap.get(key)) {
						if (_currentPublishableIdList.contains(String.valueOf(assetid.getId()))) {
							newAssetIdList.add(assetid);
						}
					}
				}
			}

			if (newAssetIdList.size() > 0) {
				List<Map<Long, IPublishKey>> groups = aa.getPublishableAssetGroups(targetID, newAssetIdList,
						isMinimal, true);

				StringBuilder diffs = new StringBuilder();
				if (!_isEquivalent(newAssetIdList, groups, diffs)) {
					// Any id that the grouping added or dropped compared with the requested list
					// ends the call. The errno and message are set first, and then the exception
					// carries the same text, so the caller sees the ids collected in diffs.
					ics.SetErrno(-106);
					ErrorCode.Set(ics, ics.GetErrno(),
							"The provided list of asset ID's cannot be published most likely due to concurrent changes to assets "
									+ diffs);
					throw new AssetException(
							"The provided list of asset ID's cannot be published most likely due to concurrent changes to assets "
									+ diffs);
				}

				// Keys are written as prefix0, prefix1 and so on, running across all groups in
				// list order, and prefixTotal then holds the count. For example, two groups of 2
				// and 1 keys give prefix0 to prefix2 and a total of "3".
				int i = 0;
				for (Map<Long, IPublishKey> map : groups) {
					for (Long key : map.keySet()) {
						ics.SetObj(prefix + i, map.get(key));
						++i;
					}
				}
				ics.SetVar(prefix + "Total", Integer.toString(i));
				ics.ClearErrno();
			} else {
				if (ODmap != null && ODmap.size() > 0) {
					// Nothing in the queue is publishable any more, so the caller's map is emptied
					// before the exception is raised; the map stays cleared even though the call
					// then fails.
					ODmap.clear();
					throw new AssetException(
							"The provided  list of asset ID's cannot be published because they have already been published.");
				}
			}
		} catch (Exception x) {
			disp.processException(x, "GetAssetsToPublishOnDemand");
		}

		return null;
	}

	/**
	 * Returns true if both collections hold the same asset ids. Ids found in only one of them are appended to diffs.
	 *
	 * @param assetids
	 *            the left list
	 * @param pubkeyMap
	 *            the right list
	 * @param diffs
	 *            the differences
	 * @return false if the two collections hold different asset ids
	 */
	private static boolean _isEquivalent(List<AssetId> assetids, List<Map<Long, IPublishKey>> pubkeyMap,
			StringBuilder diffs) {
		// Both sides are keyed by numeric id alone, so order, duplicates and asset type are
		// ignored. Every mismatch is appended, not just the first: left ids {1, 2} against right
		// ids {2, 5} return false, with 1 and the asset id of key 5 appended, each followed by a
		// space.
		HashMap<Long, AssetId> assetidsLeft = new HashMap<Long, AssetId>();
		HashMap<Long, IPublishKey> assetidsRight = new HashMap<Long, IPublishKey>();

		Iterator<Long> it;
		IPublishKey pk;
		AssetId tempa;
		boolean retval = true;
		Long temp;

		for (AssetId aid : assetids) {
			assetidsLeft.put(aid.getId(), aid);
		}
		for (Map<Long, IPublishKey> map : pubkeyMap) {
			for (Long key : map.keySet()) {
				assetidsRight.put(key, map.get(key));
			}
		}

		for (it = assetidsLeft.keySet().iterator(); it.hasNext();) {
			temp = it.next();
			if (!assetidsRight.containsKey(temp)) {
				tempa = assetidsLeft.get(temp);
				diffs.append("" + tempa.getId() + " ");
				retval = false;
			}
		}
		for (it = assetidsRight.keySet().iterator(); it.hasNext();) {
			temp = it.next();
			if (!assetidsLeft.containsKey(temp)) {
				pk = assetidsRight.get(temp);
				diffs.append("" + pk.getAssetID() + " ");
				retval = false;
			}
		}
		return retval;
	}

	/**
	 * Return the number of assets that need to be published.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String CountAssetsToPublish(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);

			disp.setinteger(aa.countPublishableAssets(targetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "CountAssetsToPublish");
		}

		return null;
	}

	/**
	 * Records the publishing key for the given target.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String RecordKey(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			IPublishKey key = (IPublishKey) disp.getRequiredObject(KEY);
			aa.recordPublishKey(targetID, key);
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "RecordKey");
		}

		return null;
	}

	/**
	 * Invalidates the publishing key for the given target.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String InvalidateKey(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			IPublishKey key = (IPublishKey) disp.getRequiredObject(KEY);
			aa.invalidatePublishKey(targetID, key);
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "InvalidateKey");
		}

		return null;
	}

	/**
	 * Invalidates all the publishing keys for the given target.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String InvalidateAllKeys(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			aa.invalidateAllKeys(targetID);
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "InvalidateAllKeys");
		}

		return null;
	}

	/**
	 * Sets the result variable to "true" or "false" from checkUnknownKey for the given TARGET and
	 * KEY.
	 */
	public static String IsKeyUnknown(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			IPublishKey key = (IPublishKey) disp.getRequiredObject(KEY);
			boolean rval = aa.checkUnknownKey(targetID, key);
			disp.setVar(rval ? "true" : "false");
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "IsKeyUnknown");
		}

		return null;
	}

	/**
	 * Returns a list of all stati that a particular asset has.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetAssetStatus(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			// TARGET is optional here and may be passed on as null.
			Long targetID = disp.getOptionalLong(TARGET);
			Long assetID = disp.getRequiredLong(ID);
			String assetType = disp.getRequiredString(TYPE);
			disp.setList(aa.getAssetStatus(targetID, assetType, assetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetAssetStatus");
		}

		return null;
	}

	/**
	 * Returns a list of assets which are held and have not yet been published to the TARGET.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetHeldAssets(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			disp.setList(aa.getHeldAssets(targetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetHeldAssets");
		}

		return null;
	}

	/**
	 * Returns a paged list of assets which are held and have not yet been published to the TARGET.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetHeldAssetsExt(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			long rowsPerPage = disp.getRequiredLong(ROWSPERPAGE);
			long displayPage = disp.getRequiredLong(DISPLAYPAGE);
			PubsessionStatusFacade psf = new PubsessionStatusFacade(ics);
			IList assetsList = aa.getHeldAssets(targetID);
			// Paging is done by extractAssetList over the full held list, with ROWSPERPAGE and
			// DISPLAYPAGE cast to int.
			disp.setList(psf.extractAssetList(assetsList, (int)rowsPerPage, (int)displayPage));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetHeldAssetsExt");
		}

		return null;
	}

	/**
	 * Returns the count of assets which are held and have not yet been published to the TARGET.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String CountHeldAssets(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			disp.setinteger(aa.countHeldAssets(targetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "CountHeldAssets");
		}

		return null;
	}

	/**
	 * Returns a list of assets which are locked.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetLockedAssets(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			disp.setList(aa.getLockedAssets(targetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetLockedAssets");
		}

		return null;
	}

	/**
	 * Returns a count of assets which are locked.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String CountLockedAssets(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			disp.setinteger(aa.countLockedAssets(targetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "CountLockedAssets");
		}

		return null;
	}

	/**
	 * returns any parents of assets which are unapproved or held, and thus are the blockers; any parent of those
	 * parents, etc. The parents are blocked from publishing because they have a child relationship with a held or
	 * unapproved assets.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetBlockedParents(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			String assetType = disp.getRequiredString(TYPE);
			Long assetID = disp.getRequiredLong(ID);
			disp.setList(aa.getBlockedParents(targetID, assetType, assetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetBlockedParents");
		}

		return null;
	}

	/**
	 * returns any children of assets which are unapproved or held, and thus are the blockers; any children of those
	 * children, etc. The parent is blocked from publishing because it has a child relationship with held or
	 * unapproved assets.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetBlockingAssets(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			String assetType = disp.getRequiredString(TYPE);
			Long assetID = disp.getRequiredLong(ID);
			disp.setList(aa.getBlockingAssets(targetID, assetType, assetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetBlockingAssets");
		}

		return null;
	}

	/**
	 * returns a list of assets which are children of this asset, and which have been approved but have been modified
	 * since they were last published to the given target.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetInvalidChildAssets(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			String assetType = disp.getRequiredString(TYPE);
			Long assetID = disp.getRequiredLong(ID);
			disp.setList(aa.getInvalidChildAssets(targetID, assetType, assetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetInvalidChildAssets");
		}

		return null;
	}

	/**
	 * returns a list of assets which are parents of this asset, and which have been approved but have been modified
	 * since they were last published to the given target.
	 */
	public static String GetInvalidParentAssets(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			String assetType = disp.getRequiredString(TYPE);
			Long assetID = disp.getRequiredLong(ID);
			disp.setList(aa.getInvalidParentAssets(targetID, assetType, assetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetInvalidParentAssets");
		}

		return null;
	}

	/**
	 * Returns a list of assets which are approved parents of this asset.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetAllApprovedParents(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			String assetType = disp.getRequiredString(TYPE);
			Long assetID = disp.getRequiredLong(ID);
			disp.setList(aa.getAllApprovedParents(targetID, assetType, assetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetAllApprovedParents");
		}

		return null;
	}

	/**
	 * Registers the dependencies of the given asset for the given target under the name in LISTVARNAME.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetDependencies(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			String assetType = disp.getRequiredString(TYPE);
			Long assetID = disp.getRequiredLong(ID);
			ics.RegisterList(disp.getRequiredString("LISTVARNAME"),
					aa.getAssetDependencies(targetID, assetType, assetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetDependencies");
		}

		return null;
	}

	/**
	 * Clears what is known about the given target.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String DeleteTarget(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			aa.clearTargetKnowledge(targetID);
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "DeleteTarget");
		}
		return null;
	}

	/**
	 * Gets the publish point set selected for the given target and asset.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetPerm(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			// ASSETID is optional, and a null id is passed through. The result is stored as an
			// object under the name given in OBJVARNAME.
			Long assetID = disp.getOptionalLong(ASSETID);
			ics.SetObj(disp.getRequiredString("OBJVARNAME"), aa.getPermanentPublishPoints(targetID, assetID));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetPerm");
		}

		return null;
	}

	/**
	 * Associates an asset with a publishpoint set permanently, or sets the default asset. Assets that are associated
	 * with this publish point set will always get published to these points. A single call to this can set mappings for
	 * at most one target. To set multiple targets for a single asset, call this multiple times. <p>
	 * Calling this with a null <code>asset</code> determines the default target; assets that have not been permanently
	 * assigned are assigned this value.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String SetPerm(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			Long targetID = disp.getRequiredLong(TARGET);
			// A null ASSETID is passed through; as described above, that sets the default publish
			// points for the target.
			Long assetID = disp.getOptionalLong(ASSETID);
			aa.setPermanentPublishPoints(targetID, assetID, (IPublishPoints) disp.getRequiredObject(POINTS));
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "SetPerm");
		}

		return null;
	}

	/**
	 * Registers the list of targets to which the given asset is approved under the name in LISTNAME.
	 *
	 * @param ics
	 *            the ics context object
	 * @param args
	 *            the arguments
	 * @return null
	 */
	public static String GetApprovedTargets(final ICS ics, final FTValList args) {
		ApprovedAssetsDispatcher disp = new ApprovedAssetsDispatcher(ics, args);

		try {
			String assetType = disp.getRequiredString(TYPE);
			String listName = disp.getRequiredString(LISTNAME);
			Long assetID = disp.getRequiredLong(ID);
			// The table is opened for the session's username, and the resulting targets list is
			// registered under the name in LISTNAME.
			ApprovedAssetsTable approvedAssetsTable = new ApprovedAssetsTable(ics, ics.GetSSVar("username"));
			IList targets = approvedAssetsTable.getAssetApprovedTargets(assetType, assetID);
			ics.RegisterList(listName, targets);
			ics.ClearErrno();
		} catch (Exception x) {
			disp.processException(x, "GetApprovedTargets");
		}

		return null;
	}

}
