/*
 * A plain ListView subclass that adds no behaviour; both constructors only pass their arguments on
 * to ListView, so it acts exactly like one.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of friend groups on the group management screen (rows from DragListAdapter).
 */
public class DragListView extends ListView {

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
