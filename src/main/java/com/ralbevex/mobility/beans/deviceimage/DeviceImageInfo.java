/*
 * Holds descriptive data for one device image: id, name, manufacturer, description, portrait and
 * thumbnail image URLs, default orientation and pixel ratio. The constructor sets every field, and
 * only the id has a setter, so it is the one value that can change afterwards.
 */
package com.ralbevex.mobility.beans.deviceimage;

public class DeviceImageInfo {
	private long deviceImageId;
	private String deviceImageName;
	private String manufacturer;
	private String deviceImageDescription;
	private String urlPortraitImage;
	private String urlThumbnailImage;
	/**
	 * The constructor always overwrites this initializer, so passing null leaves the orientation
	 * null rather than Portrait.
	 */
	private String defaultOrientation = "Portrait";
	/**
	 * Stored as a float exactly as passed, with no range enforced.
	 */
	private float pixelRatio;

	public DeviceImageInfo(long deviceImageId, String deviceImageName,
			String manufacturer, String deviceImageDescription,
			String urlPortraitImage, String urlThumbnailImage,
			String defaultOrientation, float pixelRatio) {
		super();
		this.deviceImageId = deviceImageId;
		this.deviceImageName = deviceImageName;
		this.manufacturer = manufacturer;
		this.deviceImageDescription = deviceImageDescription;
		this.urlPortraitImage = urlPortraitImage;
		this.urlThumbnailImage = urlThumbnailImage;
		this.defaultOrientation = defaultOrientation;
		this.pixelRatio = pixelRatio;
	}

	public long getDeviceImageId() {
		return deviceImageId;
	}

	public void setDeviceImageId(long deviceImageId) {
		this.deviceImageId = deviceImageId;
	}

	public String getDeviceImageName() {
		return deviceImageName;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getDeviceImageDescription() {
		return deviceImageDescription;
	}

	public String getUrlPortraitImage() {
		return urlPortraitImage;
	}

	public String getUrlThumbnailImage() {
		return urlThumbnailImage;
	}

	public String getDefaultOrientation() {
		return defaultOrientation;
	}

	public float getPixelRatio() {
		return pixelRatio;
	}

}
