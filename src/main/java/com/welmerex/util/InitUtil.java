/*
 * Runs the startup sequence after login. It reads a server version answer and takes one of three
 * paths (no update, optional update or forced update), then routes the user to phone binding,
 * phone validation or the main screen, carrying launch extras forward. A second strand logs into
 * the contact framework. Once the login status is 2 and the IM module is licensed, IM starts
 * either at once or after the encryption agent reports back through mImHandler. Results of the
 * asynchronous contact login reach callers only as Handler messages and package-scoped broadcasts.
 */
package com.welmerex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.Logger.ArkSysLogUtil;
import com.welmerex.Logger.ImLogUtil;
import com.welmerex.im.fhim.FhGroupManger;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.DbQueue;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.GroupChangedDescribe;
import com.welmerex.im.imgroup.YuntxGroupChange;
import com.welmerex.im.imgroup.YuntxGroupNoticeHelper;
import com.welmerex.im.iminfo.EncryptAgent;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.im.yuntx.voip.YuntxVoIPHelper;
import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mobileark.encrypt.AgentCallbackListener;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.net.rsp.more.GetLatestClientRsp;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.PhoneBindPadActivity;
import com.welmerex.mobileark.pad.PhoneValidatePadActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.PhoneBindActivity;
import com.welmerex.mobileark.ui.activity.PhoneValidateActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.MessageDialog;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.gzgas.mobileark.R;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class InitUtil {

	protected static final String TAG = InitUtil.class.getSimpleName();

	public static void init(){
	}

	/**
	 * Message codes for mImHandler. FAIDED still leads to IM initialization, because its case has
	 * no break and runs on into SUCCESS.
	 */
	static final int SUCCESS = 0;// 成功
	static final int FAIDED = 1;// 失败

	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that initializes
	 * InitUtil. The encryption callbacks post here, so initIm runs on that thread rather than on
	 * the agent's callback thread. Both cases cast msg.obj to Context, so every message sent here
	 * must carry one.
	 */
	private static Handler mImHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FAIDED:
				Toast.makeText((Context) msg.obj, Utils.getString(R.string.im_encrypt_init_failed),
						Toast.LENGTH_SHORT).show();
				// 加密SDK初始化失败：执行之后的初始化操作
			case SUCCESS:
				initIm((Context) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles the version fields of a login response. The non-cancellable download dialog with its
	 * progress bar and text is built on every call, but only the forced path uses it. The checks
	 * run in a fixed order: isNotUpdate, then isForceUpdate, then isNotForceUpdate. If none of
	 * them holds, nothing happens and the caller stays where it is.
	 */
	public static void doUpdateClient(final LoginRsp loginRsp, final Activity context, final boolean isforward) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Utils.getString(R.string.login_version_update));
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.mobark_download_diglog, null);
		builder.setView(v);
		builder.setCancelable(false);
		final AlertDialog downloadDialog = builder.create();
		downloadDialog.setCancelable(false);
		downloadDialog.setCanceledOnTouchOutside(false);
		final ProgressBar mProgress = (ProgressBar) v.findViewById(R.id.mobark_progress_bar);
		final TextView mTxtProgress = (TextView) v.findViewById(R.id.mobark_progress_text);
		String updateurl = loginRsp.getUpdateurl();
		final String releasenotes = loginRsp.getReleasenotes();
		final String needBindPhone = loginRsp.getNeedBindPhone();
		final String needIdentifyCode = loginRsp.getNeedIdentifyCode();
		// Relative paths are resolved against the file download server. Absolute URLs, meaning
		// anything starting with "http" (which also covers "https"), pass through unchanged, and
		// empty or null URLs are left as they are.
		if (StringUtils.isNotEmpty(updateurl)&&!updateurl.startsWith("http")) {
			updateurl = Global.getInstance().getFileDownloadUrl(updateurl);
		}
		if (loginRsp.isNotUpdate()) {
			noUpdate(context, isforward,needBindPhone,needIdentifyCode);
		} else if (loginRsp.isForceUpdate()) {
			forceUpdate(context, downloadDialog, mProgress, mTxtProgress, updateurl, releasenotes,
					loginRsp.isDiffUpgrade(),loginRsp.getPackageoldmd5(),loginRsp.getPackagemd5());
		} else if (loginRsp.isNotForceUpdate()) {
			normalUpdate(context,isforward,updateurl,releasenotes, needBindPhone,needIdentifyCode,
					loginRsp.isDiffUpgrade(),loginRsp.getPackageoldmd5(),loginRsp.getPackagemd5());
		}
	}
	
	/**
	 * Same routing for a manual version check, where the caller supplies the dialog widgets.
	 * getIsupdateclient maps 0 to an optional update, 1 to a forced update and 2 to no update; any
	 * other value does nothing. Both phone flags are passed as "0", so no binding or validation
	 * screen can follow from this path.
	 */
	public static void doUpdateClient(GetLatestClientRsp version, final Activity context, final boolean isforward, 
			final AlertDialog downloadDialog,final ProgressBar mProgress, final TextView mtxtprogress) {
		String updateurl = version.getUpdateurl();
		String releasenotes = version.getReleasenotes();
		if (StringUtils.isNotEmpty(updateurl)&&!updateurl.startsWith("http")) {
			updateurl = Global.getInstance().getFileDownloadUrl(updateurl);
		}
		switch (version.getIsupdateclient()) {
		case 0:
			normalUpdate(context,isforward,updateurl,releasenotes,"0","0",version.isDiffUpgrade(),
					version.getPackageoldmd5(),version.getPackagemd5());
			break;
		case 1:
			forceUpdate(context, downloadDialog, mProgress, mtxtprogress, updateurl, releasenotes,
					version.isDiffUpgrade(),version.getPackageoldmd5(),version.getPackagemd5());
			break;
		case 2:
			noUpdate(context,isforward,"0","0");
			break;
		}
	}

	/**
	 * With isforward set, login continues. needBindPhone "1" opens phone binding; "2" together
	 * with needIdentifyCode "1" opens phone validation; anything else, null included since equals
	 * is called on the literal, goes to the main screen. The first two branches finish the current
	 * activity here, and goMainActivity finishes it itself. Without isforward, only a "no update"
	 * toast is shown, and it is skipped if the activity is finishing.
	 */
	private static void noUpdate(Activity context, boolean isforward, String needBindPhone,String needIdentifyCode) {
		if (isforward) {
			if ("1".equals(needBindPhone)) {
				if (ActivityUtil.isPad(context)) {
					PhoneBindPadActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title1), "phone_bind", "");
				} else {
					PhoneBindActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title1), "phone_bind", "");
				}
				context.finish();
			} else if ("2".equals(needBindPhone) && "1".equals(needIdentifyCode)) {
				if (ActivityUtil.isPad(context)) {
					PhoneValidatePadActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title2), "double_validate");
				} else {
					PhoneValidateActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title2), "double_validate");
				}
				context.finish();
			} else {
				goMainActivity(context);
			}
		} else {
			if(!context.isFinishing()){
				Toast.makeText(context, Utils.getString(R.string.update_no), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Only an OK button is set, so the user cannot skip the update here, and login does not
	 * continue on this path. A previously downloaded APK is reused only when its MD5 equals
	 * packagemd5. Otherwise the download starts again, with progress shown in the supplied dialog
	 * widgets. The diff-upgrade flag and both checksums go through unchanged to
	 * Utils.doDownLoadApk.
	 */
	private static void forceUpdate(final Activity context, final AlertDialog downloadDialog,
			final ProgressBar mProgress, final TextView mTxtProgress, final String updateurl,
			final String releasenotes,final boolean isdiffupgrade,final String packageoldmd5,final String packagemd5) {
		// Empty or null release notes fall back to the generic new-version string.
		String releaseNotesText = TextUtils.isEmpty(releasenotes) ? Utils.getString(R.string.update_new) : releasenotes;
		new MessageDialog.Builder(context).setTitle(R.string.update_title).setContent(releaseNotesText)
				.setOKButton(R.string.update_install, new MessageDialog.Builder.OnOKClickListener() {
					@Override
					public void onOKClick(View v) {
						if (context instanceof LoginActivity) {
							((LoginActivity) context).hideProgressBar();
						}
						// The cached APK is named after the package, e.g. package "com.x" looks
						// for "com.x.apk" in the app download directory.
						String latestApkPath = Utils.getAppDownLoadFilePath(context.getPackageName() + ".apk");
						File apkfile = new File(latestApkPath);
						if (apkfile.exists()) {
							String latestMd5 = PatchUtils.getFileMd5(apkfile);
							if (latestMd5.equals(packagemd5)) {
								Utils.installApk2(context, apkfile);
							} else {
								Utils.doDownLoadApk(context, updateurl, downloadDialog, mProgress, mTxtProgress,
										null, null, isdiffupgrade, packageoldmd5, packagemd5);
							}
						} else {
							Utils.doDownLoadApk(context, updateurl, downloadDialog, mProgress, mTxtProgress, null,
									null, isdiffupgrade, packageoldmd5, packagemd5);
						}
					}
				})
				.create().show();
	}

	/**
	 * Optional update, offered only while the activity is not finishing. Installing downloads in
	 * the background, with a status-bar notification in place of dialog widgets, and login routing
	 * through toContinueOperation runs in the same click. Cancelling runs the same routing, but on
	 * the phone-bind and phone-validate branches it does not finish the current activity, unlike
	 * toContinueOperation.
	 */
	private static void normalUpdate(final Activity context, final boolean isforward,
			final String updateurl, final String releasenotes,final String needBindPhone,final String needIdentifyCode,
			final boolean isdiffupgrade,final String packageoldmd5,final String packagemd5) {
		if(!context.isFinishing()){
			String releaseNotesText = TextUtils.isEmpty(releasenotes) ? Utils.getString(R.string.update_new) : releasenotes;
			new MessageDialog.Builder(context).setTitle(R.string.update_title)
					.setContent(releaseNotesText)
					.setPositiveButton(R.string.update_install,
							new MessageDialog.Builder.OnPositiveClickListener() {
								@Override
								public void onPositiveClick(View v) {
									// 设置通知
									Notification setUpNotification = setUpNotification(context);
									NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
									String latestApkPath = Utils
											.getAppDownLoadFilePath(context
													.getPackageName() + ".apk");
									File apkfile = new File(latestApkPath);
									if (apkfile.exists()) {
										String latestMd5 = PatchUtils
												.getFileMd5(apkfile);
										// With a matching cached APK, routing starts before the
										// installer is launched. In the two download branches,
										// routing starts after the download call instead.
										if (latestMd5.equals(packagemd5)) {
											toContinueOperation(context,isforward,needBindPhone,needIdentifyCode);
											Utils.installApk2(context, apkfile);
										} else {
											Utils.doDownLoadApk(context,updateurl,null,null,null,setUpNotification,mNotificationManager,isdiffupgrade, packageoldmd5, packagemd5);
											toContinueOperation(context,isforward,needBindPhone,needIdentifyCode);
										}
									} else {
										Utils.doDownLoadApk(context,updateurl,null,null,null,setUpNotification,mNotificationManager,isdiffupgrade, packageoldmd5, packagemd5);
										toContinueOperation(context,isforward,needBindPhone,needIdentifyCode);
									}
								}

							})
					.setNegativeButton(R.string.update_cancel,new MessageDialog.Builder.OnNegativeClickListener() {
								@Override
								public void onNegativeClick(View v) {//需要继续流程
									if (isforward) {
										if ("1".equals(needBindPhone)) {
											if (ActivityUtil.isPad(context)) {
												PhoneBindPadActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title1), "phone_bind", "");
											} else {
												PhoneBindActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title1), "phone_bind", "");
											}
										} else if ("2".equals(needBindPhone) && "1".equals(needIdentifyCode)) {
											if (ActivityUtil.isPad(context)) {
												PhoneValidatePadActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title2), "double_validate");
											} else {
												PhoneValidateActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title2), "double_validate");
											}
										} else {
											goMainActivity(context);
										}
									}
								}
							}).create().show();
		}
	}

	/**
	 * Builds a legacy Notification with a custom RemoteViews layout for background downloads;
	 * FLAG_ONGOING_EVENT keeps it from being swiped away. The PendingIntent wraps an empty Intent
	 * with no target component, under request code 0 and FLAG_CANCEL_CURRENT, so each call
	 * replaces the previous pending intent. The notification is returned unposted; normalUpdate
	 * passes it with the NotificationManager to Utils.doDownLoadApk.
	 */
	public static Notification setUpNotification(Context context){  
        Notification mNotification = new Notification();  
        mNotification.icon = R.drawable.icon;  
        mNotification.tickerText = Utils.getString(R.string.update_download);
        mNotification.when = System.currentTimeMillis();  
        mNotification.flags = Notification.FLAG_ONGOING_EVENT; 
        PendingIntent pendingintent= PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);  
        mNotification.contentIntent= pendingintent;  
        RemoteViews contentView=new RemoteViews(context.getPackageName(), R.layout.mobark_download_notification_layout);
        contentView.setTextViewText(R.id.name, Utils.getString(R.string.update_downloading));
        mNotification.contentView = contentView;
        return mNotification;
    }
	
	/**
	 * System-styled alternative: a determinate bar with maximum 100 starting at 0, and "0%"
	 * appended to the progress text. It returns the builder rather than a built notification, so
	 * progress and text can be changed before each notify.
	 */
	public static NotificationCompat.Builder setUpNotificationUseSystemUi(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(Utils.getString(R.string.update_downloading))
		    .setSmallIcon(R.drawable.icon)
		    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))// 设置下拉列表中的图标
		    .setDefaults(Notification.DEFAULT_LIGHTS)// 设置默认的三色灯
		    .setPriority(Notification.PRIORITY_MAX)// 设置该通知优先级
		    .setAutoCancel(false)// 用户单击面板时通知不自动取消
		    .setContentText(Utils.getString(R.string.update_downloading_progress) + "0%")
		    .setProgress(100, 0, false);
		return builder;
	}
	
	/**
	 * Picks the main screen class by device type, pad or phone. setIntentExtras both starts the
	 * Intent and finishes mContext, so nothing else is needed here.
	 */
	private static void startMainAct(Activity mContext) {
		Intent it;
		if (ActivityUtil.isPad(mContext)) {
			it = new Intent(mContext, MainPadActivity.class);
			setIntentExtras(it, mContext);
		} else {
			it = new Intent(mContext, MainActivity.class);
			setIntentExtras(it, mContext);
		}
		
	}
	
	/**
	 * Copies launch context from the current activity. All original extras go across, plus the
	 * original MIME type under "oldtype", and "mobilearkPushInstallapp" is set true whenever
	 * extras existed. Four boolean flags are forwarded only when true, and "folderid" travels only
	 * with the document-list flag. The method then starts it, finishes mContext and applies a
	 * slide-left animation, which Android honours only when called right after startActivity or
	 * finish.
	 */
	public static void setIntentExtras(Intent it, Activity mContext) {
		Bundle extras = mContext.getIntent().getExtras();
		Intent intent = mContext.getIntent();
		if (extras != null) {
			extras.putString("oldtype", intent.getType());
			it.putExtras(extras);

			// 已版本更新包安装应用
			it.putExtra("mobilearkPushInstallapp", true);
		}
		if (intent != null && intent.getBooleanExtra("mobileark_pushlist", false)) {
			it.putExtra("mobileark_pushlist", true);
		}
		if (intent != null && intent.getBooleanExtra("mobileark_pusheventlist", false)) {
			it.putExtra("mobileark_pusheventlist", true);
		}
		if (intent != null && intent.getBooleanExtra("mobilearkstartPushlist", false)) {
			it.putExtra("mobilearkstartPushlist", true);
		}
		if (intent != null && intent.getBooleanExtra("mobilearkstartDoclist", false)) {
			it.putExtra("mobilearkstartDoclist", true);
			it.putExtra("folderid", intent.getStringExtra("folderid"));
		}
		mContext.startActivity(it);
		mContext.finish();
		mContext.overridePendingTransition(R.anim.mobark_slide_left_in, R.anim.mobark_slide_left_out);
	}

	/**
	 * 加密SDK初始化
	 */
	private static void initEncryptSDK(final Context context) {
		// Both callbacks post to mImHandler with the context as msg.obj, so IM initialization
		// follows either way. GlobalConfig.isEncryptSDKAvailable is set before the message is
		// posted, so the flag is in place by the time IM starts.
		EncryptAgent.getInstance().init(context, new AgentCallbackListener() {
			@Override
			public void onSuccess() {
				GlobalConfig.isEncryptSDKAvailable = true;
				Message msg = new Message();
				msg.obj = context;
				msg.what = SUCCESS;
				mImHandler.sendMessage(msg);
				ImLogUtil.getInstance().getLogger().d("initEncryptSDK success");
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				GlobalConfig.isEncryptSDKAvailable = false;
				Message msg = new Message();
				msg.obj = context;
				msg.what = FAIDED;
				mImHandler.sendMessage(msg);
				ImLogUtil.getInstance().getLogger().d(errorCode + ":" + errorMessage);
			}
		});
	}

	/**
	 * 初始化IM相关数据
	 */
	private static void initIm(Context context) {
		// IM data is initialized before the IM login is issued.
		ImLogUtil.getInstance().getLogger().d("initIm 开始");
		ImCoreHelperManger.getInstance().initImData();
		ImCoreHelperManger.getInstance().imLogin();
	}

	/**
	 * 创建IM数据库
	 */
	public static void createImDb(Context context) {
		// Database setup failures are only printed, and the queue thread starts regardless. Each
		// call starts a new thread named "imdbthread" running the instance returned by
		// DbQueue.getDbQueueInstance().
		try {
			YuntxMsgManger.getInstance(context).initDB();
			YuntxMsgManger.getInstance(context).initIM(0, null);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbQueue dbQueue = DbQueue.getDbQueueInstance();
		Thread threadimdb = new Thread(dbQueue, "imdbthread");
		threadimdb.start();
	}

	/**
	 * Full IM bootstrap that takes its context from Global. The order is: static init of the
	 * managers, IM SDK init, online state, clearing the logged-out-by-other flag, database
	 * creation with its queue thread, then pruning messages older than the policy's local save
	 * time. Any exception skips the remaining steps and is only printed, so a failing SDK init
	 * leaves the database uncreated.
	 */
	public static void initIm() {
		ArkSysLogUtil.getInstance().getLogger().d("IM INIT");
		try {
			 initImClass();
			 ImCoreHelperManger.getInstance().initImsdk();
			 IMUtil.initPcisOnline();
			 YuntxConstant.isLogedOutByOther = false;
			 createImDb(Global.getInstance().getContext());
			 ImMsgModify.deleteAllMessageFormTime(0, null,GlobalSet.policy.imlocalmsgsavetime);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void initImClass() {
		FhGroupManger.getInstance().init();
		ImMsgModify.init();
		YuntxGroupChange.init();
		GroupChangedDescribe.init();
		YuntxGroupNoticeHelper.init();
		MessageManger.init();
	}

	/**
	 * Public entry to startMainAct; the given activity is finished as part of the switch.
	 */
	public static void goMainActivity(Activity context) {
		InitUtil.startMainAct(context);
	}

	/**
	 * Callback for the contact framework's sync login started by initContact(Context, Handler). It
	 * ignores the message contents and reads the login status directly. On status 2 it posts 1224
	 * to targetHandler, starts IM when licensed and sets up VoIP when that UI is enabled. Any
	 * other status posts 1225 instead. Either way the contact type is switched online at the end.
	 */
	private static class MyHandler extends Handler {

		private Context mContext;
		private Handler targetHandler;
		public MyHandler(Context context, Handler handler) {
			this.mContext = context;
			this.targetHandler = handler;
		}
		@Override
		public void handleMessage(final Message msg) {
			if (ContactFrameworkManager.getContactInstance().getLoginstatus() == 2) {
				// Sleeps 5 milliseconds on a separate thread; an interruption is printed and the
				// message is still sent.
				new Thread(){
					public void run() {
						try {
							this.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						targetHandler.sendEmptyMessage(1224);
					};
				}.start();
				if(MenuUtil.isLicenseModule(mContext,"im")){
					ImLogUtil.getInstance().getLogger().d("initIm 在联系人位置1");
					// A non-empty encrypturl makes IM wait for the encryption agent, which then
					// starts IM through mImHandler; otherwise IM starts on the spot.
					if(!StringUtil.isEmpty(GlobalSet.encrypturl)){
						ImLogUtil.getInstance().getLogger().d("initIm 加密sdk开始");
						initEncryptSDK(mContext);
					}else{
						initIm(mContext);
					}
				}
					if (IMVoIPUtil.isShowVoipUI(MobileArkApplication.getInstance().getApplicationContext())) {
						// The regex "\\\\" matches one backslash, and the last segment becomes the
						// VoIP group label. For example, "Head\Sales\East" gives "East", and a
						// name with no backslash is used whole.
						String[] displaynameStr = GlobalConfig.groupname.split("\\\\");
						YuntxVoIPHelper.getInstance().init(MobileArkApplication.getInstance(
								).getApplicationContext(), GlobalConfig.im_account, IMVoIPUtil.getVoIPNickName(
										GlobalConfig.user_displayname, GlobalSet.USER_SPY, 
										Global.getInstance().getPersonInfo().getAccount()),
										displaynameStr[displaynameStr.length-1]);
					}

			} else {
				new Thread(){
					public void run() {
						try {
							this.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						targetHandler.sendEmptyMessage(1225);
					};
				}.start();
			}
			IMUtil.changeContactTypeOnlne();
		}
	}
	
	/**
	 * Contact login for the login screen. Statuses 2 and 4 do nothing here. Any other status hides
	 * the login spinner and shows a dialog whose title wraps msg.obj. Its cancel button clears
	 * notifications and activities, then ends the process with System.exit(0) in a finally block,
	 * so exceptions during teardown are swallowed and the exit still happens. Its OK button goes
	 * on to the main screen anyway.
	 */
	public static void initContact(Activity context) {
		ContactFrameworkManager.getContactInstance();
		Handler contactlogincallback = new Handler() {
			public void handleMessage(Message msg) {
				switch (ContactFrameworkManager.getContactInstance().getLoginstatus()) {
				case 2:
				case 4:
					
					break;
				default:
					if(context instanceof LoginActivity){
						((LoginActivity)context).hideProgressBar();
					}
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
					customBuilder.setIcon(context.getResources().getDrawable(R.drawable.icon))
							.setTitle(
									Utils.getString(R.string.init_contact_fail_title1) + msg.obj + Utils.getString(R.string.init_contact_fail_title2))
							.setMessage(R.string.init_contact_fail_message)
							.setNegativeButton(R.string.init_contact_fail_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
										NotificationManager mNotificationManager = (NotificationManager) context
												.getSystemService(Context.NOTIFICATION_SERVICE);
										mNotificationManager.cancel(1001);
										ActivityUtil.cancelNotification(context);
										ActivityManager.getScreenManager().popAllActivity();
										ActivityUtil.exitProgram(context);
									} catch (Exception e) {
									} finally {
										System.exit(0);
									}
									dialog.dismiss();

								}
							}).setPositiveButton(R.string.init_contact_fail_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
										startMainAct(context);
									dialog.dismiss();
								}
							});
					customBuilder.create().show();
					break;
				}
			}
		};
		
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		// Needs Global to already hold person and settings info from login. The identity has the
		// form "account@ecid", e.g. account "u1" and ecid "e1" give "u1@e1".
		ContactFrameworkManager.getContactInstance().init(context, personInfo.getAccount() + "@" + settinfo.getEcid(), GlobalSet.MOSSSL_URL);
		ContactFrameworkManager.getContactInstance().initSyncFramework(contactlogincallback,true);
	}

	/**
	 * Status 1 or 5 sends what=1 to contacthandler. Status 2 sends what=2 and broadcasts
	 * "<package>.contactloginok". Status 3 or 4 starts a fresh contact login; its callback
	 * forwards the new status as what, and either starts IM and broadcasts the ok action on 2, or
	 * broadcasts "<package>.contactloginfail". Other statuses send nothing. An unlicensed contact
	 * page first sends what=3 without returning, so the status message still follows.
	 */
	public static void reLonginContactandIM(final Context context, Handler contacthandler, Handler imhandler) {
		if(!MenuUtil.isLicensePage(context, "contact")){
			Message msgerro = new Message();
			msgerro.what = 3;
			contacthandler.sendMessage(msgerro);
		}
		ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		switch (manager.getLoginstatus()) {
		case 1:
		case 5:
			Message msg = new Message();
			msg.what = 1;
			contacthandler.sendMessage(msg);

			break;
		case 2:
			Message msg5 = new Message();
			msg5.what = 2;
			contacthandler.sendMessage(msg5);
			context.sendBroadcast(new Intent(context.getApplicationContext().getPackageName()+ ".contactloginok"));
			break;

		case 3:
		case 4:
			Handler loginCallback = new Handler() {
				public void handleMessage(Message msg) {
					Message msgerro = new Message();
					msgerro.what = ContactFrameworkManager.getContactInstance().getLoginstatus();
					if (msgerro.what == 2) {
						if(MenuUtil.isLicenseModule(context,"im")){
							ImLogUtil.getInstance().getLogger().d("initIm 在联系人位置2");
							if(!StringUtil.isEmpty(GlobalSet.encrypturl)){
								ImLogUtil.getInstance().getLogger().d("initIm 加密sdk 开始2");
								initEncryptSDK(context);
							}else{
								initIm(context);
							}
						}
						
						context.sendBroadcast(new Intent(context.getApplicationContext().getPackageName()+ ".contactloginok"));
					}else {
						context.sendBroadcast(new Intent(context.getApplicationContext().getPackageName()+ ".contactloginfail"));
					}
					contacthandler.sendMessage(msgerro);
				}

			};
			// The framework does not call loginCallback directly. MyHandler receives the result
			// and posts 1224 or 1225 to it, and loginCallback then rereads the login status
			// instead of using that code.
			initContact(context, loginCallback);
			break;
		default:
			break;
		}

	}

	
	/**
	 * Starts the contact login with a MyHandler in front of handler, using the same identity and
	 * server as the Activity variant. It returns at once; the outcome arrives later through the
	 * handlers.
	 */
	public static void initContact(Context context, Handler handler) {
		ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		Handler contactlogincallback = new MyHandler(context,handler);
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		manager.init(context, personInfo.getAccount() + "@" + settinfo.getEcid(), GlobalSet.MOSSSL_URL);
		manager.initSyncFramework(contactlogincallback,true);

	}

	public static void reloadInitIm() {
		ActivityManager.getScreenManager().getMainActivity();
	}

	/**
	 * Same routing as the forward branch of noUpdate, used once an optional update has been
	 * accepted. With isforward false it does nothing and shows no toast.
	 */
	public static void toContinueOperation(Activity context,boolean isforward,String needBindPhone,String needIdentifyCode) {
		if (isforward) {
			if ("1".equals(needBindPhone)) {//需要绑定手机号码
				if (ActivityUtil.isPad(context)) {
					PhoneBindPadActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title1), "phone_bind", "");
				} else {
					PhoneBindActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title1), "phone_bind", "");
				}
				context.finish();
			} else if ("2".equals(needBindPhone) && "1".equals(needIdentifyCode)) {//需要验证手机号码
				if (ActivityUtil.isPad(context)) {
					PhoneValidatePadActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title2), "double_validate");
				} else {
					PhoneValidateActivity.actionStart(context, Utils.getString(R.string.more_phone_bind_title2), "double_validate");
				}
				context.finish();
			} else {//不需要绑定手机号码跳回首页
				goMainActivity(context);
			}
		}
	}
}
