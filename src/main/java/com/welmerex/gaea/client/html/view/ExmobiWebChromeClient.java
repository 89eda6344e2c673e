/*
 * Handles the page-level events of an ExmobiWebView: windows opened by script, fullscreen custom
 * views, JavaScript alerts, load progress and file uploads. onCreateWindow stacks each new window
 * in the activity's popup container under a close bar and moves the owner's single progress bar
 * into it. onShowCustomView and onHideCustomView swap the owner's web view for the fullscreen view
 * inside parentView and back again. onProgressChanged remembers the last finished url, so moves
 * between anchors of the same document neither touch the progress bar nor call onPlusReady again.
 * Uploads go through the static callbacks on ExmobiWebView; one is set and the other cleared
 * before the chooser opens.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.mam.html5.MyAlertDialogEx;
import com.welmerex.gaea.client.util.AndroidUtils;

import java.util.ArrayList;

public class ExmobiWebChromeClient extends WebChromeClient{
	
	/**
	 * The ExmobiWebView whose web view, progress bar, parent view and flags these handlers read
	 * and change; popup windows share it too.
	 */
	final ExmobiWebView owner;
	
	/**
	 * Starts as a marker rather than a url. ExmobiWebViewClient.onPageFinished puts it back, so
	 * the next load reaching 100 is handled as a new page.
	 */
	String lastUrl = "webviewtempurl";
	/**
	 * lastUrl with any #fragment cut off, so a url that differs only in its fragment still counts
	 * as the same document.
	 */
	String lastUrlExceptSection = "webviewtempurl";

	public ExmobiWebChromeClient(ExmobiWebView owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		// The cast requires AppContext.getContext() to be the GaeaAndroid activity, whose popup
		// container hosts every window opened by script.
		GaeaAndroid activity = (GaeaAndroid)AppContext.getContext();
		
		RelativeLayout subWebviewContainer = new RelativeLayout(AppContext.getContext());
		RelativeLayout.LayoutParams linearlayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The container is recorded in AppContext's popup layout list as well as being added to
		// the popup container below.
		AppContext.getPopupLayouts().add(subWebviewContainer);
		subWebviewContainer.setLayoutParams(linearlayoutParams);
		subWebviewContainer.setBackgroundColor(0);
		
		LinearLayout title = new LinearLayout(AppContext.getContext());
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.dipToPx(30));
		titleParams.gravity = Gravity.CENTER;
		title.setLayoutParams(titleParams);
		title.setBackgroundColor(Color.WHITE);
		title.setId(AndroidUtils.nextViewId());
		
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(AndroidUtils.dipToPx(17), AndroidUtils.dipToPx(17));
		arrowParams.gravity = Gravity.CENTER;
		arrowParams.leftMargin = AndroidUtils.dipToPx(5);
		arrowParams.rightMargin = AndroidUtils.dipToPx(5);
		
		ImageView arrow = new ImageView(AppContext.getContext());
		arrow.setImageDrawable(AppContext.getContext().getResources().getDrawable(AndroidUtils.getResId(AppContext.getContext(), "R.drawable.exmobi_file_back_arrow")));
		arrow.setLayoutParams(arrowParams);
		
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		textParams.leftMargin = AndroidUtils.dipToPx(20);
		
		TextView textView = new TextView(AppContext.getContext());
		textView.setTextColor(Color.parseColor("#4587f7"));
		textView.setText("关闭");
		textView.setTextSize(18);
		textView.setLayoutParams(textParams);
		
		RelativeLayout rl = new RelativeLayout(AppContext.getContext());
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// nextViewId() hands out a new id on each call. If title got N, this call returns N + 1
		// and so refers to N, placing the content area below the 30 dp title bar. This relies on
		// no other id being handed out between the two calls.
		rlParams.addRule(RelativeLayout.BELOW, (AndroidUtils.nextViewId() - 1));
		rl.setLayoutParams(rlParams);
		
		title.addView(arrow);
		title.addView(textView);
		subWebviewContainer.addView(title);
		subWebviewContainer.addView(rl);
		activity.getPopupContainer().addView(subWebviewContainer);
		activity.getPopupContainer().setVisibility(View.VISIBLE);
		
		WebView subWebview = new WebView(AppContext.getContext());
		AppContext.getPopupWebViews().add(subWebview);
		// New windows are appended to AppContext's popup web view list. Index length - 1 is this
		// one, and length - 2 is the popup that held the progress bar until now.
		int length = AppContext.getPopupWebViews().size();
		
		// the shared progress bar moves to the newest web view
		if(length == 1){
			owner.webView.removeView(owner.progressBar);
		}else{
			ArrayList<WebView> subWebviewList = AppContext.getPopupWebViews();
			subWebviewList.get(length - 2).removeView(owner.progressBar);
		}
		// A 3 px high strip across the full width at the top of the new web view.
		final FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 3);
		subWebview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		subWebview.addView(owner.progressBar, params2);
		// Stays hidden until onProgressChanged shows it for an unfinished load.
		owner.progressBar.setVisibility(View.GONE);
		
		WebSettings settings = subWebview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setUseWideViewPort(false);
		// The popup gets its own chrome client, so its same-page tracking starts fresh. It keeps
		// the same owner, and with it the same progress bar and upload callbacks.
		subWebview.setWebChromeClient(new ExmobiWebChromeClient(owner));
		subWebview.setWebViewClient(new ChildPageClient(this, subWebview));
		
		rl.addView(subWebview);
		
		// Handing the new web view back through the transport and sending resultMsg makes the
		// engine load the requested page into it. Returning true then confirms that a window was
		// created.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(subWebview);
		resultMsg.sendToTarget();
		
		Animation slidInAni = AnimationUtils.loadAnimation(AppContext.getContext(), AndroidUtils.getResId(AppContext.getContext(), "R.anim.exmobi_slide_left_in"));
		subWebviewContainer.startAnimation(slidInAni);
		
		// The text label runs ExitAppClickListener, while the arrow runs ChildWebViewCloseListener
		// with this popup's container and web view.
		textView.setOnClickListener(new ExitAppClickListener(this));
		
		arrow.setOnClickListener(new ChildWebViewCloseListener(this, subWebviewContainer, subWebview));
		
		return true;
	}
	
	@Override
	public void onHideCustomView() {
		// A static flag, so it covers every ExmobiWebView and not just this owner.
		ExmobiWebView.fullscreenActive = false;
		
		// parentView is captured lazily from the web view's current parent. This works only while
		// the web view is still attached there.
		if (owner.parentView == null)
			owner.parentView = (ViewGroup) owner.webView.getParent();
		ViewGroup.LayoutParams params = owner.parentView.getLayoutParams();
		// Returns to the page's own screenOrientation if it sets one. Otherwise it releases the
		// landscape lock set by onShowCustomView.
		if (owner.getPage().screenOrientation != null && owner.getPage().screenOrientation.length() > 0)
		{
			AndroidUtils.setScreenOrientation(owner.getPage().screenOrientation);
		}
		else
		{
			AndroidUtils.resetScreenOrientation();
		}
		
		// Acts only while a custom view is showing, so a repeated hide changes nothing beyond the
		// flag and the orientation.
		if (owner.customView != null)
		{
			owner.parentView.removeView(owner.customView);
			owner.customView = null;
			
			if (owner.webView != null)
				owner.parentView.addView(owner.webView);
			
			// Tells the engine the fullscreen view is gone. customViewCallback was stored by
			// onShowCustomView together with customView.
			owner.customViewCallback.onCustomViewHidden();
		}
		
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	{
		// The title comes from the exmobi_res_msg_tip string resource, and the message is the
		// page's alert text.
		String title = ResUtil.getString("exmobi_res_msg_tip", view.getContext());
		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
		b.setMessage(message);
		b.setTitle(title);
		// Cancelable, so the back key or a touch outside goes to AlertCancelListener, which holds
		// the same JsResult as the OK button.
		b.setCancelable(true);
		b.setPositiveButton(android.R.string.ok,
				new AlertConfirmListener(this, result));
		b.setOnCancelListener(
				new AlertCancelListener(this, result));
		b.setOnKeyListener(new AlertKeyListener(this, result));
		b.create();
		b.show();			
		// Returning true tells the WebView the alert is handled here, so it does not show its own
		// dialog.
		return true;
	}
	
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		String url = view.getUrl();			
		// Same-page test: the url contains lastUrl and either has a # or equals it, or it contains
		// lastUrlExceptSection and has a #. Example: after a.html#x finishes, lastUrl is a.html#x
		// and lastUrlExceptSection is a.html. A later a.html#y then matches the second case, and
		// only the base handling runs.
		if (url != null && url.length() > 0 &&
		     ((url.indexOf(lastUrl) >= 0 && (url.indexOf("#") > 0 || url.equals(lastUrl))) || 
		     (url.indexOf(lastUrlExceptSection) >= 0 && url.indexOf("#") > 0))) {
			super.onProgressChanged(view, newProgress);
		} else {
			// Only a load of a new url that reaches 100 records the url and calls onPlusReady.
			// This happens once per document rather than on every progress step.
			if (url != null && url.length() > 0 && newProgress == 100)
			{
				lastUrl = view.getUrl();
				lastUrlExceptSection = view.getUrl();
				if (lastUrl.indexOf("#") >= 0)
				{
					lastUrlExceptSection = lastUrlExceptSection.substring(0, lastUrl.indexOf("#"));
				}
				
				owner.onPlusReady();					
			}

			// html5Page is looked up lazily. When none is found, showProgressBar keeps whatever
			// value it already had.
			if (owner.html5Page == null)
				owner.findHtml5Page();
			
			if (owner.html5Page != null)
				owner.showProgressBar = owner.html5Page.isShowProgress();
			if (owner.showProgressBar) {
				// At 100 the bar is hidden; any lower value shows it and sets its progress.
				if (newProgress >= 100) {
					owner.progressBar.setVisibility(View.GONE);
				} else {
					if (owner.progressBar.getVisibility() == View.GONE) {
						owner.progressBar.setVisibility(View.VISIBLE);
					}
					owner.progressBar.setProgress(newProgress);
				}
			}else{
				owner.progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	@Override
	public void onShowCustomView(View view, final CustomViewCallback cb){
		// The flag is set before the check below, so it is on even when this request is refused
		// because a custom view is already showing.
		ExmobiWebView.fullscreenActive = true;
		
		if (owner.parentView == null)
			owner.parentView = (ViewGroup) owner.webView.getParent();
		
		Activity activity = (Activity)AppContext.getContext();	
		// Landscape is forced for every fullscreen request, including a refused one.
		// onHideCustomView puts the orientation back.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Only one custom view is allowed at a time; a second request is told straight away that
		// its view is hidden.
		if (owner.customView != null)
		{
			cb.onCustomViewHidden();
		}
		else
		{
			// The parent's width and height are set to MATCH_PARENT so the custom view can cover
			// the whole area.
			ViewGroup.LayoutParams params = owner.parentView.getLayoutParams();
			
			DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			
			// The web view is taken out so the custom view takes its place; onHideCustomView adds
			// it back.
			if (owner.webView != null)
				owner.parentView.removeView(owner.webView);
			
			// Added at 0,0 with AbsoluteLayout params. An exception from addView is ignored, and
			// the view and callback are still recorded below, so a later hide still runs.
			try
			{
				owner.parentView.addView(view, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
			}
			catch (Exception e)
			{
			}
			
			owner.customView = view;
			owner.customViewCallback = cb;
			
		}
	}
	
	
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// This callback takes a Uri[] answer. Setting it and clearing the single-Uri one ensures
		// that the cancel listener and the picker answer only the pending request.
		ExmobiWebView.uploadMessageAboveL = filePathCallback;
		ExmobiWebView.uploadMessage = null;
		openFileChooser();
		return true;
	}
	
	/**
	 * Shows a chooser whose three items come from the exmobi_mam_html5_camera,
	 * exmobi_mam_html5_photoupload and exmobi_mam_html5_fileupload string resources, in that
	 * order. ImagePickerDialogListener handles the item picked, and FileChooserCancelListener
	 * handles a dismissal with no choice.
	 */
	public void openFileChooser() {

		MyAlertDialogEx dlg = new MyAlertDialogEx(
				AppContext
						.getContext(),
				new String[] {
						AppContext
								.getContext()
								.getResources()
								.getString(
										AndroidUtils
												.getResId(AppContext
														.getContext(),
														"R.string.exmobi_mam_html5_camera")),
						AppContext
								.getContext()
								.getResources()
								.getString(
										AndroidUtils
												.getResId(AppContext
														.getContext(),
														"R.string.exmobi_mam_html5_photoupload")),
						AppContext
								.getContext()
								.getResources()
								.getString(
										AndroidUtils
												.getResId(AppContext
														.getContext(),
														"R.string.exmobi_mam_html5_fileupload")) });

		dlg.setItemListener(new ImagePickerDialogListener(this));

		dlg
				.setTitle(AppContext
						.getContext()
						.getResources()
						.getString(
								AndroidUtils
										.getResId(
												AppContext
														.getContext(),
												"R.string.exmobi_mam_html5_selectupload")));
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(AndroidUtils.getResId(
				AppContext.getContext(),
				"R.style.exmobi_mam_html5_AnimationList"));
		dlg.show();
		// The cancel listener is attached after show(). It answers whichever upload callback is
		// pending with null.
		dlg.setOnCancelListener(new FileChooserCancelListener(this));

	}   

	/**
	 * Takes a single-Uri callback; it is stored and the Uri[] one is cleared before the same
	 * chooser opens.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		ExmobiWebView.uploadMessage = uploadMsg;
		ExmobiWebView.uploadMessageAboveL = null;
		openFileChooser();
	}
	
	/**
	 * Same as the two-argument form, with an extra capture argument.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		ExmobiWebView.uploadMessage = uploadMsg;
		ExmobiWebView.uploadMessageAboveL = null;
		openFileChooser();
	}
	
	/**
	 * Lets the web view client reset the same-page test used by onProgressChanged.
	 */
	public void setLastUrl(String url)
	{
		lastUrl = url;
	}
	public void setLastUrlExceptSection(String url)
	{
		lastUrlExceptSection = url;
	}
	
}
