/*
 * Seed whose Execute takes the ICS from the input list's "_ICS" value, streams the "_CDATA" text,
 * flushes the stream and returns null without touching aVListOut.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.XML.Template.Seed;

public class StreamFlush implements Seed {

	public final String Execute(FTValList aVListIn, FTValList aVListOut) {
		String retval = null;
		ICS ics = null;
		FTVAL val = null;
		
		val = aVListIn.getVal("_ICS");
		ics = (ICS) val.GetObj();
		
		String cdata = aVListIn.getValString("_CDATA");
		ics.StreamText(cdata);
		ics.FlushStream();
		
		return retval;
	}

}
