/*
 * Builder stores every choice in fields, and create() applies them to a fresh dialog built from
 * R.layout.mobark_custom_dialog, hiding each part that was not set. Each create() makes a new
 * dialog and overwrites editText, so editText belongs to the last dialog created. bindButton wires
 * the buttons, and a button without a listener only dismisses the dialog when clicked.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzgas.mobileark.R;

/**
 * The app's alert: icon, title, message and up to two buttons (negative on the left, positive on
 * the right). A button's listener gets the dialog and decides itself whether to dismiss it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.mobark_dialog);
	}

	public static class Builder {
		private final Context context;
		private Drawable icon;
		private boolean iconVisible = true;
		private String title;
		private boolean titleVisible = true;
		private String message;
		/**
		 * -1 means keep the gravity the layout gives the message.
		 */
		private int messageGravity = -1;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private boolean titleInCenter;
		private boolean withInput;
		private String inputText;
		/** the text field of a dialog made with usedByGroup(true, ...), set by create() */
		public EditText editText;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}

		public Builder setIconVisible(boolean visible) {
			this.iconVisible = visible;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The resource is resolved at once, with the builder's context.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setTitleVisible(boolean visible) {
			this.titleVisible = visible;
			return this;
		}

		public Builder setTitleInCenter(boolean center) {
			this.titleInCenter = center;
			return this;
		}

		/** With true the dialog asks for a text (e.g. a group name) in editText, starting with text. */
		public Builder usedByGroup(boolean withInput, String text) {
			this.withInput = withInput;
			this.inputText = text;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setMessageTxtGravity(int gravity) {
			this.messageGravity = gravity;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setContentView(R.layout.mobark_custom_dialog);
			ImageView iconView = (ImageView) dialog.findViewById(R.id.mobark_dialog_icon);
			// The icon shows only when it is both visible and set; if either is missing, the view
			// is hidden.
			if (iconVisible && icon != null) {
				iconView.setImageDrawable(icon);
			} else {
				iconView.setVisibility(View.GONE);
			}
			TextView titleView = (TextView) dialog.findViewById(R.id.mobark_dialog_title);
			if (titleVisible && title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			// Expects the title's parent in the layout to be a LinearLayout, and centres that
			// whole row.
			if (titleInCenter) {
				((LinearLayout) titleView.getParent()).setGravity(Gravity.CENTER);
			}
			TextView messageView = (TextView) dialog.findViewById(R.id.mobark_dialog_message);
			// The message view stays visible even when message is null, except in the input case
			// below.
			messageView.setText(message);
			// Assigned on every create, with or without input; it is made visible only when
			// withInput is true.
			editText = (EditText) dialog.findViewById(R.id.mobark_dialog_input);
			if (withInput) {
				editText.setVisibility(View.VISIBLE);
				editText.setText(inputText);
				// With input and no message, the empty message line is hidden so that only the
				// field shows.
				if (message == null) {
					messageView.setVisibility(View.GONE);
				}
			}
			if (messageGravity != -1) {
				messageView.setGravity(messageGravity);
			}
			bindButton(dialog, R.id.mobark_dialog_negative, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			bindButton(dialog, R.id.mobark_dialog_positive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			return dialog;
		}

		private void bindButton(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			// A button without text is hidden, even if it has a listener.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener gets this dialog and which (BUTTON_NEGATIVE or
						// BUTTON_POSITIVE), so one listener can serve both buttons.
						listener.onClick(dialog, which);
					} else {
						// Without a listener, a click just closes the dialog.
						dialog.dismiss();
					}
				}
			});
		}
	}
}
