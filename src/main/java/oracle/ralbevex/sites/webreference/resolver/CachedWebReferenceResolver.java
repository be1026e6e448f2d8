package oracle.ralbevex.sites.webreference.resolver;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Servlet.Resolver;

import com.ralbevex.cache.WebRefCache;
import com.ralbevex.cache.WebReference;
import com.ralbevex.cache.ehcache.WebRefCacheProvider;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.zalralix.xcelerate.asset.WebReferencesManager;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.ralbevex.sites.webreference.LogPropertyDescriptions;
import oracle.ralbevex.sites.webreference.webrefcache.WebRefCacheUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Resolves a host and page pair to a WebReference, checking the cache first and the database
 * second. The start and end date window is applied on every call.
 */
public class CachedWebReferenceResolver implements Resolver {
	WebRefCache cache;
	private static Log _log = LogFactory.getLog(LogPropertyDescriptions.LOG_NAME);

	public CachedWebReferenceResolver() {
		// The cache may be null. In that case every lookup goes to the database and nothing is
		// stored.
		cache = WebRefCacheProvider.getCache();
		if (null == cache) {
			_log.warn("Cache for CachedWebReferenceResolver is not initialized. This probably means that cs-cache.xml is not in the classpath. Please check configuration");
		}
	}

	
	
	public WebReference resolve(HttpServletRequest request, String lookupPage,
			String lookupHost) {
		WebReference ret = null;

		ret = (null == cache ? null : cache.get(lookupHost, lookupPage)); //if cache is null we shall always fetch it from the database

		if (null == ret) {
			if(_log.isDebugEnabled()){
				_log.debug("fetching from Database as required Webreference is not available in cache for lookuppage : " + lookupPage + " and lookuphost: " + lookupHost);	
			}
			
			// This returns null both when no reference exists and when the lookup fails.
			ret = getWebReferenceFromDB(lookupPage, lookupHost);
		}else{
			if(_log.isDebugEnabled()){
				_log.debug("Required Webreference is available in cache for lookuppage : " + lookupPage + " and lookuphost: " + lookupHost);	
			}
		}

		// now check if the dates are ok
		if (null != ret) {

			// work on a copy of the original object. Otherwise we
			// would be modifying contents of the cache, which is not what we
			// want.

			ret = ret.copy();

			// The dates are checked per request, so a cached entry is still judged against the
			// current time. A reference outside its window is returned with status 404, not as
			// null.
			Date now = new Date();
			if ((ret.getStartDate() != null) && now.before(ret.getStartDate())) {
				ret.setHttpstatus(HttpServletResponse.SC_NOT_FOUND);
			}

			// if the endDate has passed then set the RC to 404
			if (null != ret.getEndDate() && now.after(ret.getEndDate())) {
				ret.setHttpstatus(HttpServletResponse.SC_NOT_FOUND);
			}

		}

		return ret;
	}



	private WebReference getWebReferenceFromDB(String lookupPage, String lookupHost) {
		WebReference ret = null;
		try {
			// A fresh ICS is created for each database lookup.
			ICS ics = Factory.newCS();
			WebReferencesManager mgr = new WebReferencesManager(ics);
			WebReferencesBean webRef = mgr.getWebReference(lookupHost,
					lookupPage);
			if (webRef != null) {
				ret = WebRefCacheUtil.toRef(ics, webRef);

				// cache only if ehcache is initialized with the properties in
				// cs-cache.xml
				if (null != ret && null != cache) {

					// Cache it only if the http status is not 404.
					if (ret.getHttpstatus() != HttpServletResponse.SC_NOT_FOUND)
						cache.put(lookupHost, lookupPage, ret);
				}

			}

		} catch (Exception e) {
			// Errors are logged and swallowed, so the caller sees null, just as for a missing
			// reference.
			_log.error("Error looking up WebReference", e);
		}
		return ret;
	}

	
}
