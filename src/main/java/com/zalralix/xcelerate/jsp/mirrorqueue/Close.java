/*
 * Closes the MirrorQueue stored in the ICS object pool under the given name when the tag ends. An
 * unknown name logs and sets error -10005. A failed close logs and sets MIRROR_FAILED only if no
 * error code is set yet, so an error raised earlier in the request survives. Every path returns
 * through the parent class's doEndTag.
 */
package com.zalralix.xcelerate.jsp.mirrorqueue;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class Close extends Base
{
	private	String	m_sName 		= null;
	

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
		MirrorQueue	thing = (MirrorQueue)ics.GetObj(m_sName);
		
		if ( thing == null )
		{
			ics.LogMsg("Error in MirrorQueue:Close: No MirrorQueue named " + m_sName);
			ErrorCode.Set(ics, -10005);
		}
		else
		{
			boolean	status = thing.close(ics);
			
			if ( status == false )
			{
				ics.LogMsg("Error in MirrorQueue:Close: Close failed.");

				// Only set an error code if none has been set yet
				if ( ErrorCode.Get(ics) == 0 )
				{
					ErrorCode.Set(ics, XcelErrorCode.MIRROR_FAILED);
				}
			}	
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
