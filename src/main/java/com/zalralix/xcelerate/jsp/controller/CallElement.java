/*
 * Forwards a tag call to one fixed controller element. The end tag packs elementName, responseType
 * and every tag attribute as strings into a new FTValList, calls the element with that list, then
 * finishes with the inherited end tag. The two properties come in through their setters and are
 * cleared by release.
 */
package com.zalralix.xcelerate.jsp.controller;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

import java.util.Map;

public class CallElement extends Base {
	private static final long serialVersionUID = -2650742754825176641L;
	private String elementname;
	private String responsetype;
	private static final String ELEMENT_NAME = "elementName";
	private static final String RESPONSE_TYPE = "responseType";
	private static final String UICONTROLLER = "ralbevex/ui/controller/controller";

	@Override
	public void release() {
		super.release();
		elementname = null;
		responsetype = null;
	}

	@Override
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
		FTValList newValList = new FTValList();

		newValList.setValString(ELEMENT_NAME, elementname);
		newValList.setValString(RESPONSE_TYPE, responsetype);
		// Each attribute value is converted with toString, so non-string values reach the element
		// as their text.
		for (Object o : ((Map) getAttributes()).entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			String key = (String) entry.getKey();
			String value = (entry.getValue()).toString();
			newValList.setValString(key, value);
		}

		// Runs after the list is fully built, so the element sees every parameter.
		ics.CallElement(UICONTROLLER, newValList);

		return super.doEndTag(ics, bDebug);
	}

	public String getElementname() {
		return elementname;
	}

	public void setElementname(String elementName) {
		this.elementname = elementName;
	}

	public String getResponsetype() {
		return responsetype;
	}

	public void setResponsetype(String responseType) {
		this.responsetype = responseType;
	}
}
