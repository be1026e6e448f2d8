package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.publish.Render;

/**
 * Logs dependencies on a tag outside of a template that has already
 * been run.
 */
public class LogTagDep extends Base {

	private String m_sTagname = null;

	public void release() {
		super.release();
		m_sTagname = null;
	}

	/**
	 * A non-null tag name is tracked even when it is empty. The error code is set only when no
	 * name was given.
	 */
	protected int doEndTag( ICS ics, boolean bDebug )  throws Exception {
		if( m_sTagname != null ) {
			Render.TrackTagDependencies(ics, m_sTagname);
		} else if( m_sTagname == null || m_sTagname.length() == 0 ) {
			ics.LogMsg("Error: RenderDispatcher.LogTagDep: Wrong inputs in tag, missing TAGNAME"+
			" pagename:"+ics.GetVar("pagename"));
			ErrorCode.Set(ics,-10004);
		}
		return super.doEndTag(ics, bDebug);
	}

	/**
	 * The name of the tag to which dependencies are to be logged
	 * @param tag tag name
	 */
	public void setTagname( String tag ) {
		m_sTagname = tag;
	}
}
