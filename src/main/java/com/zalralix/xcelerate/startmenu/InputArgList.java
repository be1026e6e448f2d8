/*
 * Holds input argument definitions, each a name and a required flag, keyed by name in a Hashtable.
 * Adding a name that is already present replaces the earlier definition. scatter copies the list
 * into ICS variables: a count, then each argument's name and flag under an indexed prefix. gather
 * reads the count back, discards the current contents and rebuilds the table. Indexes follow
 * Hashtable enumeration order, not the order in which arguments were added.
 */
package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IInputArg;
import com.zalralix.xcelerate.interfaces.IInputArgList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stores a list of {@link IInputArg IInputArg} objects.
 */
public class InputArgList
	implements Serializable, IInputArgList
{
	private static final long serialVersionUID = -6386492884312896221L;
	/**
	 * Maps argument name to InputArg. Hashtable rejects null keys, so add needs a non-null name.
	 */
	private Hashtable hashtable = new Hashtable();

	/**
	 * Inner class, so each InputArg is tied to an InputArgList instance. After gather, the name is
	 * null when the variable was missing or empty.
	 */
	public class InputArg
		implements Serializable, IInputArg
	{
		private String argName = null;
		private boolean isRequired = false;

		public InputArg() { }

		public InputArg(String argName, boolean isRequired) {
			this.argName    = argName;
			this.isRequired = isRequired;
		}

		/**
		 * With prefix "margument0" this writes "margument0name" and "margument0required". A null
		 * name is written as an empty string, and the flag is written as "true" or "false".
		 */
		public void scatter(ICS ics, String prefix) {
			setVar(ics, prefix + "name", argName);
			setVar(ics, prefix + "required", booleanToString(isRequired));
		}

		/**
		 * Only the exact text "true" gives a required argument, so "TRUE" or a missing variable
		 * gives false.
		 */
		public void gather(ICS ics, String prefix) {
			argName    = getVar(ics, prefix + "name");
			isRequired = stringToBoolean(getVar(ics, prefix + "required"));
		}

		public String getName() { return argName; }
		public boolean isRequired() { return isRequired; }
	}

	public void scatter(ICS ics, String prefix) {
		IInputArg[] sites = getAll();

		// For prefix "m" and two arguments this writes "margumentTotal"="2", then each argument
		// under "margument0" and "margument1".
		ics.SetVar(prefix + "argument" + "Total", Integer.toString(sites.length));
		for (int i = 0; i < sites.length; i++)
			sites[i].scatter(ics, prefix + "argument" + i);
	}

	public void gather(ICS ics, String prefix)
	{
        int l = 0;
        try {
			// A missing or non-numeric total leaves the count at 0, so gather produces an empty
			// list.
			l = Integer.parseInt(ics.GetVar(prefix + "argument" + "Total"));
		} catch (Exception e) {
        }

		// The old contents are cleared even when the count is 0.
		hashtable.clear();
        for (int i = 0; i < l; i++) {
			IInputArg x = new InputArg();
			x.gather(ics, prefix + "argument" + i);
			// An argument gathered without a name is dropped, as in InputArgListMv.
			if (x.getName() != null)
				hashtable.put(x.getName(), x);
        }
	}

	public Object clone() {
		InputArgList rval = new InputArgList();

		// Hashtable.clone copies the table but not its entries, so both lists share the same
		// InputArg objects.
		rval.hashtable = (Hashtable)hashtable.clone();

		return rval;
	}

	public IInputArg[] getAll() {
		// The array is sized from the table and filled in enumeration order.
		IInputArg[] rval = new IInputArg[hashtable.size()];
		int i = 0;
		for(Enumeration e = hashtable.elements(); e.hasMoreElements();)
			rval[i++] = (IInputArg)e.nextElement();

		return rval;
	}

	public IInputArg get(String argName) {
		return (IInputArg)hashtable.get(argName);
	}

	public void add(String argName, boolean isRequired) {
		InputArg ia = new InputArg(argName, isRequired);
		hashtable.put(argName, ia);
	}

	/**
	 * Delete the argument name string.
	 *
	 * @param argName The argument name.
	 */
	public void delete(String argName) {
		hashtable.remove(argName);
	}

	/**
	 * Deletes all the arguments.
	 */
	public void clear() {
		hashtable.clear();
	}

	// Helper functions to prevent throwing NullPointerExceptions.
	private static void setVar(ICS ics, String varName, String varValue) {
		// A null value becomes an empty string, which getVar later reads back as null, so a null
		// name survives a scatter and gather.
		if(varValue==null)
			ics.SetVar(varName, "");
		else
			ics.SetVar(varName, varValue);
	}

	private static String getVar(ICS ics, String varName) {
		String x = ics.GetVar(varName);

		// Missing and empty variables are treated alike.
		if(x==null || x.length()==0)
			return null;

		return x;
	}

	private static String booleanToString(boolean x)
	{
		return (x ? "true" : "false");
	}

	private static boolean stringToBoolean(String x)
	{
		// Calling equals on the literal also handles a null argument.
		if("true".equals(x))
			return true;

		return false;
	}
}
