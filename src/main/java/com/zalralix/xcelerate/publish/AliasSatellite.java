/*
 * Keeps a map from satellite id to path and flattens it into numbered ICS variables. scatter
 * writes the count to prefix+"Total" and each pair to prefix+index+"id" and prefix+index+"path".
 * For prefix "p" with two entries that gives pTotal=2, p0id, p0path, p1id and p1path, numbered in
 * Hashtable key order. gather clears the map and rebuilds it from those names.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAliasSatellite;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class AliasSatellite implements IAliasSatellite, Serializable {
	private static final long serialVersionUID = -3619030573247107406L;

	private Hashtable ht = new Hashtable();

	private static final String EMPTY = "";
	
	public void scatter(ICS ics, String prefix) {
		ics.SetVar(prefix + "Total", Integer.toString(ht.size()));

		int i = 0;
		Enumeration enoom = ht.keys();
		while (enoom.hasMoreElements()) {
			String newPrefix = prefix + i;
			String id = (String) enoom.nextElement();
			String path = (String) ht.get(id);
			ics.SetVar(newPrefix + "id", id);
			ics.SetVar(newPrefix + "path", path);
			
			i += 1;
		}
	}

	public void gather(ICS ics, String prefix) {
		ht.clear();

		try {
			// A missing or non-numeric count makes parseInt throw NumberFormatException before the
			// loop, which leaves the map empty.
			int count = Integer.parseInt(ics.GetVar(prefix + "Total"));
			for (int i = 0; i < count; i++) {
				String newPrefix = prefix + i;
				String id = getVar(ics, newPrefix + "id");
				String path = getVar(ics, newPrefix + "path");
				
				ht.put(id, path);
			}
		} catch (NumberFormatException e) {
			// do nothing with it
		}
	}
	
	/**
	 * Missing variables become empty strings because Hashtable rejects null keys and values.
	 */
	private static String getVar(final ICS ics, final String varname) {
		final String rval = ics.GetVar(varname);
		if (rval == null) {
			return EMPTY;
		}
		return rval;
	}

	public String[] getSatelliteIDs() {
		String[] rval = new String[ht.size()];
		int i = 0;
		for (Enumeration enoom = ht.keys(); enoom.hasMoreElements();) {
			rval[i++] = (String) enoom.nextElement();
		}

		return rval;
	}

	public String getSatellitePath(String satID) {
		return (String) ht.get(satID);
	}

	public void addSatellitePath(String satID, String path) {
		ht.put(satID, path);
	}

	public void deleteSatellitePath(String satID) {
		ht.remove(satID);
	}

	public void clearSatellites() {
		ht.clear();
	}
}
