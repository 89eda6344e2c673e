/*
 * Reads an image's pixel size from its header without building a bitmap.
 */
package com.welmerex.gaea.client.util;

import android.graphics.BitmapFactory;

import com.welmerex.gaea.client.html.view.BitmapSizeInfo;

/**
 * Image file helpers.
 */
public class ImageUtils {

	/** The size of the image in the file, read from its header without decoding the pixels. */
	public static BitmapSizeInfo getBitmapSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		BitmapSizeInfo info = new BitmapSizeInfo();
		// A file that cannot be read leaves the out fields negative, so they are clamped and a
		// failed read reports a 0 x 0 size.
		info.width = Math.max(options.outWidth, 0);
		info.height = Math.max(options.outHeight, 0);
		return info;
	}
}
