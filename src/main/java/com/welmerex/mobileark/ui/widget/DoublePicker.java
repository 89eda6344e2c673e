/*
 * Stores its settings in fields and builds a new dialog from them on each show, so every setter
 * must come before show. The two lists are copied to arrays at construction, and each wheel's
 * values are positions into them. OK hands the two current positions to the listener; cancel just
 * closes the dialog.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog with two wheels side by side (e.g. a start and an end hour), each with a label after
 * it; OK reports the two selected positions.
 */
public class DoublePicker {

	public interface OnPickListener {
		void onPicked(int selectedFirstIndex, int selectedSecondIndex);
	}

	private final Activity activity;
	private final String[] firstData;
	private final String[] secondData;
	private int firstIndex;
	private int secondIndex;
	private String firstPrefix = "";
	private String firstLabel = "";
	private String secondPrefix = "";
	private String secondLabel = "";
	private boolean dividerVisible = true;
	private int dividerColor = 0xffdddddd;
	private boolean cycleDisable = true;
	private int textSize;
	private int paddingH;
	private int paddingV;
	private OnPickListener onPickListener;

	public DoublePicker(Activity activity, List<String> firstData, List<String> secondData) {
		this.activity = activity;
		// Later changes to the caller's lists do not reach the picker.
		this.firstData = firstData.toArray(new String[firstData.size()]);
		this.secondData = secondData.toArray(new String[secondData.size()]);
	}

	public void setDividerVisible(boolean visible) {
		this.dividerVisible = visible;
	}

	public void setDividerColor(int color) {
		this.dividerColor = color;
	}

	/** false lets the wheels wrap around from the last value to the first. */
	public void setCycleDisable(boolean disable) {
		this.cycleDisable = disable;
	}

	/**
	 * Out-of-range positions are clamped when the wheels are built.
	 */
	public void setSelectedIndex(int first, int second) {
		this.firstIndex = first;
		this.secondIndex = second;
	}

	/** Text before and after the first wheel (null: none). */
	public void setFirstLabel(String prefix, String label) {
		this.firstPrefix = prefix == null ? "" : prefix;
		this.firstLabel = label == null ? "" : label;
	}

	public void setSecondLabel(String prefix, String label) {
		this.secondPrefix = prefix == null ? "" : prefix;
		this.secondLabel = label == null ? "" : label;
	}

	/** Text size in pixels. */
	public void setTextSize(int size) {
		this.textSize = size;
	}

	public void setContentPadding(int horizontal, int vertical) {
		this.paddingH = horizontal;
		this.paddingV = vertical;
	}

	public void setOnPickListener(OnPickListener listener) {
		this.onPickListener = listener;
	}

	public void show() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(paddingH, paddingV, paddingH, paddingV);
		if (dividerVisible) {
			// a line of the divider colour between the wheels and their labels
			GradientDrawable line = new GradientDrawable();
			line.setColor(dividerColor);
			// Gives the divider a thickness of 1 pixel.
			line.setSize(1, 1);
			root.setDividerDrawable(line);
			root.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		}
		final NumberPicker first = wheel(firstData, firstIndex);
		final NumberPicker second = wheel(secondData, secondIndex);
		addLabel(root, firstPrefix);
		root.addView(first);
		addLabel(root, firstLabel);
		addLabel(root, secondPrefix);
		root.addView(second);
		addLabel(root, secondLabel);
		new AlertDialog.Builder(activity).setView(root)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onPickListener != null) {
							// The positions are read from the wheels at the moment OK is tapped.
							onPickListener.onPicked(first.getValue(), second.getValue());
						}
					}
				}).show();
	}

	private NumberPicker wheel(String[] data, int index) {
		NumberPicker p = new NumberPicker(activity);
		p.setMinValue(0);
		// Values run from 0 to the last index; an empty list still gets the single value 0,
		// without texts.
		p.setMaxValue(Math.max(0, data.length - 1));
		if (data.length > 0) {
			p.setDisplayedValues(data);
		}
		// Clamps into range: index 7 with 5 entries gives 4, -2 gives 0, and an empty list gives
		// 0.
		p.setValue(Math.max(0, Math.min(index, data.length - 1)));
		// Wrapping is off while cycleDisable is true, which is its default.
		p.setWrapSelectorWheel(!cycleDisable);
		// Keeps the wheel's own text field from taking focus, so the value is changed by scrolling
		// rather than by typing.
		p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// setTextSize and setSelectionDividerHeight only exist from API 29, so on older systems
		// the text size and the wheel's selection lines keep their defaults.
		if (android.os.Build.VERSION.SDK_INT >= 29) {
			if (textSize > 0) {
				p.setTextSize(textSize);
			}
			p.setSelectionDividerHeight(dividerVisible ? 2 : 0);
		}
		// A colour of 0 is fully transparent, so the dialog shows through behind the wheel.
		p.setBackground(new ColorDrawable(0));
		return p;
	}

	private void addLabel(LinearLayout root, String text) {
		// Empty texts add no view; the label setters turn null into "", so text is never null
		// here.
		if (text.length() > 0) {
			TextView tv = new TextView(activity);
			tv.setText(text);
			root.addView(tv);
		}
	}
}
