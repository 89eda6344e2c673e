/*
 * Builds and shows a modal AlertDialog and reports the user's choice to one FHCallBackListener as
 * an Integer: the index of the pressed button, or -1 on cancel.
 */
package com.welmerex.sprite.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialogs the components show.
 */
public class FHAlert {

	/**
	 * A dialog with up to three buttons (buttons[0] positive, [1] negative, [2] neutral); the
	 * listener gets the index of the button pressed, or -1 when the dialog is cancelled.
	 */
	public static AlertDialog showConfirm(Activity activity, String title, String message, String[] buttons,
			final FHCallBackListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message == null ? "" : message);
		// Android dialogs have only these three button slots, so the loop bound drops any label
		// past the third.
		int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		for (int i = 0; buttons != null && i < buttons.length && i < which.length; i++) {
			// Copied into a final local because the anonymous listener captures it, and the
			// changing loop variable cannot be captured.
			final int index = i;
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int w) {
					if (listener != null) {
						listener.callBack(Integer.valueOf(index));
					}
				}
			};
			if (i == 0) {
				builder.setPositiveButton(buttons[i], click);
			} else if (i == 1) {
				builder.setNegativeButton(buttons[i], click);
			} else {
				builder.setNeutralButton(buttons[i], click);
			}
		}
		// Cancelling, for example with the back key, reports -1, so a listener must handle -1 as
		// well as 0 to 2.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.callBack(Integer.valueOf(-1));
				}
			}
		});
		AlertDialog dialog = builder.create();
		// Shown before it is returned, so this must run on the UI thread with a live activity; the
		// caller gets the dialog back so it can dismiss it.
		dialog.show();
		return dialog;
	}
}
