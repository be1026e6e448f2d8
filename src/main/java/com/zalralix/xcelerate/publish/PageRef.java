package com.zalralix.xcelerate.publish;

import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Export.Reference;
import COM.FutureTense.Export.ReferenceException;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Page;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.WebReferencesManager;
import com.zalralix.xcelerate.asset.WebRootsManager;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.ExportKeyFactory;
import com.zalralix.xcelerate.interfaces.ExportServiceFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IPageRef;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPubTargetManager;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishSubAsset;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.interfaces.PubTargetManagerFactory;
import com.zalralix.xcelerate.interfaces.PublishSubAssetFactory;
import com.zalralix.xcelerate.interfaces.PublishSubAssetsFactory;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * reference implementation for use with publishing pages
 * 
 */
public class PageRef extends Reference implements IPageRef
{
	private static final String SITES_DISABLEVANITYURL = "sites.disablevanityurl";
	protected static final String NEEDSEXPORT = "EXPORT";
	protected static final String OLDTEMPLATE = "OLDTEMPLATE";
	protected static final String HTML = ".html";
	protected static final String FILE = "FILE";
	public static final String PACKALLARGS_PROPNAME = "xcelerate.render.getpageurl.packallargs";
	protected String pagename; // the page actually to render
	protected String wrappagename; // the wrapper page, or the same as
									// pagename when no wrapper page is used
	protected String assetId;
	protected String assetType;
	protected String parentId;
	protected Long targetId;
	protected String simpleNameStr = null;
	protected String simpleDirStr = null;
	protected boolean oldTemplate = false;
	protected boolean simpleName = false;
	protected boolean simpleDir = false;
	protected boolean needsExport = true;
	protected boolean addSession = true;
	protected IAsset asset = null;
	protected FTValList mPackedArgs;
	protected int maxFileNameLength = 255; // maximum total length of path and
											// file name

	protected int rootFolderLength = 0; // length of basic root folder
	protected boolean isobsolete = false;

	protected String mPreferredFileName; // used to override the standard
											// filenames.
	protected String mPreferredDirName; // used to override the standard
										// directory names.

	protected static final String WRAPPERPAGE = "OpenMarket/Xcelerate/PrologActions/Publish/Export/ExportRender";

