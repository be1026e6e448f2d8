// Stand-in for the maker's cache WebReference: a resolved web reference (asset, web root, status, redirect, dates and the
// URL it resolves to) as the web reference cache keeps it and streams it as XML.
package com.ralbevex.cache;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WebReference {

	private String _assetid;
	private String _assettype;
	private boolean _default;
	private String _field;
	private String _webRoot;
	private int _httpstatus;
	private String _redirectURL;
	private String _redirectWebRoot;
	private Date _modifieddate;
	private String _params;
	private long _patternid;
	private Date _startDate;
	private Date _endDate;
	private String _devicegroup;
	private String _resolvedURL;
	private String _webreferenceURL;
	private String _template;
	private String _wrapper;
	private Date _createddate;

	public WebReference copy() {
		WebReference c = new WebReference();
		c._assetid = _assetid;
		c._assettype = _assettype;
		c._default = _default;
		c._field = _field;
		c._webRoot = _webRoot;
		c._httpstatus = _httpstatus;
		c._redirectURL = _redirectURL;
		c._redirectWebRoot = _redirectWebRoot;
		c._modifieddate = _modifieddate;
		c._params = _params;
		c._patternid = _patternid;
		c._startDate = _startDate;
		c._endDate = _endDate;
		c._devicegroup = _devicegroup;
		c._resolvedURL = _resolvedURL;
		c._webreferenceURL = _webreferenceURL;
		c._template = _template;
		c._wrapper = _wrapper;
		c._createddate = _createddate;
		return c;
	}

	/** A 301 or 302 status sends the visitor on to the redirect URL. */
	public boolean isRedirect() {
		return _httpstatus == 301 || _httpstatus == 302;
	}

	public String getAssetid() {
		return _assetid;
	}

	public void setAssetid(String assetid) {
		this._assetid = assetid;
	}

	public String getAssettype() {
		return _assettype;
	}

	public void setAssettype(String assettype) {
		this._assettype = assettype;
	}

	public boolean getDefault() {
		return _default;
	}

	public void setDefault(boolean isDefault) {
		this._default = isDefault;
	}

	public String getField() {
		return _field;
	}

	public void setField(String field) {
		this._field = field;
	}

	public String getWebRoot() {
		return _webRoot;
	}

	public void setWebRoot(String webRoot) {
		this._webRoot = webRoot;
	}

	public int getHttpstatus() {
		return _httpstatus;
	}

	public void setHttpstatus(int httpstatus) {
		this._httpstatus = httpstatus;
	}

	public String getRedirectURL() {
		return _redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this._redirectURL = redirectURL;
	}

	public String getRedirectWebRoot() {
		return _redirectWebRoot;
	}

	public void setRedirectWebRoot(String redirectWebRoot) {
		this._redirectWebRoot = redirectWebRoot;
	}

	public Date getModifieddate() {
		return _modifieddate;
	}

	public void setModifieddate(Date modifieddate) {
		this._modifieddate = modifieddate;
	}

	public String getParams() {
		return _params;
	}

	public void setParams(String params) {
		this._params = params;
	}

	public long getPatternid() {
		return _patternid;
	}

	public void setPatternid(long patternid) {
		this._patternid = patternid;
	}

	public Date getStartDate() {
		return _startDate;
	}

	public void setStartDate(Date startDate) {
		this._startDate = startDate;
	}

	public Date getEndDate() {
		return _endDate;
	}

	public void setEndDate(Date endDate) {
		this._endDate = endDate;
	}

	public String getDevicegroup() {
		return _devicegroup;
	}

	public void setDevicegroup(String devicegroup) {
		this._devicegroup = devicegroup;
	}

	public String getResolvedURL() {
		return _resolvedURL;
	}

	public void setResolvedURL(String resolvedURL) {
		this._resolvedURL = resolvedURL;
	}

	public String getWebreferenceURL() {
		return _webreferenceURL;
	}

	public void setWebreferenceURL(String webreferenceURL) {
		this._webreferenceURL = webreferenceURL;
	}

	public String getTemplate() {
		return _template;
	}

	public void setTemplate(String template) {
		this._template = template;
	}

	public String getWrapper() {
		return _wrapper;
	}

	public void setWrapper(String wrapper) {
		this._wrapper = wrapper;
	}

	public Date getCreateddate() {
		return _createddate;
	}

	public void setCreateddate(Date createddate) {
		this._createddate = createddate;
	}
}
