/*
 * Builds a MirrorQueue from a PubSession found in the ICS object pool, plus a page name and an
 * address, and stores it in the pool under the given name. The name is cleared before anything
 * else, so a missing session or a failed create leaves no older queue under that name. A missing
 * session sets error -10005, and a queue whose getStatus() is false sets CREATE_FAILED with the
 * name.
 */
package com.zalralix.xcelerate.jsp.mirrorqueue;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.publish.PubSession;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class Create extends Base
{
	private	String	m_sName 		= null;
	private String	m_sSession 		= null;
	private String	m_sPageName 	= null;
	private String	m_sAddress		= null;

	@Override
	public void release()
	{
		m_sName = null;
		m_sSession = null;
		m_sPageName = null;
		m_sAddress = null;
		super.release();
	}

	
	// doEndTag()
	@Override
	protected int doEndTag(ICS ics, boolean bDebug)
			throws Exception
	{
		// First, delete the existing object
		ics.SetObj(m_sName, null);
		
		PubSession	session = (PubSession)ics.GetObj(m_sSession);
		if ( session == null )
		{
			ics.LogMsg("Error in MirrorQueue:Create: no session object named " + m_sSession);
			ErrorCode.Set(ics, -10005);
		}
		else
		{
			MirrorQueue thing = new MirrorQueue(ics, session, m_sPageName, m_sAddress);

			if ( thing.getStatus() )
				ics.SetObj(m_sName, thing);
			else
				ErrorCode.Set(ics, XcelErrorCode.CREATE_FAILED, m_sName);
		}
		
		return (super.doEndTag(ics, bDebug));
	}


	//
	//	Parameter and attributes
	//
	public void setName(String sName)
	{
		m_sName = sName;
	}
	public void setSession(String sSession)
	{
		m_sSession = sSession;
	}
	public void setPagename(String sPageName)
	{
		m_sPageName = sPageName;
	}
	public void setAddress(String sAddress)
	{
		m_sAddress = sAddress;
	}
}