	@Override
    public void setParameters(Map args, ICS ics) throws ReferenceException
	{

		// When true, c, cid and p are not split out into separate wrapper arguments but packed
		// with the rest. getKey reads the same property again and must see the same value, or the
		// key stops matching the packed arguments.
		boolean packAllArgs =
		        Boolean.valueOf(ics.GetProperty(PACKALLARGS_PROPNAME,
		                "futuretense_xcel.ini", true));
		String rendermode = (String) args.get("rendermode");

		// A live or export rendermode is removed so it is not passed on as a parameter. The local
		// variable still holds it for the tests below; any other rendermode stays in args.
		if ((rendermode != null)
		        && (rendermode.equals("live") || rendermode.startsWith("export")))
			args.remove("rendermode");

		// The marker is always removed from args. Only the exact string "false" turns session
		// encoding off; sessionEncode reads the flag.
		String addSessionStr = (String) args.remove("ADDSESSION");
		if (addSessionStr != null && addSessionStr.equals("false")) {
			addSession = false;
		}

		String type = (String) args.get("c");
		String id = (String) args.get("cid");
		boolean isWrapperPage = false;
		// Removed so the wrapper name is never encoded as an argument. Its presence alone selects
		// the wrapper branch below.
		String wrapperpage = (String) args.remove("WRAPPERPAGE");
		boolean resolved = false;
		if (wrapperpage != null) {
			isWrapperPage = true;
		}

		// Vanity lookup is on by default: a missing system property means enabled, and a missing
		// isVanity means true. It also needs non-empty c and cid and a null or live rendermode, so
		// export renders never look up web references.
		final String disableVanityURL =
		        System.getProperty(SITES_DISABLEVANITYURL, "false");

		final String vanity = (String) args.get("isVanity");
		final boolean isVanity =
		        (vanity != null) ? Boolean.parseBoolean(vanity) : true;
		// Look up the vanity urls only if they are not disabled and the url is vanity.
		if (!Boolean.parseBoolean(disableVanityURL) && isVanity
		        && StringUtils.isNotEmpty(type)
		        && StringUtils.isNotEmpty(id) &&
				((rendermode == null) || rendermode.equals("live"))) {
			final WebReferencesManager manager = new WebReferencesManager(ics);
			final Map<String, String> hosts = new HashMap<String, String>();
			// cid must be numeric here. Long.valueOf throws NumberFormatException otherwise, and
			// the catch below only handles AssetException.
			final AssetId asset = new AssetIdImpl(type, Long.valueOf(id));

			final WebRootsManager webRootsManager = new WebRootsManager(ics);

			try {
				String deviceName = (String) args.get("d");
				// "default" is passed to the lookup as an empty device name; the d argument itself
				// keeps "default".
				deviceName =
				        "default".equals(deviceName) ? "" : deviceName;

				// WEBROOTNAME is removed from args only when this lookup runs.
				final List<WebReferencesBean> webreferences =
				        manager.getUrls(asset, (String) args.get("pagename"),
				                wrapperpage, (String) args.remove("WEBROOTNAME"),
                                deviceName);

				if ((webreferences != null) && webreferences.size() > 0) {

					for (WebReferencesBean webref : webreferences) {

						final String hostName = webref.getWebRoot();

						// Each distinct non-empty web root is resolved once. hosts maps the web
						// root name to the value returned by WebRootsManager.
						if (StringUtils.isNotEmpty(hostName)
						        && hosts.get(hostName) == null) {
							final String host =
							        webRootsManager.getWebRoot(hostName);

							hosts.put(hostName, host);
						}
					}

					// Both attributes are set only when at least one reference came back.
					super.setAttribute("webreferences", webreferences);
					super.setAttribute("hosts", hosts);
				}
			} catch (final AssetException e) {
				log
				        .error("Unable to get the webreferences for the asset "
				                + asset, e);
			}

		}

		if (!resolved) {

			// The flag is always removed from args and defaults to true.
			final String resolveStr = (String) args.remove("resolvetemplatefordevice");
			final boolean resolveTemplate = (null == resolveStr) ? true : Boolean.parseBoolean(resolveStr);

			// With a device, the pagename gets the "_" + device suffix only if a registered page
			// of that name exists. Example: "Site/Home" with d=mobile becomes "Site/Home_mobile"
			// if that page is registered, otherwise it stays "Site/Home".
			if (((String) args.get("d") != null) && resolveTemplate) {
				String pname = (String) args.remove("pagename");
				String device = (String) args.get("d");
				String temppagename = pname + "_" + device;
				PageData data = null;

				if ((ics != null)
						&& ((data = ics.getPageData(temppagename)) != null)
						&& data.isRegistered()) {
					pname = pname + "_" + device;
				}

				args.put("pagename", pname);
			} else {
				// The device argument is dropped whenever it is absent or template resolution is
				// turned off.
				args.remove("d");
			}

			// The wrapper receives pagename = wrapper page and childpagename = real page.
			// Everything left in args is packed into a single packedargs value.
			if (isWrapperPage == true) { // if a wrapper page has been
											// specified then encode all but that
											// specified in the wrapper page.
				Map<String, String> wrapperArgs = new HashMap<String, String>();
				pagename = (String) args.remove("pagename"); // save this as the
																// pagename of
																// the page
																// actually to
																// render
				wrapperArgs.put("pagename", wrapperpage); // this is the page
															// to render
				wrapperArgs.put("childpagename", pagename);
				wrappagename = wrapperpage;
				// In this case c, cid, p and rendermode become separate wrapper arguments, and
				// empty strings count as absent.
				if (!packAllArgs) {
					assetId = (String) args.remove("cid");

					if (assetId != null && assetId.length() == 0)
						assetId = null;
					if (assetId != null)
						wrapperArgs.put("cid", assetId);
					assetType = (String) args.remove("c");
					if (assetType != null && assetType.length() == 0)
						assetType = null;
					if (assetType != null)
						wrapperArgs.put("c", assetType);
					parentId = (String) args.remove("p");
					if (parentId != null && parentId.length() == 0)
						parentId = null;
					if (parentId != null)
						wrapperArgs.put("p", parentId);

					// The local rendermode survives its removal earlier on, so the wrapper
					// receives any rendermode that was supplied.
					if (rendermode != null) {
						// only remove if a
						// parameter
						args.remove("rendermode");
						wrapperArgs.put("rendermode", rendermode);
					}
				}

				// This packing runs after the removals above. packedargs therefore never holds
				// pagename or WRAPPERPAGE, and holds c, cid, p and rendermode only when
				// packAllArgs is true. If the packed string is empty, no packedargs is sent.
				String wrapEncodedStr = stringFromArgs(ics, args, true);
				if (wrapEncodedStr != null && wrapEncodedStr.length() > 0)
					wrapperArgs.put("packedargs", wrapEncodedStr);
				super.setParameters(wrapperArgs, ics);
			} else {
				super.setParameters(args, ics);
			}
		}

		// Export bookkeeping runs only for a missing or export rendermode. A live render sets
		// pagename and wrappagename only through the wrapper branch.
		if ((rendermode == null) || rendermode.startsWith("export")) {
			// record the remaining arguments so that the page can be
			// rendered again with them later
			mPackedArgs = new FTValList();
			// In the wrapper case, args has already lost pagename, which is why pagename is taken
			// from it only when there is no wrapper.
			mPackedArgs.putAll(args);
			mPackedArgs.remove("rendermode");

			if (!isWrapperPage) {
				// not a wrapper page, so pagename should exist as an argument
				pagename = (String) mPackedArgs.remove("pagename");
				wrappagename = pagename;
				if (!packAllArgs) {
					assetId = (String) mPackedArgs.remove("cid");
					assetType = (String) mPackedArgs.remove("c");
					parentId = (String) mPackedArgs.remove("p");
					if (parentId != null && parentId.length() == 0)
						parentId = null;
				}
			}

			// c, cid and p go into fields and out of mPackedArgs, so the file name's argument
			// string does not repeat them.
			if (packAllArgs) {
				assetId = (String) mPackedArgs.remove("cid");
				assetType = (String) mPackedArgs.remove("c");
				parentId = (String) mPackedArgs.remove("p");
				if (parentId != null && parentId.length() == 0)
					parentId = null;
			}

			// Fragment identifier
			String fragmentStr = (String) mPackedArgs.remove("fragment");
			if (fragmentStr != null && fragmentStr.length() > 0) {
				setFragment(fragmentStr);
			}

			// determine if the need a simpled name
			simpleNameStr = (String) mPackedArgs.remove("SIMPLENAME");
			if (simpleNameStr != null && simpleNameStr.equalsIgnoreCase("true")) {
				simpleName = true;
			}

			// determine if the need a simpled directory
			simpleDirStr = (String) mPackedArgs.remove("SIMPLEDIR");
			if (simpleDirStr != null && simpleDirStr.equalsIgnoreCase("true")) {
				simpleDir = true;
			}

			// determine if configured to include this page
			String needsExportStr = (String) mPackedArgs.remove(NEEDSEXPORT);
			if (needsExportStr != null
					&& needsExportStr.equalsIgnoreCase("false")) {
				needsExport = false;
			}

			// These are read with get, not removed. They therefore stay in mPackedArgs and appear
			// in the packed argument string of complex file names.
			mPreferredFileName = (String) args.get("PREFERREDFILE");
			mPreferredDirName = (String) args.get("PREFERREDDIR");
		}
	}

