/*
 * Bundles the five parts that describe one device image (pixel and physical dimensions, device
 * group, image info and capabilities) into one holder, and names the two orientation strings. The
 * constructor sends each argument through its setter. The getters and setters read and write
 * public fields directly, so callers can also assign those fields without the methods. No argument
 * is checked, so any part may be null.
 */
package com.ralbevex.mobility.beans;

import com.ralbevex.mobility.beans.deviceimage.DeviceGroupInfo;
import com.ralbevex.mobility.beans.deviceimage.DeviceImageCapabilities;
import com.ralbevex.mobility.beans.deviceimage.DeviceImageInfo;
import com.ralbevex.mobility.beans.deviceimage.PhysicalDimensions;
import com.ralbevex.mobility.beans.deviceimage.PixelDimensions;

/**
 * This bean class defines the attributes of deviceimage asset.
 *  
 */

public class DeviceImageBean {
	
	/**
	 * Orientation names as string constants; the Portrait value matches the literal that
	 * DeviceImageInfo uses as its field default.
	 */
	public interface DeviceOrientation
	{
		String PORTRAIT = "Portrait";
		String LANDSCAPE = "Landscape";
	}

	public PixelDimensions pixelDimensions;
	public PhysicalDimensions physicalDimensions;

	public DeviceGroupInfo deviceGroupInfo;
	public DeviceImageInfo deviceImageInfo;
	public DeviceImageCapabilities deviceImageCapabilities;

	/**
	 * Arguments map in order to pixel dimensions, physical dimensions, group info, image info and
	 * capabilities, and a null is stored as given.
	 */
	public DeviceImageBean(PixelDimensions pi, PhysicalDimensions ph,
			DeviceGroupInfo dg, DeviceImageInfo di,
			DeviceImageCapabilities dic) {
		setPixelDimensions(pi);
		setPhysicalDimensions(ph);
		setDeviceGroupInfo(dg);
		setDeviceImageInfo(di);
		setDeviceImageCapabilities(dic);
	}

	public PixelDimensions getPixelDimensions() {
		return pixelDimensions;
	}

	public void setPixelDimensions(PixelDimensions pixelDimensions) {
		this.pixelDimensions = pixelDimensions;
	}

	public PhysicalDimensions getPhysicalDimensions() {
		return physicalDimensions;
	}

	public void setPhysicalDimensions(PhysicalDimensions physicalDimensions) {
		this.physicalDimensions = physicalDimensions;
	}

	public DeviceGroupInfo getDeviceGroupInfo() {
		return deviceGroupInfo;
	}

	public void setDeviceGroupInfo(DeviceGroupInfo deviceGroupInfo) {
		this.deviceGroupInfo = deviceGroupInfo;
	}

	public DeviceImageInfo getDeviceImageInfo() {
		return deviceImageInfo;
	}

	public void setDeviceImageInfo(DeviceImageInfo deviceImageInfo) {
		this.deviceImageInfo = deviceImageInfo;
	}

	public DeviceImageCapabilities getDeviceImageCapabilities() {
		return deviceImageCapabilities;
	}

	public void setDeviceImageCapabilities(
			DeviceImageCapabilities deviceImageCapabilities) {
		this.deviceImageCapabilities = deviceImageCapabilities;
	}

}
