/*
 * Mutable holder of an album's name, a stored photo count and its photo list.
 */
package com.welmerex.mobileark.model;

import java.util.ArrayList;

/**
 * 相册：名称、照片数和照片。
 */
public class AlbumInfo {

	private String name;
	/**
	 * Set on its own; addPhoto does not change it, so it can differ from the list size.
	 */
	private int count;
	private ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<PhotoInfo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<PhotoInfo> photos) {
		// Keeps the given list object, so later addPhoto calls append to the caller's list.
		this.photos = photos;
	}

	public void addPhoto(PhotoInfo photo) {
		photos.add(photo);
	}
}
