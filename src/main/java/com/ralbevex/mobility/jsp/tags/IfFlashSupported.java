/*
 * Includes the tag body only when the device stored under the name attribute has
 * full_flash_support set to true. doStartTag calls isFlashSupported, which looks the object up
 * with getObj. It sets errno -3702 when that object is missing or not a Device, and -3700 when the
 * capability set does not contain full_flash_support. A present but non-true value simply skips
 * the body.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IfFlashSupported extends Base {
	private String name;
	private static final long serialVersionUID = -3307996968642420440L;
	private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.mobility");

	public IfFlashSupported() {
		super(false);
	}
	
	@Override
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}
		
	@Override
	protected int doStartTag(ICS ics, boolean debug) throws Exception {
		// super is called first; its return code gives way to the flash decision.
		int result = super.doStartTag(ics, debug);
		if (isFlashSupported(ics)) 
			result = EVAL_BODY_INCLUDE;
		 else
			result = SKIP_BODY;
		return result;
	}
	
	/**
	 * Evaluate if full flash support
	 * 
	 * @return true on success
	 * @throws Exception
	 */
	private boolean isFlashSupported(ICS ics) throws Exception {
		boolean isFlashSupported=false;

		Object deviceObj = getObj(name);
		if (deviceObj == null || !(deviceObj instanceof Device)) {
			ics.SetErrno(-3702);
			log.debug("No device object found with name: " + name + ". Error no: " + ics.GetErrno());
			return false;
		}
		Device device = (Device) deviceObj;

		// Presence is checked first so that an unknown property is distinguished by errno from a
		// value of false.
		if (!device.getDeviceCapabilities().hasCapability("full_flash_support")) {

			ics.SetErrno(-3700);
			log.debug("Property full_flash_support is not a supported property. Error no: " + ics.GetErrno());
			return false;
		}

		String val = device.getDeviceCapabilities().getCapability("full_flash_support");
		if (Utilities.goodString(val)) {
			// Only a case-insensitive "true" passes; "TRUE" includes the body, while "1" or "yes"
			// leave the flag false.
			boolean prop=Boolean.parseBoolean(val);			
			if (prop)
				isFlashSupported=true;		
		}
		
		return isFlashSupported;
	}
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
}