	@Override
    public String getDiskName(ICS ics)
	{
		// The name is computed once and cached. Later changes to overrides, limits or flags do not
		// change it.
		if (mDiskName != null)
			return mDiskName;
		StringBuffer sb = new StringBuffer();
		StringBuffer fileNameBuffer = new StringBuffer();

		// An asset id whose asset failed to load gives no disk name. This null is not cached, so
		// the check repeats on every call.
		if (asset == null && assetId != null)
		// the asset could not be loaded, so there is no disk name
		{
			return null;
		}

		if (oldTemplate) {
			getDiskNameForOldTemplate(ics, sb, fileNameBuffer);
		} else {
			if (assetType == null) {
				getDiskNameForNoAssetType(ics, sb, fileNameBuffer);
			} else {
				getDiskNameStandard(ics, sb, fileNameBuffer);
			}
		}

		// The preferred file name applies only when non-empty. A preferred directory applies even
		// when empty, giving "/", which the leading-slash strip below removes.
		if (mPreferredFileName != null && mPreferredFileName.length() > 0) {
			fileNameBuffer = new StringBuffer(mPreferredFileName);
		}
		if (mPreferredDirName != null) {
			sb = new StringBuffer(mPreferredDirName + "/");
		}

		// Check bounds on filename - allow for the separator after the root
		// folder
		int totalPathLength = fileNameBuffer.length() + sb.length()
				+ rootFolderLength + 1;
		if (totalPathLength > maxFileNameLength) {
			// Too long - we need to generate a shorter name
			log.warn("Path length longer than " + maxFileNameLength
					+ ". Will generate reduced output file name instead.");
			// Store the original one first
			String origPath = sb.toString();
			String origFile = fileNameBuffer.toString();

			// Now regenerate a new truncated one
			fileNameBuffer = new StringBuffer();
			sb = new StringBuffer();
			// The budget excludes the root and its separator: 255 - (20 + 1) = 234.
			getReducedLengthDiskName(ics, sb, fileNameBuffer, origPath,
					origFile, maxFileNameLength - (rootFolderLength + 1));
		}

		// Now join the path and the file name
		sb.append(fileNameBuffer);
		mDiskName = sb.toString();
		// The path always ends in "/" and may be just "/". Stripping the leading slash keeps the
		// name relative to the root, so "/FILE.html" becomes "FILE.html".
		if (mDiskName.startsWith("/")) {
			mDiskName = mDiskName.substring(1);
		}
		return mDiskName;
	}

