/*
 * Shows the more tab as a plain ListView whose rows are the TEXTS strings in order, and a row's
 * position picks the screen at the same index of SCREENS. The compliance row is the exception: it
 * only sends a device info request, and its screen opens from initHandler once the reply with code
 * 262176 arrives. The row just past the end of SCREENS is logout. TEXTS must therefore stay
 * exactly one entry longer than SCREENS, with both arrays in the same order.
 */
package com.welmerex.mobileark.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welmerex.mobileark.net.event.more.GetDeviceInfoEvent;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.rsp.more.GetDeviceInfoRsp;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;
import com.welmerex.mobileark.ui.activity.LanguageSettingActivity;
import com.welmerex.mobileark.ui.activity.more.GesturePwdSetActivity;
import com.welmerex.mobileark.ui.activity.more.GetOutlineActivity;
import com.welmerex.mobileark.ui.activity.more.NotificationRemindActivity;
import com.welmerex.mobileark.ui.activity.more.PluginVersionActivity;
import com.welmerex.mobileark.ui.activity.more.ProposaReportActivity;
import com.welmerex.mobileark.ui.activity.more.SecuritySettingActivity;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

/**
 * The "more" tab: a list of the settings screens, and logout (ends the session on the server and
 * goes back to the login screen with the stored password cleared). Device compliance asks the
 * server for the device's rules (262176) and shows them; a failed reply shows the server's message.
 */
public class MoreFragment extends BaseFragment {

	/** entry texts, in list order; the last entry is logout */
	private static final int[] TEXTS = { R.string.more_security_setting, R.string.more_gesture,
			R.string.more_msg_notification_setting, R.string.more_about_feedback, R.string.more_about_plug,
			R.string.more_device_accord, R.string.more_language_setting, R.string.exmobi_ftp_setting,
			R.string.more_logout };
	/**
	 * Screens opened by the rows of TEXTS at the same positions; there is no entry for the final
	 * logout row.
	 */
	private static final Class<?>[] SCREENS = { SecuritySettingActivity.class, GesturePwdSetActivity.class,
			NotificationRemindActivity.class, ProposaReportActivity.class, PluginVersionActivity.class,
			GetOutlineActivity.class, LanguageSettingActivity.class, be.mirenia.swiftp.SettingActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(mActivity);
		ArrayAdapter<String> entries = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1);
		for (int text : TEXTS) {
			entries.add(getString(text));
		}
		list.setAdapter(entries);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The compliance row opens nothing here, because its screen needs the server's
				// rules first, so only the request goes out.
				if (position < SCREENS.length && SCREENS[position] == GetOutlineActivity.class) {
					sendHttpMsg(new GetDeviceInfoEvent(), new GetDeviceInfoRsp());
				} else if (position < SCREENS.length) {
					startActivity(new Intent(mActivity, SCREENS[position]));
				} else {
					sendHttpMsg(new LogoutReqEvent(), new LogoutRsp());
					Utils.doRelogin(mActivity);
				}
			}
		});
		return list;
	}

	@Override
	public void initHandler(Message msg) {
		if (msg.what == 262176) {
			GetDeviceInfoRsp rsp = (GetDeviceInfoRsp) msg.obj;
			if (!rsp.isOK()) {
				showToast(rsp.getResultmessage());
				return;
			}
			Intent it = new Intent(mActivity, GetOutlineActivity.class);
			// The screen still opens, without the rules extra, when the reply carries no security
			// info.
			if (rsp.getSecurityInfo() != null) {
				it.putExtra("rules", rsp.getSecurityInfo().getRuleinfos());
			}
			startActivity(it);
		}
	}
}
