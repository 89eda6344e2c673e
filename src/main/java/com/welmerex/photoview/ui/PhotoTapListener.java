/*
 * Ties taps on a pager image, or beside it, to closing the preview activity.
 */
package com.welmerex.photoview.ui;

import android.view.View;

import com.welmerex.sprite.sdk.component.ui.imageshow.FHPhotoViewAttacher;

/**
 * A tap on a photo, or beside it, closes the preview.
 */
class PhotoTapListener implements FHPhotoViewAttacher.OnPhotoTapListener {
	final PhotoPagerAdapter adapter;

	PhotoTapListener(PhotoPagerAdapter photoPagerAdapter) {
		adapter = photoPagerAdapter;
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		adapter.activity.finish();
	}

	@Override
	public void onOtherTap(float x, float y) {
		adapter.activity.finish();
	}

	/**
	 * A long press does nothing, so it neither closes the preview nor starts another action.
	 */
	@Override
	public void onLongPress() {
	}
}
