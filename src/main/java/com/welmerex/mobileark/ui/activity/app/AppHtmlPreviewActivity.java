/*
 * Opens a URL in a WebView built in code inside the simple layout's content frame. Every launch
 * option travels as an extra. Scripts are switched on in initLayout from the javaScript extra, and
 * the title bar is hidden when showTitleBar is false. The back key steps through the page history
 * only when canBack was set. The WebView is destroyed before the screen's own teardown.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.gzgas.mobileark.R;

/**
 * Shows a web page (e.g. the login agreement) in a WebView under the title bar.
 */
public class AppHtmlPreviewActivity extends SimpleActivity {
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_SHOW_TITLEBAR = "showTitleBar";
	public static final String EXTRA_CAN_BACK = "canBack";
	public static final String EXTRA_JS = "javaScript";

	private WebView mWebView;

	/**
	 * @param isFullScreen hides the title bar
	 * @param canBack the back key walks back through the pages before closing the screen
	 * @param javaScript lets the page run scripts
	 */
	public static void actionStart(Activity activity, String url, boolean isFullScreen,
			boolean canBack, boolean javaScript, String title) {
		Intent it = new Intent(activity, AppHtmlPreviewActivity.class);
		it.putExtra(EXTRA_URL, url);
		// Stored inverted: full screen means no title bar.
		it.putExtra(EXTRA_SHOW_TITLEBAR, !isFullScreen);
		it.putExtra(EXTRA_CAN_BACK, canBack);
		it.putExtra(EXTRA_JS, javaScript);
		it.putExtra(EXTRA_TITLE, title);
		activity.startActivity(it);
	}

	public static void actionStart(Activity activity, String url, boolean isFullScreen,
			boolean canBack, boolean javaScript) {
		// Short form with an empty title.
		actionStart(activity, url, isFullScreen, canBack, javaScript, "");
	}

	@Override
	public void initLayout() {
		super.initLayout();
		mWebView = new WebView(this);
		// A plain WebViewClient makes links load inside this view instead of being handed to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra(EXTRA_JS, false));
		((FrameLayout) findViewById(R.id.simple_content)).addView(mWebView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		setTitle(title == null ? "" : title);
		// Defaults to true, so a caller that puts no extra keeps the bar.
		if (!getIntent().getBooleanExtra(EXTRA_SHOW_TITLEBAR, true)) {
			findViewById(R.id.mobark_topbar).setVisibility(View.GONE);
		}
		String url = getIntent().getStringExtra(EXTRA_URL);
		// Without a URL the view stays blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Both the extra and some page history are needed; otherwise back closes the screen.
		if (getIntent().getBooleanExtra(EXTRA_CAN_BACK, false) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
