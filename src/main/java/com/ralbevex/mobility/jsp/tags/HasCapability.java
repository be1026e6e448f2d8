/*
 * Decides whether a JSP tag's body is rendered, based on one capability of a device object looked
 * up by the name attribute. doStartTag delegates to hasCapability. hasCapability fetches the
 * object via getObj, maps the capability attribute to its standard property name and asks the
 * device's capability set. A missing or non-Device object, or an unsupported capability, sets an
 * errno and skips the body; a match clears errno and includes the body.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.mobility.CSDeviceProperties;
import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HasCapability extends Base {
	private String name;
	private String capability;
	private static final long serialVersionUID = -9207996968642097940L;
	private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.mobility");
	
	public HasCapability() {
		super(false);
	}
	/**
	 * The flag is passed straight to Base; the no-argument constructor passes false.
	 */
	public HasCapability(boolean bClearErrno) {
		super(bClearErrno);
	}
	
	@Override
	protected int doStartTag(ICS ics, boolean debug) throws Exception {
		// super is still called first; its return code is then replaced by the include-or-skip
		// decision.
		int result = super.doStartTag(ics, debug);
		if (hasCapability(ics)) 
			result = EVAL_BODY_INCLUDE;
		 else
			result = SKIP_BODY;
		return result;
	}
	
	/**
	 * evaluate if the device has capability requested
	 * 
	 * @return true on success
	 */
	private boolean hasCapability(ICS ics) {
		boolean hasCapability=false;

		Object deviceObj = getObj(name);
		if (deviceObj == null || !(deviceObj instanceof Device)) {
			ics.SetErrno(-3702);
			log.debug("No device object found with name: " + name + ". Error no: " + ics.GetErrno());
			return false;
		}
		Device device = (Device) deviceObj;

		// The field itself is overwritten with the standard name, so the log line and later calls
		// to getCapability see the mapped name rather than the one set on the tag.
		this.capability = CSDeviceProperties.getStdPropertyName(this.capability);
		if (!device.getDeviceCapabilities().hasCapability(this.capability)) {
			ics.SetErrno(-3700);
			log.debug("Capability "+ capability+ " is not a supported property. Error no: " + ics.GetErrno());
		}
		else {
			hasCapability = true;
			ics.ClearErrno();
		}
		return hasCapability;
	}
	
	@Override
	public void release() {
		super.release();
		// Both attributes are reset so a reused tag instance starts without the previous name or
		// mapped capability.
		name = null;
		capability = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCapability() {
		return capability;
	}

	public void setCapability(String capability) {
		this.capability = capability;
	}
	
}
