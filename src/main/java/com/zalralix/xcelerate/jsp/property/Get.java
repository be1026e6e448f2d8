/*
 * Reads one property from futuretense.ini together with a caller-named ini file and stores its
 * value in an ICS variable. The three setters fill fields that doEndTag checks in the order param,
 * inifile, varname; the first missing one is logged, error code -10004 is set and the tag ends
 * without reading anything.
 */
package com.zalralix.xcelerate.jsp.property;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

public class Get extends Base 
{

	private String m_sIniFile = null ;
	private String m_sParam = null ;
	private String m_sVarName = null ;

	@Override
	public void release ()
	{
		m_sIniFile = null ;
		m_sParam = null ;
		m_sVarName = null ;
		super.release () ;
	}

	@Override
	protected int doEndTag ( ICS ics , boolean bDebug ) throws Exception
	{
		if ( m_sParam == null )
		{
			ics.LogMsg ( "Error in property:get: missing argument 'param'" ) ;
			ErrorCode.Set ( ics, -10004 ) ;
			return super.doEndTag ( ics , bDebug ) ;
		}
		if ( m_sIniFile == null )
		{
			ics.LogMsg ( "Error in property:get: missing argument 'inifile'" ) ;
			ErrorCode.Set ( ics, -10004 ) ;
			return super.doEndTag ( ics , bDebug ) ;
		}
		if ( m_sVarName == null )
		{
			ics.LogMsg ( "Error in property:get: missing argument 'varname'" ) ;
			ErrorCode.Set ( ics, -10004 ) ;
			return super.doEndTag ( ics , bDebug ) ;
		}

		// The files are joined with a semicolon, so inifile "my.ini" gives
		// "futuretense.ini;my.ini".
		String inis = "futuretense.ini" + ";" + m_sIniFile ;
		String value = null ;
		if ( ics.LoadProperty ( inis ) )
		{
			value = ics.GetProperty ( m_sParam ) ;
			ics.RestoreProperty ( true ) ;
		}

		// A failed load or a missing key yields an empty string, so varname is always set once all
		// three arguments are given.
		if ( value == null )
			value = "" ;

		ics.SetVar ( m_sVarName, value ) ;

		return super.doEndTag ( ics , bDebug ) ;
	}

	public void setInifile ( String sIniFile )
	{
		m_sIniFile = sIniFile ;
	}

	public void setParam ( String sParam )
	{
		m_sParam = sParam ;
	}

	public void setVarname ( String sVarName )
	{
		m_sVarName = sVarName ;
	}

}
