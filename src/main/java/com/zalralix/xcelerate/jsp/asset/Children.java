/*
 * Produces a list of an asset's children under the list attribute's name. It works either through
 * an asset object in the ICS context found by name or, with no name, by type and asset id through
 * the static Asset.Children. Optional filters narrow the result: child object type, object id,
 * version, code and order, plus a dependency type on the type and id path only. Any list already
 * registered under the target name is first replaced by null, so a failed lookup leaves nothing
 * stale there.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;

public class Children extends Base
{
	private String m_sName = null;
	private String m_sList = null;
	private String m_sObjectType = null;
	private String m_sObjectId = null;
	private String m_sObjectVersion = null;
	private String m_sCode = null;
	private String m_sOrder = null;
	private String m_sType = null;
	private String m_sAssetid = null;

	// dependency type: 2 exact, 0 exists, 1 greater, -1 none
    private int m_iDepType = IApprovalDependency.DEPTYPE_EXACT;

    public void release()
    {
        m_sType = null;
        m_sAssetid = null;
		m_sName = null;
		m_sList = null;
		m_sObjectType = null;
		m_sObjectId = null;
		m_sObjectVersion = null;
		m_sCode = null;
		m_sOrder = null;
		m_iDepType = IApprovalDependency.DEPTYPE_EXACT;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean debug) throws Exception
    {
		if ((m_sName == null) && ((m_sAssetid == null) || (m_sType == null)))
		{
			// The rule is a name, or both assetid and type; otherwise the tag sets -10004 and no
			// list is touched.
			ics.LogMsg("error: NAME or OBJECTID+TYPE argument required for tag CHILDTYPES" +
						" pagename:" + ics.GetVar("pagename"));
			ErrorCode.Set(ics,-10004);
			return super.doEndTag(ics, debug);
		}

		if (ics.GetList(m_sList) != null)
		{
			ics.RegisterList(m_sList, null);
		}

		if (m_sName != null)
		{
			IAbstractNode ia = (IAbstractNode)getObj(m_sName);

			if (ia != null)
			{
                Long lObjectId = null;

                if(m_sObjectId != null)
				try
				{
					// An id such as "12.7" fails as a long and is retried as a double, giving 12.
					// An id such as "abc" fails both, sets -10006 and clears ia, so no children
					// are fetched.
					lObjectId = Long.valueOf(m_sObjectId);
			    }
				catch(NumberFormatException e)
		        {
		            // Be nice, try turning it into a Double.
		            try
		            {
						lObjectId = new Long(Double.valueOf(m_sObjectId).longValue());
					}
					catch(NumberFormatException ee)
					{
						String errmsg = "Error: Children() invalid object identifier " +
										m_sObjectId;

						ics.LogMsg(errmsg);
						ErrorCode.Set(ics,-10006,errmsg);
						ia = null;
					}
		        }

                Integer iObjectVersion = null;
				if ( m_sObjectVersion != null )
				try
				{
					iObjectVersion = Integer.valueOf(m_sObjectVersion);
				}
				catch (NumberFormatException e)
				{
					// An empty version is treated as no version, while one such as "v2" sets
					// -10007 and skips the fetch.
					if (m_sObjectVersion.length()>0) //ignore an empty attr.
					{
						String errmsg = "Asset:Children() invalid object version " +
									m_sObjectVersion;
						ics.LogMsg(errmsg);
						ErrorCode.Set(ics,-10007,errmsg);
						ia = null;
					}
				}

				IList ilist = null;

                // The list comes back under its own name and is renamed to the requested one.
                // Nothing is renamed when the fetch is skipped or returns null.
                if(ia != null && (ilist = ia.Children(ics, m_sObjectType, lObjectId,
                                        iObjectVersion, m_sCode, m_sOrder)) != null)
                {
                    ics.RenameList(ilist.getName(), m_sList);
                }
			}
			else
			{
				String errmsg = "Error: Children() no object named " + m_sName 
					+ " pagename:" + ics.GetVar("pagename");
				ics.LogMsg(errmsg);
				ErrorCode.Set(ics,-10005,errmsg);
			}
		}
		else
		{
			if (ics.GetList(m_sList) != null)
			{
				ics.RegisterList(m_sList, null);
			}

			// On this path the id and version go through as unparsed strings, and the dependency
			// type is applied.
			IList ilist = com.zalralix.xcelerate.asset.Asset.Children(ics, m_sType, m_sAssetid, m_sObjectType, m_sObjectId, m_sObjectVersion, m_sCode, m_sOrder, m_iDepType);
			
			if (ilist != null)
			{
				ics.RenameList(ilist.getName(), m_sList);
			}
		}
		
        return super.doEndTag(ics, debug);
    }

	public void setType(String p) { //Asset type
		m_sType=p;
	}
	public void setAssetid(String p) { //Asset ID
		m_sAssetid=p; 
	}
    public void setCode(String code)
    {
        m_sCode = code;
    }
	public void setList(String p) { //List
		m_sList=p;
	}
	public void setName(String p) { //Asset name
		m_sName=p;
	}
	public void setObjectid(String p) { //The object ID
		m_sObjectId=p;
	}
	public void setObjecttype(String p) { //The object type
		m_sObjectType=p;
	}
	public void setObjectversion(String p) { //The object version
		m_sObjectVersion=p;
	}
    public void setOrder(String order)
    {
        m_sOrder = order;
    }

    /**
     * Matching ignores case, so "Greater" selects DEPTYPE_GREATER. Null and unknown values such as
     * "latest" fall back to DEPTYPE_EXACT, the same default that release restores.
     */
    public void setDeptype(String depType)
    {
        if (depType == null)
        {
            m_iDepType = IApprovalDependency.DEPTYPE_EXACT;
        }
        else if (depType.equalsIgnoreCase("exact"))
        {
            m_iDepType = IApprovalDependency.DEPTYPE_EXACT;
        }
        else if (depType.equalsIgnoreCase("exists"))
        {
            m_iDepType = IApprovalDependency.DEPTYPE_EXISTS;
        }
        else if (depType.equalsIgnoreCase("greater"))
        {
            m_iDepType = IApprovalDependency.DEPTYPE_GREATER;
        }
        else if (depType.equalsIgnoreCase("none"))
        {
            m_iDepType = IApprovalDependency.DEPTYPE_NONE;
        }
        else
        {
            m_iDepType = IApprovalDependency.DEPTYPE_EXACT;
        }
    }
}
