/*
 * Checks the share panel's bottom row under a bare Application, with the global context set and
 * the local menu list loaded before the dialog is built. The dialog is asked for four bottom
 * items: copy, two IM items and the work circle. Only one item appears, and clicking it must put
 * the listener's content on the clipboard and close the dialog.
 */
package com.welmerex.mobileark.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.LinearLayout;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.menu.MenuParser;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The share panel offers only what the licence grants (nothing for IM or the work circle here),
 * and "copy" puts the shared text on the clipboard and closes the panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareDialogTest {

	@Test
	public void copyPutsSharedTextOnClipboard() {
		// The Global context is set by hand, since the plain Application does not set it.
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		// Loaded before the dialog is built. Only copy survives among the requested bottom items.
		MenuParser.getInstance().getLocalMenuList(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareDialog dialog = new ShareDialog.Builder(activity).create(new ShareLinearLayout.OnShareListener() {
			// The click asks this listener for the share data; only content is filled, as copy
			// uses nothing else.
			public ShareInfo getShareInfo(ShareLinearLayout.BOTTOM_TYPE bottomType, String type) {
				ShareInfo info = new ShareInfo();
				info.content = "https://127.0.0.1/page";
				return info;
			}
		});
		// Four types are asked for, yet the assertion below finds one child, so the other three
		// are dropped.
		dialog.initBottom(ShareLinearLayout.BOTTOM_TYPE.COPY, ShareLinearLayout.BOTTOM_TYPE.IM_FORWARD,
				ShareLinearLayout.BOTTOM_TYPE.IM_SHARE, ShareLinearLayout.BOTTOM_TYPE.WORK_CIRCLE);
		dialog.show();

		LinearLayout bottom = (LinearLayout) dialog.findViewById(R.id.ll_share_bottom);
		assertEquals(1, bottom.getChildCount());
		// The one remaining child is the copy item.
		bottom.getChildAt(0).performClick();

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("https://127.0.0.1/page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// After copying, the panel must be closed.
		assertFalse(dialog.isShowing());
	}
}
