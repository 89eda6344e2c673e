/*
 * A share panel that shows a horizontal grid of app targets fed by ShareAdapter above a row of
 * built-in actions that initBottom appends. onFinishInflate builds the views and then the adapter,
 * so the panel must be inflated from XML before add, remove, setThirdShareCallBack or initBottom
 * is called. Each bottom action takes the pending ShareInfo, or asks OnShareListener for one when
 * none is pending. It performs the action, clears the payload, and then calls the cancel listener.
 * continueShare lets a caller supply the payload later and replay the last clicked item.
 */
package com.welmerex.mobileark.ui.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.ShareInfo;
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.fragment.contact.TransformInfoFragment;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivity;
import com.welmerex.mobileark.ui.adapter.ShareAdapter;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.util.List;

public class ShareLinearLayout extends LinearLayout {
	// 普通控件
	private TextView mTvHead;
	private TextView mTvCancel;
	private GridView mGvContent;
	private HorizontalScrollView mSsvContent;
	/**
	 * The bottom item clicked most recently. It stays null until a click, and continueShare needs
	 * it to be set.
	 */
	public View mpShareView;
	
	private Context mContext;
	private ShareAdapter mAdapter;

	private OnShareCancelListener mOnCancelListener;
	public OnShareListener mOnShareListener;
	/**
	 * The pending payload. When it is non-null, the next bottom action uses it instead of asking
	 * the listener, and a completed action clears it.
	 */
	public ShareInfo mpShareInfo;
	private View divideLine;
	/**
	 * Only stored and returned here; this class never registers it.
	 */
	private BroadcastReceiver mReceiver;
	private LinearLayout llBottom;
	
	public enum BOTTOM_TYPE {
		/**
		 * initBottom has no case for THIRD_APP, so passing it adds nothing.
		 */
		THIRD_APP, COPY, BROWSER, IM_FORWARD, IM_SHARE, WORK_CIRCLE
	}

	public ShareLinearLayout(Context context) {
		super(context);
		this.mContext = context;
	}
	
	/**
	 * Used only by the tablet branch of IM_FORWARD. When it is null, that branch shows nothing.
	 */
	private BasePadFragment basePadFragment;
	
	public void setBasePadFragment(BasePadFragment baseFragment) {
		this.basePadFragment = baseFragment;
	}

	public ShareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@SuppressLint("NewApi")
	public ShareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public void setOnCancelListener(OnShareCancelListener listener) {
		this.mOnCancelListener = listener;
	}
	
	public void setOnShareListener(OnShareListener listener) {
		this.mOnShareListener = listener;
	}
	
	public void continueShare(ShareInfo shareInfo) {
		// Stores the payload and then replays the click, so the clicked action runs without asking
		// the listener again.
		mpShareInfo = shareInfo;
		mpShareView.performClick();
	}
	
	public void setThirdShareCallBack(
			ShareAdapter.ThirdShareCallBack thirdShareCallBack) {
		// Needs mAdapter, which initEvent creates during inflation.
		mAdapter.setThirdShareCallBack(thirdShareCallBack);
	}

	public void add(List<String> apps) {
		mAdapter.add(apps);
		// Each change to the app list resizes the grid and may show or hide the scroll row.
		drawGV();
	}

	public void addAll() {
		mAdapter.addAll();
		drawGV();
	}

	public void remove(List<String> apps) {
		mAdapter.remove(apps);
		drawGV();
	}

	public void removeAll() {
		mAdapter.removeAll();
		drawGV();
	}

	public void hideCancel() {
		mTvCancel.setVisibility(View.GONE);
	}
	
	public void showCancel() {
		mTvCancel.setVisibility(View.VISIBLE);
	}

	public void hideFx() {
		// INVISIBLE keeps the heading's space in the layout, unlike GONE.
		mTvHead.setVisibility(View.INVISIBLE);
	}

	/**
	 * Field initializers inflate a new bottom item for every instance, so each action gets its own
	 * view.
	 */
	private class ViewHolder {
		public ViewHolder() {
		}

		View itemView = View.inflate(mContext,
				R.layout.mobark_share_linearlayout_bottom_item, null);
		ImageView ivItem = (ImageView) itemView
				.findViewById(R.id.iv_share_item_bottom);
		TextView tvItem = (TextView) itemView
				.findViewById(R.id.tv_share_item_bottom);
	}
	
