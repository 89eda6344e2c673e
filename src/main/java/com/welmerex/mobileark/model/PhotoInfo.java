/*
 * Plain holder pairing a photo's media id with its file path; both stay null until set.
 */
package com.welmerex.mobileark.model;

/**
 * 相册中的一张照片：媒体库 id 和文件路径。
 */
public class PhotoInfo {

	private String id;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
