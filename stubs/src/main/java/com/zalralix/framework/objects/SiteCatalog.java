// Stand-in for the maker's framework SiteCatalog: reads and writes the host's page catalog (table SiteCatalog: pagename,
// rootelement, resargs1 with the default arguments as name=value&..., pagecriteria as a,b,..., cscacheinfo, sscacheinfo,
// acl, csstatus, pageletonly T/F) as PageData, through the ICS.
package com.zalralix.framework.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import COM.FutureTense.ContentServer.CacheInfo;
import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public class SiteCatalog
{
	private static final String TABLE = "SiteCatalog";

	/** The pages with the names; an entry per name found, in the names' order (errno -101 when none is found). */
	public static PageData[] get(ICS ics, String[] pagenames)
	{
		return read(ics, "pagename", pagenames);
	}

	/** The pages whose root element is one of the names. */
	public static PageData[] getByRootElement(ICS ics, String[] rootelements)
	{
		return read(ics, "rootelement", rootelements);
	}

	/** Adds the pages; 0 or an errno. */
	public static int add(ICS ics, PageData[] pages)
	{
		return write(ics, pages, "addrow");
	}

	/** Writes the pages over the rows with their names; 0 or an errno. */
	public static int update(ICS ics, PageData[] pages)
	{
		return write(ics, pages, "updaterow");
	}

	/** Deletes the pages with the names; 0 or an errno. */
	public static int remove(ICS ics, String[] pagenames)
	{
		return delete(ics, "pagename", pagenames);
	}

	/** Deletes the pages whose root element is one of the names; 0 or an errno. */
	public static int removeByRootElement(ICS ics, String[] rootelements)
	{
		return delete(ics, "rootelement", rootelements);
	}

	private static PageData[] read(ICS ics, String field, String[] values)
	{
		List<PageData> found = new ArrayList<PageData>();
		for (String v : values)
		{
			FTValList key = new FTValList();
			key.setValString(field, v);
			IList rows = AbstractObject.List(ics, key, null, TABLE);
			try
			{
				for (int r = 1; rows != null && rows.moveTo(r); r++)
					found.add(toPageData(rows));
			}
			catch (NoSuchFieldException e)
			{
				ics.LogMsg("SiteCatalog: " + e.getMessage());
			}
		}
		if (found.isEmpty())
			ics.SetErrno(-101);
		return found.toArray(new PageData[found.size()]);
	}

	private static PageData toPageData(IList row) throws NoSuchFieldException
	{
		PageData pd = new PageData(row.getValue("pagename"), true);
		pd.setRootElement(row.getValue("rootelement"));
		Map<String, String> args = new HashMap<String, String>();
		String resargs = row.getValue("resargs1");
		if (resargs != null)
		{
			for (String pair : resargs.split("&"))
			{
				int i = pair.indexOf('=');
				if (i > 0)
					args.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		pd.setDefaultArguments(args);
		Set<String> criteria = new HashSet<String>();
		String pc = row.getValue("pagecriteria");
		if (pc != null)
		{
			for (String c : pc.split(","))
			{
				if (c.trim().length() > 0)
					criteria.add(c.trim());
			}
		}
		pd.setPageCriteria(criteria);
		pd.setCSCacheInfo(CacheInfo.getCacheInfo(row.getValue("cscacheinfo")));
		pd.setSSCacheInfo(CacheInfo.getCacheInfo(row.getValue("sscacheinfo")));
		pd.setAcl(row.getValue("acl"));
		pd.setStatus(row.getValue("csstatus"));
		pd.setPageletOnly("T".equals(row.getValue("pageletonly")));
		return pd;
	}

	private static int write(ICS ics, PageData[] pages, String ftcmd)
	{
		for (PageData pd : pages)
		{
			FTValList cmd = new FTValList();
			cmd.setValString("ftcmd", ftcmd);
			cmd.setValString("tablename", TABLE);
			if ("updaterow".equals(ftcmd))
			{
				cmd.setValString("tablekey", "pagename");
				cmd.setValString("tablekeyvalue", pd.toString());
			}
			cmd.setValString("pagename", pd.toString());
			cmd.setValString("rootelement", pd.getRootElement());
			StringBuilder args = new StringBuilder();
			for (Iterator it = pd.getDefaultArguments().entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				args.append(args.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
			cmd.setValString("resargs1", args.toString());
			StringBuilder criteria = new StringBuilder();
			for (Object c : pd.getPageCriteria())
				criteria.append(criteria.length() == 0 ? "" : ",").append(c);
			cmd.setValString("pagecriteria", criteria.toString());
			if (pd.getCSCacheInfo() != null)
				cmd.setValString("cscacheinfo", pd.getCSCacheInfo().toString());
			if (pd.getSSCacheInfo() != null)
				cmd.setValString("sscacheinfo", pd.getSSCacheInfo().toString());
			if (pd.getAcl() != null)
				cmd.setValString("acl", pd.getAcl());
			if (pd.getStatus() != null)
				cmd.setValString("csstatus", pd.getStatus());
			cmd.setValString("pageletonly", pd.isPageletOnly() ? "T" : "F");
			int r = AbstractObject.catalog(ics, cmd);
			if (r != 0)
				return r;
		}
		return 0;
	}

	private static int delete(ICS ics, String field, String[] values)
	{
		for (String v : values)
		{
			FTValList cmd = new FTValList();
			cmd.setValString("ftcmd", "deleterow");
			cmd.setValString("tablename", TABLE);
			cmd.setValString("tablekey", field);
			cmd.setValString("tablekeyvalue", v);
			cmd.setValString("Dont fail if row not found", "true");
			int r = AbstractObject.catalog(ics, cmd);
			if (r != 0)
				return r;
		}
		return 0;
	}
}
