/*
 * Includes the tag body only when the device object stored under the name attribute reports the
 * is_tablet capability as true. doStartTag delegates to isTablet. isTablet sets errno -3702 when
 * no Device is found and -3700 when is_tablet is not in the capability set; both cases skip the
 * body.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IfDeviceTablet extends Base {
	private String name;
	private static final long serialVersionUID = -4407996968642420940L; 
	private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.mobility");
	
	public IfDeviceTablet() {
		super(false);
	}
	
	@Override
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}
			
	@Override
	protected int doStartTag(ICS ics, boolean debug) throws Exception {
		// super runs first for its own effects; its return code is then replaced by the tablet
		// decision.
		int result = super.doStartTag(ics, debug);
		if (isTablet(ics)) 
			result = EVAL_BODY_INCLUDE;
		 else
			result = SKIP_BODY;
		return result;
	}
	
	/**
	 * evaluate if the device is a tablet
	 * 
	 * @return true on success
	 * @throws Exception
	 */
	private boolean isTablet(ICS ics) throws Exception {
		// Result flag; it starts false and only a parsed true value changes it.
		boolean isTablet=false;

		Object deviceObj = getObj(name);
		if (deviceObj == null || !(deviceObj instanceof Device)) {
			ics.SetErrno(-3702);
			log.debug("No device object found with name: " + name + ". Error no: " + ics.GetErrno());
			return false;
		}
		Device device = (Device) deviceObj;

		if (!device.getDeviceCapabilities().hasCapability("is_tablet")) {
			ics.SetErrno(-3700);
			log.debug("Property is_tablet is not a supported property. Error no: " + ics.GetErrno());
			return false;
		}

		String tablet = device.getDeviceCapabilities().getCapability("is_tablet");
		if (Utilities.goodString(tablet)) {
			// parseBoolean accepts only "true" ignoring case, so "TRUE" counts as a tablet. A
			// value such as "yes" or "1" leaves the result false without setting any errno.
			boolean prop=Boolean.parseBoolean(tablet);			
			if (prop)
				isTablet=true;		
		}
		
		return isTablet;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
}
