/*
 * Shows a grid of keys as a bottom popup window that writes straight into one EditText, without
 * the system input method. The constructor builds the rows once; the case key rebuilds every row
 * with the other case, and each key's listener edits the EditText's current selection.
 * showKeyboard and hideKeyboard only toggle the popup, which never takes focus, so the EditText
 * keeps its cursor.
 */
package com.welmerex.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 输入密码用的应用内安全键盘(不经过系统输入法)：字母、数字、大小写切换、删除、完成。
 */
public class KeyboardUtil extends PopupWindow {

	/**
	 * The top row is digits; the last letter row also gets the case key before its letters and
	 * backspace after them.
	 */
	private static final String[] LETTER_ROWS = { "1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm" };

	private final Activity activity;
	private final EditText editText;
	private final LinearLayout keysLayout;
	/**
	 * Changes only the labels and the text typed by letter keys; the case key flips it and then
	 * rebuilds the whole grid.
	 */
	private boolean upperCase;

	public KeyboardUtil(Activity activity, EditText editText) {
		super(activity);
		this.activity = activity;
		this.editText = editText;
		keysLayout = new LinearLayout(activity);
		keysLayout.setOrientation(LinearLayout.VERTICAL);
		keysLayout.setBackgroundColor(Color.rgb(0xd8, 0xdb, 0xe0));
		buildKeys();
		setContentView(keysLayout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(false);
		// Without focus the popup does not take focus from editText, so its cursor and selection
		// remain the insertion point.
		setFocusable(false);
	}

	private void buildKeys() {
		// Clearing first lets the case key call this again without stacking a second grid under
		// the first.
		keysLayout.removeAllViews();
		for (int r = 0; r < LETTER_ROWS.length; r++) {
			LinearLayout row = newRow();
			if (r == LETTER_ROWS.length - 1) {
				// The case key's label names the case it switches to, not the current one.
				row.addView(newKey(upperCase ? "abc" : "ABC", new View.OnClickListener() {
					public void onClick(View v) {
						upperCase = !upperCase;
						buildKeys();
					}
				}, 1.5f));
			}
			for (final char c : LETTER_ROWS[r].toCharArray()) {
				// Each key's text is fixed when it is built, which is why a case toggle must
				// rebuild the keys; toUpperCase leaves digits unchanged.
				final String key = upperCase ? String.valueOf(Character.toUpperCase(c)) : String.valueOf(c);
				row.addView(newKey(key, new View.OnClickListener() {
					public void onClick(View v) {
						input(key);
					}
				}, 1f));
			}
			if (r == LETTER_ROWS.length - 1) {
				row.addView(newKey("←", new View.OnClickListener() {
					public void onClick(View v) {
						delete();
					}
				}, 1.5f));
			}
			keysLayout.addView(row);
		}
		// The symbol row is fixed and unaffected by case; its wide OK key only dismisses the
		// popup.
		LinearLayout last = newRow();
		for (final String key : new String[] { "@", ".", "_", "-" }) {
			last.addView(newKey(key, new View.OnClickListener() {
				public void onClick(View v) {
					input(key);
				}
			}, 1f));
		}
		last.addView(newKey(activity.getString(android.R.string.ok), new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
			}
		}, 2f));
		keysLayout.addView(last);
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}

	private Button newKey(String label, View.OnClickListener listener, float weight) {
		Button key = new Button(activity);
		key.setText(label);
		key.setAllCaps(false);
		key.setOnClickListener(listener);
		// Zero width with weights shares the row's width in proportion: in the bottom letter row,
		// seven letters at 1 and two side keys at 1.5 give each letter one tenth of the width.
		key.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		return key;
	}

	private void input(String text) {
		Editable editable = editText.getText();
		// A negative selection (no cursor) is treated as 0. min and max handle a selection made
		// backwards, e.g. start 5 and end 2 replaces characters 2 to 5.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editable.replace(Math.min(start, end), Math.max(start, end), text);
	}

	private void delete() {
		Editable editable = editText.getText();
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		// With a selection it removes the selection; with a bare cursor at 3 it removes the
		// character at index 2; with the cursor at 0 it does nothing.
		if (start != end) {
			editable.delete(Math.min(start, end), Math.max(start, end));
		} else if (start > 0) {
			editable.delete(start - 1, start);
		}
	}

	/**
	 * 在 parent 所在窗口底部显示键盘；title、hint 暂不显示
	 */
	public void showKeyboard(View parent, String title, String hint) {
		// Skips when the popup is already showing or when the activity is finishing.
		if (!isShowing() && !activity.isFinishing()) {
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	public void hideKeyboard() {
		if (isShowing()) {
			dismiss();
		}
	}
}
