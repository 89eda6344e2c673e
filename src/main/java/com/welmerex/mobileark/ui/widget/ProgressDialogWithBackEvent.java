/*
 * A modal loading dialog that forwards the back key to one listener and then lets Dialog handle it
 * as usual, so the key still cancels the dialog.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gzgas.mobileark.R;

/**
 * Busy indicator that tells its owner when the user leaves it with the back key.
 */
public class ProgressDialogWithBackEvent extends Dialog {

	public interface OnBackPressedListener {
		void onBackPressed();
	}

	private OnBackPressedListener mOnBackPressedListener;
	private final TextView mInfo;

	public ProgressDialogWithBackEvent(Context context) {
		super(context, R.style.mobark_dialog);
		setContentView(R.layout.mobark_progress_dialog);
		mInfo = (TextView) findViewById(R.id.mobark_progress_info);
		// Outside touches do not close it, while the back key still does; that back-key case is
		// what the listener is told about.
		setCanceledOnTouchOutside(false);
	}

	/** Shows the spinner alone, without the loading text. */
	public void hideProgressInfo() {
		mInfo.setVisibility(View.GONE);
	}

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mOnBackPressedListener = listener;
	}

	@Override
	public void onBackPressed() {
		// The listener runs before super.onBackPressed, so the dialog is still showing while the
		// listener runs.
		if (mOnBackPressedListener != null) {
			mOnBackPressedListener.onBackPressed();
		}
		super.onBackPressed();
	}
}
