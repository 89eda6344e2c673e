/*
 * Adds setDesc, which writes the message area, to CustomDialog's builder.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;

/**
 * CustomDialog with a title and a description line (the message area).
 */
public class CustomInputDialog extends CustomDialog {

	public CustomInputDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setTitle(String title) {
			// Returning this subclass keeps setDesc usable in a chain; the inherited setters
			// return the base Builder.
			super.setTitle(title);
			return this;
		}

		public Builder setDesc(String desc) {
			setMessage(desc);
			return this;
		}
	}
}
