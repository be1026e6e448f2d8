/*
 * Immutable pixel layout of a device image: device and screen sizes plus top and left offsets, all
 * ints fixed by the constructor.
 */
package com.ralbevex.mobility.beans.deviceimage;

public class PixelDimensions {

	private int deviceWidth;
	private int deviceHeight;
	private int screenWidth;
	private int screenHeight;
	private int topOffset;
	private int leftOffset;

	/**
	 * Takes topOffset before leftOffset, the opposite of the SkinInfoBean constructor, so copy
	 * values between them by name rather than by position.
	 */
	public PixelDimensions(int deviceWidth, int deviceHeight, int screenWidth,
			int screenHeight, int topOffset, int leftOffset) {
		this.deviceWidth = deviceWidth;
		this.deviceHeight = deviceHeight;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.topOffset = topOffset;
		this.leftOffset = leftOffset;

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

	public int getTopOffset() {
		return topOffset;
	}

	public int getLeftOffset() {
		return leftOffset;
	}

}
