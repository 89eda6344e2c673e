/*
 * Loads images from local paths or http(s) URLs into views. getDrawable and setBackgroundImage
 * read local files synchronously on the calling thread. setImage works on a new thread: it checks
 * a shared 16 MB in-memory LRU cache keyed by the source string, then loadBitmap reads the file or
 * downloads it (with an optional disk copy in the app cache dir, named by the md5 of the URL), and
 * finally posts the result to the UI thread. create9Patch and stretchRange scale a raw nine-patch
 * image by cutting it into a 3x3 grid.
 */
package com.welmerex.sprite.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.LruCache;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.welmerex.sprite.sdk.component.ui.image.FHUIImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 本地图片读取与背景图设置
 */
public class FHImageUtil {

	/**
	 * 读本地图片文件为 Drawable; 文件不存在或不是图片时为 null
	 */
	public static Drawable getDrawable(String path, Context context) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		// Only the "file:" scheme text is removed, so "file:/sdcard/a.png" becomes
		// "/sdcard/a.png".
		if (path.startsWith("file:")) {
			path = path.substring("file:".length());
		}
		// A missing path or a directory returns null before any decoding is tried.
		if (!new File(path).isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		// Passing the resources lets the drawable scale by the screen density instead of treating
		// the bitmap as having no density.
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 设置视图背景图, 背景色 (不为 0 时) 画在图下面; 图片读不到时只设背景色
	 * 
	 * @param scaleType 目前只支持 none
	 * @param fillMode stretch: 拉伸铺满视图
	 */
	public static void setBackgroundImage(View view, String path, String scaleType, String fillMode,
			boolean isFade, int backgroundColor, String appId) {
		if (view == null) {
			return;
		}
		Drawable image = getDrawable(path, view.getContext());
		// When the image cannot be read and the color is 0, the view's existing background is left
		// untouched.
		if (image == null) {
			if (backgroundColor != 0) {
				view.setBackgroundColor(backgroundColor);
			}
			return;
		}
		if (backgroundColor != 0) {
			// LayerDrawable draws its layers in array order, so the color is painted first and the
			// image on top of it.
			view.setBackground(new LayerDrawable(new Drawable[] { new ColorDrawable(backgroundColor), image }));
		} else {
			view.setBackground(image);
		}
	}

	/**
	 * The limit is in bytes because sizeOf returns getByteCount. 16 * 1024 * 1024 is 16,777,216
	 * bytes, and a 1000x1000 ARGB_8888 bitmap takes 4,000,000, so about four of those fit before
	 * older entries are evicted.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * 在后台读取图片 (本地路径或 http/https 地址) 再显示到 image 元素; 先显示默认图.
	 * 读到后 image.loadedComplete(宽, 高), 读不到 image.loadedFail()
	 */
	public static void setImage(final FHUIImage image, final String src, Drawable defaultDrawable, final boolean isFade,
			final boolean isRound, final boolean cacheInMemory, final boolean cacheOnDisk, boolean isPoint9area,
			final Activity activity) {
		// The component's system view must be an ImageView, or this cast throws.
		final ImageView view = (ImageView) image.getSysView();
		if (defaultDrawable != null) {
			view.setImageDrawable(defaultDrawable);
		}
		// With an empty src, only the default image is shown and neither loadedComplete nor
		// loadedFail is called.
		if (StringUtils.isEmpty(src)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The cache is read only when cacheInMemory is set, and new bitmaps are stored
				// only then. With the flag off, every call loads again.
				Bitmap bitmap = cacheInMemory ? memoryCache.get(src) : null;
				if (bitmap == null) {
					bitmap = loadBitmap(src, cacheOnDisk, activity);
					if (bitmap != null && cacheInMemory) {
						memoryCache.put(src, bitmap);
					}
				}
				final Bitmap loaded = bitmap;
				// The view and the image callbacks must be touched on the UI thread, so the result
				// is handed back through the activity. The same activity also supplies the cache
				// dir to loadBitmap.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loaded == null) {
							image.loadedFail();
							return;
						}
						// Round cropping affects only what is shown. The cached bitmap stays
						// uncropped.
						view.setImageBitmap(isRound ? circle(loaded) : loaded);
						if (isFade) {
							AlphaAnimation fade = new AlphaAnimation(0f, 1f);
							fade.setDuration(300);
							view.startAnimation(fade);
						}
						// Reports the loaded bitmap's own size, which is not the cropped size when
						// isRound is set.
						image.loadedComplete(loaded.getWidth(), loaded.getHeight());
					}
				});
			}
		}).start();
	}

	private static Bitmap loadBitmap(String src, boolean cacheOnDisk, Context context) {
		// Any source that is not http or https is treated as a local path, with an optional
		// "file:" prefix removed.
		if (!src.startsWith("http:") && !src.startsWith("https:")) {
			return BitmapFactory.decodeFile(src.startsWith("file:") ? src.substring("file:".length()) : src);
		}
		// The cache file is named by the md5 of the whole URL, so URLs that differ only in their
		// query get separate files.
		File cached = new File(new File(context.getCacheDir(), "sprite_images"), FHCodeUtil.md5(src));
		// The disk copy is read only when cacheOnDisk is set. Otherwise the image is downloaded
		// every time and nothing is written.
		if (cacheOnDisk && cached.isFile()) {
			return BitmapFactory.decodeFile(cached.getPath());
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(45000);
			// Any response other than 200 gives null, and nothing is cached.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			byte[] data = bytes.toByteArray();
			if (cacheOnDisk) {
				// Creates the sprite_images folder the first time a file is written.
				cached.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(cached);
				out.write(data);
				out.close();
			}
			// Decoding from the bytes already in memory avoids reading the file just written. This
			// returns null when the data is not an image.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			FHLog.e("FHImageUtil", "load " + src + ": " + e.getMessage());
			return null;
		}
	}

	private static Bitmap circle(Bitmap source) {
		// The output is a square of the shorter side. The CLAMP shader maps source pixels from the
		// origin, so a 200x100 source gives a 100x100 circle cut from its left 100 columns.
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * 未编译的点九图 (四周 1 像素黑线标出拉伸区) 拉伸成 width x height; 读不到时为 null
	 */
	public static Bitmap create9Patch(String path, int width, int height) {
		Bitmap source = BitmapFactory.decodeFile(path);
		// Returns the decoded bitmap unscaled, or null, when the target size is not positive or
		// the source is too small to have a 1 px border around any content.
		if (source == null || width <= 0 || height <= 0 || source.getWidth() < 3 || source.getHeight() < 3) {
			return source;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		// Example: a 10 px wide source with its top mark on columns 4 and 5 gives xs = {4, 6}.
		int[] xs = stretchRange(source, true);
		int[] ys = stretchRange(source, false);
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// source columns/rows (without the 1 px border) and where they go
		int[] sx = { 1, xs[0], xs[1], w - 1 };
		int[] sy = { 1, ys[0], ys[1], h - 1 };
		// Continuing with width 100: sx = {1, 4, 6, 9} and dx = {0, 3, 97, 100}. Columns 1-3 copy
		// to 0-3, columns 4-5 stretch across 3-97, and columns 6-8 copy to 97-100. The fixed edges
		// keep their size while the marked part fills the rest.
		int[] dx = { 0, xs[0] - 1, width - (w - 1 - xs[1]), width };
		int[] dy = { 0, ys[0] - 1, height - (h - 1 - ys[1]), height };
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Skips empty slices. This happens when the mark starts at the first content
				// column, or when the target is narrower than the fixed edges so that dx stops
				// increasing.
				if (sx[i + 1] > sx[i] && sy[j + 1] > sy[j] && dx[i + 1] > dx[i] && dy[j + 1] > dy[j]) {
					canvas.drawBitmap(source, new Rect(sx[i], sy[j], sx[i + 1], sy[j + 1]),
							new Rect(dx[i], dy[j], dx[i + 1], dy[j + 1]), null);
				}
			}
		}
		return output;
	}

	/**
	 * 上边 (horizontal) 或左边黑线的起止 (含边框坐标); 没有黑线时整段拉伸
	 */
	private static int[] stretchRange(Bitmap source, boolean horizontal) {
		int length = horizontal ? source.getWidth() : source.getHeight();
		int start = -1;
		int end = -1;
		// Starts at 1 and stops before length - 1, so the corner pixels are never read as part of
		// a mark.
		for (int i = 1; i < length - 1; i++) {
			int pixel = horizontal ? source.getPixel(i, 0) : source.getPixel(0, i);
			// Only exact opaque black counts. start is the first marked pixel and end is one past
			// the last, so any gap between two marks is stretched as well.
			if (pixel == 0xFF000000) {
				if (start < 0) {
					start = i;
				}
				end = i + 1;
			}
		}
		if (start < 0) {
			// Without a mark, the whole interior between the border pixels stretches.
			return new int[] { 1, length - 1 };
		}
		return new int[] { start, end };
	}
}
