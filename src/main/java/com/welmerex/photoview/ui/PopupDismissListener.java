/*
 * Restores the preview screen whenever the page picker is dismissed, however that happens.
 */
package com.welmerex.photoview.ui;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Takes the dimming mask away when the page picker closes.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
	final PreviewPopupClickListener listener;

	PopupDismissListener(PreviewPopupClickListener previewPopupClickListener) {
		listener = previewPopupClickListener;
	}

	@Override
	public void onDismiss() {
		// The running animation is stopped before the mask is hidden, so the mask does not keep
		// animating while gone.
		listener.activity.maskView.clearAnimation();
		listener.activity.maskView.setVisibility(View.GONE);
	}
}
