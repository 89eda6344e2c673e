/*
 * Builds the page picker as a focusable popup whose list has one single-choice row per page. A
 * tapped row is turned back into a 1-based page for the activity.
 */
package com.welmerex.photoview.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gzgas.mobileark.R;

import java.util.ArrayList;

/**
 * Page picker of the photo preview: one row "第N页" a page; a row picked shows that page and
 * closes the picker.
 */
class PreviewPopupWindow extends PopupWindow {
	final ViewPagerActivity activity;
	final ListView pageList;

	PreviewPopupWindow(ViewPagerActivity viewPagerActivity, int count, int currentPage) {
		super(LayoutInflater.from(viewPagerActivity).inflate(R.layout.exmobi_photo_preview_pages, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		activity = viewPagerActivity;
		pageList = (ListView) getContentView().findViewById(R.id.exmobi_preview_page_list);
		ArrayList<String> rows = new ArrayList<String>();
		// Rows start from page 1, so a row's index is page - 1; a count of 3 gives rows for pages
		// 1, 2 and 3.
		for (int i = 1; i <= count; i++)
			rows.add(activity.getString(R.string.exmobi_preview_page_item, i));
		pageList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, rows));
		pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picker closes before the pager moves; position 0 becomes page 1.
				dismiss();
				activity.showPage(position + 1);
			}
		});
		setOutsideTouchable(true);
	}

	/** Marks the row of this page (1-based) and scrolls to it. */
	void selectPage(int page) {
		// A page outside the rows is ignored, such as page 0, or page 4 when there are 3 rows.
		if (page < 1 || page > pageList.getCount())
			return;
		pageList.setItemChecked(page - 1, true);
		pageList.setSelection(page - 1);
	}
}
