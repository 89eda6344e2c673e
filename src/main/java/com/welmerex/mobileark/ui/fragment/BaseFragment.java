/*
 * Base for the app's fragments: it keeps the attached Activity, binds the shared top bar views,
 * and titles the bar from the menu entry named by the "menuid" argument. It reports resume and
 * pause to an analytics agent, manages a single progress dialog, and passes HTTP responses to a
 * Handler that calls the subclass's initHandler(Message). onAttach must run before onCreate,
 * because the HttpHandler and the Handler are built from mActivity there. The top bar fields are
 * bound only in onViewCreated, so subclasses that override it must call super first.
 */
package com.welmerex.mobileark.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.HttpHandler;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.widget.FhProgressDialog;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.UAANickNames;
import com.gzgas.mobileark.R;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;

public abstract class BaseFragment extends Fragment{

	/**
	 * Set in onAttach; null until the fragment is attached.
	 */
	public Activity mActivity;

	protected ImageView backImage; // 左上角返回按钮
	protected TextView titleText; // 标题文字内容
	private ImageView titleImage; // 标题图片

	protected ImageView mobark_img_first; // 最第一个位置的按钮
	protected ImageView mobark_img_second; // 倒数第二个位置的按钮
	protected ImageView mobark_img_third; // 倒数第三个位置的按钮

	protected RelativeLayout im_loadingRl; // 连接服务器中
	protected TextView im_tv_loading;

	protected RelativeLayout circleRL;// 广场/关注按钮
	protected ImageView circleArrow;
	protected TextView circleTitle;
	/**
	 * Created in onCreate; sendHttpMsg posts responses here when the caller passes no Handler.
	 */
	private Handler mHandler;
	private HttpHandler httpMsgHandler;
	
	/**
	 * Created lazily on first use and reused, so this fragment only ever shows one dialog.
	 */
	public FhProgressDialog masklayout = null;
	//判断返回按钮是否默认流程
	private boolean isDefaultBack=true;

	protected boolean isPaused = false;
	
