package com.ralbevex.realtime.regen;

import COM.FutureTense.Cache.EHCacheInvalidationMemory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.PageCache;
import com.ralbevex.cache.ehcache.PageCacheProvider;
import com.ralbevex.cs.core.http.Get;
import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.RequestState;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.realtime.PageCacheUpdaterImpl;
import com.ralbevex.realtime.regen.handlers.BodyHandler;
import com.ralbevex.realtime.regen.handlers.Visitor;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Regenerates pages by sending regen URLs to every configured server in parallel. It then applies
 * the invalidations recorded since regeneration started.
 */
public class ParallelRegeneratorEh extends PageCacheUpdaterImpl {

	protected FlushConfigTable configTable;
	protected List<String> regenServers;
	protected int numThreadsPerServer = 3;
	protected final static Log log = LogFactory
			.getLog("realtime.regenerator");

	public ParallelRegeneratorEh() {
		super();
		this.configTable = new FlushConfigTable();
	}

	/**
	 * Pages are taken from the FW_RegenCriteria table, not from pagesToRegen.
	 */
	@Override
	protected void beforeRegen(ICS ics, Collection<String> pagesToRegen) {
		getMessenger().setLastAction(
				"Commencing realtime generation " + this.getClass());
		final List<QueryString> regenQrys = configTable.getRegenQrys(ics);

		//start regeneration
		long regenStartTime = System.currentTimeMillis();
		// regenStartTime is taken before regeneration, so invalidations recorded while it ran are
		// included too.
		_doRegenerate(ics, regenQrys);



		//now try to get invalidation data from ehcache
		EHCacheInvalidationMemory invalidationMemory = new EHCacheInvalidationMemory(ics);
		
		final PageCache accessor = PageCacheProvider.getCache();
		final Iterable<InvalidationData> invals = invalidationMemory.getInvalidationsSince(regenStartTime);
		for(InvalidationData inval : invals) {
			accessor.invalidateDependencies(inval);
		}
	}