	/**
	 * Called when the full original path and name is longer than the max
	 * allowed length. If the file name alone is too long, it is replaced by a
	 * name made from its hashcode, and the path is kept only if it still fits.
	 * Otherwise the file name is kept and the path is dropped.
	 * 
	 * @param ics
	 *            the ics
	 * @param pathNameBuffer
	 *            a buffer to result path
	 * @param fileNameBuffer
	 *            a buffer to result file name
	 * @param origPath
	 *            the original path
	 * @param origFile
	 *            the original file name
	 * @param maxTotalChars
	 *            of characters to use for path + file name
	 */
	protected void getReducedLengthDiskName(ICS ics,
			StringBuffer pathNameBuffer, StringBuffer fileNameBuffer,
			String origPath, String origFile, int maxTotalChars)
	{
		if (origFile.length() > maxTotalChars) {
			// File name too long by itself.
			// Generate a file name and use the hashcode
			int hashValue = origFile.hashCode();
			if (hashValue < 0) {
				hashValue = -hashValue;
			}
			// Example: a hash of -12345 gives "X_12345.html".
			fileNameBuffer.append("X_").append(hashValue);
			fileNameBuffer.append(HTML);

			if ((origPath.length() + fileNameBuffer.length()) <= maxTotalChars) {
				// We can add the path too, for the largest info
				pathNameBuffer.append(origPath);
			}
		} else {
			// Only the file name fits, so the path is dropped
			fileNameBuffer.append(origFile);
		}
	}

	/**
	 * This method is called by the export service when publishing pages. The
	 * export service uses two mechanisms to determine the name and location of
	 * pages: simple names and simple directory structures; or complex names and
	 * complex directory structures. Complex directory structure uses the
	 * parent page's id when no export path is available; and the complex file
	 * name structures uses the page name and arguments used to render the page
	 * to construct the file name. In contrast the simple file naming uses just
	 * the file name of the main asset.
	 * 
	 * Variations on these two methods can be produced by setting the
	 * SIMPLENAME=true and/or SIMPLEDIR=true properties on the tree that is
	 * being published. If neither property is set, then fully complexed file
	 * and directory structures are used.
	 * 
	 * @param ics
	 *            standard
	 * @param sb
	 *            partially constructed filename path string buffer big enough
	 *            for remainder of name
	 * @param fileNameBuffer
	 *            partially constructed filename string buffer
	 * 
	 */
	protected void getDiskNameStandard(ICS ics, StringBuffer sb,
			StringBuffer fileNameBuffer)
	{

		// The path is chosen in this order: the asset's own export path (non-site-plan assets),
		// then the site plan parent's path or id, then the page named by parentId (its path or
		// "parentId/"). simpleDir suppresses the id-based directories.
		String thePath = null;

		if (asset != null) {
			if (!(asset instanceof ISitePlan)) {
				String assetPath = asset.GetExportPath(ics, null, targetId);
				if ((assetPath != null) && (assetPath.length() > 0)) {
					thePath = assetPath;
				}
			} else {
				// asset is a siteplan, need to work out path from parent, with
				// parentId over ruling
				if (parentId == null) {
					// see if able to use asset's site plan parent
					ISitePlan thisPage = (ISitePlan) asset;
					IAsset parentPage = thisPage.GetParent(ics);
					if (parentPage != null) {
						// use parent
						String parentPath = parentPage.GetExportPath(ics, null,
								targetId);
						if ((parentPath != null) && (parentPath.length() > 0)) {
							thePath = parentPath;
						} else if (!simpleDir) {
							// The id carries no trailing slash; the check after this block adds
							// it.
							thePath = parentPage.Get("id");
						}
					} // have parent
				}
			}
		} // asset != null

		if (thePath == null) {
			// no asset path, so try parent
			if (parentId != null) {
				IAsset parentPage = Asset.callLoad(ics,
						TextTo.aLong(parentId), null, "Page", false);
				if (parentPage != null) {
					String parentPath = parentPage.GetExportPath(ics, null,
							targetId);
					if ((parentPath != null) && (parentPath.length() > 0)) {
						thePath = parentPath;
					} else if (!simpleDir) {
						thePath = parentId + "/";
					}
				}
			}// parent id != null
		}

		if (thePath != null) {
			sb.append(thePath);
		}
		// The path always ends with "/", even when no path was found.
		if (!sb.toString().endsWith("/")) {
			sb.append("/");
		}

		// Example of a complex name: pagename "Site/Detail", a packed string "lang=en&x=1" and
		// asset file "foo.html" give "Site-Detail_lang-en_x-1_foo.html".
		if (!simpleName) {
			// need to append _ to file name if not already there
			// append the rest of the asset name
			fileNameBuffer.append(pagename.replace('/', '-'));
			fileNameBuffer.append("_");
			String packedStr = stringFromArgs(ics, mPackedArgs, true);
			if (packedStr != null && packedStr.length() > 0) {
				// but the string which doesn't cause odd names
				String tempStr = packedStr.replace('&', '_');
				tempStr = tempStr.replace('=', '-');
				fileNameBuffer.append(tempStr);
			}
			// This keeps exactly one "_" before the asset file name when the packed string is
			// empty or already ends with "_".
			if (!fileNameBuffer.toString().endsWith("_")) {
				fileNameBuffer.append("_");
			}
		}

		// use the asset's file name, or a default one without an asset
		String fileName;
		if (asset != null) {
			fileName = asset.GetFileName(ics, null, targetId);
		} else {
			fileName = FILE + HTML;
		}

		// SIMPLENAME_args lists argument names separated by commas. Each non-blank value is
		// inserted before the extension as _key_value. Example: "foo.html" with lang=en gives
		// "foo_lang_en.html". Keys are not trimmed, so " lang" is looked up with its space.
		if (simpleName) {
			// if extra properties provided then
			// for each property provided (value in SIMPLENAME_args)
			// generate a short name unique string.
			final String SIMPLENAMEARGS = "SIMPLENAME_args";
			final String SIMPLENAMEDELIM = ",";
			String simplenamearg = (String) mPackedArgs
					.get(SIMPLENAMEARGS);

			if (simplenamearg != null) {
				StringTokenizer st = new StringTokenizer(simplenamearg,
						SIMPLENAMEDELIM);

				// don't break off any extension
				int pos = fileName.lastIndexOf('.');
				String suffix = "";
				if (pos != -1) {
					suffix = fileName.substring(pos);
				}
				fileName = fileName.substring(0,
						fileName.length() - suffix.length());

				while (st.hasMoreTokens()) {
					String key = st.nextToken();
					if (key != null) {
						String arg = (String) mPackedArgs.get(key);
						if (arg != null) {
							arg = arg.trim();
							if ((arg != null) && (arg.length() > 0)) {
								fileName += "_";
								fileName += key;
								fileName += "_";
								fileName += arg;
							}
						}
					}
				}

				fileName += suffix;
			}
		}
		fileNameBuffer.append(fileName);

	}