	/**
	 * Set only when the menu entry is an HTML5 one; otherwise it keeps whatever value it held
	 * before.
	 */
	protected String html5Url; // html5地址
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.httpMsgHandler = new HttpHandler(mActivity);
		initHandler();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding runs first so that setImageOrStringTitle below finds titleText and titleImage.
		initTopBar(view);
		if (this.getArguments() != null) {
			final String menuid = this.getArguments().getString("menuid");
			if (StringUtils.isNotEmpty(menuid)) {
				Log.d(this.getClass().getSimpleName(), "menu_id:" + menuid);
				Menu menu = MenuUtil.getMenuById(this.mActivity, menuid);

				if(menu!=null && menu.isHtml5()){
					html5Url = menu.getParam();
				}
				if (menu != null) {
					setImageOrStringTitle(menu);
				}
			}
		}
	}

	/**
	 * 设置字符串或者图片为标题栏
	 */
	private void setImageOrStringTitle(final Menu menu) {
		// getIdentifier returns 0 when the package has no drawable with that name, and the text
		// title is then used instead; for example, a head icon naming no drawable gives 0 and
		// falls through to setTitle(headTitle).
		int iconID = getResources().getIdentifier(menu.getHeadIcon(),
				"drawable", AppConstant.packageName);
		if (iconID != 0) {
			if (titleText != null) {
				titleText.setVisibility(View.GONE);
			}
			if (titleImage != null) {
				titleImage.setVisibility(View.VISIBLE);
				titleImage.setImageResource(iconID);
			}
		} else {
			setTitle(menu.getHeadTitle());
		}
	}

	/**
	 * 设置应用标题
	 */
	public void setTitle(String title) {
		// Both views may be absent from a layout, so each is checked and the other simply left
		// alone.
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}

		if (titleImage != null) {
			titleImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定TopBar
	 * 
	 * @param view
	 *            绑定组件的View
	 */
	protected void initTopBar(View view) {

		backImage = (ImageView) view.findViewById(R.id.mobark_img_backmenu);
		titleText = (TextView) view.findViewById(R.id.mobark_maintitle);
		titleImage = (ImageView) view.findViewById(R.id.mobark_img_maintitle);
		mobark_img_first = (ImageView) view
				.findViewById(R.id.mobark_img_first);

		mobark_img_second = (ImageView) view
				.findViewById(R.id.mobark_img_second);
		mobark_img_third = (ImageView) view
				.findViewById(R.id.mobark_img_third);
		im_loadingRl = (RelativeLayout) view
				.findViewById(R.id.mobark_im_loadrl);
		im_tv_loading = (TextView) view
				.findViewById(R.id.mobark_im_loading);

		circleRL = (RelativeLayout) view
				.findViewById(R.id.mobark_circle_RL);
		circleArrow = (ImageView) view
				.findViewById(R.id.mobark_circle_arrow);
		circleTitle = (TextView) view
						.findViewById(R.id.mobark_circle_follow);
	}

	/**
	 * 显示顶部第一，第二按钮图标
	 */
	protected  void showRightBtnLayout(){
		// Requires initTopBar to have found both buttons; a layout without them makes this call
		// throw.
		this.mobark_img_first.setVisibility(View.VISIBLE);
		this.mobark_img_second.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏顶部第一，第二按钮图标
	 */
	protected  void hideRightBtnLayout(){
		this.mobark_img_first.setVisibility(View.GONE);
		this.mobark_img_second.setVisibility(View.GONE);
	}
	
	/**
	 * 显示顶部第三按钮图标
	 */
	protected  void showThirdBtnLayout(){
		this.mobark_img_third.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏顶部第三按钮图标
	 */
	protected  void hideThirdTtnLayout(){
		this.mobark_img_third.setVisibility(View.GONE);
	}

	/**
	 * 显示左上角返回按钮
	 */
	protected void showLeftBtnLayout() {
		backImage.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示土司
	 *
	 * @param tip
	 *            土司内容
	 */
	protected void showToast(String tip) {
		// Does nothing for a null or empty tip, or before the fragment is attached.
		if (StringUtils.isNotEmpty(tip) && mActivity != null) {
			Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 是否默认返回主页面
	 * @param isBack true 为默认返回，false 为自定义返回
	 */
	protected void setDefaultBack(boolean isBack){
		this.isDefaultBack=isBack;
	}
	
	public boolean isDefaultBack() {
		return this.isDefaultBack;
	}

	/**
	 * 自定义返回按钮执行的逻辑 return true 就行了
	 * @return true 执行了  false 未执行 交给系统处理
	 * */
	public boolean onCustomBackPressed(){
		// Subclasses override this and return true when they handled back themselves; false leaves
		// back to the caller.
		return false;
	}
	
	// 初始化Handler
	private void initHandler() {
		// Passes each message to the abstract initHandler(Message), but only while the weak
		// reference still returns a fragment.
		mHandler = new MyHandler(this){
			@Override
			public void handleMessage(Message msg) {
				Fragment fragment = (Fragment) mFragmentReference.get();
				if (fragment != null) {
					initHandler(msg);
				}

			}
		};
	}

	/**
	 * Receives every message sent to mHandler, including HTTP responses whose what is the
	 * response's message number.
	 */
	public abstract void initHandler(Message msg);
	
	@Override
	public void onResume() {
		// Repeats the menu lookup from onViewCreated so the title and html5Url are refreshed on
		// every resume.
		if (this.getArguments() != null) {
			final String menuid = this.getArguments().getString("menuid");
			if (StringUtils.isNotEmpty(menuid)) {
				Log.d(this.getClass().getSimpleName(), "menu_id:" + menuid);
				Menu menu = MenuUtil.getMenuById(this.mActivity, menuid);
				
				if(menu!=null && menu.isHtml5()){
					html5Url = menu.getParam();
				}
				if (menu != null) {
					setImageOrStringTitle(menu);
				}
			}
		}
		
		// Any exception from the foreground notice is swallowed so that resume continues.
		try{
			IMStoreService.instance.onAppBecomeForeground();
		}catch(Exception e){
		}
		// isVisible is false for a hidden fragment, so hidden fragments report nothing to the
		// analytics agent.
		if(this.isVisible()){
			MobileArkUAAAgent.getInstance(mActivity).onResume(this.getClass().getSimpleName());
		}
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Show and hide do not call onResume, so a fragment that is shown again reports its resume
		// here.
		if(!hidden){
			if(this.isVisible()){
				MobileArkUAAAgent.getInstance(mActivity).onResume(this.getClass().getSimpleName());
			}
		}
		super.onHiddenChanged(hidden);
		
	}

	@Override
	public void onPause() {
		if(this.isVisible()){
			// Pause is reported only when a view name is mapped for this class's simple name; a
			// null or empty name skips it.
			String activity = UAANickNames.getInstance().getViewName(this.getClass().getSimpleName());
			if(activity!=null && activity.length()>0){
				MobileArkUAAAgent.getInstance(mActivity).onPause(this.getClass().getSimpleName(),activity);
			}
		}
		super.onPause();
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public boolean isProgressDialogShow(){
		return masklayout !=null && masklayout.isShowing();
	}
	
	/**
	 * 显示加载框
	 */
	public void showProgressBar() {
		// The isShowing check keeps a second call from showing the dialog again.
		if (masklayout == null) {
			masklayout = new FhProgressDialog(mActivity);
		}
		if (!masklayout.isShowing())
			masklayout.show();
	}

	/**
	 * 显示加载框
	 *
	 * @param info
	 *            加载框提示文字
	 */
	public void showProgressBarWithParam(String info) {
		if (masklayout == null) {
			masklayout = new FhProgressDialog(mActivity);
		}
		// If the dialog is already showing, the new info text is not applied.
		if (!masklayout.isShowing())
			masklayout.show(info);
	}

	/**
	 * 隐藏加载框
	 */
	public void hideProgressBar() {
		try {
			// Any exception from dismiss is printed and swallowed.
			if (masklayout != null && masklayout.isShowing())
				masklayout.dismiss();
		} catch (Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送http消息
	 */
	public void sendHttpMsg(final BaseRequest request,
			final ResponseMsg response){
		// A null handler makes the response go to mHandler.
		sendHttpMsg(request, response, null);
	}
	
	/**
	 * 发送http消息
	 * @param handler 自定义hanlder 
	 */
	public void sendHttpMsg(final BaseRequest request,
			final ResponseMsg response,final Handler handler){

		try {

			LightHttpClient httpClient = new LightHttpClient();
			// Whether or not the request succeeded, the callback sends one message whose what is
			// the response's msgno and whose obj is the response itself; exceptions while sending
			// are logged under the subclass's name.
			httpClient.sendHttpMsg(request, response,
					new LightHttpClient.HttpClientListener() {

						@Override
						public void onReceiveRsp(boolean success) {

							Message msg = new Message();
							msg.what = response.getMsgno();
							msg.obj = response;
							if(handler == null){
								mHandler.sendMessage(msg);
							}else{
								handler.sendMessage(msg);
							}
						}
					});

		} catch (Exception e) {
			Log.e(BaseFragment.this.getClass().getName(), "", e);
		}
	}
	
	/**
	 * Holds the fragment only through a weak reference.
	 */
	static class MyHandler extends Handler{

		WeakReference<Fragment> mFragmentReference;

		MyHandler(Fragment fragment) {
			mFragmentReference = new WeakReference<Fragment>(fragment);
		}
		
	}

}
