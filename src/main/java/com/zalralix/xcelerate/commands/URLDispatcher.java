/*
 * Bridges URL strings and ICS variables. pack encodes VALUE with Encoder, unpack turns '+' into
 * spaces and percent escapes back into UTF-8 text, and scatter parses VALUE with FTValList.parse
 * into prefixed variables. When a needed argument is missing, each method logs the missing name,
 * sets error code -10004 and returns null without setting any variable. Results are written with
 * SetVar, under the name in VARNAME or, for scatter, under PREFIX plus a colon.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.common.Encoder;
import com.zalralix.framework.commands.Dispatcher;
import com.zalralix.framework.util.ErrorCode;

import java.util.Enumeration;

public class URLDispatcher extends Dispatcher {
	private static final String VALUE = "VALUE";
	private static final String VARNAME = "VARNAME";
	private static final String PREFIX = "PREFIX";
	
	/**
	 * VALUE is checked before VARNAME, so when both are missing only VALUE is logged.
	 */
	public static String pack(ICS ics, FTValList argList) {
		String       value = argList.getValString(VALUE);
		if (value == null) {
			ics.LogMsg("Error in "+URLDispatcher.class.getName()+".encode(): missing argument "+VALUE);
			ErrorCode.Set(ics, -10004);
			return null;
		}
		
		String       outStr = argList.getValString(VARNAME);
		if (outStr == null) {
			ics.LogMsg("Error in "+URLDispatcher.class.getName()+".encode(): missing argument "+VARNAME);
			ErrorCode.Set(ics, -10004);
			return null;
		}
		
		String message = Encoder.encode(ics, value);
		ics.SetVar(outStr, message);		
		return null;
	}
	
	/**
	 * Unlike pack and scatter, this is an instance method; it returns the decoded text as well as
	 * storing it, and it throws on a bad escape instead of setting an error code.
	 */
	public String unpack(ICS ics, FTValList argList) throws Exception {
		int         currentPosition = 0;
		int         index=0;
		String      decoded = new String();
		String      value = argList.getValString(VALUE);
		if (value == null) {
			ics.LogMsg("Error in "+URLDispatcher.class.getName()+".decode(): missing argument "+VALUE);
			ErrorCode.Set(ics, -10004);
			return null;
		}
		String       outStr = argList.getValString(VARNAME);
		if (outStr == null) {
			ics.LogMsg("Error in "+URLDispatcher.class.getName()+".decode(): missing argument "+VARNAME);
			ErrorCode.Set(ics, -10004);
			return null;
		}
		
		int length = value.length();
		value = value.replace('+', ' ');
		// Runs of escapes are the UTF-8 bytes of their text, as pack writes them: "%C3%A9" is one letter.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// Consecutive escapes collect in bytes and are decoded together only when literal text or
		// the end of the value is reached. For "a%C3%A9b", the "a" is added first, C3 and A9 are
		// gathered, and the end adds them as "é" followed by "b", giving "aéb".
		while ((index = value.indexOf('%', currentPosition)) != -1) {
			// A '%' needs two characters after it: with length 5, a '%' at index 3 is past 5 - 3 =
			// 2 and is rejected. length is taken before the replace, which does not change the
			// length.
			if (index > length - 3) {
				throw new Exception( "Invalid encoding at position " + index + " in \"" + value + "\"" );
			}
			if (index != currentPosition) {
				decoded += bytes.toString("UTF-8") + value.substring(currentPosition, index);
				bytes.reset();
			}
			currentPosition = index + 3;
		
			Integer hex;
			try {
				// Radix 16 rejects pairs that are not hex, such as "zz", and they become the same
				// position error.
				hex = Integer.valueOf( value.substring( index + 1, index + 3 ), 16 );
			} 
			catch (NumberFormatException e) {
				throw new Exception("Invalid encoding at position " + index + " in \"" + value +  "\"");
			}
		
			bytes.write(hex.intValue());
		}
		decoded += bytes.toString("UTF-8");
		if (currentPosition != length) { 
			decoded += value.substring(currentPosition, length);
		}
		ics.SetVar(outStr, decoded);
		return decoded;
	}
	
	public static String scatter(ICS ics, FTValList argList) {
		// get the prefix
		String prefix = argList.getValString(PREFIX);
		if (prefix == null) {
			ics.LogMsg("Error in "+URLDispatcher.class.getName()+".scatter(): missing argument "+PREFIX);
			ErrorCode.Set(ics, -10004);
			return null;
		}
		// A PREFIX of "u" and a parsed key "id" give the ICS variable "u:id".
		prefix = prefix+":";
		
		// get url to be parsed
		String url = argList.getValString(VALUE);
		if (url == null) {
			ics.LogMsg("Error in "+URLDispatcher.class.getName()+".scatter(): missing argument "+VALUE);
			ErrorCode.Set(ics, -10004);
			return null;
		}
		
		// parse it
		FTValList	args = new FTValList();
		args.parse(url);
	
		// set all request vars
		for (Enumeration keys = args.keys(); keys.hasMoreElements();) {
			String keyname = (String)keys.nextElement();
			ics.SetVar(prefix+keyname, args.getValString(keyname));
		}
	
		return null;
	}
}
