/*
 * Keeps a set of names, each stored as both key and value of one Hashtable, and moves it between
 * three places. scatter writes the set into ICS variables under prefix + "Called:", as a Total
 * count plus one indexed variable per name. gather rebuilds the set from those same variables.
 * Both run only when ComplexAsset.isAttrEnabled accepts the Called attribute. The stream methods
 * write and read an int version, an int count and then that many String objects, while inspect and
 * getCalledAttributeDef describe Called as an editable, optional string array.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AttributeDefImpl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

public class CalledValues implements Serializable {
	private static final long serialVersionUID = 329062156510721575L;

	public static final String CALLEDNAME = "Called";

	protected static final int VERSION = 1;

	private static final String EMPTY = "";
	private static final String COLON = ":";

	/**
	 * Each name maps to itself, so a repeated name is stored once; Hashtable rejects null keys and
	 * values, so a null name throws NullPointerException.
	 */
	private Hashtable hashtable = new Hashtable();

	public CalledValues() {
	}
	/**
	 * Reads the layout writeObject produces; a version other than VERSION throws IOException
	 * before any name is read.
	 */
	public CalledValues(ObjectInputStream is) throws IOException, ClassNotFoundException {

		int version = is.readInt();
		if (version != VERSION)
			throw new IOException("Bad version " + getClass().getName());

		int count = is.readInt();
		// Runs exactly count times; a zero or negative count reads nothing.
		while (count-- > 0) {
			String tname = (String) is.readObject();

			hashtable.put(tname, tname);
		}
	}
	/**
	 * Adds to whatever names are already held rather than replacing them.
	 */
	public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {

		int version = is.readInt();
		if (version != VERSION)
			throw new IOException("Bad version " + getClass().getName());

		int count = is.readInt();
		while (count-- > 0) {
			String tname = (String) is.readObject();

			hashtable.put(tname, tname);
		}
	}
	/**
	 * Names come out in Hashtable enumeration order, not the order they were added.
	 */
	public void writeObject(ObjectOutputStream os) throws IOException {

		os.writeInt(VERSION);

		os.writeInt(hashtable.size());
		for (Enumeration e = hashtable.elements(); e.hasMoreElements();) {
			String tname = (String) e.nextElement();

			os.writeObject(tname);
		}
	}

	public void scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {

		//check if the attribute is enabled
		if (!ComplexAsset.isAttrEnabled(attributes, excludeFlag, CALLEDNAME))
		    return;
		
		// With prefix "p:" the variables are "p:Called:Total", then "p:Called:0", "p:Called:1" and
		// so on.
		String newPrefix = prefix + CALLEDNAME + COLON;

		ics.SetVar(newPrefix + "Total", Integer.toString(hashtable.size()));

		Enumeration enoom = hashtable.keys();
		// i starts at 0, so the indexes run from 0 to Total - 1, the range gather reads back.
		for (int i = 0; enoom.hasMoreElements(); i++) {
			String tname = (String) enoom.nextElement();

			String newerPrefix = newPrefix + i;

			ics.SetVar(newerPrefix, tname);
		}
	}

	private void setVar(ICS ics, String fieldname, String value) {
		// Null and empty both end with the variable set to an empty string.
		if (value != null && value.length() == 0)
			value = null;
		if (value != null) 
			ics.SetVar(fieldname, value);
		else 
			ics.SetVar(fieldname,"");
	}

	public void gather(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {

		//check if the attribute is enabled
		if (!ComplexAsset.isAttrEnabled(attributes, excludeFlag, CALLEDNAME))
		    return;
		
		try {
			// Clearing comes before parsing, so a missing or non-numeric Total leaves the set
			// empty rather than stale; Integer.parseInt(null) also throws NumberFormatException.
			clearCalled();

			String newPrefix = prefix + CALLEDNAME + COLON;

			int count = Integer.parseInt(ics.GetVar(newPrefix + "Total"));

			for (int i = 0; i < count; i++) {
				String newerPrefix = newPrefix + i;

				String tname = ics.GetVar(newerPrefix);

				// Missing or empty indexed variables are skipped, so gaps in the numbering add no
				// entries.
				if (tname != null && tname.length() > 0) {
					hashtable.put(tname, tname);
				}
			}
		}
		catch (NumberFormatException e) {
			//forget it
		}
	}

	private String getVar(ICS ics, String fieldname) {

		// An empty string is returned as null; any other value, including null, is returned as is.
		String rval = ics.GetVar(fieldname);
		if (rval == null)
			return rval;

		if (rval.length() == 0)
			return null;

		return rval;
	}

	/**
	 * The Called slot inpector
	 * @param ics contains the InSite environment
	 * @param subtype in this case Page
	 * @param fields is populated by the inspector
	 * @param pubid of the command manager
	 * @throws AssetException for asset frame work exception
	 */
	public static void inspect(ICS ics, String subtype, FTValList fields, String pubid) throws AssetException {
		//Simply set the attribute in the list to the appropriate attribute type
		fields.setValString(CALLEDNAME, "editable optional array 0 string unlimited");
	}
	
	public static AttributeDef getCalledAttributeDef(ICS ics) {	
		// The single element is a string attribute named "Call", placed in the data map under its
		// own name; the outer ARRAY attribute named Called allows any number of values from zero
		// up.
		AttributeDef tempDef = new AttributeDefImpl("Call","", AttributeTypeEnum.STRING, false);
		AttributeDefProperties arrayAttProps = new AttributeDefProperties();
		arrayAttProps.setEditable(Boolean.TRUE);
		arrayAttProps.setMinElementCount(0);
		arrayAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		arrayAttProps.setDataMap(Collections.singletonMap(tempDef.getName(), tempDef));
		AttributeDef calledArrdef = new AttributeDefImpl(CALLEDNAME, "", AttributeTypeEnum.ARRAY, false);
		calledArrdef.setProperties(arrayAttProps);
		return calledArrdef;		
	}

	public void clearCalled() {
		hashtable.clear();
	}

	public String[] getCalled() {
		// The array is sized before enumeration, and names fill it in Hashtable order.
		String[] rval = new String[hashtable.size()];

		int i = 0;
		Enumeration enoom = hashtable.keys();
		while (enoom.hasMoreElements()) {

			String tname = (String) enoom.nextElement();

			rval[i++] = tname;
		}
		return rval;
	}
	public void addCalled(String tname) {
		hashtable.put(tname, tname);
	}

	public void deleteCalled(String tname) {
		hashtable.remove(tname);
	}
}
