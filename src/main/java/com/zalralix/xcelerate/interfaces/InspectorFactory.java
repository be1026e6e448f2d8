/*
 * Lazily creates one Inspector per context and stores it under a fixed object name; a slot holding
 * anything that is not an IInspector is overwritten.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.inspector.Inspector;

public class InspectorFactory
{
	private static final String INSPECTOR = "_Inspector_";

	private InspectorFactory()
	{
	}

	public static IInspector make(ICS ics)
	{
		Object o = ics.GetObj(INSPECTOR);
		if ((o == null) || !(o instanceof IInspector)) {
			o = new Inspector(ics);
			ics.SetObj(INSPECTOR, o);
		}
		return (IInspector) o;
	}
}
