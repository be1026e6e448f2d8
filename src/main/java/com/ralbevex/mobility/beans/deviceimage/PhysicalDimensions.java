/*
 * Immutable sizes of a whole device and of its screen, each as an int width and height, with no
 * units or ranges enforced.
 */
package com.ralbevex.mobility.beans.deviceimage;

public class PhysicalDimensions {

	private int deviceWidth;
	private int deviceHeight;
	private int screenWidth;
	private int screenHeight;

	/**
	 * Argument order is device width, device height, screen width, screen height.
	 */
	public PhysicalDimensions(int deviceWidth, int deviceHeight,
			int screenWidth, int screenHeight) {
		this.deviceWidth = deviceWidth;
		this.deviceHeight = deviceHeight;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public int getDeviceWidth() {
		return deviceWidth;
	}

	public int getDeviceHeight() {
		return deviceHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

}