	private void _doRegenerate(ICS ics, Collection<QueryString> pagesToRegen) {
		List<HttpAccess> httpAccesses = new ArrayList<HttpAccess>();
		List<ExecutorService> executors = new ArrayList<ExecutorService>();
		try {
			// With no servers, nothing is regenerated here; only the log message is written.
			if (regenServers.isEmpty()) {
				log
						.info("No regen targets specified for realtime.ehcacheeration. Using standard regen.");
			} else {
				// step 2 populate the queue with the qrystrings
				final ConcurrentLinkedQueue<QueryString> theQueue = new ConcurrentLinkedQueue<QueryString>(
						pagesToRegen);
				// Holds every query string ever queued and is shared by all threads on all
				// servers. It is checked so a query string already seen is not queued again.
				final Set<QueryString> spentSet = Collections
						.synchronizedSet(new HashSet<QueryString>());
				// step 3 create executor threads for each server and launch
				for (String regenServer : regenServers) {
					// step 3b: execute threads
					regenServer = regenServer + "?";
					URI uri = new URI(regenServer);
					final HostConfig hostConfig = new HostConfig(uri);
					HttpAccess innerAccess = new HttpAccess(hostConfig);

					final RequestState reqState = new RequestState();
					innerAccess.setState(reqState);
					// All threads for one server share this access, hence the thread-safe wrapper.
					HttpAccess access = HttpAccess.getThreadSafeWrapper(innerAccess);
					httpAccesses.add(access);

					ExecutorService executor = Executors.newFixedThreadPool(
							numThreadsPerServer, new ThreadFactory() {

								private final ThreadFactory tf = Executors
										.defaultThreadFactory();

								@Override
								public Thread newThread(Runnable r) {
									Thread ret = tf.newThread(r);
									// Daemon threads do not keep the JVM alive.
									ret.setDaemon(true);
									ret.setName(ret.getName()
											+ "-Publish-ParallelRegenerator");
									return ret;
								}

							});

					executors.add(executor);

					// All workers on all servers poll the same queue, so the pages are spread
					// across servers.
					for (int i = 0; i < numThreadsPerServer; i++) {
						executor.submit(new UrlProcessor(regenServer, theQueue,
								spentSet, access, getMessenger()));
					}
				}
			}
		} catch (Exception e) {
			log
					.warn(
							"Error running realtime.ehcacheeration. "
									+ "Defaulting to standard regeneration instead.",
							e);
		} finally {
			// step 4: ensure all the threads are ended
			boolean interrupted = false;
			for (ExecutorService executor : executors) {
				// This runs even after an exception, so every started worker is allowed to finish.
				// The wait has no practical limit, and an interrupt is remembered while waiting goes on.
				executor.shutdown();
				while (!executor.isTerminated()) {
					try {
						executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
					} catch (InterruptedException ie) {
						interrupted = true;
					}
				}
			}
			// Accesses are closed only after their executors have terminated, so no worker is
			// still using them.
			for (HttpAccess access : httpAccesses) {
				access.close();
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}

	}

	static class UrlProcessor implements Runnable {

		private static final String EH_REGEN_URL = "OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/PageRegen";
		private static final String EH_REGEN_PARAM = "toregen";

		private String urlbase;
		private ConcurrentLinkedQueue<QueryString> queue;
		private HttpAccess access;
		private Messenger messenger;
		private Set<QueryString> qrySet;

		/**
		 * @param urlbase
		 * @param queue
		 * @param qrySet
		 * @param access
		 * @param messenger
		 * @throws Exception
		 */
		UrlProcessor(String urlbase,
				ConcurrentLinkedQueue<QueryString> queue,
				Set<QueryString> qrySet, HttpAccess access, Messenger messenger)
				throws Exception {
			super();
			this.messenger = messenger;
			this.urlbase = urlbase;
			this.queue = queue;
			this.access = access;
			this.qrySet = qrySet;

			// marshal the queue beforehand
			for (QueryString tmp : queue.toArray(new QueryString[0])) {
				qrySet.add(tmp);
			}
		}

		@Override
		public void run() {
			QueryString qrystring;
			// A worker stops as soon as the queue is momentarily empty. Links added later are
			// handled only by workers still running.
			while ((qrystring = queue.poll()) != null) {
				// ft_ss is added before the URL is built, so it becomes part of the encoded
				// toregen value.
				_checkSSFlag(qrystring);
				String urlToGet = _buildUrlToGet(urlbase, qrystring);
				try {
					Get get = new Get();
					get.setUrl(urlToGet);
					get.setHeader("user-agent", "FW_Cache_Regenerator");

					Response res = access.execute(get);
					_processResponse(res, qrystring);
					messenger.setLastAction("Called " + urlToGet + " Status: "
							+ res.getStatusCode());
				} catch (Throwable e) {
					log.warn("Exception handling url " + urlToGet, e);
					messenger.setLastAction("ERROR calling " + urlToGet
							+ e.getMessage());
				}
			}
		}

		/**
		 * Turns the arguments into a URL to GET.
		 * 
		 * @param base
		 *            the base URL to prepend to the query string
		 * @param qrystr
		 *            the query string for the regen call
		 * @return a String representation of the URL.
		 */
		private String _buildUrlToGet(String base, QueryString qrystr) {
			StringBuilder sb = new StringBuilder(base);
			sb.append("pagename=").append(EH_REGEN_URL);
			sb.append("&").append(EH_REGEN_PARAM).append("=")
					.append(URLEncoder.encode(qrystr.toString()));
			return sb.toString();
		}

		/**
		 * Checks the query string passed in the parameter to see if it has the
		 * 'ft_ss' flag. Sets it if it is not found.
		 * 
		 * @param qrystr
		 *            the query string taken from the queue.
		 */
		private void _checkSSFlag(QueryString qrystr) {
			if (!qrystr.getParameters().containsKey("ft_ss")) {
				qrystr.addParameter("ft_ss", "true");
			}
		}

		/**
		 * Scans the result of the EH regen call for links and markers and adds
		 * the ones not seen before to the queue and to the set of already
		 * queued query strings.
		 * 
		 * @param response
		 *            The response returned from the EH call to GET.
		 * @param qrystring
		 *            The query string used in the call.
		 * @throws IOException
		 */
		private void _processResponse(Response response, QueryString qrystring)
				throws IOException {

			final Visitor<ResultPage> handler = new BodyHandler(new SSUriHelper(
					qrystring.toString()));

			ResultPage resultPage = new ResultPage(qrystring);
			resultPage.setBody(response.getResponseBodyAsString());
			resultPage.setResponseCode(response.getStatusCode());
			handler.visit(resultPage);

			if(log.isDebugEnabled()){
				log.debug("[ Thread " + Thread.currentThread().getId() + " ] called " + qrystring);
			}
			// recursively parse the links
			if (qrystring.getCurrentDepth() > 0) {
				for (QueryString tmp : resultPage.getLinks()) {
					tmp
							.setCurrentDepth(qrystring.getCurrentDepth() - 1);
					if (!qrySet.contains(tmp)) {
						queue.add(tmp);
						qrySet.add(tmp);
					}
				}
			}
			// Markers keep the parent's depth, so they are queued at any depth and do not use it
			// up.
			for (QueryString tmp : resultPage.getMarkers()) {
				tmp.setCurrentDepth(qrystring.getCurrentDepth());
				if (!qrySet.contains(tmp)) {
					queue.add(tmp);
					qrySet.add(tmp);
				}
			}

		}
	}

	/**
	 * @param servers
	 *            the regenServers to set
	 */
	public void setRegenServers(List<String> servers) {
		this.regenServers = servers;
	}

	/**
	 * @param num
	 *            the number of threads per server to set
	 */
	public void setNumThreadsPerServer(int num) {
		this.numThreadsPerServer = num;
	}

	/**
	 * Reads the seed query strings and depths from the FW_RegenCriteria table.
	 */
	static class FlushConfigTable {

		/**
		 * The name of the table containing the regen qrystrings.
		 */
		protected static final String _TABLENAME = "FW_RegenCriteria";
		
		/**
		 * The field name for the query string in the table.
		 */
		protected static final String _QRY_FIELD = "cs_qrystring";
		
		/**
		 * The field name for the regeneration depth for a particular regeneration record in the table.
		 */
		protected static final String _DEPTH_FIELD = "cs_depth";

		/**
		 * Records whether the table has been found.
		 */
		private boolean tableFound;

		/**
		 * Query to retrieve the regeneration qrystring details from the regen criteria table. 
		 */
		protected static final String REGENOPTIONSQUERY = "select * from " + _TABLENAME;
		
		/**
		 * Gets the qrystrings to regen from the {@link #_TABLENAME} table.
		 * 
		 */
		public List<QueryString> getRegenQrys(ICS ics) {
			return _runQuery(ics, REGENOPTIONSQUERY);
		}

		/**
		 * Runs the queries.
		 * 
		 * @param ics
		 * @return List containing the processed qrystrings
		 */
		private List<QueryString> _runQuery(ICS ics, String qry) {
			// The table is created on first read if it is missing, so a fresh install yields an
			// empty list.
			_ensureTable(ics);
			List<QueryString> list = new ArrayList<QueryString>();
			StringBuffer errstr = new StringBuffer();
			final SSUriHelper helper = new SSUriHelper(null);

			try {
				IList ilist;
				ilist = ics.SQL(_TABLENAME, qry, null, -1, true, errstr);
				if (null != ilist) {
					// IList rows are 1-based.
					for (int i = 1; i <= ilist.numRows(); i++) {
						// An empty or unparsable depth gives 0: the page is fetched, but its links
						// are not followed.
						int depth = 0;
						ilist.moveTo(i);
						String qrystr = ilist.getValue(_QRY_FIELD);
						if (Utilities.goodString(qrystr)) {
							String depthstr = ilist.getValue(_DEPTH_FIELD);
							if (Utilities.goodString(depthstr)) {
								try {
									depth = Integer.parseInt(depthstr);
								} catch (NumberFormatException e) {
									log.warn(qrystr + " parse failed for depth: " + depthstr
											+ " Default to " + depth);
								}
							}

							// The "url?" prefix makes the helper parse qrystr as the query part of
							// a link.
							QueryString qryobj = helper.linkToMap("url?"+qrystr);
							if(qryobj.isOK()){
								qryobj.setCurrentDepth(depth);
								list.add(qryobj);
							}
							else{
								log
								.warn("Cannot parse query string "+qrystr+". This item will NOT be regenerated.");
							}
						}
					}
				}
				return list;

			} catch (Exception e) {
				// Any failure becomes unchecked and leaves beforeRegen before regeneration starts.
				throw new RuntimeException(e);
			}

		}

		/**
		 * Installs the regen criteria table.
		 * 
		 * @param ics
		 * @param aclList
		 *            The ACL list for the table
		 */
		public void install(ICS ics, String aclList) throws Exception {
			if (!isTableExist(ics)) {
				FTValList lst = new FTValList();
				lst.setValString("ftcmd", "createtable");
				lst.setValString("aclList", aclList);
				lst.setValString("tablename", _TABLENAME);
				lst.setValString("uploadDir", "/");
				lst.setValString("systable", "obj");
				// Column types come from properties; cs_qrystring is sized to the maximum varchar.
				String varcharValue = ics.GetProperty("cc.varchar");
				String intValue = ics.GetProperty("cc.integer");
				String maxVarchar = ics.GetProperty("cc.maxvarcharsize");
				lst.setValString("colname0", _QRY_FIELD);
				lst.setValString("colvalue0",
						(varcharValue + "(" + maxVarchar + ") NOT NULL"));
				lst.setValString("colname1", _DEPTH_FIELD);
				lst.setValString("colvalue1", (intValue));
				ics.CatalogManager(lst);
			}
		}

		/**
		 * Uninstalls the regen criteria table.
		 * 
		 * @param ics
		 */
		public void deinstall(ICS ics) throws Exception {
			FTValList list = new FTValList();
			list.setValString("ftcmd", "deletetable");
			list.setValString("tablename", _TABLENAME);
			ics.CatalogManager(list);
		}

		/**
		 * Checks if the table exists.
		 * 
		 * @param ics
		 * @return true if the table exists
		 */
		protected boolean isTableExist(ICS ics) {
			// Only a positive result is cached; a missing table is looked up again on every call.
			if (!tableFound) {
				if (ics.GetCatalogType(_TABLENAME) != -1)
					tableFound = true;
			}
			return tableFound;
		}

		/**
		 * Checks whether the regen list table exists and creates it if it
		 * doesn't.
		 * 
		 * @param ics
		 */
		private void _ensureTable(ICS ics) {
			try {
				install(ics, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
