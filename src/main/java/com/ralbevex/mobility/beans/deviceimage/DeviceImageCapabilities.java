/*
 * Immutable set of five boolean feature flags for a device image, fixed at construction and read
 * through getters.
 */
package com.ralbevex.mobility.beans.deviceimage;

public class DeviceImageCapabilities {
	private boolean touchScreen;
	private boolean javascript;
	private boolean dualOrientation;
	private boolean isTablet;
	private boolean flash;
	/**
	 * Takes five positional booleans of one type, so every call must keep the order touch screen,
	 * JavaScript, dual orientation, tablet, flash, because a swap still compiles.
	 */
	public DeviceImageCapabilities(boolean touchScreen, boolean javascript,
			boolean dualOrientation, boolean isTablet, boolean flash) {
		this.touchScreen = touchScreen;
		this.javascript = javascript;
		this.dualOrientation = dualOrientation;
		this.isTablet = isTablet;
		this.flash = flash;
	}
	public boolean isTouchScreen() {
		return touchScreen;
	}
	public boolean isJavascript() {
		return javascript;
	}
	public boolean isDualOrientation() {
		return dualOrientation;
	}
	public boolean isTablet() {
		return isTablet;
	}
	public boolean isFlash() {
		return flash;
	}

}
