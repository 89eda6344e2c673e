// Stand-in for the gaea engine's list dialog: one row a choice; a tap reports its index.
package com.welmerex.gaea.client.mam.html5;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyAlertDialogEx extends Dialog {

	private DialogItemClickListener listener;
	public final LinearLayout list;

	public MyAlertDialogEx(Context context, String[] items) {
		super(context);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			TextView row = new TextView(context);
			row.setText(items[i]);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null)
						listener.onDialogItemClick(MyAlertDialogEx.this, index);
				}
			});
			list.addView(row);
		}
		setContentView(list);
	}

	public void setItemListener(DialogItemClickListener listener) {
		this.listener = listener;
	}
}
