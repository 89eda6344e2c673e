/*
 * Base activity for the app's main screens. onCreate sets up logging, orientation, the subclass
 * layout, the title-bar views and a shared main-thread Handler. Subclasses later call initBiz to
 * start the screen lock, MDM, push, location and an install broadcast receiver. Almost all
 * asynchronous work ends up in mHandler: network replies from sendHttpMsg arrive with what set to
 * the response's message number, and delayed navigation, download completions and background
 * checks post their own codes. Each message goes first to the subclass's initHandler(Message) and
 * then to the built-in switch. The startup-image reply reconciles a local table and image folder
 * with the list sent by the server.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.LoadingImageDbHelper;
import com.welmerex.loc.broadcast.LocalService;
import com.welmerex.loc.model.XLocConfig;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.mdm.OutCallbackListener;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.export.LoginResultInfo;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.export.SettingInfo;
import com.welmerex.mobileark.localability.JsActivityResults;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.ImageInfo;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.ServerSet;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlEvent;
import com.welmerex.mobileark.net.event.more.LocationReportEvent;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.LocationInfo;
import com.welmerex.mobileark.net.obj.LocationPolicy;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.net.rsp.GetStartupImageRsp;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.mobileark.net.rsp.more.LocationReportRsp;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.receiver.MyBroadCastReceiver;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.im.ImShareActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;
import com.welmerex.mobileark.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.mobileark.ui.activity.more.MineFeedbackActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleMessageActivity;
import com.welmerex.mobileark.ui.activity.workcircle.ShowWorkCirleActivity;
import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.welmerex.mobileark.ui.widget.FhProgressDialog;
import com.welmerex.mobileark.watchdog.service.LockService;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mobileark.watchdog.service.ScreenObserver;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.push.util.PushAppInstall;
import com.welmerex.push.util.PushBiz;
import com.welmerex.pushsdk.PushManager;
import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.StringUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sangfor.ssl.SangforAuth;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Subclasses must supply initLayout, which runs before any view lookup, and initHandler(Message),
 * which sees every handler message before the switch in this class does.
 */
public abstract class BaseMainActivity extends FragmentActivity {
	private static final String TAG = BaseMainActivity.class.getSimpleName();

	public ImageView backImage;
	public TextView titleText;

	/**
	 * Created lazily by showProgressBar and then reused; it stays null until the first show, and
	 * hideProgressBar and isProgressBarShown both allow for that.
	 */
	public FhProgressDialog mProgressBar = null;

	private static final int LOGOUT_MSGNO = 130;
	protected TextView mobark_img_num;
	protected ImageView mobark_img_first;
	protected ImageView mobark_img_second;
	protected ImageView mobark_img_third;

	private static final int EXIT_MSGNO = 200;
	private static final int GOPUSHLIST_MSGNO = 131;// 进入系统消息列表
	private static final int OPENALERT_APPINSTALL_MSGNO = 132;
	private static final int GOEVENTLIST_MSGNO = 133;// 进入提醒列表
	public static final int GETAPPDOWNURL_MSGNO = 134;// 消息app下载
	private static final int GONOTICELIST_MSGNO = 135;
	private static final int GOCHANNELLIST_MSGNO = 136;
	private static final int GOMESSAGETAB_MSGNO = 137;// 进入消息对话页面
	private static final int GOSUGGESTION_MSGNO = 144;// 提交建议
	private static final int GOWORKCIRLESHARE_MSGNO = 145;
	private static final int GOQUANZI_MSGNO = 146;// 进入圈子消息页
	private static final int SPRITEAPP_MSGNO = 147;// 平台离线，应用发送消息给已经打开的应用
	private static final int GODOCLIST_MSGNO = 148;// 进入文档库的目录
	private static final int GOIM_SHARE_MSGNO = 8194;// 分享到聊天界面
	/**
	 * These codes share one handler with the subclass's own codes, and both switches see every
	 * message, so a subclass code equal to one of these would make both sides act on it.
	 */
	private static final int RESTARTPAGEBYID_MSGNO = 8193;
	private static final int GET_TASK_SETTING = 4233;

	protected boolean isSso;
	private ScreenObserver mScreenObserver;

	/**
	 * Built in onCreate with the no-argument constructor, so it is bound to the main looper;
	 * background threads and HTTP callbacks post here to reach the UI thread.
	 */
	protected Handler mHandler = null;
	private static final int BAIDULOC_EVE = 129;

	/**
	 * Set when a CLOSE_MAINACTIVITY request returns OK; it makes EXIT_MSGNO run the re-login
	 * instead of going to the home screen.
	 */
	boolean isDoReLogin = false;
	/**
	 * Filled by checkScreenLock; initMdm and the screen observer read it, so checkScreenLock has
	 * to run before either of them.
	 */
	SharedPreferencesHelper sph = null;
	/**
	 * Lock-service intent built in checkScreenLock, then started or stopped by MDM setup, the
	 * screen observer and the device-admin result.
	 */
	Intent intentService;

	private NotificationManager mNotificationManager;

	/**
	 * Request code whose OK result logs out and then re-logs in.
	 */
	public static final int CLOSE_MAINACTIVITY = 999;
	/**
	 * Request code for the device-admin activation that initMdm starts; its OK result starts the
	 * lock service and collects app states.
	 */
	public static final int RESAULT_ENABLE = 4;

	/**
	 * Replaced by each successful startup-image reply; the default list is handled the same way
	 * but is read from the reply separately.
	 */
	ArrayList<ImageInfo> imageLists = new ArrayList<ImageInfo>();
	ArrayList<ImageInfo> defaultImageLists = new ArrayList<ImageInfo>();

	// 初始化启动图
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created at the end of onCreate with version 3; only the startup-image reply opens a database
	 * from it.
	 */
	LoadingImageDbHelper loadingImageDbHelper = null;
	SQLiteDatabase db = null;
	/**
	 * Pending rows keyed by the save path of each image being downloaded. The download callback
	 * receives only the File, so it looks its row up by absolute path before asking the handler to
	 * insert it.
	 */
	private HashMap<String, ContentValues> defaultImage = new HashMap<String, ContentValues>();
	private HttpHandler<File> downHandler;

