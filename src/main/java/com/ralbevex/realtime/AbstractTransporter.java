package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.ftStatusCode;

import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataTransporter;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.TransporterReply;
import com.ralbevex.realtime.util.RTWorkerBase;
import com.ralbevex.realtime.util.Util;
import com.ralbevex.security.util.CSRFUtility;
import com.ralbevex.wem.sso.SSO;
import com.ralbevex.wem.sso.SSOSession;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p/> Lower level object that knows how to send or remoteExecute stuff against
 * a remote server.
 * <p/> An implementation of the DataTransporter interface that will,
 * transport a DataStore to a remote server's DataStore.
 */
public abstract class AbstractTransporter extends RTWorkerBase implements
		DataTransporter {

	/**
	 * DataStore containing the resources to be mirrored
	 */
	private DataStore<? extends Storable> ds;

	/**
	 * The host machine of the remote server to be mirrored to
	 */
	private String host;

	/**
	 * The username to be used to login to the remote server
	 */
	private String username;

	/**
	 * The password to be used to login to the remote server
	 */
	private String password;

	/**
	 * The path of the remote server on the host. Example /sample2/
	 */
	private String contextPath;

	/**
	 * The configuration file to be used on the remote server
	 */
	private String targetIniFile;

	/**
	 * The port number to be used to connect to the remote server
	 */
	private int port;

	/**
	 * The host machine of the http proxy server
	 */
	private String proxyserver;

	/**
	 * The port number of the http proxy server
	 */
	private String proxyport;

	/**
	 * The username to be used to login to http proxy server
	 */
	private String proxyuser;

	/**
	 * The password to be used to login to http proxy server
	 */
	private String proxypassword;

	/**
	 * The boolean of whether to use the https protocol to connect with the
	 * remote server
	 */
	private boolean useHTTPS;

	/**
	 * The url of the remote server obtained from the dest factor
	 */
	private String remoteUrl;

	/**
	 * The http version to be used to connect to the remote server
	 */
	private int httpVersion = 1;

	/**
	 * The largest size (in bytes) that will be sent and processed on the remote
	 * server. I.e., you can send a batch that is larger than this number to the
	 * remote server, but the remote server might time out while processing it
	 * (since there is a certain amount of overhead for many small requests, we
	 * chunk into as large as possible data sets).
	 */
	private int maxBytesPerChunk = 64 * 1024 * 1024; // each request can have up to 64MB

	public int getMaxBytesPerChunk() {
		return maxBytesPerChunk;
	}

	public void setMaxBytesPerChunk(int maxBytesPerChunk) {
		this.maxBytesPerChunk = maxBytesPerChunk;
	}

	/**
	 * This method assigns the publish session and immediately reads the
	 * remote connection settings from it.
	 * 
	 * @param pubsess
	 *            the pubsession
	 */
	public void setPubsession(final IPubSession pubsess) {
		// The session must be set first, because _processPubsession reads it back through
		// getPubsession.
		super.setPubsession(pubsess);
		_processPubsession(getPubsession());
	}

	public void setDataStore(DataStore<? extends Storable> ds) {
		setDs(ds);
	}

	public DataStore getDataStore() {
		return getDs();
	}

	public void execute() throws DataException {
		final ICS ics = Util.getICS(getContext());
		List<DSKeyInfo> keys = getDs().keys();
		int keyCount = keys.size();
		int currentCount = 0;

		StringBuffer sbOutput = new StringBuffer();

		// use iterator. Process will actually fetch the data for these guys
		Iterator iter = new DSKeyIterator(keys, getMaxBytesPerChunk());

		try {
			getMessenger().start();
			getMessenger().setLastAction(
					"Starting Transport " + this.getClass().getCanonicalName()
							+ ". MaxBytesPerChunk=" + getMaxBytesPerChunk());

			while (!getMessenger().isCancelled() && iter.hasNext()) {
				List chunk = (List) iter.next();
				// need to have specific objects to push out.
				IList list;
				try {
					list = ((MirrorTransportable) getDs()).getAll(chunk);
				} catch (Exception e) {
					throw new DataException(e);
				}
				try {
					int errno = sendBatch(ics, list, sbOutput);
					if (errno != 0) {
						getLog().error(
								"Transport error " + errno + ": " + sbOutput);
						getMessenger().setLastAction(
								"ERROR: " + errno + " OUTPUT: " + sbOutput);
						getMessenger().setStatus('F');
						throw new DataException("Error transporting data, errno="
								+ errno);
					}
					currentCount += chunk.size();
					// Example: 50 of 200 keys sent gives 50 * 100 / 200 = 25. With no keys the
					// loop never runs, so the division is never reached.
					getMessenger().setProgress(currentCount * 100 / keyCount);
					getMessenger().setLastAction(
							"Sent " + currentCount + " / " + keyCount);

				} finally {
					if (null != list) {
						ics.RegisterList(list.getName(), null);
						list.flush();
					}
				}
			}
			// A cancelled run leaves the status as it is rather than marking it done.
			if (!getMessenger().isCancelled()) {
				getMessenger().setProgress(100);
				getMessenger().setStatus('D');
				getMessenger().setLastAction("Done");
			}

		} catch (Throwable t) {
			getLog().error("Exception occurred while mirroring ", t);
			StringWriter pw = new StringWriter();
			t.printStackTrace(new PrintWriter(pw));
			getMessenger().setLastAction("EXCEPTION: " + pw.getBuffer().toString());
			getMessenger().setStatus('F');
			throw new DataException(new Exception(t));
		} finally {
			getMessenger().stop();
		}
	}

	public List<TransporterReply> remoteExecute(final String command,
			final Map<String, String> params) {
		ICS ics;
		try {
			ics = Util.getICS(getContext());

		} catch (Exception e) {
			getLog().error("Cannot process pubsession");
			throw new RuntimeException(e);
		}
		return remoteExecute(ics, command, params);
	}

	protected abstract int sendBatch(ICS ics, IList list, StringBuffer output);

	protected abstract List<TransporterReply> remoteExecute(final ICS ics,
			final String command, final Map<String, String> params);

	public abstract List<String> listTransports();

	/**
	 * Session factors win. User, password and ini file fall back to the cs.mirror* and
	 * xcelerate.mirrorini properties only when a factor is null.
	 */
	private void _processPubsession(final IPubSession session) {
		ICS ics;
		try {
			ics = Util.getICS(getContext());

		} catch (Exception e) {
			getLog().error("Cannot process pubsession");
			throw new RuntimeException(e);
		}
        setRemoteUrl(session.getFactor(ics, "dest"));
		String targetText = remoteUrl;
		String remoteUser = session.getFactor(ics, "REMOTEUSER");
		String remotePass = session.getFactor(ics, "REMOTEPASS");
		String remoteIni = session.getFactor(ics, "REMOTEINI");

		// There is a remote factor - it will be the address of the call for
		// doing the manifest creation of the changes.
		// if it is null, then we should only have been instantiated in this
		// strange place if there were pubwith components
		if (targetText == null) {
			ErrorCode.Set(ics, XcelErrorCode.MISSING_FACTOR,
					"dest");
			Util.pubLogger
					.error("error form MirrorQueue create: missing factor: address");
			return;
		}

		// get the cs.mirror* prefs as defaults if they were null
		if (remoteUser == null) {
			remoteUser = XcelProperties.getProperty(ics, "cs.mirroruser");
		}
		if (remotePass == null) {
			remotePass = XcelProperties.getProperty(ics, "cs.mirrorpassword");
		}
		if (remoteIni == null) {
			remoteIni = XcelProperties.getProperty(ics, "xcelerate.mirrorini");
		}
		setUsername(remoteUser);
		setPassword(remotePass);
		setTargetIniFile(remoteIni);

		try {
			URL targetURL = new URL(targetText);
			setHost(targetURL.getHost());
			// the context path is everything up to and including the last slash
			String path = targetURL.getFile();
			int lastSlash = path.lastIndexOf('/');
			setContextPath(path.substring(0, lastSlash + 1));
			setPort(targetURL.getPort());
			// The URL reports -1 when no port is given. It is stored as 0.
			if (getPort() == -1) {
				setPort(0);
			}
			String protocol = targetURL.getProtocol();
			if (protocol.equalsIgnoreCase("HTTPS")) {
				setUseHttps(true);
			} else if (protocol.equalsIgnoreCase("HTTP")) {
				setUseHttps(false);
			} else {
				ErrorCode.Set(
						ics,
						XcelErrorCode.BAD_VALUE,
						"URL: " + targetURL.toString() + " Must be HTTP or HTTPS");
				Util.pubLogger
						.error("error from MirrorQueue create using URL: "
								+ targetURL.toString()
								+ " Must be HTTP or HTTPS");
			}

		} catch (MalformedURLException ex) {
			ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE,
					"Malformed URL," + ex.getMessage());
			Util.pubLogger
					.error("error from MirrorQueue create: Malformed URL"
							+ ex.getMessage());
			return;
		}

		setProxyserver(session.getFactor(ics, "PROXYSERVER"));
		setProxyport(session.getFactor(ics, "PROXYPORT"));
		setProxyuser(session.getFactor(ics, "PROXYUSER"));
		setProxypassword(session.getFactor(ics, "PROXYPASSWORD"));

		// see if we have prefs set for a proxy server
		if (!Utilities.goodString(getProxyserver())) {
			setProxyserver(ics.GetProperty("cs.mirrorproxyserver"));
			setProxyport(ics.GetProperty("cs.mirrorproxyserverport"));
			setProxyuser(ics.GetProperty("cs.mirrorproxyuser"));
			setProxypassword(ics.GetProperty("cs.mirrorproxypassword"));
		}

	}

	public String toString() {
		return getRemoteUrl();
	}

	protected DataStore<? extends Storable> getDs() {
		return ds;
	}

	protected void setDs(DataStore<? extends Storable> ds) {
		this.ds = ds;
	}

	protected String getHost() {
		return host;
	}

	protected void setHost(String host) {
		this.host = host;
	}

	protected String getUsername() {
		return username;
	}

	protected void setUsername(String username) {
		this.username = username;
	}

	protected String getPassword() {
		return password;
	}

	protected void setPassword(String password) {
		this.password = password;
	}

	protected String getContextPath() {
		return contextPath;
	}

	protected void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	protected String getTargetIniFile() {
		return targetIniFile;
	}

	protected void setTargetIniFile(String targetIniFile) {
		this.targetIniFile = targetIniFile;
	}

	protected int getPort() {
		return port;
	}

	protected void setPort(int port) {
		this.port = port;
	}

	protected boolean isUseProxy() {
		return Utilities.goodString(getProxyserver());
	}

	protected String getProxyserver() {
		return proxyserver;
	}

	protected void setProxyserver(String proxyserver) {
		this.proxyserver = proxyserver;
	}

	protected String getProxyport() {
		return proxyport;
	}

	protected void setProxyport(String proxyport) {
		this.proxyport = proxyport;
	}

	protected String getProxyuser() {
		return proxyuser;
	}

	protected void setProxyuser(String proxyuser) {
		this.proxyuser = proxyuser;
	}

	protected String getProxypassword() {
		return proxypassword;
	}

	protected void setProxypassword(String proxypassword) {
		this.proxypassword = proxypassword;
	}

	protected boolean isUseHttps() {
		return useHTTPS;
	}

	protected void setUseHttps(boolean useHttps) {
		useHTTPS = useHttps;
	}

	protected String getRemoteUrl() {
		return remoteUrl;
	}

	protected void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	protected int getHttpVersion() {
		return httpVersion;
	}

	protected void setHttpVersion(int httpVersion) {
		this.httpVersion = httpVersion;
	}

	/*
	 * this element is how we remote execute on the other end.
	 */
	protected static String getRemoteElement() {
		return "OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/RemoteCall";
	}

	protected static Log getLog() {
		return log;
	}

	private static final String REMOTE_ELEMENT = "OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/RemoteCall";

	static final private Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.xcelerate.publish");

	/**
	 * Splits the key list into consecutive subList views over the same list. Call next only while
	 * hasNext is true; otherwise get runs past the end.
	 */
	private static class DSKeyIterator implements Iterator {
		private long _maxBytes;
		private List _lst;
		int _start;
		int _end;

		public DSKeyIterator(List lst, long maxBytes) {
			if (maxBytes <= 0)
				throw new IllegalArgumentException(
						"Chunk size must be greater than 0");
			_maxBytes = maxBytes;
			_lst = lst;
		}

		public boolean hasNext() {
			return _end < _lst.size();
		}

		public Object next() {
			int nextEndPos = _start;
			long chunkBytes = 0;
			int count = 0;
			// need to figure out which items to include based on byte size
			// for this next block
			boolean done = false;
			while (!done) {
				DSKeyInfo keyInfo = (DSKeyInfo) _lst.get(nextEndPos);
				// A chunk stops at 200 keys or at _maxBytes bytes. The first key is always taken,
				// even if it is larger than the limit, so every call moves forward. Example with a
				// 10 MB limit and sizes 4, 4, 4 MB: the chunks are [4, 4] and [4].
				if (((chunkBytes + keyInfo.getSize() <= _maxBytes)
						|| (chunkBytes == 0)) && (count < 200)) {
					chunkBytes += keyInfo.getSize();
					count++;
					nextEndPos++;
					if (nextEndPos == _lst.size()) {
						done = true;
					}
				} else {
					done = true; // we've got all we can fit into a single chunk
				}
			}

			_end = nextEndPos > _lst.size() ? _lst.size() : nextEndPos;

			List ret = _lst.subList(_start, _end);

			_start = _end;
			return ret;
		}

		public void remove() {
			// With assertions disabled this silently does nothing.
			assert false : "Unsupported operation remove()";
		}
	}

	public boolean ping(StringBuilder sbOut) {
		final String FTCMDLOGIN = "login";
		String msg = "Cannot connect to server";
		boolean retval = false;
		// set up the Post thing here
		HostConfig config = null;
		// proxyport must parse as an int whenever a proxy server is set. It is parsed outside the
		// try, so a bad value throws out of ping.
		if (Utilities.goodString(getProxyserver())) {
			// we have a proxy, init accordingly
			config = new HostConfig(getHost(), getPort(), (isUseHttps() ? "https"
					: "http"), getProxyserver(), Integer
					.parseInt(getProxyport()));
		} else {
			// no proxy, proceed accordingly
			config = new HostConfig(getHost(), getPort(), (isUseHttps() ? "https"
					: "http"));
		}
		HttpAccess httpAccess = new HttpAccess(config);
		Response res = null;
		Post request = new Post();
		request.setUrl(getRemoteUrl() + "CatalogManager");
		request.addMultipartData("username", getUsername());
		request.addMultipartData("password", getPassword());
		request.addMultipartData("ftcmd", FTCMDLOGIN);
		request.addMultipartData("inifile", getTargetIniFile());

		try {
            String xsrfProtection = Util.getICS(getContext()).GetProperty("cs.enableSecureHeader");
            // parseBoolean ignores case and treats null as false, so the CSRF header is sent only
            // when the property is "true".
            boolean enableSecureHeaders =Boolean.parseBoolean(xsrfProtection);
            if(enableSecureHeaders) {
                SSOSession ssoSession = SSO.getSSOSession(getRemoteUrl());
                String ticket = ssoSession.getTicket(request.getUrl(), getUsername(), getPassword());
                String secureToken = CSRFUtility.encrypt(ticket);
                request.setHeader("X-CSRF-Token",secureToken);
            }
            res = httpAccess.execute(request);

			if (null != res) {
				String resBody = res.getResponseBodyAsString();
				if (Utilities.goodString(resBody)) {
					ftStatusCode statusCode = new ftStatusCode();
					// Success requires a parsable status with error id 0. Any exception is
					// swallowed and leaves the default message "Cannot connect to server".
					if (statusCode.setFromData(resBody)) {
						msg = statusCode.getReason();
						if (statusCode.getErrorID() == 0) {
							retval = true;
						}
					}
				}
			}
		} catch (Exception ignore) {
		} finally {
			if (null != res) {
				res.close();
			}
			httpAccess.close();
		}

		sbOut.append(msg);

		return retval;
	}

	/**
	 * Subclasses need an accessible no-argument constructor. Connection settings are reread from
	 * the pubsession, not copied. maxBytesPerChunk and httpVersion return to their defaults, and
	 * the messenger is shared with the original.
	 */
	public AbstractTransporter copy() {
		AbstractTransporter trans;
		try {
			trans = this.getClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		if (null != getContext()) {
			trans.setContext(Util.cloneContext(getContext()));
		}
		if (null != getPubsession()) {
			trans.setPubsession(getPubsession());
		}
		trans.setMessenger(getMessenger());
		return trans;
	}

	protected String getParam(String param) {
		try {
			ICS ics = Util.getICS(getContext());
			// A null or empty parameter name returns null without looking it up.
			return Utilities.goodString(param) ? getPubsession().getFactor(ics,
					param) : null;
		} catch (DataException e) {
			throw new RuntimeException(e);
		}
	}

	protected final void writeLog(String msg) {
		if (getMessenger() != null) {
			getMessenger().setLastAction(msg);
		}
	}

	protected static AbstractTransporter getStandardTransporterInstance() {
		return new MirrorBasedTransporterImpl();
	}
}
