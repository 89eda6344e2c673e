/*
 * The pad form of the main screen. showInRightFrame swaps the fragment in pad_right_frame and
 * pushes the swap on the back stack.
 */
package com.welmerex.mobileark.pad;

import android.support.v4.app.Fragment;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.ui.activity.MainActivity;

/**
 * The main screen on a pad (landscape; BaseMainActivity sets the orientation): the tabs' pages on
 * the left, and on the right the pages that open inside it (ActivityUtil.startPageById).
 */
public class MainPadActivity extends MainActivity {

	/** Shows the page in the right-hand frame, over the one there (Back returns to it). */
	public void showInRightFrame(Fragment page) {
		// commitAllowingStateLoss lets the swap go through even after state was saved; a later
		// restore may then lose it.
		getSupportFragmentManager().beginTransaction().replace(R.id.pad_right_frame, page).addToBackStack(null)
				.commitAllowingStateLoss();
	}
}
