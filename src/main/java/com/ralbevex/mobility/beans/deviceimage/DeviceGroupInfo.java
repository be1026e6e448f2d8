/*
 * Immutable record of one device group: a numeric id plus name, description and suffix strings,
 * all fixed by the constructor and exposed only through getters.
 */
package com.ralbevex.mobility.beans.deviceimage;

public class DeviceGroupInfo {

	private long deviceGroupId;
	private String deviceGroupName;
	private String deviceGroupDescription;
	private String deviceGroupSuffix;

	/**
	 * Arguments are stored as given, with no null or empty check.
	 */
	public DeviceGroupInfo(long deviceGroupId, String deviceGroupName,
			String deviceGroupDescription, String deviceGroupSuffix) {
		this.deviceGroupId = deviceGroupId;
		this.deviceGroupName = deviceGroupName;
		this.deviceGroupDescription = deviceGroupDescription;
		this.deviceGroupSuffix = deviceGroupSuffix;
	}

	public long getDeviceGroupId() {
		return deviceGroupId;
	}

	public String getDeviceGroupName() {
		return deviceGroupName;
	}

	public String getDeviceGroupDescription() {
		return deviceGroupDescription;
	}

	public String getDeviceGroupSuffix() {
		return deviceGroupSuffix;
	}

}
