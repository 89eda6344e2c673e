// Stand-in for the gaea engine's screen layout: the absolute layout a page's native views sit in.
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.AbsoluteLayout;

public class ScreenView extends AbsoluteLayout {

	public ScreenView(Context context) {
		super(context);
	}
}
