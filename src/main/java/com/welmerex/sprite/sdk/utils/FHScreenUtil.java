/*
 * Converts between dp and px using the display density, and reports the screen width and the
 * height a page can use. A null Context counts as density 1, so the conversions then return the
 * input value rounded. Status bar height comes from the window's visible frame, with the system
 * dimen resource as a fallback.
 */
package com.welmerex.sprite.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.welmerex.sprite.sdk.common.FHStatusBarType;

/**
 * dp/px 换算与屏幕尺寸
 */
public class FHScreenUtil {

	public static int dip2px(float dpValue, Context context) {
		// +0.5 then an int cast rounds half up for positive values. 10 dp at density 2.625 is
		// 26.25, plus 0.5 is 26.75, which truncates to 26 px.
		return (int) (dpValue * density(context) + 0.5f);
	}

	public static int px2dip(float pxValue, Context context) {
		return (int) (pxValue / density(context) + 0.5f);
	}

	/**
	 * 不四舍五入的 px -> dp
	 */
	public static float px2dipNoUpAccurate(float pxValue, Context context) {
		return pxValue / density(context);
	}

	public static int getDisplayWidth(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 页面可用高度: 状态栏显示 (normal) 时减去状态栏高度
	 */
	public static int getDisplayHeight(Activity activity, FHStatusBarType statusBar) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		// A null status bar type is treated the same as normal, so the status bar height is
		// subtracted.
		if (statusBar == null || statusBar == FHStatusBarType.normal) {
			height -= getStatusBarHeight(activity);
		}
		return height;
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is 0 before the window is laid out, or when nothing covers the top, so the
		// resource value is used instead.
		if (frame.top > 0) {
			return frame.top;
		}
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform defines no such dimen.
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	private static float density(Context context) {
		if (context == null) {
			return 1f;
		}
		return context.getResources().getDisplayMetrics().density;
	}
}
