/*
 * Static view helpers that keep no state: dp-to-pixel conversion handed to Utils, screen width
 * from the display metrics, showing and hiding the soft keyboard through the InputMethodManager
 * service, and a PopupWindow's touch modality.
 */
package com.welmerex.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

/**
 * 视图相关：尺寸换算、系统键盘、弹出窗。
 */
public class ViewUtil {

	public static int dip2px(Context context, float dp) {
		return Utils.dip2px(context, dp);
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(View view) {
		// Focus comes first because showSoftInput works on the focused view; SHOW_IMPLICIT marks
		// the request as not made explicitly by the user.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * touchModal 为 false 时，弹出窗外的点击交给下面的窗口
	 */
	public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
		popupWindow.setTouchModal(touchModal);
	}
}
