/*
 * Every public helper here, apart from deleteCache, removeAllDeps and the Get...CacheKey builders,
 * branches on the "rendermode" request variable. Live or unset mode records cache dependency items
 * through CacheManager. Modes starting with "export" check target approval, collect publishable
 * sub-assets and mark that collection incomplete when an asset is filtered out or dependencies are
 * unknown. Modes starting with "deps" disable caching and, for dependency-tracking calls with a
 * dependency type other than DEPTYPE_NONE, gather approval dependencies. Each Track/Invalidate
 * pair works through the same key from its Get...CacheKey method, so a page recorded under a key
 * is flushed by the matching Invalidate call.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.common.GeneralListCopy;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.ApprovalDependenciesFactory;
import com.zalralix.xcelerate.interfaces.ApprovalDependencyFactory;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.ExportServiceFactory;
import com.zalralix.xcelerate.interfaces.IApprovalDependencies;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IPublishSubAsset;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.PublishSubAssetFactory;
import com.zalralix.xcelerate.interfaces.PublishSubAssetsFactory;
import com.zalralix.xcelerate.interfaces.WorkflowableObjectFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.Hashtable;

/**
 * This class is in charge of all rendermode specific tasks 
 * from deletecache to dependency logging etc...
 *
 */
public class Render {

	/**
	 * Empties the page cache folder named by the cs.pgcachefolder property, passing sFilter
	 * through to Utilities.emptyfolder to limit what is removed.
	 */
	public static void deleteCache(ICS ics, String sFilter) {
		Utilities.emptyfolder(ics.GetProperty("cs.pgcachefolder"), sFilter);
	}

	/**
	 * Outside export modes every asset passes and TRUE is returned; in export modes the result is
	 * the approval check, and null means the check threw and the error was logged and set on the
	 * ics.
	 */
	public static Boolean filterAsset(ICS ics, String assetType, Long assetID) {
		String renderMode = ics.GetVar("rendermode");
		// Stays null when the export service is not an XcelExportService, and that null target is
		// still passed to the approval check.
		Long targetID = null;
		if ((renderMode != null) && renderMode.startsWith("export")) {
			try {
				BaseExportService baseService = ExportServiceFactory.getExportService(ics);
				if (baseService instanceof XcelExportService) {
					XcelExportService service = (XcelExportService) baseService;
					targetID = service.getTargetId();
				}
				IApprovedAssets aSystem = ApprovedAssetsFactory.make(ics);
				boolean rval = aSystem.checkAssetApprovedTarget(targetID, assetType, assetID);
				if (!rval) {
					IPublishSubAssets subAssets = PublishSubAssetsFactory.make(ics);
					// Marking the sub-assets incomplete makes ShouldTrackDependents return false
					// for the rest of this export render.
					subAssets.setIncomplete();
				}
				return rval;
			} catch (Exception e) {
				String eString = "Exception: " + e.getMessage() + " pagename:" + ics.GetVar("pagename");
				ics.LogMsg(eString);
				ErrorCode.Set(ics, ics.GetErrno(), eString);
				return null;
			}
		}

		return Boolean.TRUE;
	}

	/**
	 * Returns a copy of inputList holding only approved rows in export modes, the list itself in
	 * other modes, or null if anything throws. When assetTypeColumn is null the approval check
	 * gets a null type.
	 */
	public static IList filterAssets(ICS ics, IList inputList, String assetTypeColumn, String assetIDColumn) {
		String renderMode = ics.GetVar("rendermode");
		Long targetID = null;

		if ((renderMode != null) && renderMode.startsWith("export")) {
			try {
				BaseExportService baseService = ExportServiceFactory.getExportService(ics);
				if (baseService instanceof XcelExportService) {
					XcelExportService service = (XcelExportService) baseService;
					targetID = service.getTargetId();
				}
				IApprovedAssets aSystem = ApprovedAssetsFactory.make(ics);
				Hashtable ht = new Hashtable();
				// IList rows are addressed from 1 while i counts from 0, so the stored indexes are
				// zero-based; the loop ends when moveToRow reports no further row.
				for (int i = 0; inputList.moveToRow(3, i + 1); i++) {
					String assetType = null;
					if (assetTypeColumn != null) {
						assetType = inputList.getValue(assetTypeColumn);
					}
					// A non-numeric id throws here and is handled by the catch below, so the whole
					// method returns null.
					Long assetID = new Long(inputList.getValue(assetIDColumn));
					boolean xval = aSystem.checkAssetApprovedTarget(targetID, assetType, assetID);
					if (xval) {
						Integer xint = new Integer(i);
						ht.put(xint, xint);
					}
				}
				// Any rejected row shrinks the table below the row count: with 5 rows of which
				// rows 0 and 2 pass, ht holds 2 entries, 5 > 2, and the export is marked
				// incomplete.
				if (inputList.numRows() > ht.size()) {
					IPublishSubAssets subAssets = PublishSubAssetsFactory.make(ics);
					subAssets.setIncomplete();
				}
				return new GeneralListCopy(inputList, ht);
			} catch (Exception e) {
				String eString = "Exception: " + e.getMessage() + " pagename:" + ics.GetVar("pagename");
				ics.LogMsg(eString);
				ErrorCode.Set(ics, ics.GetErrno(), eString);
				return null;
			}
		}

		return inputList;
	}

