/*
 * Hosts a JavaScript-enabled web view for the url argument and feeds results back into the page by
 * running a script in it.
 */
package com.welmerex.mobileark.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.mobileark.localability.JsActivityResults;

import org.json.JSONObject;

/**
 * A main-screen tab showing a web page (argument "url"). Screens that the page starts for a result
 * answer through mAbilityListener, which hands the result to the page's
 * onActivityResult(id, ok, result) function.
 */
public class Html5Fragment extends Fragment {
	public static final String ARG_URL = "url";

	private WebView mWebView;

	public JsActivityResults.AbilityListener mAbilityListener = new JsActivityResults.AbilityListener() {
		@Override
		public void onCallback(int id, boolean ok, String json) {
			// mWebView is null once the view is destroyed, so a result arriving later is dropped.
			if (mWebView != null) {
				// JSONObject.quote turns the text into a quoted script string, so the page
				// receives a string to parse. For example, id 3, ok true and text {"a":1} call
				// onActivityResult(3,true,"{\"a\":1}"). The && skips the call on pages that define
				// no such function.
				mWebView.loadUrl("javascript:window.onActivityResult&&window.onActivityResult(" + id + ","
						+ ok + "," + JSONObject.quote(json) + ")");
			}
		}
	};

	public static Html5Fragment newInstance(String url) {
		Html5Fragment f = new Html5Fragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		// A plain WebViewClient keeps links opening inside this view instead of handing them to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
		if (url != null) {
			mWebView.loadUrl(url);
		}
		return mWebView;
	}

	@Override
	public void onDestroyView() {
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroyView();
	}
}
