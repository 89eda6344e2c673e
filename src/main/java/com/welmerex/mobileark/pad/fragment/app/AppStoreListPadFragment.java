/*
 * Hosts an AppStoreList inside a fragment. The view is a bare vertical LinearLayout handed to the
 * list to fill, loading starts as the view is made, and the list is closed when the view goes
 * away.
 */
package com.welmerex.mobileark.pad.fragment.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welmerex.mobileark.ui.activity.app.AppStoreList;

/**
 * The app store as a page inside the pad's main screen (the phone has AppStoreActivity).
 */
public class AppStoreListPadFragment extends Fragment {

	private AppStoreList list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rows = new LinearLayout(getActivity());
		rows.setOrientation(LinearLayout.VERTICAL);
		list = new AppStoreList(getActivity(), rows);
		list.load();
		return rows;
	}

	@Override
	public void onDestroyView() {
		// Closed before super, while the view still exists; each new onCreateView makes a fresh
		// list.
		list.close();
		super.onDestroyView();
	}
}