	/**
	 * Appends items in the order given and never clears llBottom, so repeated types or repeated
	 * calls add duplicate items. The IM items appear only with the "im" license, and the work
	 * circle item only with the "quanzi" page or module license. Otherwise the holder is inflated
	 * but never added.
	 */
	public void initBottom(BOTTOM_TYPE... bottomTypes) {
		for(BOTTOM_TYPE bottomType:bottomTypes) {
			switch (bottomType) {
			case COPY:
				final ViewHolder holderCopy = new ViewHolder();
				holderCopy.ivItem.setImageResource(R.drawable.mobark_share_bottom_copy);
				holderCopy.tvItem.setText(R.string.share_copy);
				holderCopy.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mpShareView = v;
						if(mpShareInfo == null) {
							// Every call from this class passes null as the second argument. The
							// listener must be set before a click.
							mpShareInfo = mOnShareListener.getShareInfo(BOTTOM_TYPE.COPY, null);
						}
						// If the listener returns null, nothing is copied but the panel still
						// closes.
						if(mpShareInfo != null) {
							ActivityUtil.copyToClipboard(mContext, mpShareInfo.content);
							Toast.makeText(mContext,
									Utils.getString(R.string.doc_share_fx_copied), Toast.LENGTH_SHORT).show();
							mpShareInfo = null;
						}
						// Called without a null check, unlike the cancel text, so a cancel
						// listener must be set before any click.
						mOnCancelListener.onCancel();
					}
				});
				
