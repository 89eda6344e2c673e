package com.welmerex.mobileark.ui.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.mobileark.ui.adapter.app.AppGridAdapter;
import com.welmerex.sprite.FHSpriteUtil;
import com.gzgas.mobileark.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "worktable" tab: the installed apps as a grid (the last cell opens the app store) and the
 * apps the server offers (AppManager's server list). A tap opens an installed app as its type says.
 */
public class WorktableFragment extends BaseFragment {

	private AppGridAdapter mGridAdapter;
	private ArrayAdapter<String> mServerApps;
	/** refills the server list when AppManager's lists change (AppManager keeps it weakly) */
	private final DataSetObserver mServerObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mServerApps.clear();
			for (AppDataInfo app : AppManager.getInstance().getAllWidgets()) {
				mServerApps.add(app.name_);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobark_fragment_worktable, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GridView grid = (GridView) view.findViewById(R.id.work_app_grid);
		mGridAdapter = new AppGridAdapter(mActivity, grid);
		grid.setAdapter(mGridAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				AppDataInfo app = mGridAdapter.getItem(position);
				if (app == null) {
					startActivity(new Intent(mActivity, AppStoreActivity.class));
				} else {
					openApp(app);
				}
			}
		});
		mServerApps = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1);
		((ListView) view.findViewById(R.id.work_server_list)).setAdapter(mServerApps);
		AppManager.getInstance().addObserver(mServerObserver);
		mServerObserver.onChanged();
		AppManager.getInstance().searchInstalledWidget();
	}

	@Override
	public void onDestroyView() {
		AppManager.getInstance().removelObserver(mServerObserver);
		super.onDestroyView();
	}

	/** sprite: its app.json through the sprite engine; HTML5: its index page in the web screen */
	private void openApp(AppDataInfo app) {
		try {
			if (app.isSprite()) {
				FHSpriteUtil.openApp(mActivity, app.appid_, app.appAbsolutePath + File.separator + "app.json",
						new JSONObject().put("type", "normal"), null);
			} else if (app.isHtml5()) {
				AppHtmlPreviewActivity.actionStart(mActivity, Uri.fromFile(new File(app.indexHtml)).toString(), false,
						true, true, app.name_);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initHandler(Message msg) {
	}
}