	/**
	 * In deps modes the page is kept out of the cache; otherwise the page is recorded against the
	 * permission key so InvalidatePermission can later flush it.
	 */
	public static void TrackPermissionDependencies(ICS ics, IWorkflowableObject workflowableObject) {

		String rendermode = ics.GetVar("rendermode");
		boolean doingDeps = (rendermode != null && rendermode.startsWith("deps"));
		if (doingDeps) {
			ics.DisableCache();
		} else {
			CacheManager.RecordItem(ics, GetPermissionCacheKey(workflowableObject));
		}
	}

	/**
	 * Flushes every cached page recorded under this object's permission key, from the CS engine
	 * and then the SS engines.
	 */
	public static void InvalidatePermission(ICS ics, IWorkflowableObject workflowableObject) {

		CacheManager cm = new CacheManager(ics);

		String[] ids = new String[1];
		ids[0] = Render.GetPermissionCacheKey(workflowableObject);
		cm.setPagesByID(ics, ids);
		cm.flushCSEngine(ics, 2);
		cm.flushSSEngines(ics);
	}

	/**
	 * Must match between TrackPermissionDependencies and InvalidatePermission; an object whose
	 * name is "X" gives "permission-X".
	 */
	public static String GetPermissionCacheKey(IWorkflowableObject workflowableObject) {
		return "permission-" + WorkflowableObjectFactory.getName(workflowableObject);
	}

	/**
	 * Same pattern as TrackPermissionDependencies, but under the workflow-state key.
	 */
	public static void TrackWorkflowStateDependencies(ICS ics, IWorkflowableObject workflowableObject) {

		String rendermode = ics.GetVar("rendermode");
		boolean doingDeps = (rendermode != null && rendermode.startsWith("deps"));
		if (doingDeps) {
			ics.DisableCache();
		} else {
			CacheManager.RecordItem(ics, GetWorkflowStateCacheKey(workflowableObject));
		}
	}

	/**
	 * Flushes pages recorded under the workflow-state key, from the CS engine and then the SS
	 * engines.
	 */
	public static void InvalidateWorkflowState(ICS ics, IWorkflowableObject workflowableObject) {

		CacheManager cm = new CacheManager(ics);

		String[] ids = new String[1];
		ids[0] = Render.GetWorkflowStateCacheKey(workflowableObject);
		cm.setPagesByID(ics, ids);
		cm.flushCSEngine(ics, 2);
		cm.flushSSEngines(ics);
	}

	/**
	 * Shares the name source with GetPermissionCacheKey; the "wstate-" prefix keeps the two key
	 * spaces apart.
	 */
	public static String GetWorkflowStateCacheKey(IWorkflowableObject workflowableObject) {
		return "wstate-" + WorkflowableObjectFactory.getName(workflowableObject);
	}

