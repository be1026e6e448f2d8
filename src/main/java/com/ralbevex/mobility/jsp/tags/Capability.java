package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.mobility.CSDeviceProperties;
import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The &lt;capability&gt; tag exposes the capabilities of a device into a pagelet. Device capabilities are properties such as "ajax" (supports AJAX), "screenWidth" (width of the screen). 
 * 
 * 
 * Attribute - Values	- Description<br>
 * name- string	- Name of the device object.<br>
 * capability- string	- Name of the property<br>
 * output- string	- Name of the output variable<br>
 * 
 * 
 * Example:<br>
 * To fetch the screenWidth capability from a device object named "device" into a new variable named "deviceScreenWidth", use the following code: <br>
 * &lt;mobility:device.get name="device" capability="screenWidth" output="deviceScreenWidth" /&gt;.
 */
public class Capability extends Base 
{
	
	private String name;
	private String capability;
	private String output;

    private static final long serialVersionUID = -920799696864983940L;
    private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.mobility");

    public Capability() 
    {
        super(false);
    }

    public Capability(boolean bClearErrno) 
    {
        super(bClearErrno);
    }

    /**
     * The lookup runs before delegating to Base, and Base's return value is passed on unchanged.
     */
    protected int doEndTag( ICS ics, boolean bDebug) throws Exception
    {
    	setCapabilityValue(ics);
        return super.doEndTag(ics, bDebug);
    }
    
    /**
     * Sets -3702 when name is not a Device and -3700 when the device lacks the capability; both
     * return early and leave errno set. Otherwise errno is cleared, even when the value is empty
     * and output stays unset.
     */
    private void setCapabilityValue(ICS ics)
    {
    	Object deviceObj = getObj(name);
		if(deviceObj == null || !(deviceObj instanceof Device))
		{
			ics.SetErrno(-3702);
			log.debug("No device object found with name: " + name + ". Error no: " + ics.GetErrno());
			return;
		}
		Device device = (Device)deviceObj;
		// The field itself is overwritten with the standard name, so getCapability returns the
		// normalized name after the tag runs, until release.
		capability = CSDeviceProperties.getStdPropertyName(capability);
		if(!device.getDeviceCapabilities().hasCapability(capability))
		{
			ics.SetErrno(-3700);
			log.debug("Capability " + capability + " is not a supported property. Error no: " + ics.GetErrno());
			return;
		}
		
		String propVal = device.getCapability(capability);
		// A null or empty value writes nothing, so output keeps any value set earlier in the page.
		if(Utilities.goodString(propVal))
		{
			ics.SetVar(output, propVal);
		}
		else 
			log.debug("Device capability " + capability + "has no value for this device." +
					"Error no: " + ics.GetErrno());

		ics.ClearErrno();
    }
    
    /**
     * Clears the attributes so a reused tag instance does not carry them into its next use.
     */
    public void release()
    {
        super.release();
        name = null;
        capability = null;
        output = null;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public String getCapability() {
		return capability;
	}

	public void setCapability(String capability) {
		this.capability = capability;
	}

}
