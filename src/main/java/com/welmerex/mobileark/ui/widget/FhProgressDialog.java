/*
 * A modal loading dialog: the constructor inflates the progress layout and blocks dismissal by
 * outside touch, and show(String) writes the text into the info view before showing.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.gzgas.mobileark.R;

/**
 * Plain busy indicator: a spinner and a loading line, closed with the back key.
 */
public class FhProgressDialog extends Dialog {

	public FhProgressDialog(Context context) {
		super(context, R.style.mobark_dialog);
		setContentView(R.layout.mobark_progress_dialog);
		setCanceledOnTouchOutside(false);
	}

	/** Shows the dialog with this loading line. */
	public void show(String info) {
		((android.widget.TextView) findViewById(R.id.mobark_progress_info)).setText(info);
		show();
	}
}
