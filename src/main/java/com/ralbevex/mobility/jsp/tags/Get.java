package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;
import com.zalralix.framework.jsp.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The &lt;get&gt; tag exposes properties of a device into a pagelet. Supported properties are "suffix" (suffix of the device group), "devicegroup" (name of the device group) and "useragent" (user agent of the device). 
 * 
 * 
 * Attribute - Values	- Description<br>
 * name- string	- Name of the device object.<br>
 * property- string	- Name of the property<br>
 * output- string	- Name of the output variable<br>
 * 
 * 
 * Example:<br>
 * To fetch the device group suffix from a device object named "device" into a new variable named "deviceSuffix", use the following code: <br>
 * &lt;mobility:device.get name="device" property="suffix" output="deviceSuffix" /&gt;.
 */
public class Get extends Base 
{
	
    private static final long serialVersionUID = -9207626968482073140L;
    private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.mobility");

    private String name;
	//property name
	private String property;
	//variable to hold the value of the property
	private String output;

	public Get() 
    {
        super(false);
    }

    public Get(boolean bClearErrno) 
    {
        super(bClearErrno);
    }

    protected int doEndTag( ICS ics, boolean bDebug) throws Exception
    {
    	get(ics);
        return super.doEndTag(ics, bDebug);
    }
    
    /**
     * Sets -3702 if name is not a Device and -3700 for an unknown property. Property names match
     * ignoring case. A device with no group sets nothing for "devicegroup" and leaves errno alone.
     */
    private void get(ICS ics)
    {
    	Object deviceObj = getObj(name);
		if(deviceObj == null || !(deviceObj instanceof Device))
		{
			ics.SetErrno(-3702);
			log.debug("No device object found with name: " + name + ". Error no: " + ics.GetErrno());
			return;
		}
		// Without output, the value goes into a variable named after the property. For example,
		// property "suffix" fills variable "suffix".
		if(!Utilities.goodString(output))
			output = property;
		Device device = (Device)deviceObj;
		if(DeviceTagsHelper.SUFFIX.equalsIgnoreCase(property))
		{
			// getSuffix returns null when there is no device group, and that null is passed to
			// SetVar as is.
			ics.SetVar(output, DeviceTagsHelper.getSuffix(device));
		}
		else if(DeviceTagsHelper.DEVICEGROUP.equalsIgnoreCase(property))
		{
			DeviceGroup dg = device.getDeviceGroup(); 
			if(dg != null)
				ics.SetVar(output, dg.getName());
		}
        else if(DeviceTagsHelper.USER_AGENT.equalsIgnoreCase(property))
        {
            ics.SetVar(output, device.getUserAgent());
        }
		else
		{
			ics.SetErrno(-3700);
			log.debug("Property "+property + " is not a supported property for tag device.get. Error no: " + ics.GetErrno());
		}
		// Cleared after every run past the device check, so a reused instance does not keep the
		// defaulted output. name stays until release.
		property = null;
		output = null;
		return;
    }
    
    public void release()
    {
        super.release();
        name = null;
        property = null;
        output = null;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

}
