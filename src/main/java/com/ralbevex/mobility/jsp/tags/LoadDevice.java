/*
 * Publishes the current request's device under the name attribute when the tag ends, so the other
 * device tags can fetch it with getObj. loadDeviceInfo clears any earlier object under that name
 * and fetches the device from DeviceTagsHelper. For the default device it may swap in a
 * SitesDevice carrying a user-agent string before storing it.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Mobility.Device.SitesDevice;
import COM.FutureTense.Mobility.DeviceHelper;

import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import java.util.HashMap;

public class LoadDevice extends Base {
	private static final long serialVersionUID = -9207626968482097940L;
	private String name;
	
	public LoadDevice() {
		super(false);
	}
	
	@Override
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
			// The device is stored before Base's own end-tag handling runs.
			loadDeviceInfo(ics);
		return super.doEndTag(ics, bDebug);
	}
	
	/**
	 * load the device object to the page scope with the name provided.
	 * if the device object already exists in the pageScope, overrides it.
	 */
	private void loadDeviceInfo( ICS ics) {
		
		// Cleared first, so a value from an earlier use of the same name never survives.
		clearObj(this.name);
		Object device=DeviceTagsHelper.getDevice(ics);
		if (DeviceHelper.isDefaultDevice((Device)device)){
			// In preview or insite mode, the default device is replaced only when a useragent
			// variable is present; otherwise it is kept unchanged.
			if (DeviceHelper.isPreviewOrInsite(ics)){
				if (Utilities.goodString(ics.GetVar("useragent"))){
					SitesDevice sitesDevice=new SitesDevice(((Device)device).getId(),ics.GetVar("useragent"),new HashMap<String, String>());
					sitesDevice.setDeviceGroup(((Device)device).getDeviceGroup());	
					device=sitesDevice;
				}
			}else {
				// Outside preview and insite, the default device is always replaced. The new
				// SitesDevice keeps the same id and device group, uses the resolved
				// CS.Header.User-Agent value and has an empty property map.
				SitesDevice sitesDevice=new SitesDevice(((Device)device).getId(),ics.ResolveVariables("CS.Header.User-Agent"),new HashMap<String, String>());
				sitesDevice.setDeviceGroup(((Device)device).getDeviceGroup());	
				device=sitesDevice;
			}
		}
		setObj(name, device);
	}
	
	
	@Override
	public void release() {
		super.release();		
		name = null;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
