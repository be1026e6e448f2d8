/*
 * Includes the tag body only when the named device's pointing_method capability equals
 * touchscreen. doStartTag calls isTouch, which fetches the Device stored under name. isTouch sets
 * errno -3702 if the object is absent or of another type, and -3700 if pointing_method is unknown
 * to the device. Otherwise it compares the value.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IfDeviceTouch extends Base {
	private String name;
	private static final long serialVersionUID = -6607996968642454940L;
	private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.mobility");

	public IfDeviceTouch() {
		super(false);
	}

	@Override
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}

	@Override
	protected int doStartTag(ICS ics, boolean debug) throws Exception {
		// super is still invoked; its return code is replaced by the touch check's outcome.
		int result = super.doStartTag(ics, debug);
		if (isTouch(ics))
			result = EVAL_BODY_INCLUDE;
		else
			result = SKIP_BODY;
		return result;
	}

	/**
	 * evaluate if the device has touch (touchscreen) feature
	 * 
	 * @return true on success
	 * @throws Exception
	 */
	private boolean isTouch(ICS ics) throws Exception {

		Object deviceObj = getObj(name);
		if (deviceObj == null || !(deviceObj instanceof Device)) {
			ics.SetErrno(-3702);
			log.debug("No device object found with name: " + name + ". Error no: "	+ ics.GetErrno());
			return false;
		}
		Device device = (Device) deviceObj;

		// The capability must be known before its value is read; otherwise the body is skipped
		// with errno -3700.
		if (!device.getDeviceCapabilities().hasCapability("pointing_method")) {
			ics.SetErrno(-3700);
			log.debug("Property pointing_method"
					+ " is not a supported property. Error no: "
					+ ics.GetErrno());
			return false;
		}

		String val = device.getDeviceCapabilities().getCapability("pointing_method");
		
		// The literal is on the left, so a null value yields false. "TouchScreen" matches, while
		// "stylus" skips the body with no errno set.
		return "touchscreen".equalsIgnoreCase(val);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
