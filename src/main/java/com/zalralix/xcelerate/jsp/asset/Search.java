/*
 * Tag that runs Asset.Search for an asset type and registers the resulting key list under the list
 * attribute. Any list already registered under that name is re-registered as null first, so an
 * unknown type or a failed search leaves the name without an earlier result. Field names come from
 * a comma-separated fieldlist, and subtype, prefix, exclude, limit, order and what are passed
 * through unchanged.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.asset.AssetType;

public class Search extends Base
{

	private String m_sType;

	private String m_sSubtype;

	private String m_sList;

	private String m_sPrefix;

	private String m_sFieldList;

	private boolean m_bExclude;

	private Integer m_iLimit;

	private String m_sOrder;

	private String m_sWhat;

	public Search()
	{
		super();
		m_sType = null;
		m_sSubtype = null;
		m_sList = null;
		m_sPrefix = null;
		m_bExclude = false;
		m_sFieldList = null;
		m_iLimit = null;
		m_sOrder = null;
	}

    public void release()
    {
        m_sType = null;
        m_sSubtype = null;
        m_sList = null;
        m_sPrefix = null;
        m_bExclude = false;
        m_sFieldList = null;
        m_iLimit = null;
        m_sOrder = null;
        super.release();
    };

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		if (ics.GetList(m_sList) != null)
		{
			ics.RegisterList(m_sList, null);
		}
		// The type name given to the search is read from the loaded type's assettype value, not
		// taken directly from the attribute.
		AssetType type = AssetType.Load(ics, m_sType);
		if (type == null)
		{
			ics.LogMsg("AssetType.Load returned no type for " + m_sType + " pagename:" + ics.GetVar("pagename"));
			return super.doEndTag(ics, bDebug);
		}
		FTValList flist = null;
		boolean exclude = m_bExclude;
		// Without a fieldlist, flist stays null and is passed as null; otherwise each
		// comma-separated piece, empty ones included, becomes a name.
		if (m_sFieldList != null)
		{
			flist = new FTValList();
			int nextcomma = 0;
			int lastcomma = 0;
			while ((nextcomma = m_sFieldList.indexOf(",", lastcomma)) != -1)
			{
				String name = m_sFieldList.substring(lastcomma, nextcomma);
				lastcomma = nextcomma + 1;
				flist.setValString(name, name);
			}
			String name = m_sFieldList.substring(lastcomma);
			flist.setValString(name, name);
		}
		// AssetException is logged and swallowed, leaving keys null so no list is registered;
		// other exceptions propagate.
		IList keys = null;
		try
		{
			keys = com.zalralix.xcelerate.asset.Asset.Search
					(
							ics, type.Get("assettype"), m_sSubtype, m_sPrefix, exclude, flist, m_iLimit, m_sOrder,
							m_sWhat
					);
		} catch (AssetException ae)
		{
			ics.LogMsg("Asset.Search exception " + ae.getMessage() + " pagename:" + ics.GetVar("pagename"));
		}
		if (keys != null)
		{
			ics.RegisterList(m_sList, keys);
		}
        return super.doEndTag(ics, bDebug);
	}

    public void setType(String sType)
	{
		m_sType = sType;
	}

    public void setSubtype(String sSubtype)
	{
		m_sSubtype = sSubtype;
	}

    public void setList(String sList)
	{
		m_sList = sList;
	}

    public void setPrefix(String sPrefix)
	{
		m_sPrefix = sPrefix;
	}

    public void setFieldlist(String sFieldlist)
	{
		m_sFieldList = sFieldlist;
	}

    public void setExclude(boolean exclude)
	{
		m_bExclude = exclude;
	}

	/**
	 * The limit stays null, and is passed to the search as null, unless this setter was called.
	 */
	public void setLimit(int limit)
	{
		m_iLimit = new Integer(limit);
	}

	public void setOrder(String sOrdering)
	{
		m_sOrder = sOrdering;
	}

	public void setWhat(String sWhat)
	{
		m_sWhat = sWhat;
	}
}
