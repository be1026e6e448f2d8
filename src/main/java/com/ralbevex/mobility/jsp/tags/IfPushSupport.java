/*
 * Includes the tag body only when the device stored under the name attribute reports
 * wap_push_support as true. doStartTag calls isPushMailSupported, which obtains the object through
 * getObj. It sets errno -3702 when no Device is found and -3700 when wap_push_support is missing
 * from the capability set; each case skips the body. A value other than true also skips it,
 * leaving errno alone.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IfPushSupport extends Base {
	private String name;
	private static final long serialVersionUID = -1107996968642420440L;
	private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.mobility");

	public IfPushSupport() {
		super(false);
	}
	
	@Override
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}
		
	@Override
	protected int doStartTag(ICS ics, boolean debug) throws Exception {
		// super is invoked first; its return code is overwritten by the push-support result.
		int result = super.doStartTag(ics, debug);
		if (isPushMailSupported(ics)) 
			result = EVAL_BODY_INCLUDE;
		 else
			result = SKIP_BODY;
		return result;
	}
	
	/**
	 * evaluate if the device has WAP push support
	 * 
	 * @return true on success
	 * @throws Exception
	 */
	private boolean isPushMailSupported(ICS ics) throws Exception {
		// Result flag despite its name; it stays false unless the value below parses as true.
		boolean isChtmlSupported=false;

		Object deviceObj = getObj(name);
		if (deviceObj == null || !(deviceObj instanceof Device)) {
			ics.SetErrno(-3702);
			log.debug("No device object found with name: " + name + ". Error no: " + ics.GetErrno());
			return false;
		}
		Device device = (Device) deviceObj;

		if (!device.getDeviceCapabilities().hasCapability("wap_push_support")) {
			ics.SetErrno(-3700);
			log.debug("Property wap_push_support is not a supported property. Error no: " + ics.GetErrno());
			return false;
		}

		String push = device.getDeviceCapabilities().getCapability("wap_push_support");
		if (Utilities.goodString(push)) {
			// Only "true", in any letter case, sets the flag. "TRUE" includes the body, while
			// "yes" or "1" leave it false.
			boolean prop=Boolean.parseBoolean(push);			
			if (prop)
				isChtmlSupported=true;		
		}
		
		return isChtmlSupported;
	}
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
}
