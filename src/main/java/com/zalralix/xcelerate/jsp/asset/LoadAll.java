package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Tag that loads several assets from a list column or a delimited id string. It binds them as
 * prefix0, prefix1, ... and puts the count in prefixTotal.
 */
public class LoadAll extends Base
{
	/**
	 * Initialize/reset attributes
	 */
   public void release()
	{
		m_sList     =  null;
      m_sType     =  null;
		m_sIds      =  null;
		// The id column defaults to "id" and is restored on release.
		m_sIdField  =  new String("id");
		m_sPrefix   =  null;
		m_iDepType  =  null;
		m_iLoadOption = IAsset.LOAD_READONLY;
		super.release();
	}

	/**
	 * Execute the tag. Call static callLoadAll.
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception
	{
		IAsset[] iasset = null;

		// A list name takes precedence over ids. With neither set, nothing loads and the total is
		// "0".
		if (m_sList != null)
		{
			iasset = com.zalralix.xcelerate.asset.Asset.callLoadAll(ics, m_sType, ics.GetList(m_sList), m_sIdField, m_iDepType, m_iLoadOption);
		}
		else if (m_sIds != null)
		{
			// determine if this list is a comma- or semi- separated list
			char delim = ',';
			// Comma wins whenever present; semicolon is used only for strings with no comma. E.g.
			// "4;7" splits on ';' but "4,7;9" splits on ','.
			if ( ( m_sIds.indexOf( delim ) == -1 ) && ( m_sIds.indexOf(';') != -1) )
			{
				delim = ';';
			}
			iasset = com.zalralix.xcelerate.asset.Asset.callLoadAll(ics, m_sType, m_sIds, delim, m_iDepType, m_iLoadOption);
		}

		//bind the array and set the count
		String sCount = m_sPrefix + "Total";
		if(iasset != null)
		{
			int count = 0;
			for(int i = 0; i < iasset.length; i++)
			{
				// Null results are skipped and indices stay contiguous: results [a, null, b] with
				// prefix "x" bind x0=a, x1=b and xTotal=2.
				if(iasset[i] != null)
				{
					ics.SetObj(m_sPrefix + count, iasset[i]);
					count++;
				}
			}
			Integer iNumAssets = new Integer(count);
			ics.SetVar(sCount,iNumAssets.toString());
		}
		else
		{
			ics.SetVar(sCount, "0");
		}

		return (super.doEndTag(ics, bDebug));
	}

	/**
	 * Set Asset Type.
	 */
	public void setType(String sType)
	{
		this.m_sType = sType;
	}

	/**
	 * Set list containing asset identifiers.  The list can contain
	 * other fields, but a column for asset identifiers must be identified with setIdField.
	 * @see setIdfield(String)
	 */
	public void setList(String sList)
	{
		this.m_sList = sList;
	}

	/**
	 * Load given listed asset ids.
	 */
	public void setIds(String sIds)
	{
		this.m_sIds = sIds;
	}

	/**
	 * Sets the column name that has the asset ids.
	 */
	public void setIdfield(String sIdfield)
	{
		this.m_sIdField = sIdfield;
	}

	/**
	 * Set prefix.  Asset objects are named [prefix][index].
	 */
	public void setPrefix(String sPrefix)
	{
		this.m_sPrefix = sPrefix;
	}

	/**
	 * Level of dependencies to load
	 */
	public void setDeptype(String sDepType)
	{
		if (sDepType == null)
		{
			this.m_iDepType = new Integer(IApprovalDependency.DEPTYPE_EXACT);
		}
		else if (sDepType.equalsIgnoreCase("exact"))
		{
			this.m_iDepType = new Integer(IApprovalDependency.DEPTYPE_EXACT);
		}
		else if (sDepType.equalsIgnoreCase("greater"))
		{
			this.m_iDepType = new Integer(IApprovalDependency.DEPTYPE_GREATER);
		}
		else if (sDepType.equalsIgnoreCase("none"))
		{
			this.m_iDepType = new Integer(IApprovalDependency.DEPTYPE_NONE);
      }
      else
		{
         // Unlike Load, an unrecognised value here means 0, not exact, and "exists" also lands in
         // this branch. Null and exact mean 2.
         this.m_iDepType = new Integer(IApprovalDependency.DEPTYPE_EXISTS);
		}

		return;
	}

	/**
	 * Indicate if assets should be loaded as editable.
	 * Use setOption(String) instead.
	 */
	public void setEditable(boolean bEditable)
	{
		if (bEditable)
		{
			m_iLoadOption = IAsset.LOAD_EDITABLE;
		}
		else
		{
			m_iLoadOption = IAsset.LOAD_READONLY;
		}

		return;
	}

	/**
	* Set editable option to one of EDITABLE, READONLY or READONLY_COMPLETE
	*/
	public void setOption(String loadoption)
	{
		if (loadoption.equalsIgnoreCase("EDITABLE"))
		{
			m_iLoadOption = IAsset.LOAD_EDITABLE;
		}
		if(loadoption.equalsIgnoreCase("READONLY"))
		{
			m_iLoadOption = IAsset.LOAD_READONLY;
		}
		if(loadoption.equalsIgnoreCase("READONLY_COMPLETE"))
		{
			m_iLoadOption = IAsset.LOAD_READONLY_COMPLETE;
		}
	}


	private String         m_sList     =  null;
	private String         m_sType     =  null;
	private String         m_sIds      =  null;
	private String         m_sIdField  =  new String("id");
	private String         m_sPrefix   =  null;
	private Integer        m_iDepType  =  null;
	private int			   m_iLoadOption = IAsset.LOAD_READONLY;
}
