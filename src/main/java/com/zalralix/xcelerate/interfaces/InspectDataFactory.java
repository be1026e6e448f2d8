/*
 * Returns the InspectData held in the context under a fixed name, creating and storing one when
 * the slot is empty or holds another type, so each ICS shares one instance.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.inspector.InspectData;

public class InspectDataFactory
{
	private static final String INSPECTOBJECT = "_InspectData_";

	private InspectDataFactory()
	{
	}

	public static IInspectData make(ICS ics) throws AssetException
	{
		Object o = ics.GetObj(INSPECTOBJECT);
		if ((o == null) || !(o instanceof IInspectData)) {
			o = new InspectData(ics);
			ics.SetObj(INSPECTOBJECT, o);
		}
		return (IInspectData) o;
	}
}
