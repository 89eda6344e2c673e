/*
 * Mutable bean storing every value as given: strings start null, type starts 0, and the times are
 * kept as unparsed text.
 */
package com.welmerex.mobileark.model;

/**
 * 启动图信息。type: 1 节日图, 0 默认图；flat: 横竖屏；时间为字符串。
 */
public class ImageInfo {

	private String imageId;
	/**
	 * Java's default 0 applies until set, the default-image value.
	 */
	private int type;
	private String startTime;
	private String endTime;
	private String flat;
	/**
	 * Kept apart from imageUrl; the bean never derives one from the other.
	 */
	private String path;
	private String imageUrl;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getFlat() {
		return flat;
	}

	public void setFlat(String flat) {
		this.flat = flat;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
