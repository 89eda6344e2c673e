/*
 * Loads a file into an ImageView with Glide, resized to the requested width and height and cropped
 * to fill. Loading pauses and resumes for the whole context.
 */
package com.welmerex.mediaselector.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Pictures of the media screens loaded by Glide (GIFs play).
 */
public class GlideImageLoader implements ImageLoader {

	@Override
	public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
		// Resizing to the given size keeps decoded bitmaps small for grid cells.
		Glide.with(context).load(new File(path)).override(width, height).centerCrop().into(imageView);
	}

	@Override
	public void pause(Context context) {
		Glide.with(context).pauseRequests();
	}

	@Override
	public void resume(Context context) {
		Glide.with(context).resumeRequests();
	}
}
