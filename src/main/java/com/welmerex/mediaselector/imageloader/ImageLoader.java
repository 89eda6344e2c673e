/*
 * Lets the grid and the scroll listener load, pause and resume pictures without depending on one
 * loading library.
 */
package com.welmerex.mediaselector.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * How the media screens load pictures into their cells.
 */
public interface ImageLoader {

	void displayImage(Context context, String path, ImageView imageView, int width, int height);

	void pause(Context context);

	void resume(Context context);
}
