/*
 * Cancels the MirrorQueue held in the ICS object pool under the given name when the tag ends. A
 * missing name sets error -10004 and an unknown name sets -10005. A failed cancel is only logged
 * and sets no error code. Every path returns through the parent class's doEndTag.
 */
package com.zalralix.xcelerate.jsp.mirrorqueue;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.publish.MirrorQueue;

public class Cancel extends Base
{
	private	String	m_sName = null;
	

	@Override
	public void release()
	{
		m_sName = null;
		super.release();
	}

	
	// doEndTag()
	@Override
	protected int doEndTag(ICS ics, boolean bDebug)
			throws Exception
	{
		if ( m_sName == null )
		{
			ics.LogMsg("Error in MirrorQueue:Cancel: missing argument 'name'");
			ErrorCode.Set(ics, -10004);
			return (super.doEndTag(ics, bDebug));
		}

		MirrorQueue	thing = (MirrorQueue)ics.GetObj(m_sName);
		if ( thing == null )
		{
			ics.LogMsg("Error in MirrorQueue:Cancel: No MirrorQueue named " + m_sName);
			ErrorCode.Set(ics, -10005);
			return (super.doEndTag(ics, bDebug));
		}

		boolean	status = thing.cancel(ics);
		if ( status == false )
		{
			ics.LogMsg("Error in MirrorQueue:Cancel: Cancel failed.");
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
}