	/**
	 * Retrieves the exported disk name for a page in old template mode
	 * 
	 * @param ics
	 *            standard
	 * @param sb
	 *            partially build disk name string buffer big enough for rest of
	 *            name
	 * @param fileNameBuffer
	 *            partially constructed filename string buffer
	 */
	protected void getDiskNameForOldTemplate(ICS ics,
	        StringBuffer sb, StringBuffer fileNameBuffer)
	{

		String assetPath;
		// A non-Page asset uses its own path, or else the parent Page's path with export forced. A
		// Page asset always uses its own path with export forced. The parent is loaded as "Page"
		// and cast to Page.
		if (!assetType.equals("Page")) {
			// use parent pages path if not page or no path
			assetPath = asset.GetExportPath(ics, null, targetId);
			if ((assetPath == null) || (assetPath.length() == 0)) {
				// see if parent's path
				if (parentId != null) {
					// check parent
					IAsset parentAsset = Asset.callLoad(ics,
							TextTo.aLong(parentId), null, "Page", false);
					if (parentAsset != null) {
						Page parentPage = (Page) parentAsset;
						// force it to be exported
						assetPath = parentPage.GetExportPath(ics, null,
								targetId, true);
					}
				}// parent id != null
			}
		} else {
			// use current pages path
			Page thisPage = (Page) asset;
			assetPath = thisPage.GetExportPath(ics, null, targetId, true);
		}
		if ((assetPath != null) && (assetPath.length() > 0)) {
			sb.append(assetPath); // should end /
		}

		if (!sb.toString().endsWith("/")) {
			sb.append("/");
		}

		// append the page name
		if (asset != null) {
			fileNameBuffer.append(asset.GetFileName(ics, null, targetId));
		} else {
			fileNameBuffer.append(FILE);
			fileNameBuffer.append(HTML);
		}
	}

	/**
	 * Retrieves the exported disk name for a page without asset type (needed
	 * for supporting pagelets)
	 * 
	 * @param ics
	 *            standard
	 * @param sb
	 *            partially build disk name string buffer big enough for rest of
	 *            name
	 * @param fileNameBuffer
	 *            partially constructed filename string buffer
	 */
	protected void getDiskNameForNoAssetType(ICS ics,
			StringBuffer sb, StringBuffer fileNameBuffer)
	{

		// The directory comes from the parentId page's export path, or else "parentId/" unless
		// simpleDir is set.
		if (parentId != null) {
			// check parent for dir
			IAsset parentPage = Asset.callLoad(ics, TextTo.aLong(parentId),
					null, "Page", false);
			if (parentPage != null) {
				String parentPath = parentPage.GetExportPath(ics, null,
						targetId);
				if ((parentPath != null) && (parentPath.length() > 0)) {
					sb.append(parentPath);
				} else if (!simpleDir) {
					sb.append(parentId);
					sb.append("/");
				}
			}
		}

		if (!sb.toString().endsWith("/")) {
			sb.append("/");
		}

		// append the page name
		if (!simpleName) {
			// need to append _ to file name if not already there
			// append the rest of the asset name
			fileNameBuffer.append(pagename.replace('/', '-'));
			fileNameBuffer.append("_");
			String packedStr = stringFromArgs(ics, mPackedArgs, true);
			if (packedStr != null && packedStr.length() > 0) {
				// but the string which doesn't cause odd names
				String tempStr = packedStr.replace('&', '_');
				tempStr = tempStr.replace('=', '-');
				fileNameBuffer.append(tempStr);
			}
			if (!fileNameBuffer.toString().endsWith("_")) {
				fileNameBuffer.append("_");
			}
		}
		// Example: pagename "Site/Pagelet", no packed arguments and no asset id give
		// "Site-Pagelet_FILE.html"; with simpleName it is just "FILE.html".
		if (assetId != null) {
			fileNameBuffer.append(assetId);
		} else {
			fileNameBuffer.append(FILE);
		}
		fileNameBuffer.append(HTML);
	}

