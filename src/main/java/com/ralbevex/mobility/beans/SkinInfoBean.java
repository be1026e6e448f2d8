/*
 * Holds the settings of one device skin: identity and text, a device group suffix, an image URL,
 * pixel size and offsets, rotation support and physical screen size. The constructor sets every
 * value once through private setters, and after that the values are only read, so nothing outside
 * the class can change an instance.
 */
package com.ralbevex.mobility.beans;

public class SkinInfoBean {

	private long id;
	private String label;
	private String description;
	private String deviceGroupSuffix;
	private String imageURL;
	private int width;
	private int height;
	private int leftOffset;
	private int topOffset;
	// If the SKIN supports both Portrait and Landscape.
	private boolean isRotationSupported;
	/**
	 * Physical screen size is kept as two ints, separate from the width and height fields set
	 * alongside it.
	 */
	private int physicalScreenWidth;
	private int physicalScreenHeight;

	/**
	 * Takes twelve values by position with several int neighbours, so swapping width and height,
	 * or leftOffset and topOffset, still compiles. Here the left offset comes before the top
	 * offset, which is the reverse of the PixelDimensions constructor.
	 */
	public SkinInfoBean(long id, String label, String description,
			String deviceGroupSuffix, String imageURL, int width, int height,
			int leftOffset, int topOffset, boolean isRotationSupported,
			int physicalScreenWidth, int physicalScreenHeight) {

		setId(id);
		setLabel(label);
		setDescription(description);
		setDeviceGroupSuffix(deviceGroupSuffix);
		setImageURL(imageURL);
		setWidth(width);
		setHeight(height);
		setLeftOffset(leftOffset);
		setTopOffset(topOffset);
		setRotationSupported(isRotationSupported);
		setPhysicalScreenWidth(physicalScreenWidth);
		setPhysicalScreenHeight(physicalScreenHeight);
	}

	public long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public String getDeviceGroupSuffix() {
		return deviceGroupSuffix;
	}

	public String getImageURL() {
		return imageURL;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getLeftOffset() {
		return leftOffset;
	}

	public int getTopOffset() {
		return topOffset;
	}

	public boolean isRotationSupported() {
		return isRotationSupported;
	}

	public int getPhysicalScreenWidth() {
		return physicalScreenWidth;
	}

	public int getPhysicalScreenHeight() {
		return physicalScreenHeight;
	}

	/**
	 * The setters are private and are called only from the constructor; making them public would
	 * let any holder of a reference change the skin.
	 */
	private void setId(long id) {
		this.id = id;
	}

	private void setLabel(String label) {
		this.label = label;
	}

	private void setDescription(String description) {
		this.description = description;
	}

	private void setDeviceGroupSuffix(String deviceGroupSuffix) {
		this.deviceGroupSuffix = deviceGroupSuffix;
	}

	private void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	private void setWidth(int width) {
		this.width = width;
	}

	private void setHeight(int height) {
		this.height = height;
	}

	private void setLeftOffset(int leftOffset) {
		this.leftOffset = leftOffset;
	}

	private void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}

	private void setRotationSupported(boolean isRotationSupported) {
		this.isRotationSupported = isRotationSupported;
	}

	private void setPhysicalScreenWidth(int physicalScreenWidth) {
		this.physicalScreenWidth = physicalScreenWidth;
	}

	private void setPhysicalScreenHeight(int physicalScreenHeight) {
		this.physicalScreenHeight = physicalScreenHeight;
	}
}
