/*
 * Collects a title, items and a listener through setters, then builds the whole menu from them
 * each time showMenu is called, so every setter must come before showMenu. The content is a
 * vertical list of text rows, placed at the bottom of the window at full width.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that slides up from the bottom: an optional title, the items (one may be shown in red,
 * e.g. "delete") and a cancel button. A tap on an item calls the listener with its position.
 */
public class ActionSheet extends Dialog {

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private final Context context;
	private String title;
	private String cancelTitle = "Cancel";
	private final List<String> items = new ArrayList<String>();
	/** Position of the item drawn in red, -1 for none. */
	private int warnPosition = -1;
	private MenuItemClickListener itemClickListener;

	public ActionSheet(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCancelButtonTitle(String title) {
		this.cancelTitle = title;
	}

	public void addItems(String[] titles) {
		addItems(-1, titles);
	}

	/** Adds the items; the one at warnPosition (of all items shown) is drawn in red. */
	public void addItems(int warnPosition, String[] titles) {
		if (warnPosition >= 0) {
			// The position is counted from the items already added: with 2 items present,
			// addItems(1, {"a", "b"}) sets 3, which is "b". A later call with a negative position
			// keeps the earlier red item, while a later call with a position replaces it.
			this.warnPosition = items.size() + warnPosition;
		}
		for (String t : titles) {
			items.add(t);
		}
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	public void showMenu() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		if (title != null && title.length() > 0) {
			// The title row is grey and has no click listener.
			TextView tv = row(title);
			tv.setTextColor(Color.GRAY);
			root.addView(tv);
		}
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			TextView tv = row(items.get(i));
			if (i == warnPosition) {
				tv.setTextColor(Color.RED);
			}
			// A tap does not close the menu; the listener must call dismissMenu if the menu should
			// close.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
				}
			});
			root.addView(tv);
		}
		TextView cancel = row(cancelTitle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMenu();
			}
		});
		root.addView(cancel);
		setContentView(root);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			// Sets full width at the bottom; without a window the menu is shown with the dialog's
			// default placement.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		show();
	}

	public void dismissMenu() {
		dismiss();
	}

	private TextView row(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		// The size is in scaled pixels. The padding is 14 dp converted to pixels, for example 28
		// at a density of 2.
		tv.setTextSize(16);
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}
}
