/*
 * Static helpers for a loading dialog built on the shared progress layout. createLoadingDialog
 * returns the dialog unshown. SetLoadingDialogTip changes its text later, and does nothing for a
 * null dialog or a layout without the info view.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.gzgas.mobileark.R;

/**
 * Loading dialog with a spinner and a line of text.
 */
public class WaitDialog {

	public static Dialog createLoadingDialog(Context context, String tip) {
		Dialog dialog = new Dialog(context, R.style.mobark_dialog);
		dialog.setContentView(R.layout.mobark_progress_dialog);
		SetLoadingDialogTip(dialog, tip);
		return dialog;
	}

	public static void SetLoadingDialogTip(Dialog dialog, String tip) {
		if (dialog == null) {
			return;
		}
		TextView info = (TextView) dialog.findViewById(R.id.mobark_progress_info);
		if (info != null) {
			info.setText(tip);
		}
	}
}
