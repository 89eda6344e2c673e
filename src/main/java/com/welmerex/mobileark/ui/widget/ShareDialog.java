/*
 * A dialog that hosts the share panel. Builder.create inflates the popup layout, configures the
 * ShareLinearLayout inside it, and routes every cancel path to dismiss. It then stores the builder
 * in the dialog, and the dialog's add, remove, initBottom and callback methods delegate to that
 * panel. Those methods need a dialog made by create, because mBuilder stays null when a dialog
 * comes straight from a constructor.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.ui.adapter.ShareAdapter;
import com.gzgas.mobileark.R;

import java.util.List;

public class ShareDialog extends Dialog {
	/**
	 * Assigned only in Builder.create. The delegating methods dereference it without a null check.
	 */
	private Builder mBuilder;

	public void add(List<String> datas) {
		mBuilder.mShareLinearlayout.add(datas);
	}

	public void addAll() {
		mBuilder.mShareLinearlayout.addAll();
	}

	public void remove(List<String> datas) {
		mBuilder.mShareLinearlayout.remove(datas);
	}

	public void removeAll() {
		mBuilder.mShareLinearlayout.removeAll();
	}

	public void initBottom(ShareLinearLayout.BOTTOM_TYPE... bottomTypes) {
		mBuilder.mShareLinearlayout.initBottom(bottomTypes);
	}

	public void setThirdShareCallBack(ShareAdapter.ThirdShareCallBack thirdShareCallBack) {
		mBuilder.mShareLinearlayout.setThirdShareCallBack(thirdShareCallBack);
	}

	public ShareDialog(Context context) {
		// Uses the mobark_dialog style as the default theme.
		this(context, R.style.mobark_dialog);
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static class Builder {
		private Context mContext;
		/**
		 * Reassigned on each create call. Dialogs read the panel through their builder, so after a
		 * second create every dialog from this builder reaches the newest panel.
		 */
		public ShareLinearLayout mShareLinearlayout;

		public Builder(Context context) {
			this.mContext = context;
		}

		@SuppressLint("InflateParams")
		public ShareDialog create(ShareLinearLayout.OnShareListener listener) {
			final ShareDialog mDialog = new ShareDialog(mContext);
			View layout = LayoutInflater.from(mContext).inflate(
					R.layout.mobark_share_popup_window, null);
			mShareLinearlayout = (ShareLinearLayout) layout
					.findViewById(R.id.sll_share);
			// The panel's own heading and cancel button are hidden because the dialog shows its
			// own header with a cancel text.
			mShareLinearlayout.hideFx();// 隐藏分享给
			mShareLinearlayout.hideCancel();// 隐藏取消按钮
			// The panel calls this after each bottom action, so finishing an action also dismisses
			// the dialog.
			mShareLinearlayout.setOnCancelListener(new ShareLinearLayout.OnShareCancelListener() {
				@Override
				public void onCancel() {
					mDialog.dismiss();
				}
			});
			mShareLinearlayout.setOnShareListener(listener);
			RelativeLayout headLayout = (RelativeLayout) layout
					.findViewById(R.id.rl_share_head);
			headLayout.setVisibility(View.VISIBLE);
			TextView tvCancle = (TextView) layout
					.findViewById(R.id.tv_share_cancel_head);
			tvCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			// Dismisses on ACTION_UP when the touch point lies on or beyond the layout's left,
			// top, right or bottom edge. Other touches only trigger performClick. Returning true
			// consumes every event that reaches the layout.
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int height = layout.getTop();
					int y = (int) event.getY();
					int bottom = layout.getBottom();
					int left = layout.getLeft();
					int right = layout.getRight();
					int x = (int) event.getX();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (x <= left || x >= right || y >= bottom || y <= height) {
							mDialog.dismiss();
						}
					}
					layout.performClick();
					return true;
				}
			});
			// Also lets touches outside the window and the back key close the dialog.
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			// The content spans the full width, and its height wraps the panel.
			mDialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mDialog.mBuilder = this;
			return mDialog;
		}

	}

}
