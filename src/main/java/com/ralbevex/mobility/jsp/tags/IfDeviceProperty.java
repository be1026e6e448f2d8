/*
 * Renders the tag body only when a named device property compares successfully against an expected
 * value. doStartTag calls evaluateCondition, which looks up the device object stored under name
 * and checks that the property is known to the device's capability set. It then reads the
 * property's value and hands the expected value, device value, datatype and operator to
 * DeviceTagsHelper.evaluate. A failed lookup sets an errno and skips the body; an unusable
 * property value also skips it but leaves errno untouched.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IfDeviceProperty extends Base {
	private String name;
	private String property;
	private String value;
	private String operator;
	private String datatype;
	private static final long serialVersionUID = -9207996968642454940L;
	private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.mobility");
	
	public IfDeviceProperty() {
		super(false);
	}
	
	@Override
	public int doStartTag() throws JspException {
		// Only delegates to Base; the ICS-aware overload below makes the include-or-skip decision.
		return super.doStartTag();
	}
	
	@Override
	protected int doStartTag(ICS ics, boolean debug) throws Exception {
		// super runs first; its return code is discarded in favour of the evaluated condition.
		int result = super.doStartTag(ics, debug);
		if (evaluateCondition(ics)) 
			result = EVAL_BODY_INCLUDE;
		 else
			result = SKIP_BODY;
		return result;
	}
	
	/**
	 * evaluate the condition.
	 * 
	 * @return true on success
	 * @throws Exception
	 */
	private boolean evaluateCondition(ICS ics) throws Exception {
		boolean condition=false;

		Object deviceObj = getObj(name);
		if (deviceObj == null || !(deviceObj instanceof Device)) {
			ics.SetErrno(-3702);
			log.debug("No device object found with name: " + name + ". Error no: " + ics.GetErrno());
			return false;
		}
		Device device = (Device) deviceObj;

		// Checked before reading, so an unknown property sets errno -3700 and is never compared.
		if (!device.getDeviceCapabilities().hasCapability(this.property)) {
			ics.SetErrno(-3700);
			log.debug("Property "+ property+ " is not a supported property. Error no: " + ics.GetErrno());
			return false;
		}

		// Read through the device itself, not its capability set. When goodString rejects the
		// result, the method falls through and returns the initial false.
		String propVal = device.getCapability(this.property);
		
		if (Utilities.goodString(propVal)) {
			// Argument order matters: the tag's expected value comes first and the device's actual
			// value second, followed by datatype and operator.
			return DeviceTagsHelper.evaluate(this.value, propVal, this.datatype, this.operator); 
		}
		
		return condition;
	}

	public String getProperty() {
		return property;
	}
	
	public void setProperty(String property) {
		this.property = property;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getOperator() {
		return operator;
	}
	
	public void setOperator(String operator) {
		this.operator = operator;
	}
	
	public String getDatatype() {
		return datatype;
	}
	
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