	/**
	 * Logs the compositional dependency (unless the asset is a virtual object) and
	 * the approval dependency of an asset for the current rendermode. In preview
	 * mode it also checks that the asset exists.
	 */
	public static void TrackDependencies(ICS ics, int dependencyType, String assettype, Long objectId, Integer objectVersion, String assetDate, String assetStatus) {
		String rm = ics.GetVar("rendermode");

		// Virtual objects ("VO") do not get a compositional dependency
		if ((assetStatus == null) || !assetStatus.equals("VO")) {
			logCompositionalDependents(ics, rm, assettype, objectId, objectVersion, assetDate);
		}
		logApprovalDependents(ics, rm, dependencyType, assettype, objectId, objectVersion, assetDate);

		// The existence check runs after dependencies are logged, so a missing asset still leaves
		// its dependencies recorded and only sets ASSET_NOT_FOUND.
		if (rm != null && rm.startsWith("preview")) {
			// We are in preview mode. Validate that asset from which dependencies are being derived exists
			FTValList query = new FTValList();
			query.setValString("id", objectId.toString());
			IList assetlist = Asset.List(ics, query, null, assettype);
			if (assetlist == null || !assetlist.hasData()) {
				String errmsg = "Render.TrackDependencies can not find " + assettype + " with id=" + objectId.toString() + " pagename:" + ics.GetVar("pagename");
				ics.LogMsg(errmsg);
				ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND, errmsg);
			}
			if (assetlist != null)
				ics.RegisterList(assetlist.getName(), null);
		}
	}

	/**
	 * In export modes the asset is added as a publish sub-asset, and because export is not deps, a
	 * cache item is also recorded. Asset id 42 of type Foo gives "asset-42:Foo". With
	 * cs.sitepreview set to "delivery" (any case), the asset's startdate and enddate are attached
	 * when either is a good string; if the asset is not found in that case, nothing is recorded.
	 */
	private static void logCompositionalDependents(ICS ics,
																								 String rendermode,
																								 String assetType,
																								 Long assetID,
																								 Integer version,
																								 String date) {

		boolean doingExport = rendermode != null && rendermode.startsWith("export");
		boolean doingDeps = rendermode != null && rendermode.startsWith("deps");

		if (doingExport) {
			IPublishSubAssets subAssets = PublishSubAssetsFactory.make(ics);
			IPublishSubAsset subAsset = PublishSubAssetFactory.make(assetType, assetID, version, date);
			subAssets.add(subAsset);
		}

		if (doingDeps) {
			ics.DisableCache();
		} else {
			String svenabled = ics.GetProperty("cs.sitepreview");
			if (svenabled != null && svenabled.equalsIgnoreCase("delivery")) {
				FTValList query = new FTValList();
				query.setValString("id", assetID.toString());
				IList assetlist = Asset.List(ics, query, null, assetType);
				if (assetlist != null && assetlist.hasData()) {
					try {
						String sdate = assetlist.getValue("startdate");
						String edate = assetlist.getValue("enddate");
						if (Utilities.goodString(sdate) || Utilities.goodString(edate)) {
							CacheManager.RecordItem(ics, "asset-" + assetID + ":" + assetType, null, sdate, edate);
						} else {
							CacheManager.RecordItem(ics, "asset-" + assetID + ":" + assetType);
						}
					} catch (NoSuchFieldException e) {
						ics.LogMsg("Render.LogExportDependencies " +
								e.getMessage() + "getting UPDATEDDATE from " +
								assetType + "," + assetID + " pagename:" + ics.GetVar("pagename"));
					}
				}
			} else {
				CacheManager.RecordItem(ics, "asset-" + assetID + ":" + assetType);
			}
		}
	}

	/**
	 * Acts only in deps modes with a type other than DEPTYPE_NONE; DEPTYPE_EXISTS carries no
	 * version or date, and any type other than EXISTS or GREATER falls to an exact dependency.
	 */
	private static void logApprovalDependents(ICS ics, String rendermode,
																						int dependencyType,
																						String assetType,
																						Long assetID,
																						Integer version,
																						String date) {
		boolean doingDeps = rendermode != null && rendermode.startsWith("deps");


		if (doingDeps && dependencyType != IApprovalDependency.DEPTYPE_NONE) {
			IApprovalDependencies deps = ApprovalDependenciesFactory.make(ics);
			IApprovalDependency dep;
			switch (dependencyType) {
				case IApprovalDependency.DEPTYPE_EXISTS: // Just an exists, no date
					dep = ApprovalDependencyFactory.makeExists(IApprovalDependency.DEPMODE_TEMPLATE, assetType, assetID);
					break;
				case IApprovalDependency.DEPTYPE_GREATER: // Greater, with date
					dep = ApprovalDependencyFactory.makeGreater(IApprovalDependency.DEPMODE_TEMPLATE, assetType, assetID, version, date);
					break;
				default: // Exact, with date
					dep = ApprovalDependencyFactory.makeExact(IApprovalDependency.DEPMODE_TEMPLATE, assetType, assetID, version, date);
					break;
			} // End switch

			deps.addDependency(dep);

		}
	}

	public static boolean ShouldTrackDependents(ICS ics) {
		return ShouldTrackDependents(ics, IApprovalDependency.DEPTYPE_NONE);
	}

	/**
	 * Live or unset mode gives true; export gives true until something marked the sub-assets
	 * incomplete; deps gives true only for a real dependency type, so the one-argument overload
	 * returns false there; any other mode gives true.
	 */
	public static boolean ShouldTrackDependents(ICS ics, int depType) {
		String rendermode = ics.GetVar("rendermode");
		boolean ret = false;
		if (rendermode == null || rendermode.equals("live")) {
			ret = true;
		} else {
			if (rendermode.startsWith("export")) {
				IPublishSubAssets subAssets = PublishSubAssetsFactory.make(ics);
				ret = !subAssets.isIncomplete();
			} else {
				if (rendermode.startsWith("deps")) {
					ret = (depType != IApprovalDependency.DEPTYPE_NONE);
				} else {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Uses the rendermode argument rather than the request variable, and takes the asset's
	 * updateddate as the date for both the compositional and the approval dependency. A null id or
	 * type, or an asset that cannot be listed, sets ASSET_NOT_FOUND without logging anything.
	 */
	public static void LogExportDependencies(ICS ics, String rendermode,
																					 String assetType,
																					 Long assetID,
																					 Integer version,
																					 int depType) {

		if (assetID != null && assetType != null) {
			FTValList query = new FTValList();
			query.setValString("id", assetID.toString());
			IList assetlist = Asset.List(ics, query, null, assetType);
			if (assetlist != null && assetlist.hasData()) {
				try {
					String date = assetlist.getValue("updateddate");
					logCompositionalDependents(ics, rendermode, assetType, assetID, version, date);
					logApprovalDependents(ics, rendermode, depType, assetType, assetID, version, date);
				} catch (NoSuchFieldException e) {
					ics.LogMsg("Render.LogExportDependencies " +
							e.getMessage() + "getting UPDATEDDATE from " +
							assetType + "," + assetID + " pagename:" + ics.GetVar("pagename"));
				}
			} else {
				// No such asset - log and set the error code
				String errmsg = "Render.LogExportDependencies can not find " + assetType + " with id=" + assetID;
				ics.LogMsg(errmsg);
				ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND, errmsg);
			}
			if (assetlist != null)
				ics.RegisterList(assetlist.getName(), null);
		} else {
			// Invalid entry - log and set the error code
			String errmsg = "Render.LogExportDependencies invalid entry for assettype " + assetType + " or assetid " + assetID + " pagename:" + ics.GetVar("pagename");
			ics.LogMsg(errmsg);
			ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND, errmsg);
		}
	}

	/**
	 * Delegates to CacheManager to drop all dependencies recorded for the current page.
	 */
	public static void removeAllDeps(ICS ics) {
		CacheManager.removeAllDeps(ics);
	}

	public static void UnknownDeps(ICS ics) {
		UnknownDeps(ics, null);
	}

	/**
	 * In live or unset mode a non-empty type gives "unknowndeps:Foo" for type Foo, while null or
	 * "" gives plain "unknowndeps". Export modes mark the publish incomplete instead, and every
	 * other mode only disables the fragment cache.
	 */
	public static void UnknownDeps(ICS ics, String assettype) {
		String rm = ics.GetVar("rendermode");
		if (rm == null || rm.equals("live")) {
			if (assettype != null && assettype.length() != 0) {
				CacheManager.RecordItem(ics, "unknowndeps:" + assettype);
			} else {
				CacheManager.RecordItem(ics, "unknowndeps");
			}
		} else {
			if (rm.startsWith("export")) {
				IPublishSubAssets subAssets = PublishSubAssetsFactory.make(ics);
				subAssets.setIncomplete();
			} else {
				ics.DisableFragmentCache();
			}
		}
	}

	/**
	 * Records "tag-" plus the name, for example "tag-news", in every mode except those starting
	 * with "export" or "deps", so preview renders record it too.
	 */
	public static void TrackTagDependencies(ICS ics, String tagName) {
		String rendermode = ics.GetVar("rendermode");
		if (rendermode == null || (!rendermode.startsWith("export") && !rendermode.startsWith("deps"))) {
			CacheManager.RecordItem(ics, "tag-" + tagName);
		}
	}


}
