/*
 * Collects the picker's settings through chained setters on one object, then show() parks that
 * object in the static pending field and starts MediaSelectorActivity. The activity reads its
 * limits, compression sizes and callback from there. Because pending is a single static slot, only
 * one selection runs at a time, and a second show() replaces the first before the activity reads
 * it.
 */
package com.welmerex.mediaselector;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.mediaselector.util.MediaItem;

import java.util.List;

/**
 * Picks pictures from the device (MediaSelectorActivity) and hands them back compressed: each
 * gets a thumbnail no larger than compressPixel on its longer side and about compressSize KB,
 * and, when asked, a very small thumbnail too.
 */
public class MediaSelector {

	/** Told when compressing starts, when the pictures are ready, or that nothing was chosen. */
	public interface MediaSelectCallback {
		void onCompressStart();

		void onFinish(boolean isOriginal, List<MediaItem> mediaItems);

		void onCancel();
	}

	/** The selection being made now (one at a time). */
	static MediaSelector pending;

	final Activity activity;
	String sendingString;
	/**
	 * Defaults below apply unless a setter changes them: 9 pictures, 1280 pixels on the longer
	 * side, and 500 KB per thumbnail.
	 */
	int maxSize = 9;
	boolean customCompress;
	boolean ultraSmallThumb;
	int compressPixel = 1280;
	int compressSizeKb = 500;
	boolean showOriginal;
	boolean allowGif;
	/**
	 * May stay null; the activity checks it before every call.
	 */
	MediaSelectCallback callBack;

	private MediaSelector(Activity activity) {
		this.activity = activity;
	}

	public static MediaSelector create(Activity activity) {
		return new MediaSelector(activity);
	}

	public MediaSelector setSendingString(String text) {
		this.sendingString = text;
		return this;
	}

	public MediaSelector setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		return this;
	}

	public MediaSelector enableCustomCompress() {
		this.customCompress = true;
		return this;
	}

	public MediaSelector generateUltraSmallThumb() {
		this.ultraSmallThumb = true;
		return this;
	}

	public MediaSelector setCompressWidthOrHeightPixel(int pixel) {
		this.compressPixel = pixel;
		return this;
	}

	public MediaSelector setCompressSize(int kb) {
		this.compressSizeKb = kb;
		return this;
	}

	public MediaSelector showOriginal(boolean show) {
		this.showOriginal = show;
		return this;
	}

	public MediaSelector allowGIF(boolean allow) {
		this.allowGif = allow;
		return this;
	}

	public MediaSelector setCallBack(MediaSelectCallback callBack) {
		this.callBack = callBack;
		return this;
	}

	/** Opens the picker. */
	public void show() {
		// Must be set before startActivity, since the activity's onCreate reads pending and
		// finishes at once if it is null.
		pending = this;
		activity.startActivity(new Intent(activity, MediaSelectorActivity.class));
	}
}
