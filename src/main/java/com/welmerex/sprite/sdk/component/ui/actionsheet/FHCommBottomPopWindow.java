/*
 * Shows a full-width, white, vertical list of centred text items anchored to the bottom of the
 * screen. Call initPopItem to fill it, setPopListener to receive taps, and then show. Each item's
 * click reports its position in the list to the listener. The window itself does nothing else with
 * the choice.
 */
package com.welmerex.sprite.sdk.component.ui.actionsheet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A menu of text items that pops up at the bottom of the screen; a tap on an item tells the
 * listener its index.
 */
public class FHCommBottomPopWindow extends PopupWindow {

	public interface PopWindowListener {
		void onPopSelected(int index);
	}

	private final Activity activity;
	private final LinearLayout itemLayout;
	private PopWindowListener popListener;

	public FHCommBottomPopWindow(Activity activity) {
		super(activity);
		this.activity = activity;
		itemLayout = new LinearLayout(activity);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		itemLayout.setBackgroundColor(Color.WHITE);
		// The LinearLayout is the window's whole content, and initPopItem rebuilds its children.
		setContentView(itemLayout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable together with outside-touchable makes a tap outside the window, or the back
		// key, dismiss it. The transparent background drawable is what lets PopupWindow handle
		// those outside touches.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void initPopItem(List<String> items) {
		// Clears earlier items so that repeated calls replace the menu instead of appending to it.
		itemLayout.removeAllViews();
		float density = activity.getResources().getDisplayMetrics().density;
		for (int i = 0; i < items.size(); i++) {
			// Copied to a final local so each click listener keeps its own position.
			final int index = i;
			TextView item = new TextView(activity);
			item.setText(items.get(i));
			item.setGravity(Gravity.CENTER);
			item.setTextSize(16);
			item.setTextColor(Color.BLACK);
			// 14 dp turned into pixels. At density 2 this is 28 px on every side.
			int padding = (int) (14 * density);
			item.setPadding(padding, padding, padding, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at click time, so a listener set after initPopItem still receives taps.
					if (popListener != null) {
						popListener.onPopSelected(index);
					}
				}
			});
			itemLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setPopListener(PopWindowListener listener) {
		this.popListener = listener;
	}

	public void show(View anchor) {
		// A null anchor shows nothing. The anchor is used only to reach its window, since the
		// position is always bottom centre with no offset.
		if (anchor != null) {
			showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
}
