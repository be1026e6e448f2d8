/*
 * Reads one property from futuretense.ini combined with a named ini file and stores it in an ICS
 * variable. The get command requires PARAM, INIFILE and VARNAME. A missing one is logged, sets
 * error code -10004 and ends the command before any variable is set.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.commands.Dispatcher;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

public class PropertyDispatcher extends Dispatcher {
	private static final String PARAM = "PARAM";
	private static final String INIFILE = "INIFILE";
	private static final String VARNAME = "VARNAME";

	public static String get(ICS ics, FTValList vIn)
	{
		String param, inifile, varname;

		// get the required parameters

		if ((param = vIn.getValString(PropertyDispatcher.PARAM)) == null)
		{
			ics.LogMsg("Error in " + URLDispatcher.class.getName() +
					   ".get(): missing argument " +
					   PropertyDispatcher.PARAM);
			ErrorCode.Set(ics, -10004);
			return ( null );
		}

		if ((inifile = vIn.getValString(PropertyDispatcher.INIFILE)) == null)
		{
			ics.LogMsg("Error in " + URLDispatcher.class.getName() +
					   ".get(): missing argument " +
					   PropertyDispatcher.INIFILE);
			ErrorCode.Set(ics, -10004);
			return ( null );
		}

		if ((varname = vIn.getValString(PropertyDispatcher.VARNAME)) == null)
		{
			ics.LogMsg("Error in " + URLDispatcher.class.getName() +
					   ".get(): missing argument " +
					   PropertyDispatcher.VARNAME);
			ErrorCode.Set(ics, -10004);
			return ( null );
		}

		// For INIFILE=site.ini the load string is futuretense.ini;site.ini. RestoreProperty runs
		// only after a successful load, and a failed load or a missing property yields an empty
		// string.
		String inis = "futuretense.ini;" + inifile;
		String value = null;

		// load property file and get property
		if (ics.LoadProperty(inis)) {
			value = ics.GetProperty(param);
			ics.RestoreProperty(true);
		}
		if (value == null) value = "";

		// decrypt the value if it's a password
		if (XcelProperties.isPassword(param)) {
			value = XcelProperties.decrypt(value);
		}
		ics.SetVar(varname, value);

		return null;
	}
}