    public byte[] getBits(ICS ics)
	{
		// render the page through the wrapper page with the encoded arguments
		if (mDiskName == null) {
			// The disk name must exist before rendering, because its directory goes into
			// rendermode.
			getDiskName(ics); // make sure have set the name
		}
		FTValList mArgs = new FTValList();
		mArgs.putAll(getRawParameters());
		// The page to render is supplied separately through the page value of the wrapper call.
		mArgs.removeVal("pagename");
		String diskName = getDiskName(ics);
		String path = "";
		if (Utilities.goodString(diskName)) {
			int lastSlash = diskName.lastIndexOf("/");
			if (lastSlash != -1) {
				path = diskName.substring(0, lastSlash);
			}
		}
		// Example: target 42 and disk name "news/item.html" give "export42news", with no separator
		// between the target and the path.
		mArgs.setValString("rendermode", "export" + targetId + path);
		// a list of all the asset actually encountered while rendering
		ics.SetObj("_MyItemList_", new Hashtable());
		String argsStr = ics.encode(null, mArgs, false);
		FTValList wrapperHash = new FTValList();
		wrapperHash.setValString("args", argsStr);
		wrapperHash.setValString("page", wrappagename);
		String page = ics.ReadPage(WRAPPERPAGE, wrapperHash);
		ics.ClearErrno();// some errors in page read force the error code
							// to be set
		// flush the wrapper page so that it can be re-used right away with a
		// new argument list
		FTValList inList = new FTValList();
		inList.setValString("ftcmd", "flushpage");
		inList.setValString("pagename", WRAPPERPAGE);
		// The wrapper page is flushed so the next reference can render it at once with a new
		// argument list.
		ics.CatalogManager(inList);

		// Now check what assets that might have been published as part of this
		// publish
		// Process the _MyItemList_ list
		Hashtable keyArray = (Hashtable) ics.GetObj("_MyItemList_");
		if (keyArray != null) {
			FTValList list = new FTValList();
			Enumeration enoom = keyArray.keys();
			while (enoom.hasMoreElements()) { // for each asset
				String key = (String) enoom.nextElement();
				// Only keys of the form "asset-<id>:<type>" are handled, for example
				// "asset-123:Article". The substring assumes "asset-" is at the start, and the id
				// must be numeric.
				int pos = key.indexOf(":");

				// This command can "see" both publishable and non-publishable
				// assets (and when we later ask
				// for their STATUS, we don't get it)
				if (pos != -1 && key.indexOf("asset-") > -1) {
					String assetIDString = key
							.substring("asset-".length(), pos);

					// Extract the type and create an IPublishSubAsset instance
					// of that type
					String assetType = key.substring(pos + 1);
					Long assetID = new Long(assetIDString);

					IPublishSubAsset checkAsset = PublishSubAssetFactory.make(
							assetType, assetID, null);

					IPublishSubAssets collector = PublishSubAssetsFactory
							.make(ics);

					// Only assets the collector does not already hold are read from the database,
					// with their updateddate. Assets that return no rows are skipped.
					if (!collector.isPresent(checkAsset)) {
						// If is not present, try and load it from the DB
						list.setValString("id", assetIDString);
						IList x = Asset.List(ics, list, null, assetType);

						if (x.hasData()) {
							// Extract the date and stuff into the holder

							try {
								String assetDate = x.getValue("updateddate");
								checkAsset = PublishSubAssetFactory.make(
										assetType, assetID, null, assetDate);
								collector.add(checkAsset);
							} catch (NoSuchFieldException e) {
								// Impossible exception (because we just asked
								// for the data to be part of the list...)
								log.error(
										"Impossible exception getting field from list",
										e);
							}
						}
					}
				}
			}

		}

		//cleanup memory
		mPackedArgs.removeAll();
		// These fields are cleared after one render, so getBits runs once per reference. The log
		// call below still gets the disk name only because it is cached.
		mPackedArgs=null;
		asset=null;
		targetId=null;
		simpleNameStr=null;
		simpleDirStr=null;

		// A null page means the render failed: it is logged as renderfailed and null is returned.
		if (page != null) {
			log(ics, false);
			return page.getBytes();
		}

		log(ics, true);
		return null;
	}

