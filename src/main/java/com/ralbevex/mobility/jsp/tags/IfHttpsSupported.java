/*
 * Includes the tag body only when the device stored under the name attribute reports https_support
 * as true. doStartTag delegates to isHttpsSupported, which retrieves the object with getObj. It
 * sets errno -3702 if no Device is there and -3700 if https_support is absent from the capability
 * set; both paths skip the body. A present value that does not parse as true also skips it,
 * without an errno.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IfHttpsSupported extends Base {
	private String name;
	private static final long serialVersionUID = -2207996968642420440L;
	private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.mobility");
	
	public IfHttpsSupported() {
		super(false);
	}
	@Override
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}
		
	@Override
	protected int doStartTag(ICS ics, boolean debug) throws Exception {
		// super still runs; its return code is replaced by the HTTPS decision.
		int result = super.doStartTag(ics, debug);
		if (isHttpsSupported(ics)) 
			result = EVAL_BODY_INCLUDE;
		 else
			result = SKIP_BODY;
		return result;
	}
	
	/**
	 * evaluate if the device has https support
	 * 
	 * @return true on success
	 * @throws Exception
	 */
	private boolean isHttpsSupported(ICS ics) throws Exception {
		boolean isHttpsSupported=false;

		Object deviceObj = getObj(name);
		if (deviceObj == null || !(deviceObj instanceof Device)) {
			ics.SetErrno(-3702);
			log.debug("No device object found with name: " + name + ". Error no: " + ics.GetErrno());
			return false;
		}
		Device device = (Device) deviceObj;

		// An unsupported property ends the check early with errno -3700 instead of being read as
		// false.
		if (!device.getDeviceCapabilities().hasCapability("https_support")) {
			ics.SetErrno(-3700);
			log.debug("Property https_support is not a supported property. Error no: " + ics.GetErrno());
			return false;
		}

		String https = device.getDeviceCapabilities().getCapability("https_support");
		if (Utilities.goodString(https)) {
			// parseBoolean is true only for "true" ignoring case. "True" includes the body;
			// "false", "on" or "1" keep it skipped.
			boolean prop=Boolean.parseBoolean(https);			
			if (prop)
				isHttpsSupported=true;		
		}
		
		return isHttpsSupported;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
}
