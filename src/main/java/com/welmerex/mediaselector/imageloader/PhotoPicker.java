/*
 * Holds one ImageLoader in a static instance; callers check for null and call init first.
 */
package com.welmerex.mediaselector.imageloader;

/**
 * The image loader the media screens use (set once with init).
 */
public class PhotoPicker {

	private static PhotoPicker instance;
	private final ImageLoader imageLoader;

	private PhotoPicker(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public static synchronized void init(ImageLoader imageLoader) {
		// Each call replaces the earlier loader for everything that asks getInstance afterwards.
		instance = new PhotoPicker(imageLoader);
	}

	/** null before init. */
	public static synchronized PhotoPicker getInstance() {
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
