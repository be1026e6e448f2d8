package com.ralbevex.mobility.beans;

/**
 * A device group as the mobility lists hand it out: its asset id, name, description and the
 * suffix its templates carry.
 */
public class DeviceGroupBean {

	private long id;
	private String name;
	private String description;
	private String deviceGroupSuffix;

	public DeviceGroupBean(long id, String name, String description, String deviceGroupSuffix) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.deviceGroupSuffix = deviceGroupSuffix;
	}

	public long getId() {
		return id;
	}

	public String getDeviceGroupSuffix() {
		return deviceGroupSuffix;
	}
}
