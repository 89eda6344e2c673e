/*
 * Process-wide access point that image elements use to load local image files as Drawables.
 */
package com.welmerex.sprite.sdk.component.ui.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.sprite.sdk.utils.FHImageUtil;

/**
 * Local images of image elements (default image, frame animation, images inside list sections)
 */
public class ImageManager {
	private static ImageManager instance;

	/**
	 * Created lazily on first call. Synchronization keeps two threads from creating two instances.
	 */
	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/**
	 * 本地图片文件 (绝对路径) 的 Drawable; 读不到时为 null
	 */
	public Drawable getCustomImage(String path, String key, Context context) {
		// Only the path and context are passed on. The result is whatever FHImageUtil returns for
		// that path.
		return FHImageUtil.getDrawable(path, context);
	}
}
