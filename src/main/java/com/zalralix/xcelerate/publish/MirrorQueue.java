/*
 * Collects catalog rows, asset rows, row deletions and tree nodes for one publish session, then
 * pushes them to a remote target over HTTP or HTTPS. The constructor resolves the target URL,
 * credentials and proxy, builds the CatalogManager URL and tries a login; a failure at any point
 * there sets status false. Callers queue work with sendRow, sendDelete, sendSubtree, sendAssets
 * and sendAll, which fill objectCatalogs and treeCatalogs and set the has* flags. send pushes
 * queued deletes first, one deleterow post per key, and then extracts rows with SQL and pushes
 * them, together with tree nodes, through a single ics.Mirror call. close flushes, may run a
 * presave element remotely, calls each asset class's static mirrorEnd and flushes again, while
 * cancel calls mirrorAbort instead; once status is false or the queue is closed, sendRow,
 * sendDelete and sendSubtree return without queuing anything.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTTreeNode;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.FormPoster;
import COM.FutureTense.Util.ftStatusCode;

import com.ralbevex.cs.core.util.ChunkedListIterator;
import com.ralbevex.security.util.CSRFUtility;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.DependentAssetSet;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IMirrorKey;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IPubSessionManager;
import com.zalralix.xcelerate.interfaces.IPublishSubAsset;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;
import com.zalralix.xcelerate.interfaces.PubSessionManagerFactory;
import com.zalralix.xcelerate.interfaces.PublishSubAssetFactory;
import com.zalralix.xcelerate.interfaces.PublishSubAssetsFactory;
import com.zalralix.xcelerate.interfaces.PublishedAssetFactory;
import com.zalralix.xcelerate.interfaces.PublishedAssetsFactory;
import com.zalralix.xcelerate.util.FTCSResult;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MirrorQueue
{
	// Keys are table names, values are MirrorQueueEntry objects
	Properties objectCatalogs = new Properties();
	/**
	 * Maps an asset type name to its AssetType and is filled only when sendRow(IAsset) creates a
	 * new entry; cancel walks it to call mirrorAbort, and neither send nor close removes anything
	 * from it.
	 */
	Hashtable assettypes = new Hashtable();
	// Keys are tree names, values are tables of tree node ids
	Properties treeCatalogs = new Properties();
	/**
	 * hasSendRows is set by the sendRow overloads and sendSubtree and is cleared after a
	 * successful send; hasDeleteRows is set by sendDelete and makes sendDeletes1 do work;
	 * hasAssets gates the presave element in close.
	 */
	private boolean hasSendRows = false, hasDeleteRows = false, hasAssets = false;
	/**
	 * Set to false by close and cancel; closed() combines it with status, so a closed queue
	 * ignores further queuing calls.
	 */
	private boolean isOpen = true;
	private String remoteControlElement;
	private final String ADDRESS_FACTOR = "dest";
	private final String REMOTEUSER_FACTOR = "REMOTEUSER";
	private final String REMOTEPASS_FACTOR = "REMOTEPASS";
	private final String REMOTEINI_FACTOR = "REMOTEINI";
	private static final String PROXYSERVER_FACTOR = "PROXYSERVER";
	private static final String PROXYPORT_FACTOR = "PROXYPORT";
	private static final String PROXYUSER_FACTOR = "PROXYUSER";
	private static final String PROXYPASSWORD_FACTOR = "PROXYPASSWORD";
	private final String CACHE_FACTOR = "CACHE";
	/**
	 * Records the first failure; nothing in the class sets it back to true, so after one error
	 * every later queuing call returns early and close returns false.
	 */
	private boolean status = true;
	/**
	 * Supplies the factors read in the constructor, the publish target id, the object id sent as a
	 * logging header and the ID used to log remote failures, and is passed to the asset classes'
	 * mirror hooks.
	 */
	IPubSession session = null;

	private String sTarget;
	private String sUsername;
	private String sPassword;
	private String sCGIPrefix;
	private String sAppRoot;
	private String sTargetIniFile;
	private int nPort;
	private boolean bUseProxy;
	private boolean bUseHTTPS;
	private int nHTTPVersion;
	/**
	 * The CatalogManager URL with its inifile argument, built once in the constructor and reused
	 * by remoteExecute and sendDeletes1 for every login and post.
	 */
	private StringBuffer remoteCM_URL = null;
	private Long targetId;
	/**
	 * True only when the CACHE factor is exactly "true"; it is passed to ics.SQL, and lists are
	 * flushed after use only when it is false.
	 */
	private boolean cacheArgument = false;
	/**
	 * Batch size for sendDeletes, which puts up to this many numbered keys into one deleterows
	 * post.
	 */
	private final static int MAX_DELETE_ROWS = 20;
	/**
	 * Chunk size for the IN list in sendRows; for example 2500 queued keys give three queries with
	 * 1000, 1000 and 500 keys.
	 */
	private final static int MAX_IN_EXPRESSIONS = 1000;
	private static final Log publishLog = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");
	/**
	 * Open a mirror queue
	 * 
	 * @param ics
	 * @param session
	 */
	public MirrorQueue(ICS ics, IPubSession session, String remoteControlElement, String address)
	{
		this.session = session;
		this.remoteControlElement = remoteControlElement;
		// An explicit address takes precedence over the session's "dest" factor.
		String targetText = null;
		{
			if (address != null)
				targetText = address;
			else
				targetText = session.getFactor(ics, ADDRESS_FACTOR);
		}
		String remoteUser = session.getFactor(ics, REMOTEUSER_FACTOR);
		// Only the session factor is decrypted; the cs.mirrorpassword fallback below is used as it
		// is.
		String remotePass = Utilities.decryptString(session.getFactor(ics, REMOTEPASS_FACTOR));
		String remoteIni = session.getFactor(ics, REMOTEINI_FACTOR);
		String cacheArgumentText = session.getFactor(ics, CACHE_FACTOR);
		// Without an address, the method returns before the host, port and URL fields are set, and
		// status false makes every later queuing call a no-op.
		if (targetText == null)
		{
			ErrorCode.Set(ics, XcelErrorCode.MISSING_FACTOR, ADDRESS_FACTOR);
			status = false;
			ics.LogMsg("error form MirrorQueue create: missing factor: address");
			return;
		}
		if (remoteUser == null)
			remoteUser = XcelProperties.getProperty(ics, "cs.mirroruser");
		if (remotePass == null)
			remotePass = XcelProperties.getProperty(ics, "cs.mirrorpassword");
		if (remoteIni == null)
			remoteIni = XcelProperties.getProperty(ics, "xcelerate.mirrorini");
		// Any other value, including "TRUE", leaves caching off.
		if (cacheArgumentText != null && cacheArgumentText.equals("true"))
			cacheArgument = true;
		sUsername = remoteUser;
		sPassword = remotePass;
		sTargetIniFile = remoteIni;
		try
		{
			URL targetURL = new URL(targetText);
			sTarget = targetURL.getHost();
			String path = targetURL.getFile();
			int lastSlash = path.lastIndexOf('/');
			sCGIPrefix = path.substring(0, lastSlash + 1);
			sAppRoot = path.substring(lastSlash + 1);
			nPort = targetURL.getPort();
			// URL reports -1 when no port is given; storing 0 makes every URL builder here leave
			// the port out, as they also do for 80.
			if (nPort == -1)
				nPort = 0;
			String protocol = targetURL.getProtocol();
			if (protocol.equalsIgnoreCase("HTTPS"))
			{
				bUseHTTPS = true;
			} else if (protocol.equalsIgnoreCase("HTTP"))
				bUseHTTPS = false;
			else
			{
				ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE, "URL: " + targetURL.toString() + " Must be HTTP or HTTPS");
				status = false;
				ics.LogMsg("error from MirrorQueue create using URL: " + targetURL.toString() + " Must be HTTP or HTTPS");
			}
		} catch (MalformedURLException ex)
		{
			ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE, "Malformed URL," + ex.getMessage());
			status = false;
			ics.LogMsg("error from MirrorQueue create: Malformed URL" + ex.getMessage());
			return;
		}
		// read proxy parameters from the publish session
		// if missing there then read them from the properties
		proxyserver = session.getFactor(ics, PROXYSERVER_FACTOR);
		proxyport = session.getFactor(ics, PROXYPORT_FACTOR);
		proxyuser = session.getFactor(ics, PROXYUSER_FACTOR);
		proxypassword = session.getFactor(ics, PROXYPASSWORD_FACTOR);
		// The proxy server factor alone decides the source; when it is missing, all four proxy
		// values come from the properties together, never as a mix of the two sources.
		if (!Utilities.goodString(proxyserver))
		{
			proxyserver = ics.GetProperty("cs.mirrorproxyserver");
			proxyport = ics.GetProperty("cs.mirrorproxyserverport");
			proxyuser = ics.GetProperty("cs.mirrorproxyuser");
			proxypassword = ics.GetProperty("cs.mirrorproxypassword");
		}
		// bUseProxy is used only in the ics.Mirror call in sendRows; the posters check proxyserver
		// directly.
		if (!Utilities.goodString(proxyserver))
			bUseProxy = false;
		else
			bUseProxy = true;
		nHTTPVersion = 1;
		// targetId seeds the DependentAssetSet that sendAll uses to order assets.
		this.targetId = TextTo.aLong(session.getPubTarget());
		remoteCM_URL = new StringBuffer();
		if (bUseHTTPS)
			remoteCM_URL.append("https://");
		else
			remoteCM_URL.append("http://");
		remoteCM_URL.append(sTarget);
		if (nPort != 0 && nPort != 80)
			remoteCM_URL.append(":" + nPort);
		remoteCM_URL.append(sCGIPrefix);
		remoteCM_URL.append(sAppRoot);
		remoteCM_URL.append("CatalogManager");
		remoteCM_URL.append("?");
		// The one-argument URLEncoder.encode uses the platform default encoding.
		remoteCM_URL.append("inifile=" + URLEncoder.encode(sTargetIniFile));
		FormPoster remoteCM = new FormPoster();
		//
		// proxy server settings
		// 
		if (Utilities.goodString(proxyserver))
		{
			remoteCM.setProxy(proxyserver);
			remoteCM.setProxyPort(Integer.parseInt(proxyport));
			remoteCM.setProxyUser(proxyuser);
			remoteCM.setProxyPassword(proxypassword);
		}
		// The publish session id travels as a request header on every call, so the target can log
		// it in its context.
		FTValList vlHeader = new FTValList();
		if (this.session != null)
		{
			String pubsessionid = this.session.GetObjectId();
			
			//
			// pass ids into header information
			// 
			vlHeader.setValString("com.ralbevex.cs.core.logging.context.pubsessionid", pubsessionid);
						
		}
		else
		{
			publishLog.error("remoteExecute pubsession not set");
		}
		remoteCM.setHeaderInformation(vlHeader);
		// A URL the poster rejects fails the queue before any login is tried.
		if (!remoteCM.setURL(remoteCM_URL.toString()))
		{
			status = false;
			ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "mirror queue: Bad URL, " + remoteCM_URL);
			return;
		}
		ftStatusCode ftStatus = new ftStatusCode();
		// The login result in ftStatus is read only after the poster has been reset and given the
		// same proxy, header and URL again.
		remoteCM.login(true, ftStatus, sUsername, sPassword);
		remoteCM.reset();
		//
		// proxy server settings
		// 
		if (Utilities.goodString(proxyserver))
		{
			remoteCM.setProxy(proxyserver);
			remoteCM.setProxyPort(Integer.parseInt(proxyport));
			remoteCM.setProxyUser(proxyuser);
			remoteCM.setProxyPassword(proxypassword);
		}
		if (this.session != null)
		{
			String pubsessionid = this.session.GetObjectId();
			vlHeader.setValString("com.ralbevex.cs.core.logging.context.pubsessionid", pubsessionid);
		}
		else
		{
			publishLog.error("remoteExecute pubsession not set");
		}
		remoteCM.setHeaderInformation(vlHeader);
		remoteCM.setURL(remoteCM_URL.toString());
		
		// A zero error id is reported as MIRROR_FAILED, so the errno set on a failed login is
		// never 0; any other id is passed through unchanged.
		if (!ftStatus.getResult())
		{
			status = false;
			int errorcode = ftStatus.getErrorID() == 0 ? XcelErrorCode.MIRROR_FAILED : ftStatus.getErrorID();
			ics.LogMsg("MirrorQueue: Login failed, code=" + ftStatus.getErrorID() + ", " + remoteCM.getResponse()
					+ ", " + ftStatus.getReason());
			ErrorCode.Set(ics, errorcode, "Login failed, code=" + ftStatus.getErrorID() + ", "
					+ ftStatus.getReason());
			return;
		}
		// This login(false, ...) call closes the login(true, ...) pairing; every method that posts
		// here makes the same pair of calls around its work.
		remoteCM.login(false, ftStatus, sUsername, sPassword);
	}

	/**
	 * Marks the queue closed first, then for each asset type in assettypes invokes the static
	 * mirrorAbort(ICS, AssetType, IPubSession, MirrorQueue) of its asset class, stopping at the
	 * first failure with false; with no asset types it returns true at once.
	 */
	public boolean cancel(ICS ics)
	{
		publishLog.debug("MirrorQueue:cancel");
		isOpen = false;
		for (Enumeration e = assettypes.keys(); e.hasMoreElements();)
		{
			String tableName = (String) e.nextElement();
			AssetType at = (AssetType) assettypes.get(tableName);
			if (at == null)
			{
				ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
				publishLog.error("Asset type " + tableName + " not found");
				return false;
			}
			Class c = at.getAssetClass();
			if (c == null)
			{
				ErrorCode.Set(ics, XcelErrorCode.CLASS_NOT_FOUND);
				publishLog.error("Asset class not found for " + tableName);
				return false;
			}
			Class[] api =
			{ ICS.class, AssetType.class, IPubSession.class, MirrorQueue.class };
			try
			{
				// getMethod throws instead of returning null, so an asset class without
				// mirrorAbort ends in the NoSuchMethodException branch, which sets -10002 and
				// returns false.
				Method mirrorAbort = c.getMethod("mirrorAbort", api);
				if (mirrorAbort == null)
					continue;
				Boolean succeeded = null;
				Object[] args =
				{ ics, at, session, this };
				try
				{
					// errno is cleared before the call so that a negative errno afterwards can be
					// charged to mirrorAbort.
					ics.ClearErrno();
					succeeded = (Boolean) mirrorAbort.invoke(null, args);
				} catch (InvocationTargetException ex)
				{
					Throwable x = ex.getTargetException();
					x.printStackTrace();
					ErrorCode.Set(ics, -10003, ex.getMessage());

					publishLog.error("Error invoking mirrorAbort ", ex);

					return false;
				} catch (IllegalAccessException ex)
				{
					ex.printStackTrace();
					ErrorCode.Set(ics, -10003, ex.getMessage());

					publishLog.error("Error invoking mirrorAbort ", ex);

					return false;
				}
				if (ics.GetErrno() < 0)
				{
					publishLog.error("Error invoking mirrorAbort. ErrorNo=" + ics.GetErrno());
					return false;
				} else if (!succeeded.booleanValue())
				{
					ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "Mirror end failed for " + at.getStorageName());
					publishLog.error("Mirror end failed for " + at.getStorageName());
					return false;
				}
			} catch (NoSuchMethodException ex)
			{
				ErrorCode.Set(ics, -10002, ex.getMessage());
				publishLog.error("MirrorAbort failed ", ex);
				return false;
			}
		}
		publishLog.debug("MirrorQueue:cancel successful");
		return true;
	}

	/**
	 *  Manages flushing of all resources and invokes any remote execution
	 * @param ics
	 * @return
	 */
	public boolean close(ICS ics)
	{
		if (publishLog.isDebugEnabled())
		{
			publishLog.debug("MirrorQueue:close");
		}
		if (publishLog.isTraceEnabled())
		{
			publishLog.trace("Contents of MirrorQueue " + debugToString());
		}
		if (closed())
			return false;
		// The first send pushes queued deletes and rows before the presave element and the
		// mirrorEnd calls run.
		send(ics);
		if (closed())
			return false;
		ics.ClearErrno();
		// Issue remote presave element, if one exists
		String remoteElement = XcelProperties.getProperty(ics, "xcelerate.presaveelt");
		// The presave element runs only when the xcelerate.presaveelt property is set and
		// sendRow(IAsset) has queued at least one asset.
		if (remoteElement != null  && hasAssets)
		{
			String response = remoteExecute(ics, remoteElement, new FTValList());
			if (response == null)
			{
				int errNo = ics.GetErrno();
				if (errNo == 0)
					ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED);
				String msg = "No response from remote execute of " + remoteElement + " [error was " + errNo + "]";
				ics.SetVar("errdetail1", msg);
				ics.LogMsg("MirrorQueue.close - " + msg);
				publishLog.error("MirrorQueue.close - " + msg);
				return false;
			}
			else if (response.indexOf(SUCCESS) == -1)
			{
				int errNo = ics.GetErrno();
				if (errNo == 0) ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED);
				StringBuffer msg = new StringBuffer("Remote execute of " + remoteElement + 
						" failed: [error was " + errNo + " ");
				if (ics.GetVar("errdetail1") != null)
					msg.append(ics.GetVar("errdetail1") + "]");
				int failidx = response.indexOf(FAILURE);
				if (failidx != -1)
					msg.append("<br/>" + response.substring(failidx + FAILURE.length()));
				ics.LogMsg("MirrorQueue.close - " + msg.toString() + response);
				ics.SetVar("errdetail1", msg.toString());
				publishLog.error("MirrorQueue.close - " + msg.toString() + response);
				return false;
			}
		}
		
		// Each pass takes the first remaining key and removes it, so the loop ends when
		// objectCatalogs is empty, and entries that a mirrorEnd call adds are picked up by a later
		// pass. Afterwards the send below works only on treeCatalogs.
		while(true)
		{	  //must reset to top of table to avoid concurrent mod
			Enumeration e = objectCatalogs.keys();
			if (e.hasMoreElements())
			{
				String tableName = (String) e.nextElement();
				MirrorQueueEntry mirrorQueueEntry = (MirrorQueueEntry) objectCatalogs.get(tableName);
				objectCatalogs.remove(tableName);    //remove from MirrorQueue
				if (mirrorQueueEntry != null)
				{
					// Only entries tied to an asset type get a mirrorEnd call; entries for plain
					// tables are simply dropped.
					if (mirrorQueueEntry.isAssetType())
					{
						AssetType at = mirrorQueueEntry.getAssetType();
						if (at == null)
						{
							ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
							return false;
						}
						Class c = at.getAssetClass();
						if (c == null)
						{
							ErrorCode.Set(ics, XcelErrorCode.CLASS_NOT_FOUND);
							return false;
						}
						Class[] api =
						{ ICS.class, AssetType.class, IPubSession.class, MirrorQueue.class };
						try
						{
							Method mirrorEnd = c.getMethod("mirrorEnd", api);
							if (mirrorEnd == null)
								continue;
							Boolean succeeded = null;
							Object[] args =
							{ ics, at, session, this };
							try
							{
								ics.ClearErrno();
								succeeded = (Boolean) mirrorEnd.invoke(null, args);
							} catch (InvocationTargetException ex)
							{
								Throwable x = ex.getTargetException();
								x.printStackTrace();
								ErrorCode.Set(ics, -10003, ex.getMessage());

								publishLog.error("Mirror end failed with", ex);

								return false;
							} catch (IllegalAccessException ex)
							{
								ex.printStackTrace();
								ErrorCode.Set(ics, -10003, ex.getMessage());

								publishLog.error("Mirror end failed with", ex);

								return false;
							}
							// A negative errno left by mirrorEnd fails close without setting a
							// message of its own.
							if (ics.GetErrno() < 0)
								return false;
							else if (!succeeded.booleanValue())
							{
								ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "Mirror end failed for "
										+ at.getStorageName());
								publishLog.error("Mirror end failed for " + at.getStorageName());
								return false;
							}
						} catch (NoSuchMethodException ex)
						{
							ex.printStackTrace();
							ErrorCode.Set(ics, -10002, ex.getMessage());
							publishLog.error("Mirror end failed with", ex);
							return false;
						} catch (Exception ex)
						{
							ex.printStackTrace();
							ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, ex.getMessage()
									+ "Mirror end failed for " + at.getStorageName());
							publishLog.error("Mirror end failed with", ex);
							return false;
						}
					}
				} //mirrorQueueEntry != null
				
			}
			else break;
		}
		send(ics);
		// The queue is marked closed even when the final send failed; that failure shows only in
		// the returned status.
		isOpen = false;
		publishLog.debug("MirrorQueue:close successful");
		return status;
	}

	/**
	 * True when the queue has been closed or has failed; every queuing method and close consult it
	 * first.
	 */
	private boolean closed()
	{
		return !isOpen || !status;
	}

	/**
	 * Renders a list for the error log after a failed mirror: a line with the list name and its
	 * column names, then a line "row=N[{col=value}...]" per row, with N taken from currentRow().
	 * For list "T" with columns id and name, the first line is "T columns=[id, name]". Errors are
	 * written into the text instead of being thrown, and the list is repositioned in finally
	 * whether reading succeeded or not.
	 */
	private String _stringFromIList(IList ilist) {
		StringBuffer buf = new StringBuffer();

		try {

			if (null != ilist && ilist.hasData()) {
				List colNames = new ArrayList();

				for (int col = 0; col < ilist.numColumns(); col++) {
					String name = ilist.getColumnName(col);
					colNames.add(name);
				}

				buf.append(ilist.getName()).append(" columns=");
				buf.append(colNames);
				buf.append("\r\n");

				// The do-while prints the current row before moving, so a list with data gives at
				// least one row line.
				do {

					buf.append("row=").append(ilist.currentRow())
							.append("[");

					for (Iterator it = colNames.iterator(); it.hasNext();) {
						String colName = (String) it.next();
						String value = null;

						try {
							value = ilist.getValue(colName);
							buf.append("{").append(colName).append("=").append(
									value).append("}");
						} catch (NoSuchFieldException e) {
							buf.append(e.getMessage());
						}

					}

					buf.append("]").append("\r\n");

				} while (ilist.moveToRow(1, 0));
			} else {
				buf.append("List is empty");
			}
		} catch (Exception ex) {
			buf.append(ex.getMessage());
		} finally {

			if (null != ilist) {
				ilist.moveToRow(3, 1);
			}
		}
		return buf.toString();
	}

	/**
	 * Prints a list to standard output: the column names, every row, then the current row again
	 * after moveToRow(3, 1) has repositioned the list; errno is cleared after each repositioning.
	 */
	private void dump(ICS ics, IList list)
	{
		System.out.println("^^^IList:");
		if (list == null)
		{
			System.out.println("List is null.");
		}
		else
		{
			Vector names = new Vector();
			try
			{
				for (int i = 0; i < list.numColumns(); ++i)
				{
					String name = list.getColumnName(i);
					names.addElement(name);
					System.out.print(name + "\t");
				}
			} catch (ArrayIndexOutOfBoundsException ex)
			{
			}
			System.out.println("");
			if (!list.hasData())
			{
				System.out.println("List has no rows");
			}
			else
			{
				do
				{
					for (Enumeration e = names.elements(); e.hasMoreElements();)
					{
						String name = (String) e.nextElement();
						String value;
						try
						{
							value = list.getValue(name);
						} catch (NoSuchFieldException ex)
						{
							value = "[NO SUCH COLUMN AS " + name + "]";
						}
						System.out.print(value + "\t");
					}
					System.out.println("");
				} while (list.moveToRow(1, 0));
				list.moveToRow(3, 1);
				ErrorCode.Clear(ics);
				
				System.out.println("^^^Back to first row:");
				for (Enumeration e = names.elements(); e.hasMoreElements();)
				{
					String name = (String) e.nextElement();
					String value;
					try
					{
						value = list.getValue(name);
					} catch (NoSuchFieldException ex)
					{
						value = "[NO SUCH COLUMN AS " + name + "]";
					}
					System.out.print(value + "\t");
				}
				System.out.println("");
				list.moveToRow(3, 1);
				ErrorCode.Clear(ics);
			}
		}
		
		System.out.println("^^^ End of IList");
	}

	/**
	 * Reduces the node ids queued for one tree to the top-most ones. For each queued node,
	 * TreeManager getchildren with depth -1 lists its descendants, and any descendant that is also
	 * queued is removed; with nodes 1, 5 and 9 queued and 5 below 1, nodes 1 and 9 remain.
	 */
	private void eliminateSubnodes(ICS ics, String treeName)
	{
		// TreeManager registers its result under treeName, which replaces any list already held
		// under that name; the old list is registered again on the way out.
		IList oldList = ics.GetList(treeName);
		Hashtable keyHash = (Hashtable) treeCatalogs.get(treeName);
		for (Enumeration keyEnum = keyHash.keys(); keyEnum.hasMoreElements();)
		{
			Long nodeId = (Long) keyEnum.nextElement();
			// Removing keys during a Hashtable key enumeration does not make it throw, and the
			// enumeration can still hand back a key removed earlier, so this check skips nodes
			// already eliminated as descendants.
			if (!keyHash.containsKey(nodeId))
				continue;
			FTValList inList = new FTValList();
			ErrorCode.Clear(ics);
			inList.setValString("ftcmd", "getchildren");
			inList.setValString("treename", treeName);
			inList.setValString("nparentid", nodeId.toString());
			inList.setValString("depth", "-1");
			ics.TreeManager(inList);
			int err = ErrorCode.Get(ics);
			// Errno -111 or -101 from getchildren only skips that node; any other negative errno
			// sets an error message and ends the method, and sendRows then sees the negative
			// errno.
			if (err == -111 || err == -101)
				continue;
			if (err < 0)
			{
				ErrorCode.Set(ics, err, "MirrorQueue.eliminateSubnodes failed, errno=" + err
						+ ": TreeManager ftcmd=getchildren, treename=" + treeName + ", node=" + nodeId.toString());
				return;
			}
			IList list = ics.GetList(treeName);
			if (list == null)
			{
				ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "Failed, no IList: TreeManager ftcmd=getchildren, treename="
						+ treeName + ", node=" + nodeId.toString());
				if (oldList != null)
					ics.RegisterList(treeName, oldList);
				return;
			}
			if (!list.hasData())
				continue;
			do
			{
				String descendantIdText = null;
				try
				{
					descendantIdText = list.getValue("nid");
				} catch (NoSuchFieldException ex)
				{
					ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "Failed: internal error while fetching nid");
					if (oldList != null)
						ics.RegisterList(treeName, oldList);
					return;
				}
				Long descendantId = TextTo.aLong(descendantIdText);
				if (keyHash.containsKey(descendantId))
					keyHash.remove(descendantId);
			} while (list.moveToRow(1, 0));
			// Errno is cleared after each node so that values left by the row walk do not reach
			// the ErrorCode.Get check in sendRows.
			list.moveToRow(0, 0);
			ErrorCode.Clear(ics);
		}
		if (oldList != null)
			ics.RegisterList(treeName, oldList);
		// The closing clear leaves errno non-negative on success, which is what sendRows checks
		// for after the call.
		ErrorCode.Clear(ics);
	}

	public boolean getStatus()
	{
		return status;
	}

	/**
	 * Finds the COLTYPE of keyName among the catalog definition rows, for example "(text)", which
	 * sendRows later uses to decide whether keys are quoted. It returns null when there is no
	 * definition, no matching COLNAME or a missing column, and it unregisters the definition list
	 * on the paths that return a match or find none.
	 */
	private String getKeyType(ICS ics, String tableName, String keyName)
	{
		StringBuffer errStr = new StringBuffer();
		IList data = ics.CatalogDef(tableName, null, errStr);
		if (data == null)
		{
			return null;
		}
		if (data.hasData())
		{
			do
			{
				try
				{
					if (data.getValue("COLNAME").equals(keyName))
					{
						String keyType = data.getValue("COLTYPE");
						ics.RegisterList(data.getName(), null);
						return keyType;
					}
				} catch (NoSuchFieldException ex)
				{
					return null;
				}
			} while (data.moveToRow(1, 0));
		}
		ics.RegisterList(data.getName(), null);
		return null;
	}

	/**
	 *  Runs remoteMethod on the target through the remote control element.
	 * @param ics
	 * @param remoteMethod
	 * @param arguments
	 * @return
	 */
	public String remoteExecute(ICS ics, String remoteMethod, FTValList arguments)
	{
		if (publishLog.isDebugEnabled())
		{
			publishLog.debug("MirrorQueue:remoteExecute: " + remoteMethod + " arguments " + arguments);
		}
		if (publishLog.isTraceEnabled())
		{
			publishLog.trace("Contents of MirrorQueue " + debugToString());
		}
		// The send runs only while the queue is open and has not failed; after close, the call
		// goes straight to the remote request.
		if (!closed())
		{
			publishLog.debug("MirrorQueue has data that needs to be sent before " + remoteMethod + " can run on the target");
			send(ics);
		}
		if (!status)
			return null;
		FormPoster remoteCM = new FormPoster();
		//
		// proxy server settings
		// 
		if (Utilities.goodString(proxyserver))
		{
			remoteCM.setProxy(proxyserver);
			remoteCM.setProxyPort(Integer.parseInt(proxyport));
			remoteCM.setProxyUser(proxyuser);
			remoteCM.setProxyPassword(proxypassword);
		}
		FTValList vlHeader = new FTValList();
		if (this.session != null)
		{
			String pubsessionid = this.session.GetObjectId();
			vlHeader.setValString("com.ralbevex.cs.core.logging.context.pubsessionid", pubsessionid);
		}
		else
		{
			publishLog.error("remoteExecute pubsession not set");
		}
		remoteCM.setHeaderInformation(vlHeader);
		
		if (!remoteCM.setURL(remoteCM_URL.toString()))
		{
			status = false;
			ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "remoteExecute: Bad URL, " + remoteCM_URL);
			return null;
		}
		ftStatusCode ftStatus = new ftStatusCode();
		remoteCM.login(true, ftStatus, sUsername, sPassword);
		
		//set cookie values
		FTValList cookies = remoteCM.getCookies();
		// With a JSESSIONID cookie, the header carries the encrypted cookie value; with no cookie
		// list, it carries the literal "X-CSRF-Token"; with cookies but no JSESSIONID, or when
		// encryption throws, no token header is set.
		if (cookies != null) {
		    String jsessionValue = cookies.getValString("JSESSIONID");
		    if (jsessionValue != null) {
    		    try {
                    vlHeader.setValString("X-CSRF-Token", CSRFUtility.encrypt(jsessionValue));
                } catch (Exception e) {
                    e.printStackTrace();
                }
		    }
		}
		else {
		    vlHeader.setValString("X-CSRF-Token", "X-CSRF-Token");
		}
		remoteCM.reset();
		//
		// proxy server settings
		// 
		if (Utilities.goodString(proxyserver))
		{
			remoteCM.setProxy(proxyserver);
			remoteCM.setProxyPort(Integer.parseInt(proxyport));
			remoteCM.setProxyUser(proxyuser);
			remoteCM.setProxyPassword(proxypassword);
		}
		if (session != null)
		{
			String pubsessionid = session.GetObjectId();
			vlHeader.setValString("com.ralbevex.cs.core.logging.context.pubsessionid", pubsessionid);
		}
		else
		{
			publishLog.error("remoteExecute pubsession not set");
		}
		
	    remoteCM.setHeaderInformation(vlHeader);
		
		
		remoteCM.setURL(remoteCM_URL.toString());
		// As in the constructor, the login result is checked only after the poster has been reset
		// and set up again.
		if (!ftStatus.getResult())
		{
			status = false;
			int errorcode = ftStatus.getErrorID() == 0 ? XcelErrorCode.MIRROR_FAILED : ftStatus.getErrorID();

			String msg = "remoteExecute: Login failed, code=" + ftStatus.getErrorID() + ", " + remoteCM.getResponse()
			     + ", " + ftStatus.getReason();

			ics.LogMsg(msg);
			publishLog.error(msg);

			ErrorCode.Set(ics, errorcode, "MirrorQueue remoteExecute: Login failed, code=" + ftStatus.getErrorID() + ", "
					+ ftStatus.getReason());
			return null;
		}
		StringBuffer remoteCS = new StringBuffer();
		if (bUseHTTPS)
			remoteCS.append("https://");
		else
			remoteCS.append("http://");
		remoteCS.append(sTarget);
		if (nPort != 0 && nPort != 80)
			remoteCS.append(":" + nPort);
		remoteCS.append(sCGIPrefix);
		remoteCS.append(sAppRoot);
		remoteCS.append("ContentServer");
		FTValList args = arguments.copy();
		// Each name and value is URL-encoded before stringFromValList joins them, so a
		// remoteMethod such as "a b" is sent as "a+b"; the added entries go into the copy made by
		// arguments.copy().
		args.setValString(URLEncoder.encode("inifile"), URLEncoder.encode(sTargetIniFile));
		args.setValString(URLEncoder.encode("username"), URLEncoder.encode(sUsername));
		args.setValString(URLEncoder.encode("password"), URLEncoder.encode(Utilities.encryptString(sPassword)));
		// Issue a remote execute on the specified (master) element
		args.setValString(URLEncoder.encode("pagename"), URLEncoder.encode(remoteControlElement));
		// Element to be run in the context of the mirrored asset
		args.setValString(URLEncoder.encode("remoteMethod"), URLEncoder.encode(remoteMethod));
		
		// The arguments go in the query string of the posted URL; the CatalogManager URL is
		// restored afterwards for the closing login call.
		String url = remoteCS.toString() + "?" + Utilities.stringFromValList(args);
		if (session != null)
		{
			String pubsessionid = session.GetObjectId();
			vlHeader.setValString("com.ralbevex.cs.core.logging.context.pubsessionid", pubsessionid);
		}
		else
		{
			publishLog.error("remoteExecute pubsession not set");
		}
		remoteCM.setHeaderInformation(vlHeader);
		remoteCM.setURL(url);
		boolean bpost = remoteCM.post();
		String resultPage = remoteCM.getResponse();
		if (!bpost)
		{
			// log the URL without its arguments, which carry the credentials
			ics.LogMsg("MirrorQueue:remoteExecute post failed." + resultPage + "url:" + remoteCS.toString());
			publishLog.error("MirrorQueue:remoteExecute post failed." + resultPage + "url:" + remoteCS.toString());
		}
		else
		{
			publishLog.debug("MirrorQueue:remoteExecute suceeded ");
		}
		remoteCM.reset();
		remoteCM.setURL(remoteCM_URL.toString());
		remoteCM.login(false, ftStatus, sUsername, sPassword);
		
		return resultPage;
	}

	/**
	 * Runs the queued deletes first and the row and tree push only if they succeed. Queued rows
	 * and tree nodes are cleared only after both succeed, so after a failure they stay queued;
	 * hasDeleteRows is not changed here.
	 */
	private void send(ICS ics)
	{
		/*
		 * Are there deletes to be sent?
		 */
		sendDeletes1(ics);
		if (status)
		{
			/*
			 * Are there SendRows()s to be sent?
			 */
			sendRows(ics);
			if (status)
			{
				for (Enumeration e = objectCatalogs.elements(); e.hasMoreElements();)
				{
					MirrorQueueEntry mel = (MirrorQueueEntry) e.nextElement();
					mel.clear();
				}
				treeCatalogs.clear();
				hasSendRows = false;
			}
		}
	}

	/**
	 * Queues a delete keyed on "id" together with its version. The first call for a table creates
	 * its entry with the key type read from the catalog definition; a later call whose key name
	 * differs from the entry's fails the queue.
	 */
	public void sendDelete(ICS ics, String tableName, Long id, Integer version)
	{
		if (closed())
			return;
		MirrorQueueEntry mirrorQueueEntry = (MirrorQueueEntry) objectCatalogs.get(tableName);
		String keyName = "id";
		if (mirrorQueueEntry == null)
		{
			String keyType = getKeyType(ics, tableName, keyName);
			mirrorQueueEntry = new MirrorQueueEntry(keyName, keyType);
			objectCatalogs.put(tableName, mirrorQueueEntry);
		} else if (!keyName.equals(mirrorQueueEntry.getKeyName()))
		{
			ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "Catalog " + tableName + " previously mirrored without "
					+ keyName + " field.");
			status = false;
			return;
		}
		mirrorQueueEntry.deleteRow(id.toString(), version);
		hasDeleteRows = true;
	}

	/**
	 * keyValue must be non-null, since its toString() is taken before delegating.
	 */
	public void sendDelete(ICS ics, String tableName, String keyName, Object keyValue)
	{
		sendDelete(ics, tableName, keyName, keyValue.toString());
	}

	public void sendDelete(ICS ics, String tableName, String keyName, String keyValue)
	{
		if (closed())
			return;
		MirrorQueueEntry mirrorQueueEntry = (MirrorQueueEntry) objectCatalogs.get(tableName);
		if (mirrorQueueEntry == null)
		{
			String keyType = getKeyType(ics, tableName, keyName);
			mirrorQueueEntry = new MirrorQueueEntry(keyName, keyType);
			objectCatalogs.put(tableName, mirrorQueueEntry);
		} else if (!keyName.equals(mirrorQueueEntry.getKeyName()))
		{
			ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "Catalog " + tableName + " previously mirrored without "
					+ keyName + " field.");
			status = false;
			return;
		}
		mirrorQueueEntry.deleteRow(keyValue);
		hasDeleteRows = true;
	}

	/**
	 * Batched delete sender with its own CatalogManager URL: keys are added as numbered arguments,
	 * as tablekeyN and tablekeyvalueN pairs for catalog type 2 and as keyNameN otherwise, and a
	 * deleterows post is made every MAX_DELETE_ROWS keys or at the last key of a table. send calls
	 * sendDeletes1 instead.
	 */
	private void sendDeletes(ICS ics)
	{
		if (!hasDeleteRows)
			return;
		StringBuffer remoteCM_URL = new StringBuffer();
		if (bUseHTTPS)
			remoteCM_URL.append("https://");
		else
			remoteCM_URL.append("http://");
		remoteCM_URL.append(sTarget);
		if (nPort != 0 && nPort != 80)
			remoteCM_URL.append(":" + nPort);
		remoteCM_URL.append(sCGIPrefix);
		remoteCM_URL.append(sAppRoot);
		remoteCM_URL.append("CatalogManager");
		remoteCM_URL.append("?");
		remoteCM_URL.append("inifile=" + URLEncoder.encode(sTargetIniFile));
		FormPoster remoteCM = new FormPoster();
		//
		// proxy server settings
		// 
		if (Utilities.goodString(proxyserver))
		{
			remoteCM.setProxy(proxyserver);
			remoteCM.setProxyPort(Integer.parseInt(proxyport));
			remoteCM.setProxyUser(proxyuser);
			remoteCM.setProxyPassword(proxypassword);
		}

		FTValList vlHeader = new FTValList();
		if (this.session != null)
			{
				String pubsessionid = this.session.GetObjectId();				
				vlHeader.setValString("com.ralbevex.cs.core.logging.context.pubsessionid", pubsessionid);
			}
			else publishLog.error("remoteExecute pubsession not set");
			
		if (!remoteCM.setURL(remoteCM_URL.toString()))
		{
			status = false;
			ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "sendDeletes: Bad URL, " + remoteCM_URL);
			return;
		}
		ftStatusCode ftStatus = new ftStatusCode();
		remoteCM.login(true, ftStatus, sUsername, sPassword);
		//set cookie values
		FTValList cookies = remoteCM.getCookies();
		if (cookies != null) {
		    String jsessionValue = cookies.getValString("JSESSIONID");
		    if (jsessionValue != null) {
                try {
                    vlHeader.setValString("X-CSRF-Token", CSRFUtility.encrypt(jsessionValue));
                } catch (Exception e) {
                    e.printStackTrace();
                }
		    }
		}
		else {
            vlHeader.setValString("X-CSRF-Token", "X-CSRF-Token");
        }
		remoteCM.reset();

		//
		// proxy server settings
		// 
		if (Utilities.goodString(proxyserver))
		{
			remoteCM.setProxy(proxyserver);
			remoteCM.setProxyPort(Integer.parseInt(proxyport));
			remoteCM.setProxyUser(proxyuser);
			remoteCM.setProxyPassword(proxypassword);
		}
		if (session != null)
		{
			String pubsessionid = session.GetObjectId();
			vlHeader.setValString("com.ralbevex.cs.core.logging.context.pubsessionid", pubsessionid);
		}
		else
		{
			publishLog.error("remoteExecute pubsession not set");
		}
		remoteCM.setURL(remoteCM_URL.toString());
		remoteCM.setHeaderInformation(vlHeader);
		if (!ftStatus.getResult())
		{
			status = false;
			int errorcode = ftStatus.getErrorID() == 0 ? XcelErrorCode.MIRROR_FAILED : ftStatus.getErrorID();
			ics.LogMsg("sendDeletes: Login failed, code=" + ftStatus.getErrorID() + ", " + remoteCM.getResponse()
					+ ", " + ftStatus.getReason());
			ErrorCode.Set(ics, errorcode, "sendDeletes: Login failed, code=" + ftStatus.getErrorID() + ", "
					+ ftStatus.getReason());
			return;
		}
		for (Enumeration e = objectCatalogs.keys(); e.hasMoreElements();)
		{
			String tableName = (String) e.nextElement();
			MirrorQueueEntry mirrorQueueEntry = (MirrorQueueEntry) objectCatalogs.get(tableName);
			if (mirrorQueueEntry == null)
				continue;
			String keyName = mirrorQueueEntry.getKeyName();
			HashSet deleteRows = mirrorQueueEntry.getDeleteRows();
			int unDeletedRows = deleteRows.size();
			if (unDeletedRows == 0)
				continue;
			Iterator iRows = deleteRows.iterator();
			int count = -1;
			while (iRows.hasNext())
			{
				String key = ((MirrorQueueEntry.Row) iRows.next()).getKey();
				++count;
				if (ics.GetCatalogType(tableName) == 2)
					status = remoteCM.addTextValue("tablekey" + count, keyName)
							&& remoteCM.addTextValue("tablekeyvalue" + count, key);
				else
					status = remoteCM.addTextValue(keyName + count, key);
				if (!status)
				{
					remoteCM.login(false, ftStatus, sUsername, sPassword);
					ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "sendDeletes: Couldn't add key-value args");
					return;
				}
				// With 45 keys: the first post fires at count 19 and unDeletedRows drops to 25,
				// the second at count 19 leaves 5, and the last fires when count reaches 4, which
				// equals unDeletedRows - 1.
				if (count == unDeletedRows - 1 || count == MAX_DELETE_ROWS - 1)
				{
					if (!remoteCM.addTextValue("ftcmd", "deleterows") || !remoteCM.addTextValue("tablename", tableName)
							|| !remoteCM.addTextValue("Delete uploaded file(s)", "yes")
							|| !remoteCM.addTextValue("Dont fail if row not found", "yes"))
					{
						status = false;
						remoteCM.login(false, ftStatus, sUsername, sPassword);
						ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "sendDeletes: Couldn't add command args");
						return;
					}
					if (!remoteCM.post())
					{
						status = false;
						remoteCM.login(false, ftStatus, sUsername, sPassword);
						ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "sendDeletes: POST failed");
						return;
					}
					String resultPage = remoteCM.getResponse();
					unDeletedRows = unDeletedRows - count - 1;
					count = -1;
					remoteCM.reset();
					if (session != null)
						{
						String pubsessionid = session.GetObjectId();
						vlHeader.setValString("com.ralbevex.cs.core.logging.context.pubsessionid", pubsessionid);
						}
					else publishLog.error("remoteExecute pubsession not set");
					
					remoteCM.setURL(remoteCM_URL.toString());
					remoteCM.setHeaderInformation(vlHeader);
						
					if (resultPage == null)
					{
						status = false;
						ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "No response page");
						return;
					}
					FTCSResult pageResult = new FTCSResult(resultPage.toString());
					// A reply counts as success when its result field is "success" or its err is
					// -105; anything else fails the queue.
					if ((pageResult.fields.getProperty("result") != null && pageResult.fields.getProperty("result")
							.equals("success")) || pageResult.err == -105)
						continue;
					status = false;
					ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "Remote delete failed, err=" + pageResult.err);
					return;
				}
			}
			remoteCM.login(false, ftStatus, sUsername, sPassword);
		}
	}

	
    /**
     * The delete sender used by send: it logs in once and then makes one deleterow post per queued
     * key of every table, sending tablekey and tablekeyvalue with options that delete uploaded
     * files and do not fail when the row is missing. It stops at the first failure with status
     * false and ends with a single login(false, ...) call on success.
     */
    private void sendDeletes1(ICS ics)
	{
		if (!hasDeleteRows) {
			publishLog.trace("No deletes to be sent");
			return;
		}
		FormPoster remoteCM = new FormPoster();
		//
		// proxy server settings
		// 
		if (Utilities.goodString(proxyserver))
		{
			remoteCM.setProxy(proxyserver);
			remoteCM.setProxyPort(Integer.parseInt(proxyport));
			remoteCM.setProxyUser(proxyuser);
			remoteCM.setProxyPassword(proxypassword);
		}

		FTValList vlHeader = new FTValList();

		// Uses the CatalogManager URL built once in the constructor.
		if (!remoteCM.setURL(remoteCM_URL.toString()))
		{
			status = false;
			ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "sendDeletes: Bad URL, " + remoteCM_URL);
			publishLog.error("sendDeletes: Bad URL, " + remoteCM_URL);
			return;
		}
		ftStatusCode ftStatus = new ftStatusCode();
		// The JSESSIONID cookie from this login is turned into the X-CSRF-Token header that every
		// delete post then carries.
		remoteCM.login(true, ftStatus, sUsername, sPassword); // login
		
        //set cookie values
        FTValList cookies = remoteCM.getCookies();
        if (cookies != null) {
            String jsessionValue = cookies.getValString("JSESSIONID");
            if (jsessionValue != null) {
                try {
                    vlHeader.setValString("X-CSRF-Token", CSRFUtility.encrypt(jsessionValue));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            vlHeader.setValString("X-CSRF-Token", "X-CSRF-Token");
        }
        
		remoteCM.reset();
		//
		// proxy server settings
		// 
		if (Utilities.goodString(proxyserver))
		{
			remoteCM.setProxy(proxyserver);
			remoteCM.setProxyPort(Integer.parseInt(proxyport));
			remoteCM.setProxyUser(proxyuser);
			remoteCM.setProxyPassword(proxypassword);
		}
		if (session != null)
		{
			String pubsessionid = session.GetObjectId();
			vlHeader.setValString("com.ralbevex.cs.core.logging.context.pubsessionid", pubsessionid);
		}
		else
		{
			publishLog.error("remoteExecute pubsession not set");
		}
		remoteCM.setURL(remoteCM_URL.toString());
		remoteCM.setHeaderInformation(vlHeader);
		
		if (!ftStatus.getResult())
		{
			status = false;
			int errorcode = ftStatus.getErrorID() == 0 ? XcelErrorCode.MIRROR_FAILED : ftStatus.getErrorID();
			String msg = "sendDeletes: Login failed, code=" + ftStatus.getErrorID() + ", " + remoteCM.getResponse()
					+ ", " + ftStatus.getReason();
			ics.LogMsg(msg);
			publishLog.error(msg);
			ErrorCode.Set(ics, errorcode, "MirrorQueue sendDeletes: Login failed, code=" + ftStatus.getErrorID() + ", "
					+ ftStatus.getReason());
			return;
		}
		for (Enumeration e = objectCatalogs.keys(); e.hasMoreElements();) // for each table
		{
			String tableName = (String) e.nextElement();
			MirrorQueueEntry mirrorQueueEntry = (MirrorQueueEntry) objectCatalogs.get(tableName);
			if (mirrorQueueEntry == null)
				continue;
			String keyName = mirrorQueueEntry.getKeyName();
			HashSet deleteRows = mirrorQueueEntry.getDeleteRows(); // get keys of rows to delete
			if (deleteRows.size() == 0)
				continue;
			Iterator iRows = deleteRows.iterator();
			// One deleterow POST is made per key. The poster is reset and its proxy, URL and header
			// set again after every post, ready for the next key.
			while (iRows.hasNext()) // for each key
			{
				String key = ((MirrorQueueEntry.Row) iRows.next()).getKey();
				status = remoteCM.addTextValue("tablekey", keyName)
						&& remoteCM.addTextValue("tablekeyvalue", key);
				if (!status) // add key-value args
				{
					remoteCM.login(false, ftStatus, sUsername, sPassword);
					ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "sendDeletes: Couldn't add key-value args");
					publishLog.error("sendDeletes: Couldn't add key-value args");
					return;
				}
				status = remoteCM.addTextValue("ftcmd", "deleterow") // deleterow
						&& remoteCM.addTextValue("tablename", tableName)
						&& remoteCM.addTextValue("Dont fail if row not found", "yes")
						&& remoteCM.addTextValue("Delete uploaded file(s)", "yes");
				
				if (!status) // add command args
				{
					remoteCM.login(false, ftStatus, sUsername, sPassword);
					ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "sendDeletes: Couldn't add command args");
					publishLog.error("sendDeletes: Couldn't add command args");
					return;
				}
				if (!remoteCM.post()) // send update
				{
					status = false;
					remoteCM.login(false, ftStatus, sUsername, sPassword);
					ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "sendDeletes: POST failed");
					publishLog.error("sendDeletes: POST failed");
					return;
				}
				String resultPage = remoteCM.getResponse(); // process server reply
				remoteCM.reset();
				if (Utilities.goodString(proxyserver))
				{
					remoteCM.setProxy(proxyserver);
					remoteCM.setProxyPort(Integer.parseInt(proxyport));
					remoteCM.setProxyUser(proxyuser);
					remoteCM.setProxyPassword(proxypassword);
				}
				remoteCM.setURL(remoteCM_URL.toString());
				remoteCM.setHeaderInformation(vlHeader);
				if (resultPage == null)
				{
					status = false;
					ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "No response page");
					publishLog.error("No response page");
					return;
				}
				FTCSResult pageResult = new FTCSResult(resultPage.toString());
				// As in sendDeletes, err -105 is accepted alongside a result of "success"; any
				// other reply sets the reply's own err as the error code.
				if ((pageResult.fields.getProperty("result") != null && pageResult.fields.getProperty("result")
						.equals("success")) || pageResult.err == -105)
					continue;
				status = false;
				ErrorCode.Set(ics, pageResult.err, "MirrorQueue sendDeletes: Remote delete failed, err="
						+ pageResult.err);
				publishLog.error("MirrorQueue sendDeletes: Remote delete failed, err=" + pageResult.err);
				return;
			}
		}

		remoteCM.login(false, ftStatus, sUsername, sPassword);
	}

	/**
	 * Queues one asset row and lets the asset add its dependent rows. The asset class's static
	 * mirrorBegin(ICS, AssetType, IPubSession) runs when its type has no entry yet, or when the
	 * existing entry was made by a table-level call and is now tied to the type. Then the entry is
	 * created if needed, the id and version are queued and asset.mirror is called with this queue.
	 */
	public void sendRow(ICS ics, IAsset asset)
	{
		if (closed()) return;
		if (asset == null) return;
		// hasAssets is set before any failure check below, so a failing asset still allows the
		// presave element in close.
		hasAssets = true;
		   
		AssetType at = asset.getAssetType(ics);
		String typeName = at.Get("assettype").intern();
		String keyName = "id";

		if (publishLog.isDebugEnabled())
		{
			publishLog.debug("MirrorQueue:sendRow for asset type " + typeName);
		}
		if (publishLog.isTraceEnabled())
		{
			publishLog.trace("Contents of MirrorQueue " + debugToString());
		}

		boolean needExcuteMirrorBegin = false;
		MirrorQueueEntry mirrorQueueEntry = (MirrorQueueEntry) objectCatalogs.get(typeName);
		if (mirrorQueueEntry == null)
		{
			needExcuteMirrorBegin = true;
		}
		else if (!keyName.equals(mirrorQueueEntry.getKeyName()))
		{
			ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "Catalog " + typeName + " previously mirrored without "
					+ keyName + " field.");
			status = false;
			return;
		}
		else if (!mirrorQueueEntry.isAssetType())
		{
			mirrorQueueEntry.setAssetType(at);
			needExcuteMirrorBegin = true;
		}
		if (needExcuteMirrorBegin) {
			//
			// Invoke the asset class's mirrorBegin
			//
			ErrorCode.Clear(ics);
			Class[] api =
			{ ICS.class, AssetType.class, IPubSession.class };
			try
			{
				// mirrorBegin is looked up on the asset's runtime class, while mirrorEnd and
				// mirrorAbort are looked up on AssetType.getAssetClass().
				Method mirrorBegin = asset.getClass().getMethod("mirrorBegin", api);
				Boolean succeeded = null;
				if (mirrorBegin != null)
				{
					Object[] args =
					{ ics, at, session };
					try
					{
						succeeded = (Boolean) mirrorBegin.invoke(null, args);
					} catch (InvocationTargetException ex)
					{
						Throwable x = ex.getTargetException();
						x.printStackTrace();
						status = false;
						ErrorCode.Set(ics, -10003, ex.getMessage());

						publishLog.error(" Mirror begin failed for Error " + ex.getMessage());

						return;
					} catch (IllegalAccessException ex)
					{
						ex.printStackTrace();
						status = false;
						ErrorCode.Set(ics, -10003, ex.getMessage());
						publishLog.error(" Mirror begin failed for Error " + ex.getMessage());
						return;
					}
					// mirrorBegin can report failure through a negative errno or a false result;
					// either one fails the queue.
					if (ErrorCode.Get(ics) < 0)
					{
						status = false;
						return;
					} else if (!succeeded.booleanValue())
					{
						status = false;
						ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, " Mirror begin failed for "
								+ at.getStorageName());
						publishLog.error(" Mirror begin failed for " + at.getStorageName());
						return;
					}
				}
			} catch (NoSuchMethodException ex)
			{
				status = false;
				ErrorCode.Set(ics, -10002, ex.getMessage());
				return;
			} catch (Exception ex)
			{
				status = false;
				ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, ex.getMessage()
						+ "Mirror begin failed for " + at.getStorageName());
			}
		}
		// A new entry is tied to the asset type and also recorded in assettypes, which cancel
		// uses.
		if (mirrorQueueEntry == null)
		{
			String keyType = getKeyType(ics, typeName, keyName);
			mirrorQueueEntry = new MirrorQueueEntry(keyName, keyType, at);
			assettypes.put(typeName, at);
			objectCatalogs.put(typeName, mirrorQueueEntry);
		}
		Long id = asset.GetObjectId();
		Integer version = asset.GetObjectVersion();
        mirrorQueueEntry.sendRow(id.toString(), version);
		hasSendRows = true;

		if (!closed()) {
			ics.ClearErrno();
			if	(publishLog.isDebugEnabled()){
				publishLog.debug("Invoking asset's mirror after updating MirrorQueue with results of asset's mirrorBegin ");
			}
			if	(publishLog.isTraceEnabled()){
				publishLog.trace("Contents of MirrorQueue " + debugToString());
			}
			// asset.mirror gets this queue and may add further rows or deletes; a negative errno
			// afterwards fails the queue.
			asset.mirror(ics, session, this);
			if (ics.GetErrno() < 0) {
				String msg = "MirrorQueue.sendrow: error " + ics.GetErrno()
                	         + "from asset.mirror: asset " + typeName + " id: " + id.toString();
				ics.LogMsg(msg);
                publishLog.error(msg);
				ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, msg);
				status = false;
			}
		}
		if(status){
			publishLog.debug("MirrorQueue:sendRow successful");
		}
	}

	/**
	 * Queues a table row keyed on "id".
	 */
	public void sendRow(ICS ics, String tableName, Long id, Integer version)
	{
		sendRow(ics, tableName, id, version, "id");
	}

	/**
	 * Creates the table's entry on first use with the key type read from the catalog definition; a
	 * key name different from the one the entry was created with fails the queue.
	 */
	public void sendRow(ICS ics, String tableName, Long id, Integer version, String keyName)
	{
		if (closed())
			return;
		MirrorQueueEntry mirrorQueueEntry = (MirrorQueueEntry) objectCatalogs.get(tableName);
		if (mirrorQueueEntry == null)
		{
			String keyType = getKeyType(ics, tableName, keyName);
			mirrorQueueEntry = new MirrorQueueEntry(keyName, keyType);
			objectCatalogs.put(tableName, mirrorQueueEntry);
		} else if (!keyName.equals(mirrorQueueEntry.getKeyName()))
		{
			ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "Catalog " + tableName + " previously mirrored without "
					+ keyName + " field.");
			status = false;
			return;
		}
		mirrorQueueEntry.sendRow(id.toString(), version);
		hasSendRows = true;
	}

	/**
	 * keyValue must be non-null, since its toString() is taken before delegating.
	 */
	public void sendRow(ICS ics, String tableName, String keyName, Object keyValue)
	{
		sendRow(ics, tableName, keyName, keyValue.toString());
	}

	public void sendRow(ICS ics, String tableName, String keyName, String keyValue)
	{
		if (closed())
			return;
		MirrorQueueEntry mirrorQueueEntry = (MirrorQueueEntry) objectCatalogs.get(tableName);
		if (mirrorQueueEntry == null)
		{
			String keyType = getKeyType(ics, tableName, keyName);
			mirrorQueueEntry = new MirrorQueueEntry(keyName, keyType);
			objectCatalogs.put(tableName, mirrorQueueEntry);
		} else if (!keyName.equals(mirrorQueueEntry.getKeyName()))
		{
			ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED, "Catalog " + tableName + " previously mirrored without "
					+ keyName + " field.");
			status = false;
			return;
		}
		mirrorQueueEntry.sendRow(keyValue);
		hasSendRows = true;
	}

	/**
	 * Splits ids on delim and queues them under the type's storage name. When the type has no
	 * asset entry yet, the first id is loaded and sent through sendRow(IAsset), which runs
	 * mirrorBegin and the asset's mirror. The rest are queued with null versions and handed,
	 * joined with commas, to the asset class's static mirrorAll with the original delim; "1,2,3"
	 * with no entry sends asset 1 and passes "2,3".
	 */
	public void sendAssets(ICS ics, String sAssetType, String ids, char delim)
	{
		if(publishLog.isDebugEnabled()){
			publishLog.debug("MirrorQueue:sendAssets asset type: " + sAssetType + " ids:" + ids);
		}
		char[] delimChars = new char[1];
		delimChars[0] = delim;
		StringTokenizer idsTok = new StringTokenizer(ids, new String(delimChars));
		AssetType type;
		// An unknown asset type fails the queue before any id is read; an empty ids string does
		// nothing else.
		if ((type = AssetType.Load(ics, sAssetType)) == null)
		{
			status = false;
			String msg = "error: unable to load asset type information for " + sAssetType + ", in tag mirrorqueue:sendAssets";
			ics.LogMsg(msg);
			publishLog.error(msg);

			ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
			return;
		}
		if (idsTok.hasMoreElements())
		{
			MirrorQueueEntry mirrorQueueEntry = (MirrorQueueEntry) objectCatalogs.get(type.getStorageName());
			if (mirrorQueueEntry == null || !mirrorQueueEntry.isAssetType())
			{
				Long objectId = TextTo.aLong((String) idsTok.nextElement());
				IAsset asset = Asset.callLoad(ics, objectId, null, sAssetType, false);
				//errno handling
				if (asset == null)
				{
					String msg = "MirrorQueue.sendAssets: error " + ics.GetVar("errno") + " loading " + sAssetType + " with id " + objectId;
					ics.LogMsg(msg);
					publishLog.error(msg);
					// With no entry yet, the next id takes the place of the one that failed.
					if (mirrorQueueEntry == null)
					{
						StringBuffer nextids = new StringBuffer();
						while (idsTok.hasMoreElements())
							nextids.append(idsTok.nextElement()).append(delim);
						sendAssets(ics, sAssetType, nextids.toString(), delim);
						return;
					}
				}
				else {
					if(publishLog.isDebugEnabled()){
						publishLog.debug("Successfully loaded asset of id " + objectId + " of type " + sAssetType);
					}	
					sendRow(ics, asset);
					if (mirrorQueueEntry == null)
					{
						mirrorQueueEntry = (MirrorQueueEntry) objectCatalogs.get(type.getStorageName());
					}
					// After sendRow(IAsset), the entry it created is fetched; if the queue closed
					// or failed or no entry exists, the remaining ids are neither queued nor
					// passed to mirrorAll.
					if (closed() || mirrorQueueEntry == null)
						return;
	
				}
			}
			StringBuffer remainingids = new StringBuffer();
			// With a single id nothing remains, so mirrorAll is not called.
			if (idsTok.hasMoreElements())
			{
				String sObjectId;
				boolean needComma = false;
				while (idsTok.hasMoreElements())
				{
					Integer version = null;
					sObjectId = (String) idsTok.nextElement();
					if (needComma)
					{
						remainingids.append("," + sObjectId);
					}
					else {
						remainingids.append(sObjectId);
					}
					needComma = true;
					if (sObjectId != null)
						mirrorQueueEntry.sendRow(sObjectId, version);
				}
				try
				{
					Class c = type.getAssetClass();
					if (c == null)
					{
						ErrorCode.Set(ics, XcelErrorCode.CLASS_NOT_FOUND);
						return;
					}
					Class[] api =
					{ ICS.class, IPubSession.class, MirrorQueue.class, String.class, String.class, char.class };
					Object[] args =
					{ ics, session, this, type.getStorageName(), remainingids.toString(), new Character(delim) };
					Method mirrorAll = c.getMethod("mirrorAll", api);
					if (mirrorAll != null)
						mirrorAll.invoke(null, args);
				} catch (NoSuchMethodException ex)
				{
					status = false;
					ex.printStackTrace();
					ics.LogMsg("MirrorQueue.sendAssets: NoSuchMethodException exception was: " + ex.getMessage());
					publishLog.error("MirrorQueue.sendAssets: NoSuchMethodException exception",ex );
					ErrorCode.Set(ics, -10002, ex.getMessage());
				} catch (InvocationTargetException ex)
				{
					status = false;
					Throwable x = ex.getTargetException();
					x.printStackTrace();
					ics.LogMsg("MirrorQueue.sendAssets: InvocationTargetException exception was: " + ex.getMessage());
					publishLog.error("MirrorQueue.sendAssets: InvocationTargetException exception",ex );

					ErrorCode.Set(ics, -10003, ex.getMessage());
				} catch (IllegalAccessException ex)
				{
					status = false;
					ex.printStackTrace();
					ics.LogMsg("MirrorQueue.sendAssets: IllegalAccessException exception was: " + ex.getMessage());
					publishLog.error("MirrorQueue.sendAssets: IllegalAccessException exception",ex );
					ErrorCode.Set(ics, -10003, ex.getMessage());
				} catch (Exception ex)
				{
					status = false;
					ex.printStackTrace();
					ics.LogMsg("MirrorQueue.sendAssets: Exception exception was: " + ex.getMessage());
					publishLog.error("\"MirrorQueue.sendAssets: Exception exception",ex );
					ErrorCode.Set(ics, -10003, ex.getMessage());
				}
			}
			if (status) 
				publishLog.debug("MirrorQueue:sendAssets successful");
		}
	}

	/**
	 * Builds one extraction query per table and per chunk of up to MAX_IN_EXPRESSIONS keys,
	 * selecting every catalog column with the queued keys in an IN list. It then reduces the
	 * queued tree nodes and passes all result lists and nodes to one ics.Mirror call. Remote
	 * status pages are checked after the call, and every collected list is released at the end of
	 * the normal and mirror-failure paths.
	 */
	private void sendRows(ICS ics)
	{
		if (!hasSendRows)
		{
			publishLog.trace("No rows to be sent");	
			return;
		}
		Vector mirrorData = new Vector();
		for (Enumeration e = objectCatalogs.keys(); e.hasMoreElements();)
		{
			String tableName = (String) e.nextElement();
			// Every table in objectCatalogs needs a readable catalog definition, including tables
			// that only have deletes queued; otherwise the whole send fails.
			IList fieldList = ics.CatalogDef(tableName, null, new StringBuffer());
			if (fieldList != null && fieldList.hasData())
			{
				StringBuffer fields = new StringBuffer();
				try
				{
					do
					{
						// Column names are joined as "id, name, updateddate" to form the select
						// list.
						if (fields.length() > 0)
							fields.append(", ");
						fields.append(fieldList.getValue("COLNAME"));
					} while (fieldList.moveToRow(1, 0));
				} catch (NoSuchFieldException exception)
				{
					status = false;
					ics.RegisterList(fieldList.getName(), null);
					int err = ErrorCode.Get(ics);
					if (err >= 0)
					{
						err = XcelErrorCode.MIRROR_FAILED;
					}
					ErrorCode.Set(ics, err, "sendRows: can't get field from fieldList, errno=" + ErrorCode.Get(ics));

					publishLog.error("sendRows: can't get field from fieldList, errno=" + err, exception);

					return;
				}
				ics.RegisterList(fieldList.getName(), null);
				MirrorQueueEntry mirrorQueueEntry = (MirrorQueueEntry) objectCatalogs.get(tableName);
				if (mirrorQueueEntry == null)
					continue;
				String keyName = mirrorQueueEntry.getKeyName();
				String keyType = mirrorQueueEntry.getKeyType();
				// Keys of type "(text)" or "(date/time)" are quoted through quoteString; all other
				// keys go into the IN list as they are.
				boolean bKeyIsText = keyType.equals("(text)") || keyType.equals("(date/time)");
				HashSet sendRows = mirrorQueueEntry.getSendRows();
				int unSendRows = sendRows.size();
				if (unSendRows == 0)
					continue;

				ChunkedListIterator iterator = new ChunkedListIterator(new ArrayList(sendRows), MAX_IN_EXPRESSIONS);

				while (iterator.hasNext())
				{
					StringBuffer inClause = null;
					List ids = (List) iterator.next();
					
					for (Iterator idIterator = ids.iterator(); idIterator.hasNext();)
					{
						MirrorQueueEntry.Row row = null;
						row = (MirrorQueueEntry.Row) idIterator.next();
						String key = row.getKey();
						if (null != inClause)
							inClause.append(",");
						else
							inClause = new StringBuffer();
						inClause.append(bKeyIsText ? quoteString(ics, key) : key);										
					}
					StringBuffer sqlStr = new StringBuffer();
					// build sql query
					sqlStr.append("SELECT ").append(fields.toString());
					sqlStr.append(" FROM ").append(tableName);
					sqlStr.append(" WHERE ").append(keyName);
					// For example "SELECT id, name FROM T WHERE id IN (1,2,3)".
					sqlStr.append(" IN ").append("(").append(inClause).append(")");
					
					StringBuffer errStr = new StringBuffer();
					IList data = ics.SQL(tableName, sqlStr.toString(), null, -1, cacheArgument, true, errStr);
					if (data == null || !data.hasData())
					{
						int err = ErrorCode.Get(ics);
						if (data != null)
						{
							if (!cacheArgument)
								data.flush();
							ics.RegisterList(data.getName(), null);
						} 
						// An empty result with errno -101 only means this chunk adds no list; any
						// other empty or null result fails the whole send.
						if (err != -101)
						{
							status = false;
							if (err >= 0)
							{
								err = XcelErrorCode.MIRROR_FAILED;
							}
							ErrorCode.Set(ics, err, "sendRows: extraction query failed, errno=" + err);

							return;
						}
					} else
					{
						mirrorData.add(data);
					}
				}
			} else
			{
				status = false;
				if (fieldList != null)
					ics.RegisterList(fieldList.getName(), null);
				int err = ErrorCode.Get(ics);
				if (err >= 0)
				{
					err = XcelErrorCode.MIRROR_FAILED;
				}

				ErrorCode.Set(ics, err, "sendRows: can't get fieldList, errno=" + ErrorCode.Get(ics));

				publishLog.error("sendRows: can't get fieldList, errno=" + err);

				return;
			}
		}
		Vector mirrorTrees = new Vector();
		for (Enumeration eTreeNames = treeCatalogs.keys(); eTreeNames.hasMoreElements();)
		{
			String treeName = (String) eTreeNames.nextElement();
			eliminateSubnodes(ics, treeName);
			// A tree failure releases the lists already collected before returning.
			if (ErrorCode.Get(ics) < 0)
			{
				status = false;
				Enumeration lists = mirrorData.elements();
				while (lists.hasMoreElements())
				{
					IList data = (IList) lists.nextElement();
					if (!cacheArgument)
						data.flush();
					ics.RegisterList(data.getName(), null);
				}
				return;
			}
			Hashtable keysHash = (Hashtable) treeCatalogs.get(treeName);
			for (Enumeration keyEnum = keysHash.keys(); keyEnum.hasMoreElements();)
			{
				Long nodeId = (Long) keyEnum.nextElement();
				mirrorTrees.addElement(new FTTreeNode(treeName, nodeId.toString()));
			}
		}
		StringBuffer sbOutput = new StringBuffer();
		int errstatus = 0;
		// With nothing to mirror, errno is cleared and only the cleanup below runs.
		if (mirrorData.size() == 0 && mirrorTrees.size() == 0)
		{
			ErrorCode.Clear(ics);
		}
		else
		{

			if(publishLog.isDebugEnabled()){
				publishLog.debug("Performing low level mirroring operation. Object Lists:(" + mirrorData.size() + ") Tree nodes: (" +  mirrorTrees.size() + ")");
			}
			// A null object list is passed when only tree nodes are queued; a nonzero return is a
			// transport-level failure, and the lists and nodes are then written to the error log.
			errstatus = ics.Mirror(mirrorData.size() > 0 ? mirrorData : null, mirrorTrees, sTarget, sUsername,
					sPassword, sCGIPrefix + sAppRoot, sTargetIniFile, nPort, bUseProxy, proxyserver, proxyport,
					proxyuser, proxypassword, bUseHTTPS, nHTTPVersion, sbOutput);

			if (errstatus != 0)
			{
				ics.LogMsg("MirrorQueue: Unable to mirror.  Errno=" + errstatus);
				ics.LogMsg(sbOutput.toString());

				publishLog.error("sendRows: Mirror failed, errno=" + errstatus 
						 + sbOutput.toString());
				publishLog.error("Contents of failed MirrorQueue " + debugToString());
				publishLog.error("List contents: ");
				
				for(Iterator dataIterator = (null == mirrorData) ? null : mirrorData.iterator();
							null != dataIterator && dataIterator.hasNext();)
				{
					IList list = (IList) dataIterator.next();
					publishLog.error(_stringFromIList(list));
				}
				
				for(Iterator treeIterator = (null == mirrorTrees) ? null : mirrorTrees.iterator();
						null != treeIterator && treeIterator.hasNext();)
				{
					FTTreeNode treeNode = (FTTreeNode) treeIterator.next();
					if(null != treeNode)
						publishLog.error(" node=" + treeNode.getNode() + " tree=" + treeNode.getTree());
				}	
				ErrorCode.Set(ics, errstatus, "sendRows: Mirror failed, errno=" + errstatus);

				status = false;

			} else
			{
				Vector pageResults = FTCSResult.parseAll(sbOutput.toString());
				// A zero return can still carry failing status pages; each field of each page is
				// logged, numbered from 1, to the server log and to the publish session's log
				// before the queue fails.
				if (!FTCSResult.AOK(pageResults))
				{
					try {
						IPubSessionManager sessionManager = PubSessionManagerFactory.make(ics);
						
						int pageIndex = 0;
						for (Enumeration resultEnum = pageResults.elements(); resultEnum.hasMoreElements(); )
						{
							FTCSResult pageResult = (FTCSResult) resultEnum.nextElement();
							++pageIndex;
							for (Enumeration fieldNames = pageResult.fields.propertyNames(); fieldNames.hasMoreElements(); )
							{
								String name = (String) fieldNames.nextElement();
								String value = pageResult.fields.getProperty(name);
								String mesg = "Mirror failure.  Remote server status code #" + pageIndex + ": " + name + "=" + value;
								ics.LogMsg(mesg);
								publishLog.error(mesg);
								sessionManager.logMessage(session.getID(), mesg);
							}
						}	
						
						
						ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED);
						status = false;
					}
					catch (AssetException ex){
						publishLog.error("Error analyzing mirror target response ",ex);
					}
				}
				else {
					publishLog.debug("Low level mirroring operation suceeded");
				}
			}
		}
		// Lists are flushed only when caching is off, so cached results stay usable; they are
		// always unregistered.
		Enumeration lists = mirrorData.elements();
		while (lists.hasMoreElements())
		{
			IList data = (IList) lists.nextElement();
			if (!cacheArgument)
				data.flush();
			ics.RegisterList(data.getName(), null);
		}
	}

	/**
	 * Queues a tree node with the node id as both key and value, so queuing the same node twice
	 * keeps one entry. hasSendRows is set when the tree's table is first created, and send clears
	 * treeCatalogs after a successful push.
	 */
	public void sendSubtree(ICS ics, String treeName, Long nodeId)
	{
		if (closed())
			return;
		Hashtable treeNids = (Hashtable) treeCatalogs.get(treeName);
		if (treeNids == null)
		{
			treeNids = new Hashtable();
			treeCatalogs.put(treeName, treeNids);
			hasSendRows = true;
		}
		treeNids.put(nodeId, nodeId);
	}

	/**
	 * Reads count IMirrorKey objects stored under sPrefix followed by an index (count - 1 down to
	 * 0), records each with its update date in the published-assets structures and adds it to a
	 * DependentAssetSet for ordering. It then walks the ordered otype and oid rows and calls
	 * sendAssets once for each run of rows of the same type.
	 */
	public void sendAll(ICS ics, String sPrefix, Integer count) throws AssetException
	{
		if (publishLog.isDebugEnabled())
		{
			publishLog.debug("MirrorQueue:sendAll prefix: " + sPrefix + " count:" + count);
		}
		if (publishLog.isTraceEnabled())
		{
			publishLog.trace("Contents of MirrorQueue " + debugToString());
		}
		String type;
		DependentAssetSet assetSort = new DependentAssetSet(targetId);
		int numAssets = 0; 

		// Update dates are read in bulk up front, so the loop below only looks them up by asset
		// id; an id without a status row gets a null date.
		Map dateHash = findUpdateDate(ics, sPrefix, count);
		for (int counter = count.intValue() - 1; counter >= 0; counter--)
		{
			IMirrorKey key;

			if ((key = (IMirrorKey) ics.GetObj(sPrefix + counter)) != null)
			{

				Long assetID = key.getAssetID();              
				assetSort.add(key.getAssetType(), assetID, null);
			
				String updateDate = (String) dateHash.get(assetID); 
				IPublishSubAsset anAsset = PublishSubAssetFactory.
				make(key.getAssetType(), key.getAssetID(), null, updateDate);
				// make (subassetType, subassetId) & add anAsset to the published sub-assets
				IPublishSubAssets allsubassets =  PublishSubAssetsFactory.make(ics);
				PublishSubAssetsFactory.clear(ics);
				allsubassets.add( anAsset );

				IPublishedAsset  anAsset2 = PublishedAssetFactory.make(key, allsubassets);
				IPublishedAssets assets = PublishedAssetsFactory.make(ics);
				assets.addAsset(anAsset2);
			}
		}

		IList sortedAssets = assetSort.getList(ics, true);
		numAssets = sortedAssets.numRows();


		try
		{
			if (sortedAssets != null && sortedAssets.hasData())
			{
				String ids = new String();
				type = sortedAssets.getValue("otype");
				// For ordered rows (A,1), (A,2), (B,3): numAssets goes 3 to 0, the change to B
				// sends A with "1,2", and numAssets reaching 0 sends B with "3".
				do
				{
					numAssets--;

					if (!type.equals(sortedAssets.getValue("otype")))
					{
						sendAssets(ics, type, ids, ',');
						ids = "";
					}
					type = sortedAssets.getValue("otype");
					if (ids.length() == 0)
					{
						ids = sortedAssets.getValue("oid");
					} else
					{
						ids = ids + "," + sortedAssets.getValue("oid");
					}
					if (numAssets == 0)
					{
						sendAssets(ics, type, ids, ',');
					}
				} while (sortedAssets.moveToRow(1, 0) && !closed());
				int errno = ErrorCode.Get(ics);
				// An errno of -101 or a positive errno left by the walk is cleared; negative
				// values from sendAssets are kept.
				if( errno == -101 || errno>0)
				{
					ErrorCode.Clear(ics);
				}
			}

		} catch (NoSuchFieldException ex)
		{
			status = false;
			ics.LogMsg("MirrorQueue.sendAll: exception was: " + ex.getMessage());
			publishLog.error("MirrorQueue.sendAll: exception was: " + ex.getMessage());
		}

		publishLog.debug("MirrorQueue:sendAll successful");
		
	}

    /**
     * Groups the asset ids stored under sPrefix by type and reads their status with
     * Asset.ReadStatus in chunks, returning a map from asset id to its updateddate text. The chunk
     * size is 200, or count when count is smaller: 450 ids of one type give calls with 200, 200
     * and 50 ids, while a count of 150 gives chunks of up to 150.
     */
    private Map findUpdateDate(ICS ics, String sPrefix, Integer count) throws AssetException {
		//   find the max update date for list of assets passed in
    	//Caution . .this is meant to reduce db traffic but has the potential for overloading memory   
		Hashtable result = new Hashtable();
		int numAssets = count;
		if (numAssets > 0)
		{
			// to avoid overly long SQL strings break it 
			int CHUNK_SIZE = (numAssets > 200) ? 200 : numAssets;
			Hashtable typeHash = new Hashtable();
			// typeHash is a map of assettype to list of ids
			for (int counter = count.intValue() - 1; counter >= 0; counter--)
			{
				IMirrorKey key;
				if ((key = (IMirrorKey) ics.GetObj(sPrefix + counter)) != null)
				{
					String assetType = key.getAssetType() ; 
					List assetIDs = (List) typeHash.get(assetType);
					if (null == assetIDs)
					{
						assetIDs = new ArrayList();
						typeHash.put(assetType,assetIDs);
					}
					assetIDs.add(key.getAssetID());
				}
			}
			//now turn the id lists in the hash of types 
			//into arrays and call Asset.ReadStatus
			for (Enumeration enumeration = typeHash.keys(); enumeration.hasMoreElements();)
			{
				String assetType = (String) enumeration.nextElement();
				List ids = (List) typeHash.get(assetType); 
				// The array is reused across chunks; for the last chunk only the first
				// currentCount slots hold ids of this round, and that count is passed along with
				// the array.
				Long [] assetids = new Long[CHUNK_SIZE];
				int currentCount = 0;
				for (Iterator it = ids.iterator(); it.hasNext(); )
				{
					if (currentCount == CHUNK_SIZE)
					{
						processList(ics, result, assetType, assetids, currentCount);
						currentCount = 0;
					}
					Long assetID = (Long)it.next() ;
					assetids[currentCount++]= assetID;
				}

				if (currentCount > 0)
				{
					processList(ics, result, assetType, assetids, currentCount);		
				}
			}
		}
        
		return result;
	}

    /**
     * Asks moveToRow(3, i + 1) for each next row and stops when it returns false, storing each
     * row's id and updateddate in result. A missing column sets errno to MISSING_FIELD and throws
     * AssetException, which leaves sendAll.
     */
    private void processList(ICS ics, Hashtable result, String assetType, Long[] assetList, int currentCount) throws AssetException
    {
        IList statusList = Asset.ReadStatus(ics, assetType, assetList, currentCount);
        try
        {
            for (int i = 0; statusList.moveToRow(3, i + 1); i++)
            {
                Long assetid = new Long(statusList.getValue("id"));
                result.put(assetid, statusList.getValue("updateddate")) ;
            }
        }
        catch (NoSuchFieldException e)
        {
            ics.SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }
   
	/**
	 * Delegates to XcelProperties.quoteSQLString and returns null when it throws AssetException.
	 */
	private String quoteString(ICS ics, String key)
	{

		try {
			return XcelProperties.quoteSQLString(ics, key);
		} catch (AssetException e) {
			return null;
		}
	}



	/**
	 * Builds the multi-line snapshot used in trace and error logs; "Mirror errors" shows !status.
	 * It needs a non-null session, and each entry is shown with its own toString().
	 */
	private String debugToString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("\r\nSession: ").append(session.GetObjectId());
		buf.append("\r\nTarget: ").append(session.getPubTarget());
		buf.append("\r\nIs Open: ").append(isOpen);
		buf.append("\r\nMirror errors: ").append(!status);
		buf.append("\r\nremoteControlElement: ").append(remoteControlElement);
		buf.append("\r\nAsset types: (");
		
		for (Iterator it = assettypes.keySet().iterator(); it.hasNext();)
			buf.append(it.next()).append(" ");
		buf.append(")");

		buf.append("\r\nObjects: ");

		for (Iterator catalogIterator = objectCatalogs.keySet().iterator(); catalogIterator
				.hasNext();)
		{
			String taName = (String) catalogIterator.next();
			MirrorQueueEntry entry = (MirrorQueueEntry) objectCatalogs
					.get(taName);
			
			buf.append("\r\n");
			buf.append("\r\nObject Name: ").append(taName);
			buf.append("\r\nMirrorQueueEntry: ").append(entry.toString());
			
		}
		
		
		buf.append("\r\nTrees: ");

		for (Iterator treeIt = treeCatalogs.keySet().iterator(); treeIt
				.hasNext();)
		{
			Hashtable nidHash = (Hashtable) treeCatalogs.get(treeIt.next());
			for (Enumeration nodeEnum = nidHash.keys(); nodeEnum
					.hasMoreElements();)
			{
				Long id = (Long) nodeEnum.nextElement();
				buf.append("\r\nTree id: ");
				buf.append(id);
				
			}
		}

		return buf.toString();
	}
	/**
	 * close looks for these markers in the presave element's reply: SUCCESS must be present, and
	 * the text after FAILURE is added to the error message.
	 */
	private static final String SUCCESS = "##SUCCESS##";
	private static final String FAILURE = "##FAILURE##";	
	/**
	 * The proxy settings are filled in the constructor, applied to every FormPoster before each
	 * login and post, and passed to ics.Mirror.
	 */
	private String proxyserver;
	private String proxyport;
	private String proxyuser;
	private String proxypassword;
	private static final String _CRLF = "\r\n";

	
}
