package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.xcelerate.publish.DeliveryType;

/**
 * DeliveryTypeDispatcher forwards the object commands to ObjectDispatcher
 * with the CLASS argument set to DeliveryType.
 */
public class DeliveryTypeDispatcher extends ObjectDispatcher
{

    /**
     * Sets the CLASS argument to DeliveryType and delegates to ObjectDispatcher.
     * @param ics ICS
     * @param v FTValList
     * @return String (null)
     */
	public static String Create(ICS ics, FTValList v)
	{
		String result = null;
		// CLASS is set on the copy, overriding any CLASS the caller supplied, so ObjectDispatcher
		// always acts on DeliveryType.
		FTValList vIn = v.copy();
		vIn.setValString("CLASS", DeliveryType.class.getName());
		result = ObjectDispatcher.Create(ics, vIn);		
		return result;
	}
	
    /**
     * See the description for Create(ICS, FTValList)
     * @param ics ICS
     * @param v FTValList
     * @return String (null)
     */
	public static String Deinstall(ICS ics, FTValList v)
	{
		String result = null;
		// Same pattern as Create: force CLASS to DeliveryType, then delegate.
		FTValList vIn = v.copy();
		vIn.setValString("CLASS", DeliveryType.class.getName());
		result = ObjectDispatcher.Deinstall(ics, vIn);
		return result;
	}
	
    /**
     * See the description for Create(ICS, FTValList)
     * @param ics ICS
     * @param v FTValList
     * @return String(null)
     */
	public static String Install(ICS ics, FTValList v)
	{
		String result = null;
		// Same pattern as Create: force CLASS to DeliveryType, then delegate.
		FTValList vIn = v.copy();
		vIn.setValString("CLASS", DeliveryType.class.getName());
		result = ObjectDispatcher.Install(ics, vIn);
		return result;
	}
	
    /**
     * See the description for Create(ICS, FTValList)
     * @param ics ICS
     * @param v FTValList
     * @return String(null)
     */
	public static String Load(ICS ics, FTValList v)
	{
		String result = null;
		// Same pattern as Create: force CLASS to DeliveryType, then delegate.
		FTValList vIn = v.copy();
		vIn.setValString("CLASS", DeliveryType.class.getName());
		result = ObjectDispatcher.Load(ics, vIn);
		return result;
	}

}
