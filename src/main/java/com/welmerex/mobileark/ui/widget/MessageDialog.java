/*
 * Builds a styled message dialog. The Builder collects a title, text and up to three buttons, and
 * create inflates the layout, fills the views and hides every button whose text was never set.
 * Setting an OK button also makes the dialog non-cancelable, and its click does not dismiss it;
 * the positive and negative buttons dismiss before calling their listeners. The title and button
 * texts come from string resource ids resolved when set, while the content is a plain string.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gzgas.mobileark.R;

/**
 * Notice with a title, a scrolling text and either a single OK button (the dialog cannot be left
 * any other way and stays up) or a positive and a negative button (each closes it first).
 */
public class MessageDialog extends Dialog {

	public MessageDialog(Context context) {
		super(context, R.style.mobark_dialog);
	}

	public static class Builder {

		public interface OnOKClickListener {
			void onOKClick(View v);
		}

		public interface OnPositiveClickListener {
			void onPositiveClick(View v);
		}

		public interface OnNegativeClickListener {
			void onNegativeClick(View v);
		}

		private final Context context;
		private String title;
		private String content;
		private String okText;
		private String positiveText;
		private String negativeText;
		private OnOKClickListener okListener;
		private OnPositiveClickListener positiveListener;
		private OnNegativeClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// Resolved at once with the builder's context, so an unknown id throws here rather
			// than in create.
			this.title = context.getString(title);
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setOKButton(int text, OnOKClickListener listener) {
			this.okText = context.getString(text);
			this.okListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text, OnPositiveClickListener listener) {
			this.positiveText = context.getString(text);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, OnNegativeClickListener listener) {
			this.negativeText = context.getString(text);
			this.negativeListener = listener;
			return this;
		}

		public MessageDialog create() {
			final MessageDialog dialog = new MessageDialog(context);
			dialog.setContentView(R.layout.mobark_message_dialog);
			((TextView) dialog.findViewById(R.id.mobark_dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.mobark_dialog_message)).setText(content);
			Button ok = (Button) dialog.findViewById(R.id.mobark_dialog_ok);
			Button positive = (Button) dialog.findViewById(R.id.mobark_dialog_positive);
			Button negative = (Button) dialog.findViewById(R.id.mobark_dialog_negative);
			// A null okText, not a null listener, decides whether the button appears; with text
			// and a null listener the button is shown but a click does nothing.
			if (okText != null) {
				// The back key and outside touch are both disabled, so the dialog closes only when
				// the caller dismisses it, for example from onOKClick.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				ok.setText(okText);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (okListener != null) {
							okListener.onOKClick(v);
						}
					}
				});
			} else {
				ok.setVisibility(View.GONE);
			}
			if (positiveText != null) {
				positive.setText(positiveText);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the listener runs, and also when no
						// listener was set.
						dialog.dismiss();
						if (positiveListener != null) {
							positiveListener.onPositiveClick(v);
						}
					}
				});
			} else {
				positive.setVisibility(View.GONE);
			}
			if (negativeText != null) {
				negative.setText(negativeText);
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (negativeListener != null) {
							negativeListener.onNegativeClick(v);
						}
					}
				});
			} else {
				negative.setVisibility(View.GONE);
			}
			return dialog;
		}
	}
}
