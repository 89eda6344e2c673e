/*
 * Builds a dialog that shows a spinner above a centred text line in a vertical layout, with the
 * text updated through setText while a blocking request runs.
 */
package com.welmerex.sprite.sdk.net;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The busy dialog of a blocking request: a spinner and a progress text ("42.00%").
 */
public class CustomDialog extends Dialog {
	private final TextView textView;

	public CustomDialog(Context context) {
		super(context);
		// Touches outside the dialog do not dismiss it. Cancelling by the back key is left as
		// Dialog's default.
		setCanceledOnTouchOutside(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 16 dp is turned into pixels. At density 2.0 the padding is 32 px on every side.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		layout.addView(textView);
		setContentView(layout);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
