/*
 * Stores arguments that can carry several values: each name maps to one Argument whose value holds
 * every value joined by commas. set and gather merge a repeated name into that value, while getAll
 * and scatter split it back into one entry per value. The colon flag selects the ICS variable
 * naming, either prefix + ":" or prefix + "argument", for both the count and the indexed entries.
 */
package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.common.ArgumentList;
import com.zalralix.xcelerate.interfaces.IArgument;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class InputArgListMv extends ArgumentList
{
    protected static final int     VERSION = 1;

	public void gather(ICS ics, String prefix)
	{
		gather(ics, prefix, false);
	}

	public void gather(ICS ics, String prefix, boolean colon)
	{
		// With prefix "m", colon true reads "m:Total" and entries "m:0", "m:1"; colon false reads
		// "margumentTotal" and "margument0".
		if (colon)
			prefix += ":";
		else
			prefix += "argument";

		int l = 0;

		try {
			// A missing or non-numeric total gives 0 entries, after the table is cleared below.
			l = Integer.parseInt(ics.GetVar(prefix + "Total"));
		} catch (Exception e) {
		}

		hashtable.clear();

		for (int i = 0; i < l; i++) {
			Argument x = new Argument();
			x.gather(ics, prefix + i, colon);

			if (x.getName() != null) {
				String key = x.getName();
				// Repeated names are merged into one comma-separated value
				if (hashtable.containsKey(key)) {
					Argument mvArg = (Argument) hashtable.get(key);
					// For example, an existing "a" and a gathered "b" merge to "a,b"; the second
					// Argument object is not kept.
					String val = mvArg.getValue() + "," + x.getValue();
					mvArg.setValue(val);
				}
				else {
					hashtable.put(x.getName(), x);
				}
			}
		}
	}

	public void scatter(ICS ics, String prefix)
	{
		scatter(ics, prefix, false);
	}

	public void scatter(ICS ics, String prefix, boolean colon)
	{
		// Because getAll splits values, the count is of values, not names: an argument x holding
		// "a,b" writes a total of 2 and two entries both named x.
		IArgument[] sites = getAll();

		if (colon)
			prefix += ":";
		else
			prefix += "argument";

		ics.SetVar(prefix + "Total", Integer.toString(sites.length));
		for (int i = 0; i < sites.length; i++) {
			sites[i].scatter(ics, prefix + i, colon);
			IArgument arg = sites[i];
		}
	}

	public IArgument[] getAll() {
		ArrayList<IArgument> myArgList = new ArrayList<IArgument>();
		int i = 0;
		for(Enumeration e = hashtable.elements(); e.hasMoreElements();) {
			IArgument arg = ((IArgument)e.nextElement());

			String name  = arg.getName();
			String value = arg.getValue();

			// Split multi-valued arguments back into one entry per value
			StringTokenizer tok = new StringTokenizer(value,",");
			// StringTokenizer skips empty tokens, so "a,,b" yields two entries and an empty value
			// yields none. A value that itself contains a comma comes back as several entries.
			int length = tok.countTokens();
			for (int c=0;c<length;c++) {
				String argval = tok.nextToken();
				myArgList.add(new Argument(name,argval));
			}
			i++;
		}

		IArgument[] rval = new IArgument[myArgList.size()];
		for (i=0;i<rval.length;i++)
			rval[i] = myArgList.get(i);

		return rval;
	}

	/**
	 * Uses the same merge rule as gather: calling set("x","a") then set("x","b") leaves x holding
	 * "a,b".
	 */
	public void set(String argName, String argValue) {
		if (hashtable.containsKey(argName)) {
			Argument mvArg = (Argument) hashtable.get(argName);
			String val = mvArg.getValue() + "," + argValue;
			mvArg.setValue(val);
		}
		else {
			Argument x = new Argument(argName, argValue);
			hashtable.put(argName, x);
		}
	}

	public IArgument get(String argName)
	{
		return (IArgument)hashtable.get(argName);
	}
}
