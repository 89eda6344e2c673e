/*
 * Holds the third-party apps a share panel shows, as keys from a fixed set of three, in the order
 * of ALL. Every row uses the same icon and a label picked from the key; a tap passes the key to
 * the callback.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.ui.widget.ShareLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The other apps a share panel offers ("wechat", "wechatmoments", "qq"), in the panel's scrolling
 * row. A tap hands the app's key to the ThirdShareCallBack, which does the sharing.
 */
public class ShareAdapter extends BaseAdapter {

	public interface ThirdShareCallBack {
		void onThirdShare(String app);
	}

	public static final String WECHAT = "wechat";
	public static final String WECHAT_MOMENTS = "wechatmoments";
	public static final String QQ = "qq";
	/**
	 * Fixes the set of known apps and the order add and addAll use.
	 */
	private static final String[] ALL = { WECHAT, WECHAT_MOMENTS, QQ };

	private final Context context;
	private final ShareLinearLayout shareLayout;
	private final List<String> apps = new ArrayList<String>();
	private ThirdShareCallBack callBack;

	public ShareAdapter(Context context, ShareLinearLayout shareLayout) {
		this.context = context;
		this.shareLayout = shareLayout;
	}

	public void setThirdShareCallBack(ThirdShareCallBack callBack) {
		this.callBack = callBack;
	}

	/** Adds the known apps among these keys (each once). */
	public void add(List<String> keys) {
		// The loop runs over ALL rather than over keys, so unknown keys are ignored. Example: on
		// an empty list, ["qq", "wechat", "x"] gives wechat, then qq.
		for (String app : ALL) {
			if (keys != null && keys.contains(app) && !apps.contains(app)) {
				apps.add(app);
			}
		}
		notifyDataSetChanged();
	}

	public void addAll() {
		// Resets to all three apps in ALL's order.
		apps.clear();
		for (String app : ALL) {
			apps.add(app);
		}
		notifyDataSetChanged();
	}

	public void remove(List<String> keys) {
		if (keys != null) {
			// removeAll drops every row whose key is in the list; unknown keys have no effect.
			apps.removeAll(keys);
		}
		notifyDataSetChanged();
	}

	public void removeAll() {
		apps.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static int nameOf(String app) {
		// Any key other than the two WeChat keys gets the QQ label.
		return WECHAT.equals(app) ? R.string.share_wechat : WECHAT_MOMENTS.equals(app) ? R.string.share_wechat_moments
				: R.string.share_qq;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.mobark_share_grid_item, parent, false);
		final String app = apps.get(position);
		((ImageView) view.findViewById(R.id.iv_share_item)).setImageResource(R.drawable.mobark_share_third_app);
		((TextView) view.findViewById(R.id.tv_share_item)).setText(nameOf(app));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback is read at tap time; with none set, the tap does nothing.
				if (callBack != null) {
					callBack.onThirdShare(app);
				}
			}
		});
		return view;
	}
}
