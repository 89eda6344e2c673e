// Stand-in for the gaea engine's host activity: a screen layout for the page's native views with
// a popup container above it.
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.html.view.ScreenView;

public class GaeaAndroid extends Activity {

	private ScreenView screenView;
	private FrameLayout popupContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		screenView = new ScreenView(this);
		popupContainer = new FrameLayout(this);
		popupContainer.setVisibility(View.GONE);
		root.addView(screenView, new FrameLayout.LayoutParams(-1, -1));
		root.addView(popupContainer, new FrameLayout.LayoutParams(-1, -1));
		setContentView(root);
		AppContext.context = this;
	}

	public ScreenView getScreenView() {
		return screenView;
	}

	public ViewGroup getPopupContainer() {
		return popupContainer;
	}
}
