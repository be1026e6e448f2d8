/*
 * Provides commands for PubContext objects held in ICS, plus moving groups of prefixed ICS
 * variables into and out of one object field. Create, Deinstall, Install and Load set CLASS to the
 * PubContext class name on vIn.copy() and delegate to the matching ObjectDispatcher command, so
 * any CLASS the caller supplied is replaced. Pack and Unpack work in opposite directions: Pack
 * encodes every prefix:name variable into a field, and Unpack parses a field back into prefix:name
 * variables.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.publish.PubContext;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.Enumeration;

public class PubContextDispatcher extends ObjectDispatcher {

	public static String Create( ICS ics, FTValList vIn )
	{
		String result = null;
		// CLASS is set on the list from vIn.copy(), not on vIn itself, and the same pattern
		// repeats in the three commands below.
		FTValList list = vIn.copy();

		list.setValString( "CLASS", PubContext.class.getName() );
		result = ObjectDispatcher.Create( ics, list );
		
		return result;
	}

	public static String Deinstall( ICS ics, FTValList vIn )
	{
		String result = null;
		FTValList list = vIn.copy();

		list.setValString( "CLASS", PubContext.class.getName() );
		result = ObjectDispatcher.Deinstall( ics, list );
		
		return result;
	}

	public static String Install( ICS ics, FTValList vIn )
	{
		String result = null;
		FTValList list = vIn.copy();

		list.setValString( "CLASS", PubContext.class.getName() );
		result = ObjectDispatcher.Install( ics, list );
		
		return result;
	}

	public static String Load( ICS ics, FTValList vIn )
	{
		String result = null;
		FTValList list = vIn.copy();

		list.setValString( "CLASS", PubContext.class.getName() );
		result = ObjectDispatcher.Load( ics, list );
		
		return result;
	}
	

	/**
	 * Checks run in the order FIELD, NAME, object lookup, PREFIX. A missing argument sets -10004
	 * and an unknown object name sets -10005, and each case returns before anything is written.
	 */
	public static String Pack(ICS ics, FTValList vIn)
	{
		// get input parameters
		String fieldName = vIn.getValString("FIELD");
		if (fieldName == null)
		{
			ics.LogMsg("Error in " + PubContextDispatcher.class.getName() +
					   ".Pack(): missing argument " + "FIELD");
			ErrorCode.Set(ics, -10004);
			return null;
		}
		String thingName = vIn.getValString("NAME");
		if (thingName == null)
		{
			ics.LogMsg("Error in " + PubContextDispatcher.class.getName() +
					   ".Pack(): missing argument " + "NAME");
			ErrorCode.Set(ics, -10004);
			return null;
		}

		// find the PubContext class instance
        PubContext thing = (PubContext)ics.GetObj(thingName);
		if (thing == null)
		{
			ics.LogMsg("Error in " + PubContextDispatcher.class.getName() +
					   "Pack(): no object named " + thingName);
			ErrorCode.Set(ics, -10005);
			return null;
		}

		// get the variable name prefix
		String prefix = vIn.getValString("PREFIX");
		if (prefix == null)
		{
			ics.LogMsg("Error in " + PubContextDispatcher.class.getName() +
					   ".Pack(): missing argument " + "PREFIX");
			ErrorCode.Set(ics, -10004);
			return null;
		}

		// look for all variables with names beginning with prefix:
		int skipPrefix = prefix.length() + ":".length();
		FTValList params = new FTValList();
		Enumeration e = ics.GetVars();
		while (e.hasMoreElements())
		{
			// get the next variable's name, check for match
			String name = (String)e.nextElement();
			if (name.startsWith(prefix + ":"))
			{
				// found a match, get its value and name, and save it
				String value = ics.GetVar(name);
				name = name.substring(skipPrefix);
				params.setValString(name, value);
			}
		}
		 
		// finally, encode all the data to field fieldName
		String paramText = Utilities.stringFromValList(params);
		thing.Set(fieldName, paramText);

		return null;
	}

	/**
	 * Validation matches Pack, followed by two more failures: the field is absent (MISSING_FIELD),
	 * or Utilities.getParams returns null for it (BAD_VALUE).
	 */
	public static String Unpack(ICS ics, FTValList vIn)
	{
		// get input parameters
		String fieldName = vIn.getValString("FIELD");
		if (fieldName == null)
		{
			ics.LogMsg("Error in " + PubContextDispatcher.class.getName() +
					   ".Unpack(): missing argument " + "FIELD");
			ErrorCode.Set(ics, -10004);
			return null;
		}
		String thingName = vIn.getValString("NAME");
		if (thingName == null)
		{
			ics.LogMsg("Error in " + PubContextDispatcher.class.getName() +
					   ".Unpack(): missing argument " + "NAME");
			ErrorCode.Set(ics, -10004);
			return null;
		}
	
		// find the PubContext class instance
        PubContext thing = (PubContext)ics.GetObj(thingName);
		if (thing == null)
		{
			ics.LogMsg("Error in " + PubContextDispatcher.class.getName() +
					   ".Unpack(): no object named " + thingName);
			ErrorCode.Set(ics, -10005);
			return null;
		}

		// get the variable name prefix
		String prefix = vIn.getValString("PREFIX");
		if (prefix == null)
		{
			ics.LogMsg("Error in " + PubContextDispatcher.class.getName() +
					   ".Unpack(): missing argument " + "PREFIX");
			ErrorCode.Set(ics, -10004);
			return null;
		}
	
		// get the specified field's value
		String field = thing.Get(fieldName);
		if (field == null)
		{
			ics.LogMsg("Error in " + PubContextDispatcher.class.getName() +
					   ".Unpack(): no such field " + fieldName);
			ErrorCode.Set(ics, XcelErrorCode.MISSING_FIELD);
			return null;
		}
	
		// parse it
		FTValList params = Utilities.getParams(field);
		if (params == null)
		{
			ics.LogMsg("Error in " + PubContextDispatcher.class.getName() +
					   ".Unpack(): parse error or no parameters in "
					   + fieldName);
			ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE);
			return null;
		}
	
		// copy them into variables named prefix:name
		Enumeration en = params.keys();
		while (en.hasMoreElements())
		{
			String name = (String)en.nextElement();
			String value = params.getValString(name);

			ics.SetVar(prefix + ":" + name, value);
		}

		return null;
	}
}
