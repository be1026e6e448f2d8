/*
 * Static helpers for the device JSP tags: fetch the current device, read its group suffix, and
 * test a device property against a condition value. evaluate picks a comparison from the datatype
 * and operator, defaults to string and '=', and returns false for any combination it does not
 * handle.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Mobility.DeviceService;

import com.ralbevex.cs.core.mobility.ServiceLocator;
import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

public class DeviceTagsHelper 
{
	public static final String DATATYPE_NUMBER = "number";
	public static final String DATATYPE_STRING = "string";
	public static final String DATATYPE_BOOLEAN = "boolean";

    public static final String SUFFIX = "suffix";
    public static final String DEVICEGROUP = "devicegroup";
    public static final String USER_AGENT = "useragent";

	public static Device getDevice(ICS ics)
	{
		// Looks up the service by the name DeviceService and casts it to that class; the device
		// returned is whatever the service resolves for this ICS.
		DeviceService srv = (DeviceService) ServiceLocator.getService("DeviceService", DeviceService.class);
		return srv.getDevice(ics);
	}
	public static String getSuffix(Device device)
	{
		// Stays null when the device or its group is null; otherwise it becomes the group suffix.
		String suffix = null;
		if(device != null)
		{
			DeviceGroup dg = device.getDeviceGroup();
			if(dg != null)
				suffix = dg.getSuffix();
		}
		return suffix;
	}

    /**
     * The condition value comes first and the device value second. The operator is trimmed before
     * matching but the datatype is not, so a datatype of ' number' matches no branch and returns
     * false.
     */
    public static boolean evaluate(String value, String devicePropValue, String datatype, String operator)
    {
        if(!Utilities.goodString(datatype))
                datatype = DATATYPE_STRING;

        if(!Utilities.goodString(operator))
                operator = "=";

        // Return false if either value or propValue is empty
        if(!Utilities.goodString(devicePropValue) || !Utilities.goodString(value))
                return false;

        if(DATATYPE_BOOLEAN.equalsIgnoreCase(datatype))
        {
                // Any operator other than '=' negates the case-insensitive match; for example,
                // value TRUE, device value true and operator != give false.
                if("=".equals(operator.trim()))
                        return  value.equalsIgnoreCase(devicePropValue)? true : false;
                else
                        return  value.equalsIgnoreCase(devicePropValue)? false : true;
        }
        else if(DATATYPE_NUMBER.equalsIgnoreCase(datatype))
        {
                // The range test is inclusive and accepts limits in either order. For value 10,2
                // and device value 5, the limit1 > limit2 branch runs and 10 >= 5 >= 2 gives true;
                // equal limits give false.
                if("<>".equalsIgnoreCase(operator.trim()))
                {
                        String[] limits = value.split(",");
                        if(limits.length !=2) //invalid condition. size must be 2
                                return false;
                        // A non-numeric limit or device value makes the Double constructor throw
                        // NumberFormatException, and nothing here catches it.
                        Double limit1 = new Double(limits[0]);
                        Double limit2 = new Double(limits[1]);

                        if(limit1.doubleValue() == limit2.doubleValue())
                        	return false;
                        
                        Double propVal = new Double(devicePropValue);
                        if(limit1 > limit2)
                                return (limit1 >= propVal && propVal >= limit2 )? true:false;
                        else
                                return (limit1 <= propVal && propVal <= limit2 )? true:false;
                }
                else if("<".equalsIgnoreCase(operator.trim()))
                {
                        // The device value is on the left, so device 320 against value 480 gives
                        // true.
                        Double deviceVal = new Double(devicePropValue);
                        if(value == null || value.isEmpty())
                                return false;
                        Double propVal = new Double(value);
                        return deviceVal < propVal? true : false;
                }
                else if(">".equalsIgnoreCase(operator.trim()))
                {
                        Double deviceVal = new Double(devicePropValue);//device value
                        if(value == null || value.isEmpty())
                                return false;
                        Double propVal = new Double(value);
                        return deviceVal > propVal? true : false;
                }
                else if("=".equalsIgnoreCase(operator.trim()))
                {
                        Double deviceVal = new Double(devicePropValue);
                        if(value == null || value.isEmpty())
                                return false;
                        Double propVal = new Double(value);
                        // Compares numerically, so 1.0 and 1 are equal.
                        return deviceVal.doubleValue() == propVal.doubleValue()? true : false;
                }
        }
        else if (DATATYPE_STRING.equalsIgnoreCase(datatype))
        {
                // The '%' and '!%' operators use case-insensitive equality but a case-sensitive
                // contains. Device value iPhone OS with value iphone matches neither test, so '%'
                // gives false, while value iPhone gives true.
                if("=".equalsIgnoreCase(operator.trim()))
                        return value.equalsIgnoreCase(devicePropValue)? true : false;
                else if("%".equalsIgnoreCase(operator.trim()))
                        return devicePropValue.equalsIgnoreCase(value)||devicePropValue.contains(value)? true : false;
                else if("!=".equalsIgnoreCase(operator.trim()))
                        return value.equalsIgnoreCase(devicePropValue)? false : true;
                else if("!%".equalsIgnoreCase(operator.trim()))
                        return (devicePropValue.equalsIgnoreCase(value) || devicePropValue.contains(value)) ? false : true;
        }
        return false;
}

}