	/**
	 * Posted by a finished download, with the row to insert as its object.
	 */
	private static final int INSERT_DB = 4240;
	private MyBroadCastReceiver noticeBroadcastReciver;
	/**
	 * Milliseconds since the epoch, taken at the start of onCreate; it is protected and not read
	 * in this class.
	 */
	protected long initStartTime;
	/**
	 * 初始化UAA
	 */
	private void initUAA() {
		ArkSysLogUtil.getInstance().getLogger().d("UAA INIT");
		// UAA设置初始化
		MobileArkUAAAgent agent = MobileArkUAAAgent
				.getInstance(getApplicationContext());
		// The file and console logging switches are taken from ConfigUtil, so UAA logging follows
		// the same settings as the rest of the app.
		agent.initLog("UAALog", AppConstant.getUAALogRootPath(),
				ConfigUtil.getInstance().LOG_ENABLE_FILE,
				ConfigUtil.getInstance().LOG_ENABLE_CONSOLE);
		// Server address and organisation id come from the saved settings; the port is passed on
		// as a string.
		OaSetInfo info = ServerSet.getSettingInfo(getApplicationContext());
		PackageManager manager = null;
		PackageInfo AppInfo = null;
		manager = this.getPackageManager();
		try {
			AppInfo = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The client is identified by its own package name and the version name read from its
		// package info just above.
		agent.init(MobileArkUAAAgent.HttpType.HTTPS, info.getIp(), String.valueOf(info.getPort()),
				info.getEcid(), getPackageName(), AppInfo.versionName, 30, "2");
		UAANickNames.getInstance();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken right after super.onCreate, so the recorded start covers all setup below,
		// including UAA.
		initStartTime= new Date().getTime();
		initUAA();
		ArkSysLogUtil.getInstance().getLogger().d("onCreate start init");
		ActivityUtil.setNoTitle(this);
		CircleUtils.StatusBarLightModeWhiteBg(this);
		// Pads are locked to landscape. HD phones follow PHONEHD_SCREEN_TYPE: "all" locks whatever
		// orientation the screen has now, and a value matching none of the three leaves the
		// request untouched. All other phones are locked to portrait.
		if (ActivityUtil.isPad(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (ActivityUtil.isPhoneHD(this)) {
			if (ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE.equals("all")) {
				if (Utils.isScreenOriatationPortrait(this))
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else{
				     this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else if (ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE
					.equals("portrait")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE
					.equals("landscape")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Kept so that checkLogin can move the task to the back once after an SSO start.
		this.isSso = this.getIntent().getBooleanExtra("isSso", false);

		AppConstant.isNeedUpdateFace = false;

		// initLayout has to set the content view before findAllButton, or the findViewById lookups
		// return null. The handler is built before anything in this activity can post to it.
		this.initLayout();
		this.initHandler();

		findAllButton();
		initButtonCallBack();

		// Registered on the screen stack so popAllActivityExceptOne can close this screen;
		// onDestroy pops it out again.
		ActivityManager.getScreenManager().pushActivity(this);

		// Only stores the NotificationManager in mNotificationManager, which onResume uses, so
		// this call has to stay in onCreate.
		cancelNotity();
		loadingImageDbHelper = new LoadingImageDbHelper(
				"LoadingImg.db", null,
				3);
	}

	/**
	 * Must set the content view; it runs before the title-bar views are looked up.
	 */
	public abstract void initLayout();

	@Override
	protected void onStart() {
		// The application context is published again on every start, before super.onStart.
		Global.getInstance().setContext(getApplicationContext());
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Each time the screen comes back, every notification of this app and of the push SDK is
		// cleared.
		mNotificationManager.cancelAll();
		PushManager.getPushInstance().cleanallNotification(
				getApplicationContext());
		super.onResume();
	}

	/**
	 * Null-safe, so a layout without the title view simply skips the text.
	 */
	protected void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/**
	 * 设置标题文字
	 * 
	 * @param resid 标题字符串资源id
	 */
	@Override
	public void setTitle(int resid) {
		setTitle(getResources().getString(resid));
	}

	/**
	 * 右边两个按钮展示
	 */
	protected void showRightBtnLayout() {
		// mobark_img_first and mobark_img_second must exist in the layout; these show and hide
		// helpers do not check for null.
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_second.setVisibility(View.VISIBLE);
	}

	/**
	 * 左边返回按钮展示
	 */
	protected void showLeftBtnLayout() {
		backImage.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏右边两个按钮
	 */
	protected void hideRightBtnLayout() {
		mobark_img_first.setVisibility(View.GONE);
		mobark_img_second.setVisibility(View.GONE);
	}

	protected void showThirdBtnLayout() {
		mobark_img_third.setVisibility(View.VISIBLE);
	}

	protected void showThirdBtnLayout(int resid) {
		mobark_img_third.setImageResource(resid);
		mobark_img_third.setVisibility(View.VISIBLE);
	}

	protected void hideThirdTtnLayout() {
		mobark_img_third.setVisibility(View.GONE);
	}

	/**
	 * Kept only as an override point; every key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按钮回调实现
	 */
	public void findAllButton() {
		// Any of these stays null when the layout lacks the id; only backImage and titleText are
		// checked before use.
		this.backImage = (ImageView) findViewById(R.id.mobark_img_backmenu);
		this.titleText = (TextView) findViewById(R.id.mobark_maintitle);

		this.mobark_img_first = (ImageView) findViewById(R.id.mobark_img_first);
		this.mobark_img_second = (ImageView) findViewById(R.id.mobark_img_second);
		this.mobark_img_third = (ImageView) findViewById(R.id.mobark_img_third);
		this.mobark_img_num = (TextView) findViewById(R.id.mobark_img_num);

	}

	public void initButtonCallBack() {

		// Back dismisses the progress dialog before finishing, so the dialog is not left showing
		// over a closing screen.
		if (backImage != null) {
			backImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					hideProgressBar();
					finish();
				}
			});
		}
	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The subclass sees every message first, including the codes handled below, so a
				// subclass can act on the same code as the base switch.
				initHandler(msg);
				switch (msg.what) {
				// Wraps a single LocationInfo in a list and reports it; the reply comes back
				// through sendHttpMsg under the response's own message number.
				case BAIDULOC_EVE:
					if (msg != null && msg.obj != null
							&& msg.obj instanceof LocationInfo) {
						LocationInfo obj = (LocationInfo) msg.obj;
						// 启动线程通知服务器位置信息
						try {
							ArrayList<LocationInfo> mLocationInfos = new ArrayList<LocationInfo>();
							mLocationInfos.add(obj);
							LocationReportEvent localReq = new LocationReportEvent(
									mLocationInfos, BaseMainActivity.this);
							LocationReportRsp localRsp = new LocationReportRsp();
							sendHttpMsg(localReq, localRsp);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					break;
				case LOGOUT_MSGNO:
					// The logout request runs on a background thread while finally queues
					// EXIT_MSGNO at once, so the screen exits without waiting for the logout
					// reply.
					try {
						new Thread() {
							public void run() {
								try {
									LogoutReqEvent event = new LogoutReqEvent();
									LogoutRsp logoutrsp = new LogoutRsp();
									sendHttpMsg(event, logoutrsp);
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();

					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						mHandler.sendEmptyMessage(EXIT_MSGNO);
					}
					break;
				case EXIT_MSGNO:
					// Without a pending re-login, the home-screen intent only puts the app in the
					// background; its activities stay alive.
					if (!isDoReLogin) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_HOME);
						startActivity(intent);

					} else {
						Utils.doRelogin(BaseMainActivity.this);
					}
					break;
				// The navigation cases below share one pattern: on pads the page is opened by its
				// string id through startPageById, and on phones the matching activity is started
				// in a new task.
				case GOPUSHLIST_MSGNO:
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						ActivityUtil.startPageById(BaseMainActivity.this,
								"mobileark_pushlist", null);

					} else {
						Intent it = new Intent(BaseMainActivity.this,
								SysMsgActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
					break;
				case GOEVENTLIST_MSGNO:
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						ActivityUtil.startPageById(BaseMainActivity.this,
								"mobileark_pusheventlist", null);
					} else {
						Intent it = new Intent(BaseMainActivity.this,
								RemindUndoActivity.class);
						it.putExtra("from", "broadcast");
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
					break;
				// The channel code is read from the intent that launched this activity, so it
				// reflects the original start extras.
				case GOCHANNELLIST_MSGNO:
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						ActivityUtil
								.startPageById(
										BaseMainActivity.this,
										"mobileark_channelnoticelist",
										BaseMainActivity.this.getIntent()
												.getStringExtra("channelcode"));
					} else {
						Intent it = new Intent(BaseMainActivity.this,
								ContentListActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("channelcode", BaseMainActivity.this
								.getIntent().getStringExtra("channelcode"));
						startActivity(it);
					}
					break;
				case GONOTICELIST_MSGNO:
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						ActivityUtil.startPageById(BaseMainActivity.this,
								"mobileark_pushnoticelist", null);
					} else {
						NoticeActivity.startThis(BaseMainActivity.this, "push");
					}
					break;
				// Handled on phones only; pads ignore this code. Every launch extra is copied, and
				// the action and MIME type are rebuilt from the ACTION_TYPE and oldtype extras.
				case GOIM_SHARE_MSGNO:
					if (!ActivityUtil.isPad(BaseMainActivity.this)) {
						Intent it = new Intent(BaseMainActivity.this,
								ImShareActivity.class);
						it.putExtra("Share_ACTION", true);
						it.putExtras(BaseMainActivity.this.getIntent()
								.getExtras());
						String action = BaseMainActivity.this.getIntent()
								.getStringExtra("ACTION_TYPE");
						it.setAction(action);
						String type = BaseMainActivity.this.getIntent()
								.getStringExtra("oldtype");
						it.setType(BaseMainActivity.this.getIntent()
								.getStringExtra("oldtype"));
						startActivity(it);
					}
					break;
				// Same forwarding as the chat share, but into the work-circle screen.
				case GOWORKCIRLESHARE_MSGNO:
					if (!ActivityUtil.isPad(BaseMainActivity.this)) {
						Intent it = new Intent(BaseMainActivity.this,
								ShowWorkCirleActivity.class);
						it.putExtra("Share_ACTION", true);
						it.putExtras(BaseMainActivity.this.getIntent()
								.getExtras());
						String action = BaseMainActivity.this.getIntent()
								.getStringExtra("ACTION_TYPE");
						it.setAction(action);
						String type = BaseMainActivity.this.getIntent()
								.getStringExtra("oldtype");
						it.setType(BaseMainActivity.this.getIntent()
								.getStringExtra("oldtype"));
						startActivity(it);
					}
					break;
				case GOQUANZI_MSGNO:

					if (!ActivityUtil.isPad(BaseMainActivity.this)) {
						Intent it = new Intent(BaseMainActivity.this,
								CircleMessageActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
					break;

				case GOMESSAGETAB_MSGNO:

					// Casts this activity to the concrete main screen, so it works only when the
					// running subclass is MainPadActivity on pads and MainActivity on phones.
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						((MainPadActivity) BaseMainActivity.this)
								.selectTab("message");
					} else {

						((MainActivity) BaseMainActivity.this)
								.selectTab("message");
					}
					break;

				case GOSUGGESTION_MSGNO:
					if (ActivityUtil.isPad(BaseMainActivity.this)) {
						ActivityUtil.startPageById(BaseMainActivity.this,
								"mobileark_suggestion", null);
					} else {
						Intent it = new Intent(BaseMainActivity.this,
								MineFeedbackActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
					break;

				// Stores the pushed app in appPush so that the 1028 reply can fill in its id and
				// version, then requests the download URL off the main thread.
				case GETAPPDOWNURL_MSGNO:
					// 移动模块推送下来的新版本
					Object ob = msg.obj;
					if (ob instanceof PushAppInstall) {
						appPush = (PushAppInstall) ob;
						if (appPush != null) {
							new Thread() {
								public void run() {
									try {
										GetAppDownloadUrlEvent appReq = new GetAppDownloadUrlEvent(
												appPush.getAppid(),
												appPush.getAppType(),
												appPush.getAppVersion());
										GetAppDownloadUrlRsp appRsp = new GetAppDownloadUrlRsp();
										sendHttpMsg(appReq, appRsp);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
					}
					break;
				case 1028:// 应用下载地址响应
					// Handles the reply to the request above. A non-OK reply shows the server
					// message if there is one; an OK reply with a URL is parsed into an
					// AppDataInfo and the download starts.
					if (msg.obj instanceof GetAppDownloadUrlRsp) {
						GetAppDownloadUrlRsp cir = (GetAppDownloadUrlRsp) msg.obj;
						if (cir.isOK()) {
							if (cir.downloadurl != null) {
								AppDataInfo item = new AppDataInfo();
								if (appPush != null) {
									item.appid_ = appPush.getAppid();
									item.serversion_ = appPush.getAppVersion();
								}
								cir.parseAppDataInfo(item);

								AppBiz.doDownloadApp(
										BaseMainActivity.this, item, true,
										false, true, true);
							}
						} else {
							String resultmessage = cir.getResultmessage();
							if (StringUtils.isNotEmpty(resultmessage)) {
								Toast.makeText(BaseMainActivity.this,
										resultmessage, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
					break;
				case OPENALERT_APPINSTALL_MSGNO:
					// Posted by initOtherAction when the launch intent carries a PushAppInstall in
					// its data extra; it shows the install prompt.
					Object obj = msg.obj;
					if (obj instanceof PushAppInstall) {
						PushAppInstall app = (PushAppInstall) obj;
						PushBiz.showDialog(BaseMainActivity.this, app);
					}
					break;
				case 1071:// 启动图列表响应
					// Reconciles the local startup images with the server. All server ids, normal
					// and default, form one set; local ids missing from it lose both file and row,
					// and server images with no local row are downloaded. For example, local {A,
					// B} and server {B, C} delete A and download C, and B is left alone.
					if (msg.obj instanceof GetStartupImageRsp) {
						GetStartupImageRsp rsp = (GetStartupImageRsp) msg.obj;
						if (rsp.isOK()) {
							Log.e("ImageId", "StartupImage********==========="
									+ rsp.getImageList().size());
							imageLists = rsp.getImageList();
							defaultImageLists = rsp.getDefaultImageLists();
							Log.e("defaultImage",
									"StartupImage********==========="
											+ defaultImageLists.size());
							// Opens the writable database from the helper created in onCreate; the
							// later INSERT_DB messages reuse it.
							db = loadingImageDbHelper.getWritableDatabase("");
							if (db != null) {
								ArrayList<String> loadingImageIdList = getLoadingImageId();
								ArrayList<String> loadingImageIdNet = new ArrayList<>();
								ContentValues contentValues = null;
								// Both lists feed one id set, so a default image is never treated
								// as removed.
								for (int i = 0; i < imageLists.size(); i++) {
									loadingImageIdNet.add(imageLists.get(i)
											.getImageId());
								}
								for (int i = 0; i < defaultImageLists.size(); i++) {
									loadingImageIdNet
											.add(defaultImageLists.get(i)
													.getImageId());
								}
								// 删除服务器已不再下发的本地启动图
								for (int i = 0; i < loadingImageIdList.size(); i++) {
									if (!loadingImageIdNet
											.contains(loadingImageIdList.get(i))) {
										StringBuilder path = new StringBuilder();
										// Files live at the loading_img_files directory plus "/"
										// plus imageId plus ".jpg", so id img7 maps to
										// .../img7.jpg; the download code below builds paths the
										// same way.
										path.append(
												Utils.getSysDirectory("loading_img_files"))
												.append("/")
												.append(loadingImageIdList
														.get(i)).append(".jpg");
										String fileSaveUrl = path.toString();
										
										File f = new File(fileSaveUrl);
										if (f.exists()) {
											f.delete();
										}

										db.delete(
												"loading_img",
												"imageId = ?",
												new String[] { loadingImageIdList
														.get(i) });

									}
								}
								// Only images with no row yet are fetched. A row is written only
								// after a download succeeds, so a failed download leaves no row
								// and is tried again on the next reply.
								for (int i = 0; i < imageLists.size(); i++) {
									ImageInfo image = imageLists.get(i);
									if (!loadingImageIdList.contains(image
											.getImageId())) {
										FinalHttp fh = new FinalHttp();
										StringBuilder path = new StringBuilder();
										contentValues = new ContentValues();
										contentValues.clear();
										if (StringUtils.isNotEmpty(image
												.getImageId())) {
											contentValues.put("imageId",
													image.getImageId());
										}

										if (StringUtils.isNotEmpty(image
												.getImageId())) {
											contentValues.put("imageType",
													image.getType());
										}
										if (StringUtils.isNotEmpty(image
												.getImageId())) {
											contentValues.put("flat",
													image.getFlat());
										}

										// Start and end times are stored only when present, so a
										// missing one is absent from the row rather than stored as
										// an empty string.
										if (StringUtils.isNotEmpty(image
												.getStartTime())) {
											contentValues.put("startTime",
													image.getStartTime());
										}

										if (StringUtils.isNotEmpty(image
												.getEndTime())) {
											contentValues.put("endTime",
													image.getEndTime());
										}
										path.append(
												Utils.getSysDirectory("loading_img_files"))
												.append("/")
												.append(image.getImageId())
												.append(".jpg");
										String fileSaveUrl = path.toString();

										File f = new File(fileSaveUrl);
										// An empty file is created first when none exists at the
										// path, then the download targets that same path.
										if (!f.exists()) {
											FileUtils.createFile(fileSaveUrl,
													BaseMainActivity.this);
										}
										contentValues.put("imagePath",
												f.getAbsolutePath());
										// Keyed by the same path string that the success callback
										// looks up from the downloaded File.
										defaultImage.put(fileSaveUrl,
												contentValues);
										

										// downHandler keeps only the most recent download; each
										// new image overwrites it.
										downHandler = fh.download(
												Global.getInstance().getImageUrl(image.getImageUrl()),
												fileSaveUrl, false,
												new AjaxCallBack<File>() {

													@Override
													public void onStart() {
														super.onStart();
													}

													@Override
													public void onLoading(
															long count,
															long current) {

													}

													@Override
													public void onSuccess(
															File t,
															Header[] headers) {
														// Hands the row to the handler so the insert happens
														// on the main thread; onFailure inserts nothing.
														ContentValues contentValuesInsert = defaultImage
																.get(t.getAbsolutePath());
														Log.e("defaultImage==onSuccess",
																"onSuccess============================="
																		+ contentValuesInsert);
														Message msg = Message
																.obtain();
														msg.what = INSERT_DB;
														msg.obj = contentValuesInsert;
														mHandler.sendMessage(msg);
													}

													@Override
													public void onFailure(
															Throwable t,
															String strMsg) {
													}
												});
									}
								}
								// Default images follow the same steps, except that flat is stored
								// only when it is present.
								for (int i = 0; i < defaultImageLists.size(); i++) {
									ImageInfo image = defaultImageLists.get(i);
									if (!loadingImageIdList.contains(image
											.getImageId())) {
										FinalHttp fh = new FinalHttp();
										StringBuilder path = new StringBuilder();
										ContentValues defaultContentValues = new ContentValues();

										if (StringUtils.isNotEmpty(image
												.getImageId())) {
											defaultContentValues.put("imageId",
													image.getImageId());
										}
										if (StringUtils.isNotEmpty(image
												.getImageId())) {
											defaultContentValues.put(
													"imageType",
													image.getType());
										}

										if (StringUtils.isNotEmpty(image
												.getFlat())) {
											defaultContentValues.put("flat",
													image.getFlat());
										}

										if (StringUtils.isNotEmpty(image
												.getStartTime())) {
											defaultContentValues
													.put("startTime",
															image.getStartTime());
										}

										if (StringUtils.isNotEmpty(image
												.getEndTime())) {
											defaultContentValues.put("endTime",
													image.getEndTime());
										}

										path.append(
												Utils.getSysDirectory("loading_img_files"))
												.append("/")
												.append(image.getImageId())
												.append(".jpg");
										String fileSaveUrl = path.toString();

										File f = new File(fileSaveUrl);
										if (!f.exists()) {
											FileUtils.createFile(fileSaveUrl,
													BaseMainActivity.this);
										}
										defaultContentValues.put("imagePath",
												f.getAbsolutePath());
										defaultImage.put(fileSaveUrl,
												defaultContentValues);

										downHandler = fh.download(
												Global.getInstance().getImageUrl(image.getImageUrl()),
												fileSaveUrl, false,
												new AjaxCallBack<File>() {

													@Override
													public void onStart() {
														super.onStart();
													}

													@Override
													public void onLoading(
															long count,
															long current) {
													}

													@Override
													public void onSuccess(
															File t,
															Header[] headers) {
														Log.e("defaultImage==onSuccess",
																"onSuccess============================="
																		+ t.getAbsolutePath());
														ContentValues contentValuesInsert = defaultImage
																.get(t.getAbsolutePath());
														Log.e("defaultImage==onSuccess",
																"onSuccess============================="
																		+ contentValuesInsert);
														Message msg = Message
																.obtain();
														msg.what = INSERT_DB;
														msg.obj = contentValuesInsert;
														mHandler.sendMessage(msg);
													}

													@Override
													public void onFailure(
															Throwable t,
															String strMsg) {
													}

												});

									}
								}
							}
						}
					}
					break;
				case INSERT_DB:
					// Inserts the row queued by a finished download into the database that the
					// startup-image reply opened.
					db.insert("loading_img", null,
							(ContentValues) msg.obj);
					break;
				case SPRITEAPP_MSGNO:
					// The content is JSON naming the target app under its app key; a missing key
					// throws, and the catch below only logs it.
					String content = msg.obj.toString();
					if (StringUtils.isEmpty(content))
						break;
					try {
						JSONObject jsonObject = new JSONObject(content);
						String appId = jsonObject.getString("app");
						if (StringUtils.isEmpty(appId)) {
							Toast.makeText(BaseMainActivity.this,
									"appId 不能为空!", Toast.LENGTH_LONG).show();
							// Returns from handleMessage itself, not just from the switch.
							return;
						}
						String dirName = AppUtils
								.getAppInstalledFolderName(appId, "1");
						// An app counts as installed only when its folder holds app.json.
						String mAppJsonPath = Utils.getAppDirectory(dirName)
								.concat("app.json");
						if (!new File(mAppJsonPath).exists()) {
							Toast.makeText(BaseMainActivity.this,
									appId + " 应用未安装!", Toast.LENGTH_LONG).show();
							return;
						}
						// The original JSON is wrapped as the data of a notification, for example
						// {"type":"notification","data":{"app":"x"}}. An app that is already
						// running gets it pushed; otherwise the app is opened with it.
						JSONObject param = new JSONObject();
						param.put("type", "notification");
						param.put("data", jsonObject);
						if (FHSpriteUtil.isRunningApp(BaseMainActivity.this,
								appId) == null) {
							FHSpriteUtil.openApp(BaseMainActivity.this, appId,
									mAppJsonPath, param, null);
						} else {
							FHSpriteUtil.pushMessage(BaseMainActivity.this,
									param);
						}
					} catch (Exception ex) {
						ArkPushLogUtil.getInstance().getLogger()
								.d("offline exception: SPRITE " + ex.getMessage());
					}
					break;
				case GODOCLIST_MSGNO:
					// the document library at the folder the start named (InitUtil.setIntentExtras)
					Intent doc = new Intent(BaseMainActivity.this, EnterpriseDocActivity.class);
					doc.putExtra("folderid", BaseMainActivity.this.getIntent().getStringExtra("folderid"));
					startActivity(doc);
					break;
				case RESTARTPAGEBYID_MSGNO:
					// Posted by reDoOtherAction; replays a page start with the stored flag and
					// argument.
					StartPageCache cache = (StartPageCache) msg.obj;
					ActivityUtil.startPageById(BaseMainActivity.this, cache.flag,
							cache.arg);
					break;
				case GET_TASK_SETTING:
					// Posted by getUserStates once its background collection ends, so the fields
					// read by isEmpty are already filled.
					if (isEmpty()) {
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Carries a flag and an argument through a Message to RESTARTPAGEBYID_MSGNO.
	 */
	private class StartPageCache {
		String flag;
		Object arg;
	}

	/**
	 * Called with every message before the base switch; subclasses handle their own codes here,
	 * including replies routed through sendHttpMsg.
	 */
	public abstract void initHandler(Message msg);

	@Override
	protected void onDestroy() {
		// Dismissed first so the dialog does not outlive the window.
		hideProgressBar();
		ExmobiUtil.exit(getApplicationContext());
		try {
			// Unregistering throws when initBiz never registered the receiver; the exception is
			// only printed, so teardown continues.
			unregisterReceiver(noticeBroadcastReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The observer exists only after checkScreenLock has run.
		if (mScreenObserver != null)
			mScreenObserver.stopScreenStateUpdate();

		ActivityManager.getScreenManager().popActivityOut(this);
		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subclasses call this after creation. checkScreenLock must come before initMdm, which reads
	 * the sph and intentService it sets. Failures in MDM and push setup are printed and skipped so
	 * the rest still runs, and the receiver is registered last, with the handler already built.
	 */
	protected void initBiz() {

		initOtherAction();

		checkScreenLock();
		LockTask.isSso = isSso;

		// ExmobiUtil is started only when the worktable page is licensed, and any failure there is
		// ignored.
		if (MenuUtil.isLicensePage(BaseMainActivity.this, "worktable")) {
			try {
				ExmobiUtil.init(this, GlobalSet.BCS_URL,
						GlobalSet.BCSSSL_URL,
						ActivityUtil.isPad(BaseMainActivity.this));
			} catch (Exception e) {

			}
		}
		try {
			initMdm();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			initPush();
		} catch (Exception e) {
			e.printStackTrace();
		}

		initLoc();
		initBrocastReceiver();
	}

	private void initBrocastReceiver() {
		// Listens for this package's name followed by .com.fh.mobileark.appinstall, and hands the
		// receiver mHandler.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(getApplicationInfo().packageName
						+ ".com.fh.mobileark.appinstall");
		noticeBroadcastReciver = new MyBroadCastReceiver();
		noticeBroadcastReciver.setmHander(mHandler);

		this.registerReceiver(noticeBroadcastReciver, intentFilter);

	}

	/**
	 * The last pushed app for which a download URL was requested; read when the URL reply arrives.
	 */
	private PushAppInstall appPush;

	private void initOtherAction() {
		// 其他操作的跳转
		Intent intent = this.getIntent();
		if (intent != null && intent.getBooleanExtra("mobileark_pushlist",
				false)) {
			mHandler.sendEmptyMessageDelayed(GOPUSHLIST_MSGNO, 1000);
		} else if (intent != null
				&& intent.getBooleanExtra("mobileark_pusheventlist", false)) {
			mHandler.sendEmptyMessageDelayed(GOEVENTLIST_MSGNO, 1000);
		} else if (intent != null
				&& intent.getBooleanExtra("mobileark_pushnoticelist", false)) {
			mHandler.sendEmptyMessageDelayed(GONOTICELIST_MSGNO, 1000);
		} else if (intent != null
				&& intent.getBooleanExtra("mobileark_channelnoticelist", false)) {
			mHandler.sendEmptyMessageDelayed(GOCHANNELLIST_MSGNO, 1000);
		} else if (intent != null
				&& intent.getBooleanExtra("mobileark_messagechat", false)) {
			mHandler.sendEmptyMessageDelayed(GOMESSAGETAB_MSGNO, 1000);
		} else if (intent != null
				&& intent.getBooleanExtra("mobileark_suggestion", false)) {
			mHandler.sendEmptyMessageDelayed(GOSUGGESTION_MSGNO, 1000);
		} else if (intent != null
				&& intent.getBooleanExtra("Share_ACTION", false)) {
			mHandler.sendEmptyMessageDelayed(GOWORKCIRLESHARE_MSGNO, 1000);
		} else if (intent != null
				&& intent.getBooleanExtra("Im_Share_ACTION", false)) {
			mHandler.sendEmptyMessageDelayed(GOIM_SHARE_MSGNO, 1000);
		} else if (intent != null
				&& intent.getBooleanExtra("mobileark_quanzi", false)) {
			mHandler.sendEmptyMessageDelayed(GOQUANZI_MSGNO, 1000);
		} else if (intent != null
				&& intent.getBooleanExtra("mobileark_pushinstallapp", false)) {
			Serializable serializableExtra = intent
					.getSerializableExtra("data");
			if (serializableExtra != null
					&& serializableExtra instanceof PushAppInstall) {
				PushAppInstall app = (PushAppInstall) serializableExtra;
				Message msg = new Message();
				msg.what = OPENALERT_APPINSTALL_MSGNO;
				msg.obj = app;
				mHandler.sendMessageDelayed(msg, 1000);
			}
		} else if (intent != null
				&& intent.getBooleanExtra("mobileark_openspriteapp", false)) {
			// Passes the content extra on unchanged; SPRITEAPP_MSGNO parses it.
			String data = intent.getExtras().getString("content");
			Message msg = mHandler.obtainMessage();
			msg.what = SPRITEAPP_MSGNO;
			msg.obj = data;
			mHandler.sendMessageDelayed(msg, 1000);
		} else if (intent != null
				&& intent.getBooleanExtra("mobilearkstartDoclist", false)
				&& MenuUtil.isLicenseModule(this, "content")) {
			mHandler.sendEmptyMessageDelayed(GODOCLIST_MSGNO, 1000);
		}
	}

	/**
	 * Public entry for replaying a page start later; the flag and argument travel in a
	 * StartPageCache posted with a 500 ms delay.
	 */
	public void reDoOtherAction(String flag, Object arg) {
		StartPageCache cache = new StartPageCache();
		cache.flag = flag;
		cache.arg = arg;
		Message msg = new Message();
		msg.what = RESTARTPAGEBYID_MSGNO;
		msg.obj = cache;
		mHandler.sendMessageDelayed(msg, 500);
	}

	private void checkScreenLock() {
		// Sets sph and intentService for the later MDM setup and installs the screen observer; the
		// lock service starts here at once only when gesture lock is on.
		sph = SharedPreferencesHelper.getInstance(getApplicationContext());
		intentService = new Intent(this, LockService.class);
		 intentService.setAction("com.welmerex.mobileark.watchdog.service.FIRST_SERVICE");
		initScreenObserver();
		if (sph.getBoolean("isOpenHandLock", false)) {
					startService(intentService);
					LockTask.flag = true;
		}
	}

	private void initLoc() {
		// Location starts only when a policy with a location part exists and location is enabled.
		// The config file receives the server ip and port before LocalService starts, and
		// immediateLoc is added only for immediate location.
		Policy policy = GlobalSet.policy;
		if (policy != null) {
			LocationPolicy mLocationPolicy = policy.mLocationPolicy;
			if (mLocationPolicy != null) {
				if (mLocationPolicy.isLocation()) {
					// 设置配置信息
					OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
					XLocConfig.genConfigFile(mLocationPolicy, oaSet_.getIp(),
							"" + oaSet_.getPort(), BaseMainActivity.this);
					// 启动定位服务
					final Intent intent = new Intent(Intent.ACTION_RUN);
					intent.setClass(BaseMainActivity.this, LocalService.class);
					if (mLocationPolicy.isImmediatelyLocation()) {
						intent.putExtra("immediateLoc", true);
					}
					startService(intent);
					ArkSysLogUtil.getInstance().getLogger().d("LOC INIT");
				}
			}
		}

	}

	private void initPush() {

		ArkSysLogUtil.getInstance().getLogger().d("PUSH INIT");
		// Direct push needs an http or https PNS URL plus the TCP URL. Otherwise a configured VPN
		// push URL is used only when the VPN is shown and enabled in settings. In every other case
		// a toast reports the missing push server, but only when a session exists.
		if ((StringUtils.isNotEmpty(GlobalSet.PNS_URL)
				|| StringUtils.isNotEmpty(GlobalSet.PNSSSL_URL))
				&& StringUtils.isNotEmpty(GlobalSet.PNSTCP_URL)) {
			startPush(false);
		} else if (StringUtils.isNotEmpty(GlobalSet.PNS_URL_VPN)
				|| (StringUtils.isNotEmpty(GlobalSet.PNSSSL_URL_VPN)
				&& StringUtils.isNotEmpty(GlobalSet.PNSTCP_URL))) {
			OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
			if (!ConfigUtil.getInstance().VPN_HIDDEN
					&& "true".equals(oaSet_.getVpnsangforis())) {
				startPush(false);
			} else {
				if (StringUtils.isNotEmpty(GlobalSet.getSESSIONID())) {
					Toast.makeText(this, R.string.pns_server_is_null,
									Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (StringUtils.isNotEmpty(GlobalSet.getSESSIONID())) {
				Toast.makeText(this, R.string.pns_server_is_null,
								Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	private void startPush(boolean forcetcp){
		// The plain URL wins over the SSL one, so an empty PNS_URL falls back to PNSSSL_URL. With
		// the VPN shown and enabled, the VPN URLs replace them; the TCP URL is the same in both
		// branches.
		String pushurl = StringUtils.isNotEmpty(GlobalSet.PNS_URL) ? GlobalSet.PNS_URL : GlobalSet.PNSSSL_URL ;
		  String tcpurl =  GlobalSet.PNSTCP_URL  ;
		  OaSetInfo oaSet_ = Global.getInstance().getSettinfo();
			if (!ConfigUtil.getInstance().VPN_HIDDEN
					&& "true".equals(oaSet_.getVpnsangforis())) {
				 pushurl = StringUtils.isNotEmpty(GlobalSet.PNS_URL_VPN) ? GlobalSet.PNS_URL_VPN : GlobalSet.PNSSSL_URL_VPN ;
				 tcpurl = GlobalSet.PNSTCP_URL ;
				PushManager.getPushInstance().initPush(
						BaseMainActivity.this,
						pushurl, 
						tcpurl,
						false,
						true,
						StringUtil.areNotEmpty(AppConstant.ESN) ? AppConstant.ESN
								: "", ConfigUtil.getInstance().LOG_ENABLE_CONSOLE,
								ConfigUtil.getInstance().LOG_ENABLE_FILE);
			} else {

				PushManager.getPushInstance().initPush(
						BaseMainActivity.this,
						pushurl,
						tcpurl,
						false,
						true,
						StringUtil.areNotEmpty(AppConstant.ESN) ? AppConstant.ESN
								: "", 
								ConfigUtil.getInstance().LOG_ENABLE_CONSOLE,
								ConfigUtil.getInstance().LOG_ENABLE_FILE);

			}
			
			// A message with what 1 and a string shows that string as a toast; any other message
			// saves the direct push URL as pushPNSUrl.
			Handler callbackhandler = new Handler(){
				public void handleMessage(Message msg){
					String str = "";
					Object obj = msg.obj;
					if(msg.what == 1 && obj != null){
						str = (String)obj;
						Toast.makeText(BaseMainActivity.this, str, Toast.LENGTH_SHORT).show();
					}else{
						com.welmerex.pushsdk.utils.Utils.savePreference( Global
								.getInstance().getContext(), "pushPNSUrl",
								StringUtils.isNotEmpty(GlobalSet.PNS_URL) ? GlobalSet.PNS_URL
										: GlobalSet.PNSSSL_URL);
					}
					
				}
			};

			String hw_push_enable = getResources().getString(R.string.hw_push_enable);
			String xiaomi_push_enable = getResources().getString(R.string.xiaomi_push_enable);
			// forcetcp turns off both vendor channels; otherwise each channel is on unless its
			// resource string equals false, ignoring case.
			if(forcetcp){
				PushManager.getPushInstance().setSupportMIPushAblity(
						Global.getInstance().getContext(), false);
				PushManager.getPushInstance().setSupportHWPushAblity(
						Global.getInstance().getContext(), false);
			}else{
				PushManager.getPushInstance().setSupportMIPushAblity(
						Global.getInstance().getContext(), "false".equalsIgnoreCase(xiaomi_push_enable)?false:true);
				PushManager.getPushInstance().setSupportHWPushAblity(
						Global.getInstance().getContext(), "false".equalsIgnoreCase(hw_push_enable)?false:true);
			}

			// The service starts only after the channel switches above are set.
			PushManager.getPushInstance().startPushService(
					BaseMainActivity.this, callbackhandler, this);
	}

	private void stopPush() {
		PushManager.getPushInstance().stopPushService(BaseMainActivity.this);
	}

	private void initMdm() {
		// Configures the MDM engine with the server settings and ESN, and also hands it the policy
		// data when a policy exists.
		ArkSysLogUtil.getInstance().getLogger().d("MDM INIT");
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		SettingInfo setting = new SettingInfo();
		setting.setIp(settinfo.getIp());
		setting.setPort("" + settinfo.getPort());
		setting.setOrganization(settinfo.getEcid());
		MAEngineManager instance = MAEngineManager.getInstance();
		instance.init(this, setting);
		MAEngineManager.setMobarkEsn(Global.getInstance().getContext(),
				AppConstant.ESN);
		Policy policy = GlobalSet.policy;
		if (policy != null) {
			// The third argument is true only when a location policy exists and asks for immediate
			// location.
			LoginResultInfo loginResultInfo = new LoginResultInfo(
					policy.mobileconfigurl, policy.mobileconfigmd5,
					policy.mLocationPolicy != null
							&& policy.mLocationPolicy.mImmediatelyLocation);
			instance.setLoginResultInfo(loginResultInfo);
		}

		// On a wipe request, doSomething clears user data and returns to login, and
		// doclearIncludeSetting first clears the saved server settings as well.
		MAEngineManager.getInstance().getMdmAgent()
				.doBombSync(new OutCallbackListener() {
					@Override
					public void doSomething() {
						delDataFile();
					}

					@Override
					public void doclearIncludeSetting() {
						delSysDataFile();
						delDataFile();
					}
				});
		// A policy that needs no MDM stops it on a managed device. Otherwise a managed device
		// starts the lock service and collects app states, while an unmanaged one asks the user to
		// activate device admin, and the result is handled under RESAULT_ENABLE in
		// onActivityResult.
		if (policy != null) {
			if (policy.isNoNeedMdmManager()) {
				boolean isDeviceManaged = MAEngineManager.getInstance()
						.getMdmAgent().isDeviceManaged();
				if (isDeviceManaged) {
					// 去掉mdm
					MAEngineManager.getInstance().getMdmAgent().stopMDM();
				}
			} else {
				boolean isDeviceManaged = MAEngineManager.getInstance()
						.getMdmAgent().isDeviceManaged();
				if (isDeviceManaged) {
					// 对保密设备启动守护服务
					startService(intentService);
					ArkSysLogUtil.getInstance().getLogger()
							.d("MDM INIT SERVICE START");
					// 运行后台线程用于采集移动设备的黑名单程序信息
					getUserStates();
					// 上报终端的模块状态
					if (policy.isNeedUpdateMdmStatus()) {
						MAEngineManager.getInstance().getMdmAgent()
								.ReportmdmControl(true);
					}
					// Password policy, basic apps and whitelist run in that order; the first
					// failure skips the rest and is only printed.
					try {
						// 立刻检测并强制执行锁屏密码策略
						MAEngineManager.getInstance().getMdmAgent()
								.checkAndExecutePasswordPolicy();
						// 安装基础应用
						MAEngineManager.getInstance().getMdmAgent()
								.installMdmBasicApp();
						// 初始化微应用白名单列表
						MAEngineManager.getInstance().getMdmAgent()
								.initWhiteWhite(Global.getInstance().getContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// With gesture lock off, the lock service is stopped, and a start flagged
					// languageSet then returns without the activation request.
					if (!sph.getBoolean("isOpenHandLock", false)) {
						stopService(intentService);
						Intent it = getIntent();
						if (it != null
								&& it.getBooleanExtra("languageSet", false)) {
							return;
						}
					}
					// 拉起激活流程
					Intent intent = new Intent(
							DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
							new ComponentName(this, MDMAdminReceiver.class));
					startActivityForResult(intent, RESAULT_ENABLE);
				}
			}
		}
	}

	/**
	 * 向系统注册服务锁的广播 </br>
	 */
	private void initScreenObserver() {
		// Screen on restarts the lock service when the device is managed or gesture lock is on,
		// and sets dogFlag only when screemFlag is false and Flag is true. Screen off records the
		// lock time only when Flag and screemFlag are both true, then clears screemFlag and stops
		// the service.
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.observerScreenStateUpdate(new ScreenObserver.observerScreenStateUpdateListener() {

			@Override
			public void onScreenOn() {
				LockService.screenFlag = true;
				if (MAEngineManager.getInstance().getMdmAgent()
						.isDeviceManaged() || sph.getBoolean("isOpenHandLock", false)){
					startService(intentService);
				}
					LockTask.flag = false;
				if (LockTask.screemFlag == false && LockTask.Flag == true) {
					// 再次输入手势验证界面
					LockTask.dogFlag = true;
				} else {
					LockTask.dogFlag = false;
				}
			}

			@Override
			public void onScreenOff() {
				LockService.screenFlag = false;
				if (LockTask.Flag == true && LockTask.screemFlag == true) {
					// 记录锁屏时间
					BaseActivity.time = Calendar.getInstance().getTimeInMillis();
				} else {
					LockTask.dogFlag = false;
				}
				LockTask.screemFlag = false;
				stopService(intentService);
			}
		});
		// 强制手势密码且尚未开启手势解锁时弹出设置手势页面
		if (GlobalSet.ISPWDFORCED) {
			// In both this branch and the first-login branch below, the saved lock state is reset
			// and the gesture setup screen opens with IsFirstLogin set to true.
			if (!SharedPreferencesHelper.getInstance(this).getBoolean(
					"isOpenHandLock", false)) {
				SharedPreferencesHelper.getInstance(this).putBoolean(
						"isOpenHandLock", false);
				SharedPreferencesHelper.getInstance(this).putBoolean(
						"isloginshow", false);
				SharedPreferencesHelper.getInstance(this).putString(
						"password", "");
				Intent intent = new Intent(this, WatchDogMySelfActivity.class);
				intent.putExtra("IsFirstLogin", true);
				startActivity(intent);
			}
		} else {
			if (LockTask.isFirstLogin) {
				SharedPreferencesHelper.getInstance(this).putBoolean(
						"isOpenHandLock", false);
				SharedPreferencesHelper.getInstance(this).putBoolean(
						"isloginshow", false);
				SharedPreferencesHelper.getInstance(this).putString(
						"password", "");
				Intent intent = new Intent(this, WatchDogMySelfActivity.class);
				intent.putExtra("IsFirstLogin", true);
				startActivity(intent);
			} else {
				if (sph.getBoolean("isOpenHandLock", false)) {
				}
			}
		}
	}

	protected void checkLogin() {
		// 未登录
		if (StringUtils.isEmpty(GlobalSet.getSESSIONID())) {
			Intent it = new Intent(this, WelcomeActivity.class);
			it.putExtra("needAutoLogin", true);
			startActivity(it);
			ActivityManager.getScreenManager().popAllActivityExceptOne(
					WelcomeActivity.class);
		} else {
			// 如果是SSO登录，则直接返回客户端
			if (isSso) {
				moveTaskToBack(true);
				isSso = false;
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The HTML5 fragment sees every result first, so its JS abilities can receive their own
		// request codes.
		if (html5Fragment != null)
			JsActivityResults.onActivityResult(html5Fragment.mAbilityListener,
					requestCode, resultCode, data);
		// 安全设备拉起时的关闭方式 -------> 当安全设备启动关闭时，直接退出应用
		if (CLOSE_MAINACTIVITY == requestCode) {
			if (resultCode == RESULT_OK) {
				// 启动线程通知服务器登出
				isDoReLogin = true;
				mHandler.sendEmptyMessage(LOGOUT_MSGNO);
			}
		}
		// 响应激活安全设备的结果
		else if (RESAULT_ENABLE == requestCode) {
			if (resultCode == RESULT_OK) {
				// 启动守护线程
				startService(intentService);
				// 取得黑白名单
				getUserStates();
			}
		}
		// Codes 0 and 8 retry the full push setup; code 13, any other code and a non-OK result
		// force the app's own TCP channel through startPush(true).
		if (requestCode == 1000) {// 华为推送错误处理结果
			if (resultCode == RESULT_OK) {
				int result = data.getIntExtra("intent.extra.RESULT", 0);
				if (result == 0) {
					Log.e(TAG, "华为pushsdk 错误成功解决,开始重新注册");
					//重新初始化推送
					initPush();
				} else if (result == 13) {
					// 用户取消，改用自有推送通道
					Log.e(TAG, "华为pushsdk 解决错误过程被用户取消");
					startPush(true);
				} else if (result == 8) {
					// 系统内部发生错误,重试解决
					Log.e(TAG, "发生内部错误，重试可以解决");
					initPush();
				} else {
					Log.e(TAG,"未知返回码");
					startPush(true);
				}
			} else {
				Log.i(TAG, "调用解决方案发生错误");
				startPush(true);
			}
		}
	}

	private void cancelNotity() {
		// 取得NotificationManager
		mNotificationManager = (NotificationManager) getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Reads every imageId from loading_img. Any failure returns the ids read so far, possibly
	 * none, and then every server image looks new.
	 */
	private ArrayList<String> getLoadingImageId() {
		ArrayList<String> imageList = new ArrayList<String>();
		try {
			Cursor cursor = db.query("loading_img",
					null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					String imageId = cursor.getString(cursor
							.getColumnIndex("imageId"));
					Log.e("ImageId", "mainActivity********===========" + imageId);
					imageList.add(imageId);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
		}
		return imageList;
	}

	private String TopActivity = "";
	private String backapp = "";
	private String whiteApp = "";

	/**
	 * Runs only on API 21 and above. A background thread collects the top package and, when
	 * getMobiDMAgent returns true, the black and white app names, then posts GET_TASK_SETTING so
	 * the main thread reads them.
	 */
	public void getUserStates() {

		if (Build.VERSION.SDK_INT >= 21) {
			new Thread() {
				public void run() {
					// 当前激活app
					TopActivity = Utils.getTopActivePackages();
					if (MAEngineManager.getInstance().getMdmAgent()
							.getMobiDMAgent())
					{
						backapp = MAEngineManager.getInstance().getMdmAgent()
								.getBlackAppName();
						whiteApp = MAEngineManager.getInstance().getMdmAgent()
								.getWhiteAppName();
					}

					// 通知主线程处理采集结果
					mHandler.sendEmptyMessage(GET_TASK_SETTING);
				};
			}.start();

		}
	}

	/**
	 * True only when no top package was found, a black or white name exists, and whiteApp is not
	 * the empty-whitelist text. For example, an empty TopActivity with backapp "x" and an empty
	 * whiteApp gives true; any non-empty TopActivity gives false.
	 */
	private boolean isEmpty() {
		if (TextUtils.isEmpty(TopActivity)) {
			if (!TextUtils.isEmpty(backapp) || !TextUtils.isEmpty(whiteApp)) {
				if (!"application white list is empty".equals(whiteApp)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Null-safe, so it is false before the first showProgressBar call.
	 */
	public boolean isProgressBarShown() {
		return ((mProgressBar != null) && mProgressBar.isShowing());
	}

	protected void showToast(String tips) {
		// Skips empty text and screens that are finishing.
		if ((!isFinishing()) && StringUtils.isNotEmpty(tips)) {
			Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
		}
	}

	public void hideProgressBar() {
		try {
			if (mProgressBar != null && mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProgressBar() {
		// Creates the dialog once and shows it only when hidden, so repeated calls never open a
		// second one.
		if (mProgressBar == null) {
			mProgressBar = new FhProgressDialog(this);
		}
		if (!mProgressBar.isShowing()) {
			mProgressBar.show();
		}
	}

	protected void showNumTxt(int num) {
		// A count above zero shows the badge, so 3 shows "3"; zero or a negative count hides it.
		if (num > 0) {
			mobark_img_num.setText(num + "");
			mobark_img_num.setVisibility(View.VISIBLE);
		} else {
			mobark_img_num.setVisibility(View.GONE);
		}
	}

	/**
	 * Set by subclasses that host an HTML5 page; onActivityResult forwards results to it when it
	 * is not null.
	 */
	public Html5Fragment html5Fragment = null;

	public void delDataFile() {
		// Called by the wipe callbacks. It uninstalls the toolbox widgets when the safe area is
		// usable, clears user data, logs out of the VPN (when it is shown) and of IM, returns to
		// login closing every other screen, deletes the gesture password and sets isloginshow.
		MdmAgent mdmAgent = MAEngineManager.getInstance().getMdmAgent();
		boolean canUsed = mdmAgent.safeCanUsed(BaseMainActivity.this);
		if (canUsed) {

			// 卸载安全工具箱内的应用
			List<AppDataInfo> arrayUnload = AppManager.getInstance().getInstalledWidgets();
			if (arrayUnload != null && arrayUnload.size() > 0) {
				for (int i = 0; i < arrayUnload.size(); i++) {
					mdmAgent.mdmUnInstallApplication(arrayUnload.get(i).appid_);
				}
			}
		}

		Utils.clearPersonData(BaseMainActivity.this);
		String vpnhidden = this.getResources().getString(R.string.vpn_ishidden);
		if ("false".equalsIgnoreCase(vpnhidden)) {
			try {// 清VPN account信息
				// VPN logout runs only when the status is none of -1, 0 and 1; errors in the VPN
				// and IM steps are ignored so the wipe continues.
				if (SangforAuth.getInstance().vpnQueryStatus() != (-1)
						&& SangforAuth.getInstance().vpnQueryStatus() != 0
						&& SangforAuth.getInstance().vpnQueryStatus() != 1) {
					SangforAuth.getInstance().vpnLogout();
				}
			} catch (Exception e) {
			}
		}

		try {
			ImCoreHelperManger.getInstance().imLogout();
		} catch (Exception e) {

		}

		Intent it = new Intent(BaseMainActivity.this, LoginActivity.class);
		startActivity(it);
		ActivityManager.getScreenManager().popAllActivityExceptOne(
				LoginActivity.class);
		Utils.deleteGestruePwd(this);
		SharedPreferencesHelper.getInstance(this).putBoolean("isloginshow",
				true);
	}

	public void delSysDataFile() {
		// The full wipe callback runs this before delDataFile.
		Utils.deleteSetingData();
		Global.getInstance().clearSettingInfo();
	}

	public void sendHttpMsg(final BaseRequest _Request,
			final ResponseMsg response) {
		// Sends the request through LightHttpClient and posts the filled response to mHandler with
		// what set to response.getMsgno(). The post happens whether result is true or false, so
		// handlers check isOK(); a failure while sending is only printed and posts nothing.
		try {
			LightHttpClient client = new LightHttpClient();
			client.sendHttpMsg(_Request, response,
					new LightHttpClient.HttpClientListener() {

						@Override
						public void onReceiveRsp(boolean result) {
							Message msg = new Message();
							msg.what = response.getMsgno();
							msg.obj = response;
							mHandler.sendMessage(msg);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// Hides the soft keyboard before the window goes away.
		closeKeybord();
		super.finish();
	}

	protected void closeKeybord() {
		// Acts only when a view has focus, because its window token is needed.
		if (getCurrentFocus() != null) {
			InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void QuitAppDialog() {
		// Goes straight to ExitApp.
		ExitApp();
	}

	private void ExitApp() {
		// Sends the home intent, leaving the app in the background instead of finishing it, just
		// as EXIT_MSGNO does without a re-login.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
}
