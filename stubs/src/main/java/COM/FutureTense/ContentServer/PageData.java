// Stand-in for the host's COM.FutureTense.ContentServer.PageData: one site catalog entry (page name, root element, default arguments, page criteria, cache infos, acl, status, pagelet flag) held as values.
package COM.FutureTense.ContentServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageData
{
	private final String pagename;
	private final boolean registered;
	private String rootElement;
	private Map defaultArguments = new HashMap();
	private List pageCriteria = new ArrayList();
	private CacheInfo csCacheInfo = CacheInfo.getCacheInfo("");
	private CacheInfo ssCacheInfo = CacheInfo.getCacheInfo("");
	private String acl = "";
	private String status = "";
	private boolean pageletOnly;

	/**
	 * A page that is not (yet) in the site catalog.
	 */
	public PageData(String pagename)
	{
		this(pagename, false);
	}

	/**
	 * The host builds registered pages from their site catalog row with registered true.
	 */
	public PageData(String pagename, boolean registered)
	{
		this.pagename = pagename;
		this.registered = registered;
	}

	/**
	 * True when the page has a site catalog entry.
	 */
	public boolean isRegistered()
	{
		return registered;
	}

	public String getRootElement()
	{
		return rootElement;
	}

	public void setRootElement(String rootElement)
	{
		this.rootElement = rootElement;
	}

	public Map getDefaultArguments()
	{
		return defaultArguments;
	}

	public void setDefaultArguments(Map defaultArguments)
	{
		this.defaultArguments = (defaultArguments == null) ? new HashMap() : defaultArguments;
	}

	public List getPageCriteria()
	{
		return pageCriteria;
	}

	/**
	 * The criteria are kept as a list, in the collection's order.
	 */
	public void setPageCriteria(Collection pageCriteria)
	{
		this.pageCriteria = (pageCriteria == null) ? new ArrayList() : new ArrayList(pageCriteria);
	}

	public CacheInfo getCSCacheInfo()
	{
		return csCacheInfo;
	}

	public void setCSCacheInfo(CacheInfo csCacheInfo)
	{
		this.csCacheInfo = csCacheInfo;
	}

	public CacheInfo getSSCacheInfo()
	{
		return ssCacheInfo;
	}

	public void setSSCacheInfo(CacheInfo ssCacheInfo)
	{
		this.ssCacheInfo = ssCacheInfo;
	}

	public String getAcl()
	{
		return acl;
	}

	public void setAcl(String acl)
	{
		this.acl = acl;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public boolean isPageletOnly()
	{
		return pageletOnly;
	}

	public void setPageletOnly(boolean pageletOnly)
	{
		this.pageletOnly = pageletOnly;
	}

	/**
	 * The page name.
	 */
	@Override
	public String toString()
	{
		return pagename;
	}
}
