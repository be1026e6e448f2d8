/*
 * Returns the ICS variable errdetail1, or when it is unset a text such as "number-101 (No
 * description provided)" built from the error number.
 */
package com.ralbevex.engage.impl;

import COM.FutureTense.Interfaces.ICS;

public class EngageUtil {
	
	public static String getErrorMessage(ICS ics) {

		String message = ics.GetVar("errdetail1");
		if (message == null)
			return "number" + ics.GetErrno()
					+ " (No description provided)";
		else
			return message;
	}
	
	
}
