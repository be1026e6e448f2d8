/*
 * Looks up the MirrorQueue stored under the given name in the ICS object pool and calls sendAll on
 * it with the prefix and count attributes. Both attributes are passed on as they are, so either
 * one is null when it was not given. This tag sets no error code of its own.
 */
package com.zalralix.xcelerate.jsp.mirrorqueue;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.publish.MirrorQueue;

public class SendAll extends Base
{
	private	String	m_sName 		= null;
	private	String	m_sPrefix 		= null;
	private	Integer	m_iCount 		= null;

	
	@Override
	public void release()
	{
		m_sName = null;
		m_sPrefix = null;
		m_iCount = null;
		super.release();
	}

	
	// doEndTag()
	@Override
	protected int doEndTag(ICS ics, boolean bDebug)
			throws Exception
	{
		MirrorQueue	thing = (MirrorQueue)ics.GetObj(m_sName);
		thing.sendAll(ics, m_sPrefix, m_iCount);

		return (super.doEndTag(ics, bDebug));
	}

	
	//
	//	Parameter and attributes
	//
	public void setName(String sName)
	{
		m_sName = sName;
	}
	public void setPrefix(String prefix)
	{
		m_sPrefix = prefix;
	}
	public void setCount(Integer count)
	{
		m_iCount = count;
	}
}
