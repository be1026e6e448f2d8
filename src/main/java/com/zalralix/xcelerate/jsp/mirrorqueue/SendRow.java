/*
 * Sends one row through the MirrorQueue stored in the ICS object pool under the given name. The
 * first form that is present decides the call, in this order: an asset object from the pool, a
 * table name with an object id and an optional version, or a table name with a field and a value.
 * If none of them is given, the tag sets error -10004. Every path, including an early return after
 * a bad number, finishes through the parent class's doEndTag.
 */
package com.zalralix.xcelerate.jsp.mirrorqueue;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class SendRow extends Base
{
	private	String	m_sName 			= null;
	private String	m_sAsset 			= null;
	private String	m_sTableName 		= null;
	private String	m_sObjectID			= null;
	private String	m_sObjectVersion	= null;
	private String	m_sField1			= null;
	private String	m_sValue1			= null;
	private String	m_sList				= null;
			

	@Override
	public void release()
	{
		m_sName = null;
		m_sAsset = null;
		m_sTableName = null;
		m_sObjectID = null;
		m_sObjectVersion = null;
		m_sField1 = null;
		m_sValue1 = null;
		m_sList = null;
		super.release();
	}

	// doEndTag()
	@Override
	protected int doEndTag(ICS ics, boolean bDebug)
			throws Exception
	{
		MirrorQueue	thing = (MirrorQueue)ics.GetObj(m_sName);

		if ( thing == null )
		{
			ics.LogMsg("Error in MirrorQueue:Close: No MirrorQueue named " + m_sName);
			ErrorCode.Set(ics, -10005);
		}
		else if ( m_sAsset != null )
		{
			IAsset	asset = (IAsset)ics.GetObj(m_sAsset);
			if ( asset != null )
			{
				thing.sendRow(ics, asset);
			}
			else
			{
				ics.LogMsg("Error in MirrorQueue:SendRow: No asset object instance named " + m_sAsset);
				ErrorCode.Set(ics, -10005);
			}
		}
		else if ( m_sObjectID != null )
		{
			// The id is first parsed as a Long. If that fails, it is parsed as a Double and
			// truncated, so "1e3" gives 1000 and "12.9" gives 12. A value that fails both parses
			// sets INVALID_ID and returns at once.
			Long	objectid = null;
			
			try
			{
				objectid = new Long(m_sObjectID);
			}
			catch ( NumberFormatException ex )
			{
				try
				{
					objectid = new Long((new Double(m_sObjectID)).longValue());
				}
				catch ( NumberFormatException ex2 )
				{
					// Invalid number
					ics.LogMsg("Error in MirrorQueue:SendRow: Invalid 'objectid' value \"" + m_sObjectID + "\".");
					ErrorCode.Set(ics, XcelErrorCode.INVALID_ID);
					return (super.doEndTag(ics, bDebug));
				}
			}
			
			// The version is optional and is passed as null when absent; a non-integer value such
			// as "1.5" sets INVALID_ID.
			Integer	objectversion = null;
			if (m_sObjectVersion != null )
			{
				try
				{
					objectversion = new Integer(m_sObjectVersion);
				}
				catch ( NumberFormatException ex )
				{
					ics.LogMsg("Error in MirrorQueue:SendRow: Invalid 'objectversion' value \"" + m_sObjectVersion + "\".");
					ErrorCode.Set(ics, XcelErrorCode.INVALID_ID);
					return (super.doEndTag(ics, bDebug));
				}
			}

			// The table name is checked only after both numbers have parsed, so a bad id is
			// reported before a missing table name.
			if ( m_sTableName == null )
			{
				ics.LogMsg("Error in MirrorQueue:SendRow: Missing attribute 'tablename'");
				ErrorCode.Set(ics, -10004);
			}
			else
			{
				thing.sendRow(ics, m_sTableName, objectid, objectversion);
			}
		}
		else if ( m_sField1 != null )
		{
			String	field1 = m_sField1;
			String	value1 = null;
						
			// Without value1, the field form logs the problem and sets -10004 without reaching the
			// table name check.
			if (m_sValue1 == null)
			{
				ics.LogMsg("Error in MirrorQueue:SendRow: Missing attribute 'value1'");
				ErrorCode.Set(ics, -10004);
			}
			else
			{
				value1 = m_sValue1;
			
				if ( m_sTableName == null )
				{
					ics.LogMsg("Error in MirrorQueue:SendRow: Missing attribute 'tablename'");
					ErrorCode.Set(ics, -10004);
				}
				else
				{
					thing.sendRow(ics, m_sTableName, field1, value1);
				}
			}
		}
		else
		{
			ics.LogMsg("Error in MirrorQueue:SendRow: missing a required attribute.");
			ErrorCode.Set(ics, -10004);
		}

		// Finished
		return (super.doEndTag(ics, bDebug));
	}

	
	//
	//	Parameter and attributes
	//
	public void setName(String sName)
	{
		m_sName = sName;	
	}
	public void setAsset(String asset)
	{
		m_sAsset = asset;	
	}
	public void setTablename(String tableName)
	{
		m_sTableName = tableName;	
	}
	public void setObjectid(String objectID)
	{
		m_sObjectID = objectID;	
	}
	public void setObjectversion(String objectVersion)
	{
		m_sObjectVersion = objectVersion;
	}
	public void setField1(String field1)
	{
		m_sField1 = field1;
	}
	public void setValue1(String value1)
	{
		m_sValue1 = value1;
	}
	public void setList(String list)
	{
		m_sList = list;
	}
}
