/*
 * Looks up the MirrorQueue stored under the given name in the ICS object pool and calls sendAssets
 * on it with the asset type and the ids string. The ids string is passed unchanged, together with
 * the character ';'. This tag does no checking or error reporting of its own.
 */
package com.zalralix.xcelerate.jsp.mirrorqueue;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.publish.MirrorQueue;

public class SendAssets extends Base
{
	private	String	m_sName		= null;
	private String	m_sIds		= null;
	private	String	m_sType		= null;
			
	@Override
	public void release()
	{
		m_sName = null;
		m_sIds = null;
		m_sType = null;
		super.release();
	}

	
	// doEndTag()
	@Override
	protected int doEndTag(ICS ics, boolean bDebug)
			throws Exception
	{
		MirrorQueue	thing = (MirrorQueue)ics.GetObj(m_sName);
		thing.sendAssets(ics, m_sType, m_sIds, ';');

		return (super.doEndTag(ics, bDebug));
	}

	
	//
	//	Parameter and attributes
	//
	public void setName(String sName)
	{
		m_sName = sName;
	}
	public void setIds(String ids)
	{
		m_sIds = ids;
	}
	public void setType(String type)
	{
		m_sType = type;
	}
}
