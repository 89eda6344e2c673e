/*
 * Wraps an ImageView so that an FHPhotoViewAttacher handles zooming and panning. Scale-type and
 * image-setting calls pass through this class, so the attacher can recompute its matrices whenever
 * the picture or fit changes. The attacher calls setViewScaleType to switch the underlying
 * ImageView to MATRIX drawing while zoom is on. Zoom limits, programmatic zoom and tap listeners
 * are forwarded straight to the attacher.
 */
package com.welmerex.sprite.sdk.component.ui.imageshow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture can be zoomed (pinch, double tap) and moved; the work is done by
 * FHPhotoViewAttacher. The scale type asked for is the picture's fit at the smallest zoom.
 * com.welmerex.photoview.PhotoView is this view under the photo pager's name.
 */
public class FHPhotoView extends ImageView {

	private FHPhotoViewAttacher mAttacher;

	public FHPhotoView(Context context) {
		this(context, null);
	}

	public FHPhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FHPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Read before the attacher exists, so it holds the type from XML attributes or ImageView's
		// default.
		ScaleType scaleType = getScaleType();
		mAttacher = new FHPhotoViewAttacher(this);
		// MATRIX is replaced with FIT_CENTER because the attacher ignores MATRIX as a fit type.
		mAttacher.setScaleType(scaleType == ScaleType.MATRIX ? ScaleType.FIT_CENTER : scaleType);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// ImageView's constructor calls this before the attacher exists
		if (mAttacher == null) {
			super.setScaleType(scaleType);
		} else {
			mAttacher.setScaleType(scaleType);
		}
	}

	/** the scale type ImageView itself draws with (MATRIX while zoomable) */
	void setViewScaleType(ScaleType scaleType) {
		// Bypasses the override so the attacher can set ImageView's own drawing mode without being
		// called back.
		super.setScaleType(scaleType);
	}

	public void setZoomable(boolean zoomable) {
		// Turning zoom off resets the user's zoom, and the view then draws with the stored scale
		// type.
		mAttacher.setZoomable(zoomable);
	}

	public void setOnPhotoTapListener(FHPhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	public void setMinScale(float minScale) {
		mAttacher.setMinScale(minScale);
	}

	public void setMidScale(float midScale) {
		mAttacher.setMidScale(midScale);
	}

	public void setMaxScale(float maxScale) {
		mAttacher.setMaxScale(maxScale);
	}

	public float getScale() {
		return mAttacher.getScale();
	}

	/** zooms to scale around the point (focalX, focalY) of the view */
	public void setScale(float scale, float focalX, float focalY) {
		// Applied at once. Only the attacher's double-tap path animates.
		mAttacher.setScale(scale, focalX, focalY, false);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The null check covers ImageView's constructor setting an image from attributes before
		// mAttacher is assigned. In that case the constructor's later setScaleType call triggers
		// the first update.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
