// Stand-in for the gaea engine's page view (the view a page is painted in).
package com.welmerex.gaea.client.core.view;

import android.view.View;

import com.welmerex.gaea.client.html.HtmlWindow;

import java.util.ArrayList;
import java.util.List;

public class PageView {

	public final View view;
	public boolean drawingEnabled = true;
	public final List<HtmlWindow> windows = new ArrayList<HtmlWindow>();

	public PageView(View view) {
		this.view = view;
	}

	public void setDrawingEnabled(boolean enabled) {
		drawingEnabled = enabled;
	}

	public HtmlWindow getCurrentWindow() {
		return windows.isEmpty() ? null : windows.get(windows.size() - 1);
	}
}