    public boolean isObsolete(ICS ics) {
		return this.isobsolete;
	}

    public boolean needsExport(ICS ics)
	{

		// Side effect: a status of "VO" marks the page obsolete, so isObsolete reflects the asset
		// only after this has run.
		if (this.asset != null) {
			Object status = asset.Get("status");
			if (status.equals("VO")) {
				this.isobsolete = true;
			}
		}

		if (assetId == null) {// site plan child assets will not have this set
			return needsExport;
		}
		String reference = (String) getKey(ics);
		Long id = getAssetId();

		IPublishKey key = ExportKeyFactory.make(reference, id);

		// An approved page returns the EXPORT flag. Otherwise the key is recorded and false is
		// returned. A check that throws counts as not approved.
		if (checkPageApproved(ics, key)) {
			// If the asset is approved for this target
			return needsExport;
		} else {
			recordPublishKey(ics, key);
			return false;
		}
	}

	@Override
    public Long getAssetId()
	{
		if (assetId == null) {
			return null;
		}
		return new Long(assetId);
	}

	@Override
    public boolean sessionEncode() {
		boolean encode = super.sessionEncode();
		// A session is added only if both the superclass and the ADDSESSION argument allow it.
		if (encode) {
			encode = addSession;
		}
		return encode;
	}

