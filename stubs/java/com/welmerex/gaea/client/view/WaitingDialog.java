// Stand-in for the gaea engine's waiting dialog: a dialog showing a message and a percentage.
package com.welmerex.gaea.client.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class WaitingDialog extends Dialog {

	private final TextView text;
	public int progress;

	public WaitingDialog(Context context) {
		super(context);
		text = new TextView(context);
		setContentView(text);
	}

	public void setProgress(String message, int percent) {
		progress = percent;
		text.setText(message + percent + "%");
	}
}
