/*
 * Builds an export reference to one blob stored in a database table column, supplying both the
 * blob's bytes and a relative disk path to write them to. setParameters reads the table, column,
 * key, where value and naming hints from the argument map. Unless vanity URLs are disabled by a
 * system property, it also attaches the asset's web references and their resolved hosts as
 * attributes. init replaces the default length limit and root folder length with configured
 * values. getDiskName and getBits each run query when their value is missing; query fetches the
 * row, picks a file name and shortens the path when it would be too long.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Export.Reference;
import COM.FutureTense.Export.ReferenceException;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.WebReferencesManager;
import com.zalralix.xcelerate.asset.WebRootsManager;
import com.zalralix.xcelerate.interfaces.ExportServiceFactory;
import com.zalralix.xcelerate.interfaces.IBlobRef;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BlobRef extends Reference implements IBlobRef {
  
	private static final String SITES_DISABLEVANITYURL = "sites.disablevanityurl";
	protected String mTable;
	protected String mCol;
	protected String mKey;
	protected String mWhere;

	protected String mBlobName;
	protected String mDirName;
	/**
	 * Cleared only when SIMPLENAME is "false"; query then always prefixes the name with key, where
	 * value and column.
	 */
	protected boolean simpleName = true;
	/**
	 * Longest allowed full path, read from xcelerate.exportmaxfilename once init runs; query
	 * compares it against the path plus rootFolderLength and two separators.
	 */
	protected int maxFileNameLength = 255;
	protected int rootFolderLength = 0;

	@Override
	public void setParameters(Map args, ICS ics) throws ReferenceException {
		mTable = (String) args.get("blobtable");
		mCol = (String) args.get("blobcol");
		mKey = (String) args.get("blobkey");
		mWhere = (String) args.get("blobwhere");

		mBlobName = (String) args.get("PREFERREDFILE");
		mDirName = (String) args.get("PREFERREDDIR");
		String s = (String) args.get("SIMPLENAME");
		if (s != null && s.equalsIgnoreCase("false"))
			simpleName = false;

		
		// The vanity URL lookup runs unless sites.disablevanityurl is set to true; a missing or
		// unparsable value counts as false.
		String disableVanityURL = System.getProperty(SITES_DISABLEVANITYURL, "false");
		if(!Boolean.parseBoolean(disableVanityURL)){
			if (StringUtils.isNotEmpty(mTable) && StringUtils.isNotEmpty(mCol) &&
					StringUtils.isNotEmpty(mKey) ) {
				WebReferencesManager manager = new WebReferencesManager(ics);
				Map<String, String> hosts = new HashMap<String,String>();
				String fieldValue = mTable + ":" + mWhere;
				WebRootsManager webRootsManager = new WebRootsManager(ics);
				try {
					// WEBROOTNAME is removed from args here, so super.setParameters below no
					// longer sees it. The lookup value is the table and where value joined by a
					// colon, e.g. "Blobs:42".
					List<WebReferencesBean> webreferences = manager.getUrls(mWhere, fieldValue,
								(String) args.remove("WEBROOTNAME"));
					if ( webreferences != null && webreferences.size() > 0 ) {
						for(WebReferencesBean webref : webreferences){
							String hostName = webref.getWebRoot();
							// Each distinct web root name is resolved to its host once; empty
							// names are left out.
							if(StringUtils.isNotEmpty(hostName) && hosts.get(hostName) == null){
									String host = webRootsManager.getWebRoot(hostName);
									hosts.put(hostName, host);
							}
						}
						super.setAttribute("webreferences", webreferences);
						super.setAttribute("hosts", hosts);
					}
				} catch (AssetException e) {
					// A lookup failure is only logged; the reference is still set up, just without
					// the webreferences and hosts attributes.
					log.error("Unable to get the webreferences for the asset " + mWhere + fieldValue,e);
				}
			}
		}
		super.setParameters(args, ics);
	}

	/**
	 * Returns the disk name, running the blob query on first use.
	 */
	@Override
	public String getDiskName(ICS ics) {
		if (mDiskName == null)
			query(ics);

		return mDiskName;
	}

	/**
	 * Returns the blob bytes, querying when none are held, then drops its own copy so the array
	 * isn't kept; a later call queries again.
	 */
	public byte[] getBits(ICS ics) {
		if (mBits == null)
			query(ics);

		byte[] b = mBits;
		mBits = null;
		return b;
	}

	protected void query(ICS ics) {

		StringBuffer err = new StringBuffer();

		// mKey serves as both the variable name and the column SelectTo filters on. The where
		// value is put into that ICS variable for the select, and right after it the caller's
		// previous value is restored, or removed if there was none.
		String old = ics.GetVar(mKey);
		ics.SetVar(mKey, mWhere);
		IList list = (IList) ics.SelectTo(mTable, mCol, mKey, null, 1, null,
				true, err);

		if (old != null)
			ics.SetVar(mKey, old);
		else
			ics.RemoveVar(mKey);

		if (list != null && list.hasData()) {
			// A preferred file name wins; otherwise the column's stored value is used, with
			// backslashes turned into forward slashes.
			if ((mBlobName == null) || (mBlobName.length() == 0)) {
				try {
					mBlobName = list.getValue(mCol);
					mBlobName = mBlobName.replace('\\', '/');
				} catch (java.lang.NoSuchFieldException e) {
					e.printStackTrace();
					System.out.println("BlobRef:" + (String) getKey(ics)
							+ ":No such column " + mCol);
				}
			}
			// Columns whose names start with "url" are read through getFileData; any other column
			// is read as a byte array object. A read failure leaves mBits null.
			if (mCol.startsWith("url")) {
				try {
					mBits = list.getFileData(mCol);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("BlobRef:" + (String) getKey(ics)
							+ ":Failed to read blob");
				}
			} else {
				try {
					mBits = (byte[]) list.getObject(mCol);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("BlobRef:" + (String) getKey(ics)
							+ ":Failed to read blob");
				}
			}
		}

		// The selected list is released by registering null under its name once the values are
		// copied out.
		if (list != null)
			ics.RegisterList(list.getName(), null);

		// Example: key "id", where "42", column "urldata" and no name found gives
		// "id_42_urldata_". With SIMPLENAME false, a found name "a.png" gives
		// "id_42_urldata_a.png".
		if (!simpleName || mBlobName == null) {
			mBlobName = mKey + "_" + mWhere + "_" + mCol + "_"
					+ ((mBlobName == null) ? "" : mBlobName);
		}

		//
		// Figure out a sensible, unique name for this blob
		// we chose to combine the key and column name so that
		// in cases where the blob is used in two places with
		// different processing, we can differentiate them.
		//
		StringBuffer pathPart = new StringBuffer();
		// The directory is PREFERREDDIR when given, else the table name.
		if ((mDirName == null) || (mDirName.length() == 0))
			pathPart.append(mTable);
		else
			pathPart.append(mDirName);
		pathPart.append("/");

		StringBuffer filePart = new StringBuffer();
		filePart.append(mBlobName);
		boolean rename = false;

		if (mBlobName != null) {
			// Counts the directory, the file name and rootFolderLength plus two separator
			// characters. Example: "images/" (7) plus a 240-character name with rootFolderLength
			// 10 gives 7 + 240 + 1 + 10 + 1 = 259, over 255, so the name is shortened.
			int pathLength = pathPart.length() + filePart.length() + 1 + rootFolderLength
					+ 1 ; 
			if (pathLength > maxFileNameLength)
				rename = true;
		}

		if (rename) {
			String origPath = pathPart.toString();
			String origFile = filePart.toString();
			pathPart = new StringBuffer();
			filePart = new StringBuffer();
			// The limit passed on is what remains after the root folder and one separator, e.g.
			// 255 - 11 = 244.
			getReducedLengthDiskName(ics, pathPart, filePart, origPath, origFile,
					maxFileNameLength - (this.rootFolderLength + 1)); 
		}
		pathPart.append(filePart);
		mDiskName = pathPart.toString();
	}

	/**
	 * Fills the two empty buffers. When the file name alone exceeds maxTotalChars, it becomes "X_"
	 * plus the absolute String hash plus the original extension, and the directory is kept only if
	 * it still fits. Otherwise the name is kept unchanged and the directory is left out, so in the
	 * 259-character example the 240-character name fits in 244 and becomes the whole disk name.
	 */
	protected void getReducedLengthDiskName(ICS ics, StringBuffer pathNameBuffer, StringBuffer fileNameBuffer,
			String origPath, String origFile, int maxTotalChars) {

		if (origFile.length() > maxTotalChars) {
			// Replace the name by its hash, keeping the extension.
			int y = origFile.lastIndexOf(".");
			// With no dot, y is the name's length and no extension is appended.
			y = (y == -1) ? origFile.length() : y;
			int hashValue = origFile.hashCode();
			if (hashValue < 0)
				hashValue = 0 - hashValue; //absolute value
			fileNameBuffer.append(("X_"));
			fileNameBuffer.append(hashValue);
			fileNameBuffer.append(origFile.substring(y));

			if ((origPath.length() + fileNameBuffer.length()) <= maxTotalChars)
				pathNameBuffer.append(origPath);
		} else {
			// Output the filename as normal.
			fileNameBuffer.append(origFile);
		}

	}
	
	/**
	 * Every blob reference reports that it needs export.
	 */
	public boolean needsExport(ICS ics) {
		return true;
	}

	@Override
	public boolean init(ICS ics) {
		try {
			//Get the maxFileName property and calc the root folder length
			String maxFileName = XcelProperties.getRequiredProperty(ics, "xcelerate.exportmaxfilename");
			try {
				this.maxFileNameLength = Integer.parseInt(maxFileName);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				int status = XcelErrorCode.BAD_VALUE;
				ics.SetErrno(status);
				throw new AssetException(e.getMessage(), false);
			}

			BaseExportService baseService = ExportServiceFactory.getExportService(ics);
			// Only XcelExportService supplies the root folder length; any other service makes init
			// return false.
			if (baseService instanceof XcelExportService) {
				XcelExportService service = (XcelExportService)baseService;
				rootFolderLength = service.getRootFolderLength();
			} else {
				return false;
			}
		} catch (AssetException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		String str = "BlobRef:";
		if (mKey != null) {
			str = str + mKey;
		} else {
			str = str + mTable + ":" + mCol + ":" + mKey + ":" + mWhere;
		}
		return str;
	}
}
