package com.welmerex.mobileark.pad.fragment.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app store as a page inside the pad's main screen (the phone has AppStoreActivity).
 */
public class AppStoreListPadFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView title = new TextView(getActivity());
		title.setText("App store");
		return title;
	}
}
