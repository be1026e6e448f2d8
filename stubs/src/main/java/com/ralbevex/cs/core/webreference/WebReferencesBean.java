// Stand-in for the host's WebReferencesBean: one web reference (vanity URL) of an asset, as
// the web reference table holds it. The device group is set by setDevicegroup and read by
// getDeviceGroup, as the callers name them.
package com.ralbevex.cs.core.webreference;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds one web reference as a plain mutable bean that checks no value. httpstatus starts at 0,
 * isDefault at false and every other field at null. toString joins webRoot straight onto assetURL
 * with no separator and prints unset fields as "null". For example, webRoot "/" and assetURL
 * "home" print as url=/home.
 */
public class WebReferencesBean implements Serializable {
	private String id;
	private String assetid;
	private String assettype;
	private String assetURL;
	private String webRoot;
	private String template;
	private String wrapper;
	private String field;
	private String fieldIndex;
	private String fieldValue;
	private String params;
	private String redirectURL;
	private String redirectWebRoot;
	private int httpstatus;
	private Long patternid;
	private boolean isDefault;
	private Date createddate;
	private Date modifieddate;
	private Date startDate;
	private Date endDate;
	private String devicegroup;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAssetid() {
		return assetid;
	}

	public void setAssetid(String assetid) {
		this.assetid = assetid;
	}

	public String getAssettype() {
		return assettype;
	}

	public void setAssettype(String assettype) {
		this.assettype = assettype;
	}

	public String getAssetURL() {
		return assetURL;
	}

	public void setAssetURL(String assetURL) {
		this.assetURL = assetURL;
	}

	public String getWebRoot() {
		return webRoot;
	}

	public void setWebRoot(String webRoot) {
		this.webRoot = webRoot;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getWrapper() {
		return wrapper;
	}

	public void setWrapper(String wrapper) {
		this.wrapper = wrapper;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getFieldIndex() {
		return fieldIndex;
	}

	public void setFieldIndex(String fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public String getRedirectWebRoot() {
		return redirectWebRoot;
	}

	public void setRedirectWebRoot(String redirectWebRoot) {
		this.redirectWebRoot = redirectWebRoot;
	}

	public int getHttpstatus() {
		return httpstatus;
	}

	public void setHttpstatus(int httpstatus) {
		this.httpstatus = httpstatus;
	}

	public Long getPatternid() {
		return patternid;
	}

	public void setPatternid(Long patternid) {
		this.patternid = patternid;
	}

	public boolean getDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Date getCreateddate() {
		return createddate;
	}

	public void setCreateddate(Date createddate) {
		this.createddate = createddate;
	}

	public Date getModifieddate() {
		return modifieddate;
	}

	public void setModifieddate(Date modifieddate) {
		this.modifieddate = modifieddate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getDeviceGroup() {
		return devicegroup;
	}

	public void setDevicegroup(String devicegroup) {
		this.devicegroup = devicegroup;
	}

	public String toString() {
		return "WebReference[id=" + id + " asset=" + assettype + ":" + assetid + " url=" + webRoot + assetURL
				+ " template=" + template + " devicegroup=" + devicegroup + " status=" + httpstatus + "]";
	}
}
