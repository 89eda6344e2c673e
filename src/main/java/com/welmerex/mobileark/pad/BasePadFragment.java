/*
 * A base page for the pad screen. pushToRightFrame replaces whatever fills this page's parent
 * container with another fragment and records the change on the back stack, so Back brings this
 * page back.
 */
package com.welmerex.mobileark.pad;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the pad's main screen. pushToRightFrame shows another page in the frame this one
 * occupies (the right side of the pad screen); Back returns to this one.
 */
public abstract class BasePadFragment extends Fragment {

	public void pushToRightFrame(Fragment fragment) {
		View view = getView();
		// Does nothing before the view exists, when its parent is not a ViewGroup, or when the
		// fragment has no manager; the target container id is taken from the parent view.
		if (view == null || !(view.getParent() instanceof ViewGroup) || getFragmentManager() == null) {
			return;
		}
		getFragmentManager().beginTransaction().replace(((ViewGroup) view.getParent()).getId(), fragment)
				.addToBackStack(null).commit();
	}
}