	/**
	 * Check if the asset has been approved before.
	 * 
	 * @param ics
	 * @param element
	 * @return <code>true</code> if asset is approved, <code>false</code>
	 *         otherwise
	 */
	protected boolean checkPageApproved(ICS ics, IPublishKey element)
	{
		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			return aa.checkKeyApproved(targetId, element);
		} catch (AssetException e) {
			String errMsg = "PageRef: checkPageApproved: " + e.getMessage();
			log.error(errMsg, e);
			return false;
		}
	}

	/**
	 * record the asset in the approved list
	 * 
	 * @param ics
	 * @param element
	 */
	protected void recordPublishKey(ICS ics, IPublishKey element)
	{
		try {
			IApprovedAssets aa = ApprovedAssetsFactory.make(ics);
			aa.recordPublishKey(targetId, element);
		} catch (AssetException e) {
			String errMsg = "PageRef: recordPublishKey: " + e.getMessage();
			log.error(errMsg, e);

		}
	}

	@Override
    public boolean init(ICS ics)
	{
		try {
			try {
				String maxFileName = XcelProperties.getRequiredProperty(ics,
						"xcelerate.exportmaxfilename");
				// A non-numeric value sets errno -12007 and throws AssetException, which the outer
				// catch turns into false.
				maxFileNameLength = Integer.parseInt(maxFileName);
			} catch (NumberFormatException e) {
				log.error("Failure setting max filename length", e);
				ics.SetErrno(XcelErrorCode.BAD_VALUE);
				throw new AssetException(e.getMessage(), false);
			}
			BaseExportService baseService = ExportServiceFactory
					.getExportService(ics);
			// Only XcelExportService supplies the target settings; any other export service fails
			// init.
			if ((baseService instanceof XcelExportService) == false) {
				return false;
			}
			XcelExportService service = (XcelExportService) baseService;
			rootFolderLength = service.getRootFolderLength();

			targetId = service.getTargetId();
			oldTemplate = service.useOldTemplate();
			// Target-level naming applies only where the page arguments did not set SIMPLENAME or
			// SIMPLEDIR.
			if (simpleNameStr == null) {
				simpleName = service.useSimpleName();
			}
			if (simpleDirStr == null) {
				simpleDir = service.useSimpleDir();
			}

			// record the dependency on the export to this target
			CacheManager.RecordItem(ics, "export-" + targetId.toString());

			asset = null;
			// Without both a type and an id there is nothing to load, and init succeeds with asset
			// null. A failed load returns false.
			if ((assetType == null) || (assetId == null)) {
				return true;
			}
			asset = Asset.callLoad(ics, TextTo.aLong(assetId), null, assetType,
					false);
			if (asset != null) {
				return true;
			}

			return false;
		} catch (AssetException e) {
			log.error(e.toString(), e);
			return false;
		}
	}

	@Override
    public boolean init(ICS ics, Long target) throws AssetException
	{
		// A root folder length of 0 means no root is counted in the path limit.
		return init(ics, target, 0);

	}

	/**
	 * Loads the asset and reads the naming settings of the publish target.
	 * 
	 * @param ics
	 *            standard
	 * @param target
	 *            id
	 * @param rootFolderLength
	 *            of basic root folder
	 * @return true if can be used to render page
	 */
	public boolean init(ICS ics, Long target, int rootFolderLength)
			throws AssetException
	{
		// Unlike init(ICS), this variant lets AssetException reach the caller.
		try {
			String maxFileName = XcelProperties.getRequiredProperty(ics,
					"xcelerate.exportmaxfilename");
			maxFileNameLength = Integer.parseInt(maxFileName);
		} catch (NumberFormatException e) {
			log.error("Error setting max file name length", e);
			ics.SetErrno(XcelErrorCode.BAD_VALUE);
			throw new AssetException(e.getMessage(), false);
		}
		this.rootFolderLength = rootFolderLength;
		asset = null;
		// The asset is loaded before the target is checked, so a null target still costs a load.
		if ((assetType != null) && (assetId != null)) {
			asset = Asset.callLoad(ics, TextTo.aLong(assetId), null, assetType,
					false);
			if (asset == null) {
				return false; // not a valid asset
			}
		}
		if (target == null) {
			return false;
		}
		targetId = target;
		IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
		IPubTarget pubtgt = pubtgtmgr
				.loadID(target.toString());
		if (pubtgt == null) {
			return false;
		}
		// override if not already set
		if (simpleNameStr == null) {
			String useSimpleName = pubtgt.getFactor("SIMPLENAME");
			if ((useSimpleName != null)
					&& (useSimpleName.equalsIgnoreCase("true"))) {
				simpleName = true;
			}
		}
		if (simpleDirStr == null) {
			String useSimpleDir = pubtgt.getFactor("SIMPLEDIR");
			if ((useSimpleDir != null)
					&& (useSimpleDir.equalsIgnoreCase("true"))) {
				simpleDir = true;
			}
		}
		String useOldTemplate = pubtgt.getFactor(OLDTEMPLATE);
		if ((useOldTemplate != null)
				&& (useOldTemplate.equalsIgnoreCase("true"))) {
			oldTemplate = true;
		}
		return true;
	}

	/**
	 * log the details of the page
	 * 
	 * @param ics
	 * @param renderFailed
	 *            boolean indicating whether Exported successfully or whether
	 *            there were errors on the render
	 */
	protected void log(ICS ics, boolean renderFailed)
	{
		// The line reads "#exporting" or "#renderfailed", then the asset id (empty if none), the
		// key and the disk name, separated by tabs. It is both streamed into the output and
		// logged.
		String log = "\n";
		if (renderFailed) {
			log += "#renderfailed\t";
		} else {
			log += "#exporting\t";
		}
		if (assetId != null) {
			log += assetId;
		}
		log += "\t";
		log += (String) getKey(ics);
		log += "\t";
		log += getDiskName(ics);

		ics.StreamText(log);
		if (renderFailed) {
			Reference.log.error(log);
		} else {
			Reference.log.info(log);
		}
	}

	@Override
    public String toString() {
		String str = "PageRef:";
		if (mKey != null) {
			str += mKey;
		} else {
			str += pagename + ":" + ((assetId != null) ? assetId : "") + ":"
			        + assetType;
		}
		return str;
	}

	@Override
	public String getPagename(ICS ics) {
		String retval = pagename; // the page within the wrapper page
		// output the pagename & wrapperpage but just the pagename if the
		// wrapperpage is the same
		if (!wrappagename.equals(pagename)) {

			retval += "&WRAPPERPAGE="+wrappagename;
		}
		return retval;
	}

	@Override
	public Object getKey(ICS ics) {
		String key = null;
		if (!wrappagename.equals(pagename)) {
			final Map parameters = this.getRawParameters();
			final String packedargs = (String) parameters.get("packedargs");
			final String childpagename = (String) parameters
					.get("childpagename");
			final String c = (String) parameters.get("c");
			final String cid = (String) parameters.get("cid");
			final String p = (String) parameters.get("p");
			// The wrapper key has a fixed order: WRAPPERPAGE, child pagename, then c, cid and p,
			// then packedargs. Example start: "WRAPPERPAGE=W&pagename=Site%2FDetail". Only the two
			// page names are URL-encoded.
			key = "WRAPPERPAGE=" + URLEncoder.encode(wrappagename) + "&"
					+ "pagename" + "=" + URLEncoder.encode(childpagename);

			// Add c, cid and p only if packallargs is false.
			final boolean packAllArgs = Boolean.valueOf(ics.GetProperty(
					"xcelerate.render.getpageurl.packallargs",
					"futuretense_xcel.ini", true));

			if (!packAllArgs) {
				if (c != null) {

					key += "&c=" + c;
				}
				if (cid != null) {

					key += "&cid=" + cid;
				}

				if (p != null) {

					key += "&p=" + p;
				}
			}
			if (null != packedargs) {
				key += "&" + packedargs;
			}

		} else {
			key = (String) super.getKey(ics, true);
		}

		// A page without an asset id (a pagelet or site plan child) gives a null id.
		final ExportKey expKey = new ExportKey(key, getAssetId());
		return expKey.getReference();
	}

}