				llBottom.addView(holderCopy.itemView);
				break;
			case BROWSER:
				final ViewHolder holderBrowser = new ViewHolder();
				holderBrowser.tvItem.setText(R.string.share_llq);
				holderBrowser.ivItem.setImageResource(R.drawable.mobark_share_bottom_browser);
				holderBrowser.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mpShareView = v;
						if(mpShareInfo == null) {
							mpShareInfo = mOnShareListener.getShareInfo(BOTTOM_TYPE.BROWSER, null);
						}
						if(mpShareInfo != null) {
							// An empty link returns before the payload is cleared and before
							// onCancel, so the panel stays open and keeps the payload.
							if (StringUtil.isEmpty(mpShareInfo.link)) {
								return;
							}
							// 启动手机自带浏览器
							Uri content_url = Uri.parse(mpShareInfo.link);
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							intent.addCategory(Intent.CATEGORY_BROWSABLE);					
							intent.setData(content_url);
							// NEW_TASK is needed when mContext is not an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							boolean existExplicitBrowser = false;
							// A link whose scheme starts with "file" is sent explicitly to the
							// stock browser activity. Every other scheme is left to the system
							// resolver.
							String intentDataScheme = content_url.getScheme();
							if (intentDataScheme != null
									&& intentDataScheme.startsWith("file")) {
								existExplicitBrowser = true;
							}
							if(existExplicitBrowser) {
								intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
							}else {
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
							}
							// A failed launch, for example when no activity handles the intent, is
							// only printed, and the panel still closes.
							try {
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mpShareInfo = null;
						}
						mOnCancelListener.onCancel();
					}
				});
				
				llBottom.addView(holderBrowser.itemView);
				break;
			case IM_FORWARD:
				final ViewHolder holderImForward = new ViewHolder();
				if(MenuUtil.isLicenseModule(mContext, "im")) {
					holderImForward.tvItem.setText(R.string.share_im_old);
					holderImForward.ivItem.setImageResource(R.drawable.mobark_share_bottom_im_old);
					holderImForward.itemView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mpShareView = v;
							if(mpShareInfo == null) {
								mpShareInfo = mOnShareListener.getShareInfo(BOTTOM_TYPE.IM_FORWARD, null);
							}
							if(mpShareInfo != null) {
								// On a tablet the message is pushed as a fragment argument into
								// the right frame. On a phone it starts StartGroupChatActivity
								// with forward extras.
								if(ActivityUtil.isPad(getContext())) {
									TransformInfoFragment transformInfoFragment = new TransformInfoFragment();
									YuntxBaseMsg message = new YuntxBaseMsg();
									message.setText(mpShareInfo.content);
									message.setMessagebodytype(1);
									Bundle bundle = new Bundle();
									bundle.putSerializable("message", message);
									transformInfoFragment.setArguments(bundle);
									if(basePadFragment != null) {
										basePadFragment.pushToRightFrame(transformInfoFragment);
									}
								} else {
									YuntxBaseMsg message = new YuntxBaseMsg();
									message.setText(mpShareInfo.content);
									message.setMessagebodytype(1);
									Intent intent = new Intent(mContext, StartGroupChatActivity.class);
									intent.putExtra("type", "forward_to_im");
									intent.putExtra("forward_data_type", "forward_data_im_message");
									intent.putExtra("forward_data", message);
									mContext.startActivity(intent);
								}
								mpShareInfo = null;
							}
							mOnCancelListener.onCancel();
						}
					});
					
					llBottom.addView(holderImForward.itemView);
				}
				break;
			case IM_SHARE:
				final ViewHolder holderImShare = new ViewHolder();
				if(MenuUtil.isLicenseModule(mContext, "im")) {
					holderImShare.tvItem.setText(R.string.share_im_new);
					holderImShare.ivItem.setImageResource(R.drawable.mobark_share_bottom_im_new);
					holderImShare.itemView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mpShareView = v;
							if(mpShareInfo == null) {
								mpShareInfo = mOnShareListener.getShareInfo(BOTTOM_TYPE.IM_SHARE, null);
							}
							if(mpShareInfo != null) {
								Intent intent = new Intent(mContext, StartGroupChatActivity.class);
								intent.putExtra("type", "forward_to_im");
								// Unlike IM_FORWARD, this passes the payload's own type and raw
								// content instead of a wrapped message.
								intent.putExtra("forward_data_type", mpShareInfo.type);
								intent.putExtra("forward_data", mpShareInfo.content);
								mContext.startActivity(intent);
								mpShareInfo = null;
							}
							mOnCancelListener.onCancel();
						}
					});
					
					llBottom.addView(holderImShare.itemView);
				}
				
				break;
			case WORK_CIRCLE:
				final ViewHolder holderWorkCircle = new ViewHolder();
				if(MenuUtil.isLicensePage(Global.getInstance().getContext(), "quanzi")||MenuUtil.isLicenseModule(Global.getInstance().getContext(), "quanzi")) {
					holderWorkCircle.tvItem.setText(R.string.share_work_circle);
					holderWorkCircle.ivItem.setImageResource(R.drawable.mobark_share_bottom_work_circle);
					holderWorkCircle.itemView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mpShareView = v;
							if(mpShareInfo == null) {
								mpShareInfo = mOnShareListener.getShareInfo(BOTTOM_TYPE.WORK_CIRCLE, null);
							}
							if(mpShareInfo!=null){
								 // Launches from the activity that ActivityManager reports as
								 // current, passing the payload's title, description, app name,
								 // image and link.
								 ShowWorkCirleActivity.actionStart(ActivityManager.getScreenManager().currentActivity(), 7, 10009,  mpShareInfo.title, mpShareInfo.desc, mpShareInfo.appName, "channel", mpShareInfo.imgUrl, mpShareInfo.link);
								 mpShareInfo = null;
							}
							mOnCancelListener.onCancel();
						}
					});
					llBottom.addView(holderWorkCircle.itemView);
				}
				break;
			default:
				break;
			}
			
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initLayout must run before initEvent, which uses the grid and the cancel text that
		// initLayout finds.
		initData();
		initLayout();
		initEvent();
	}

	public void initReceiver(BroadcastReceiver recerver) {
		mReceiver = recerver;
	}

	public BroadcastReceiver getReceiver() {
		return mReceiver;
	}

	private void initEvent() {
		// The adapter gets a reference to this panel.
		mAdapter = new ShareAdapter(mContext, this);
		mGvContent.setAdapter(mAdapter);
		drawGV();
		mTvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This path checks for null, unlike the bottom actions.
				if (mOnCancelListener != null) {
					mOnCancelListener.onCancel();
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initLayout() {
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.mobark_share_linearlayout, this, true);
		mTvCancel = (TextView) layout.findViewById(R.id.tv_share_cancel);
		mGvContent = (GridView) layout.findViewById(R.id.gv_share_content);
		mSsvContent = (HorizontalScrollView) layout
				.findViewById(R.id.ssv_share_content);
		divideLine = layout
				.findViewById(R.id.share_divideline);
		mTvHead = (TextView) layout.findViewById(R.id.tv_share_top_head);
		llBottom = (LinearLayout) layout.findViewById(R.id.ll_share_bottom);
	}

	private void initData() {
	}

	private void drawGV() {
		// The grid is as wide as its item count times 78dp, its columns are 58dp plus 20dp
		// spacing, all in one row. Example: 4 items give a 312dp wide grid.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mAdapter.getCount() * ActivityUtil.dip2px(mContext, 78),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mGvContent.setLayoutParams(params);
		mGvContent.setColumnWidth(ActivityUtil.dip2px(mContext, 58));
		mGvContent.setHorizontalSpacing(ActivityUtil.dip2px(mContext, 20));
		// Columns do not stretch, so each keeps 58dp, and the column count equals the item count.
		// An empty adapter gives a zero-width grid.
		mGvContent.setVerticalSpacing(0);
		mGvContent.setStretchMode(GridView.NO_STRETCH);
		mGvContent.setNumColumns(mAdapter.getCount());
		// Two or fewer apps hide the scroll row and its divider, and three or more show them.
		// Example: 2 items hide both, 3 items show both.
		if (mAdapter.getCount() <= 2) {
			mSsvContent.setVisibility(View.GONE);
			divideLine.setVisibility(View.GONE);
		} else {
			mSsvContent.setVisibility(View.VISIBLE);
			divideLine.setVisibility(View.VISIBLE);
		}
	}

	public interface OnShareCancelListener {
		void onCancel();
	}

	public interface OnShareListener {
		/**
		 * May return null, in which case the clicked action is skipped and the panel usually still
		 * closes.
		 */
		ShareInfo getShareInfo(BOTTOM_TYPE bottomType, String type);
	}

}
