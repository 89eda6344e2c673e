/*
 * Sets up the preview from its intent, then lets the pager, its adapter and the listeners drive
 * it. onCreate reads the extras, clamps the starting page, and places the pager there while
 * isRestoring is true. showPage sets isNavigating before moving the pager itself. Pages whose file
 * is not there yet are polled through the main-looper handler until the file appears. onDestroy
 * drops the pending polls and the picker.
 */
package com.welmerex.photoview.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gzgas.mobileark.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Photo preview: pages through the image files of PhotoDataManager, one zoomable PhotoView a page,
 * with the counter "page/pageCount" that opens a page picker. Intent extras: "currentPage" (1-based
 * page shown first, default 1), "pageCount" (default the number of files), "pageUrl" and "pageTag"
 * (the engine page that serves further pages; neighbours are asked for when pageUrl is set),
 * "scaleByScreen" (fit each image's zoom levels to the screen) and "scale" (a factor on that fit).
 */
public class ViewPagerActivity extends Activity {
	/** a page whose file was missing: look again after this delay */
	static final int MSG_FILE_WAIT = 20001;
	static final int FILE_WAIT_MS = 200;

	ArrayList pendingViews;
	/** position -> PhotoView of each page made */
	final HashMap<Integer, View> itemViews = new HashMap<Integer, View>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message kind travels in arg1, not in what, with the pager position in arg2 and
			// the view in obj, as loadWaitingPhoto sends it.
			if (msg.arg1 == MSG_FILE_WAIT)
				loadWaitingPhoto((PhotoView) msg.obj, msg.arg2);
		}
	};

	boolean scaleByScreen;
	boolean useCustomScale;
	float scaleFactorA = 1f;
	float scaleFactorB = 1f;

	String pageUrl;
	String pageTag;
	int pageCount;
	/** page shown, 1..pageCount */
	int currentPage = 1;
	/** pager index last selected, -1 before the first */
	int lastSelected = -1;
	int scrollStateValue;
	ScrollState scrollState;
	boolean skipNextSelect;
	boolean isNavigating;
	boolean isRestoring;
	boolean needsRequest;

	ViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	TextView pageIndicator;
	TextView loadingText;
	View maskView;
	PreviewPopupWindow popupWindow;
	private Toast edgeToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppContext.getContext() == null)
			AppContext.context = getApplicationContext();
		AppConfig.getInstance().screenWidth = getResources().getDisplayMetrics().widthPixels;
		setContentView(R.layout.exmobi_photo_preview);

		Intent intent = getIntent();
		pageUrl = intent.getStringExtra("pageUrl");
		pageTag = intent.getStringExtra("pageTag");
		// An empty pageUrl counts as none, so no further pages are asked for.
		needsRequest = pageUrl != null && pageUrl.length() > 0;
		scaleByScreen = intent.getBooleanExtra("scaleByScreen", false);
		useCustomScale = intent.hasExtra("scale");
		scaleFactorA = intent.getFloatExtra("scale", 1f);

		viewPager = (ViewPager) findViewById(R.id.exmobi_preview_viewpage);
		pageIndicator = (TextView) findViewById(R.id.exmobi_preview_page);
		loadingText = (TextView) findViewById(R.id.exmobi_preview_loading);
		maskView = findViewById(R.id.exmobi_preview_mask);

		pagerAdapter = new PhotoPagerAdapter(this);
		// pageCount may exceed the adapter's count; the counter shows pageCount, while showPage
		// can only reach pages the adapter has.
		pageCount = intent.getIntExtra("pageCount", pagerAdapter.getCount());
		// currentPage is clamped to 1..max(pageCount, 1): currentPage 9 with pageCount 5 gives 5,
		// 0 gives 1, and a pageCount of 0 still gives 1.
		currentPage = Math.max(1, Math.min(intent.getIntExtra("currentPage", 1), Math.max(pageCount, 1)));
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new PageChangeListener(this));
		pageIndicator.setOnClickListener(new PreviewPopupClickListener(this));
		pageIndicator.setText(currentPage + "/" + pageCount);

		// the first page is placed by code: the counter keeps currentPage
		int start = Math.min(currentPage - 1, Math.max(pagerAdapter.getCount() - 1, 0));
		// isRestoring is true only while this setCurrentItem runs, marking the move as made by
		// code. start is currentPage - 1 capped at the last adapter index, so currentPage 5 with 3
		// files gives index 2.
		isRestoring = true;
		viewPager.setCurrentItem(start, false);
		isRestoring = false;
		lastSelected = start;
	}

	@Override
	protected void onDestroy() {
		// Pending file-wait messages hold PhotoViews and would otherwise fire on a closed
		// activity; removing them all ends the polling.
		handler.removeCallbacksAndMessages(null);
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		super.onDestroy();
	}

	/** The PhotoView made for a pager position, null when it is not made. */
	View photoAt(int position) {
		return itemViews.get(position);
	}

	/** Old pagers leave a residue of offset after settling; it counts as none. */
	boolean isOldVesion(float positionOffset) {
		// True only below Honeycomb and for an offset smaller than 0.01 in size: 0.005 counts as
		// settled, 0.02 does not.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && Math.abs(positionOffset) < 0.01f;
	}

	/** Pulled back past the first page. */
	void onOverScrollStart() {
		showEdgeToast(R.string.exmobi_preview_first_page);
	}

	/** Pulled on past the last page. */
	void onOverScrollEnd() {
		showEdgeToast(R.string.exmobi_preview_last_page);
	}

	private void showEdgeToast(int text) {
		// One Toast is reused, so repeated pulls at an edge change the text of the toast already
		// made instead of stacking new ones.
		if (edgeToast == null)
			edgeToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		else
			edgeToast.setText(text);
		edgeToast.show();
	}

	/** Shows a page from the page picker; the counter takes the page as it is. */
	void showPage(int page) {
		// Pages below 1, past the adapter's count, or already shown are ignored; page 3 maps to
		// pager index 2.
		if (page < 1 || page > pagerAdapter.getCount() || page - 1 == viewPager.getCurrentItem())
			return;
		currentPage = page;
		isNavigating = true;
		viewPager.setCurrentItem(page - 1);
	}

	/** A page whose file was missing when made: shown once the file is there, else looked at again. */
	void loadWaitingPhoto(PhotoView view, int position) {
		// Polling stops once the activity is finishing, or once the position lies past the
		// adapter's current count.
		if (isFinishing() || position >= pagerAdapter.getCount())
			return;
		String path = (String) pagerAdapter.paths.get(position);
		if (new File(path).exists()) {
			ImageLoader.getInstance().displayImage("file://" + path, view);
			view.setOnPhotoTapListener(new PhotoTapListener(pagerAdapter));
		} else {
			// Otherwise the same view and position are sent back after FILE_WAIT_MS (200 ms), so
			// the file is checked about five times a second until it appears or polling stops.
			Message message = handler.obtainMessage();
			message.arg1 = MSG_FILE_WAIT;
			message.arg2 = position;
			message.obj = view;
			handler.sendMessageDelayed(message, FILE_WAIT_MS);
		}
	}
}
