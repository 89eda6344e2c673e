/*
 * Adds no behaviour to FHPhotoView; it only gives the zoomable view a name in this package, with
 * the two constructors needed to make it in code and from a layout.
 */
package com.welmerex.photoview;

import android.content.Context;
import android.util.AttributeSet;

import com.welmerex.sprite.sdk.component.ui.imageshow.FHPhotoView;

/**
 * The photo pager's zoomable image view: the sprite image preview's FHPhotoView under this name.
 * Tap listeners implement FHPhotoViewAttacher.OnPhotoTapListener.
 */
public class PhotoView extends FHPhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
