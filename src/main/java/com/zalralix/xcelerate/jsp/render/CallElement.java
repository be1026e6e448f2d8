package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Mobility.DeviceHelper;

import com.zalralix.framework.jsp.BaseArgs;
import com.zalralix.framework.util.ErrorCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wraps functionality of the ICS.CallElement method.
 * <pre>
 * Attributes
 *   elementname(r) Element to call.
 *   scoped 		determines which type of level of
 * 				variable scoping should be used. 
 * 				legal values are global, local, and stacked
 * </pre>
 * Calls the specified element within the current context.
 */
public class CallElement extends BaseArgs {

	//
	// private data
	//
	private String m_sElementName;
	private String m_sScoped;

	static private boolean enableErrorPropagation = false;

	static {
		// Read once when the class loads. Only the exact string "true" makes a failed element call
		// throw; otherwise the failure is ignored.
		enableErrorPropagation = "true".equals(System
				.getProperty("enableErrorPropagation"));
	}

	static protected boolean useLegacyLocalScoping = false;

	static {
		// Read once when the class loads. When set, a local scope is pushed without hiding the
		// caller's variables.
		useLegacyLocalScoping = "true".equals(System
				.getProperty("useLegacyLocalScoping"));
	}

	static private List builtInVars = null;

	static {
		// Names in this list stay visible in a new local or stacked scope. All other caller
		// variables are removed there.
		builtInVars = new ArrayList();
		builtInVars.add("null");
		builtInVars.add("empty");
		builtInVars.add("SystemAssetsRoot");
		builtInVars.add("Browser");
		builtInVars.add("ft_ss");
		builtInVars.add("pagename");
		builtInVars.add("site");
		builtInVars.add("sitepfx");
	}

	//
	// constructor
	//
	public CallElement() {
		m_sElementName = null;
		m_sScoped = null;
	}

	//
	// overrides
	//
	public void release() {
		m_sElementName = null;
		m_sScoped = null;
		super.release();
	}

	protected int doEndTag(ICS ics, boolean bDebug) throws java.lang.Exception {
		//
		// verify the caller's arguments
		//
		if ((m_sElementName == null) || (m_sElementName.length() == 0)) {
			String sMessage = "Error: Render:CallElement: missing argument 'elementname' pagename:"
					+ ics.GetVar("pagename");
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return super.doEndTag(ics, bDebug);
		}

		// this declares the object's list of attributes (name-value pairs)
		FTValList newValList = new FTValList();

		// process all user defined attribute
		for (Iterator iterator = attributes().entrySet().iterator(); iterator
				.hasNext();) {
			// An entry with a null value or a non-String key is skipped instead of stopping the
			// loop.
			try {
				Map.Entry entry = (Map.Entry) iterator.next();
				String subkey = (String) entry.getKey();
				newValList.setValString(subkey, entry.getValue().toString());
			} catch (Exception ignore) {
				// continue on error
			}
		}
		// forward along the previously resolved deviceid
		if (DeviceHelper.isPreviewOrInsite(ics)
				&& ics.GetVar("deviceid") != null)
			newValList.setValString("deviceid", ics
					.GetVar("deviceid"));
		// we do not want to lose the rendermode
		String rm = ics.GetVar("rendermode");
		if (rm != null)
			newValList.setValString("rendermode", rm);

		// remember the caller's eid and hide it from the called element
		String caller_eid = ics.GetVar("eid");

		// The caller's eid is read before the scope changes. That way the global scope, where eid
		// is removed from the caller's own variables, can still put it back.
		saveVariableScope(ics, m_sScoped);

		ics.RemoveVar("eid");

		//
		// call the specified element
		//
		if (!ics.CallElement(m_sElementName, newValList)) {
			// throw an exception (if called to do so)
			if (enableErrorPropagation) {
				restoreVariableScope(ics, m_sScoped, newValList.keySet());
				ics.SetVar("eid", caller_eid);
				throw new Exception("Error failed to call element "
						+ m_sElementName);
			}
		}

		// The argument names are passed so that a stacked scope can copy their values back after
		// the pop.
		restoreVariableScope(ics, m_sScoped, newValList.keySet());
		// restore the caller's eid
		ics.SetVar("eid", caller_eid);

		//
		// cleanup and return
		//
		m_sElementName = null;
		// Cleared so a reused tag instance does not carry this element name into its next use.
		m_sScoped = null;
		return super.doEndTag(ics, bDebug);
	}

	//
	// publics
	//
	public void setElementname(String sElementName) {
		m_sElementName = sElementName;
	}

	public void setScoped(String sScoped) {
		m_sScoped = sScoped;
	}

	/**
	 * A null scope means local. Any value other than global, local or stacked throws. Must be
	 * paired with restoreVariableScope using the same scope value.
	 */
	public static void saveVariableScope(ICS ics, String scope) {
		if (useLegacyLocalScoping
				&& (scope == null || "local".equalsIgnoreCase(scope)))
			// create a new scope of the variable definitions
			ics.PushVars();
		else if ((scope == null) || "local".equalsIgnoreCase(scope)
				|| "stacked".equalsIgnoreCase(scope)) {
			// create a new scope of the variable definitions
			Enumeration vars = ics.GetVars();
			ics.PushVars();
			// remove the variables which are not predefined
			while (vars.hasMoreElements()) {
				String s = (String) vars.nextElement();
				if ( ! builtInVars.contains(s)) ics.RemoveVar(s);
			}
		} else if ("global".equalsIgnoreCase(scope)) {
			// no new scope is established
		} else
			throw new IllegalArgumentException("Invalid value for SCOPED: "
					+ scope);
	}

	public static void restoreVariableScope(ICS ics, String scope,
			final Collection args) {
		// Null counts as local here too, matching saveVariableScope in both its legacy and normal
		// forms.
		if (scope == null || "local".equalsIgnoreCase(scope))
			// drop the scope created by saveVariableScope
			ics.PopVars();
		else if ("global".equalsIgnoreCase(scope))
			// no scoping is to be performed, leave all variables at their current
			// values
			;
		else if ("stacked".equalsIgnoreCase(scope)) {
			// keep the current values of the passed arguments across the pop
			FTValList fallThruVars = new FTValList(args.size());
			for (Iterator i = args.iterator(); i.hasNext();) {
				String key = (String) i.next();
				fallThruVars.setVal(key, ics.GetCgi(key));
			}
			ics.PopVars();
			// set the kept argument values again in the restored scope
			for (Iterator i = args.iterator(); i.hasNext();) {
				String key = (String) i.next();
				ics.SetVar(key, fallThruVars.getVal(key));
			}
		} else
			throw new IllegalArgumentException("Invali value for SCOPED: "
					+ scope);
	}

}
