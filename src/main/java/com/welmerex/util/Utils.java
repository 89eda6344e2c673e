package com.welmerex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gzgas.mobileark.R;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.im.iminfo.ImagePiece;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.biz.app.ApkDownloadCallback;
import com.welmerex.mobileark.menu.MenuParser;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.model.ServerSet;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.ui.activity.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 客户端公共方法：资源、目录、用户数据、设备信息、图片和客户端升级包下载安装。
 */
public class Utils {

	public static String getString(int resId) {
		Context context = Global.getInstance().getContext();
		return context == null ? "" : context.getString(resId);
	}

	/**
	 * 形如 "R.string.name" 的资源名转成资源 id，没有时为 0
	 */
	public static int getResourcesIdentifier(Context context, String name) {
		String[] parts = name.split("\\.");
		if (parts.length != 3) {
			return 0;
		}
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}

	/** 外部存储(SD 卡)根目录 */
	public static String getSdCardPath() {
		File dir = Environment.getExternalStorageDirectory();
		if (dir == null) {
			return "";
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** 内置 SD 卡根目录(与外部存储相同) */
	public static String getSdCardPath(Context context) {
		return getSdCardPath();
	}

	/** 应用私有文件目录 */
	public static String getPackageFilesDir() {
		return Global.getInstance().getContext().getFilesDir().getAbsolutePath();
	}

	/** 系统数据目录下的子目录(不以 / 结尾)，不存在时创建 */
	public static String getSysDirectory(String name) {
		String path = AppConstant.getSysDataRootPath(Global.getInstance().getContext()) + name;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * 已安装应用的根目录 &lt;工作目录&gt;/apps/&lt;ecid&gt;/ (路由模式下 HTML5 应用另拷到
	 * AppUtils.getPackageFilePath 的 files/apps/&lt;ecid&gt;/)
	 */
	public static String getAppDirectory() {
		StringBuilder sb = new StringBuilder(AppConstant.getFileRootPath(Global.getInstance().getContext())).append("apps/");
		String ecid = Global.getInstance().getSettinfo().getEcid();
		if (!StringUtil.isEmpty(ecid)) {
			sb.append(ecid).append('/');
		}
		return sb.toString();
	}

	/** 某个应用的安装目录(以 / 结尾) */
	public static String getAppDirectory(String appFolderName) {
		return getAppDirectory() + appFolderName + "/";
	}

	/** 应用模块目录(以 / 结尾)，name 非空时为其子目录 */
	public static String getModuleDirectory(String name) {
		String path = getPackageFilesDir() + "/modules/";
		if (!StringUtil.isEmpty(name)) {
			path = path + name + "/";
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/** 保存小视频的文件路径(下载目录下，以时间命名) */
	public static String getSmallViedeoFileName() {
		return getAppDownLoadFilePath("VID_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new java.util.Date()) + ".mp4");
	}

	/** 视频的缩略图路径：与视频同目录，名为 视频名.jpg */
	public static String getThumbnailVideoPath(String videoPath) {
		return videoPath + ".jpg";
	}

	/** 建空文件(含上级目录) */
	public static File createNewFile(String path) {
		return FileUtils.createNewFile(path);
	}

	/** 下载文件的保存路径 */
	public static String getAppDownLoadFilePath(String fileName) {
		File dir = new File(AppConstant.getFileRootPath(Global.getInstance().getContext()) + "download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName).getAbsolutePath();
	}

	public static boolean isScreenOriatationPortrait(Activity activity) {
		return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** 系统中有 su 即视为已 root */
	public static boolean isRootSystem() {
		String[] dirs = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
		for (String dir : dirs) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	/** Registers a receiver of the action, not exported from the app. */
	public static void registerNotExported(Context context, BroadcastReceiver receiver, String action) {
		IntentFilter filter = new IntentFilter(action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public static String base64Encode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String base64Decode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static int parseToInt(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float parseToFloat(String str, float def) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** 字节数的显示文字，如 1.50M */
	public static String getNetFileSizeDescription(float size) {
		if (size >= 1024 * 1024) {
			return String.format("%.2fM", size / 1024 / 1024);
		} else if (size >= 1024) {
			return String.format("%.2fK", size / 1024);
		}
		return String.format("%.0fB", size);
	}

	/* ---------------- 用户数据 ---------------- */

	/**
	 * 保存登录响应(会话已在解析时存入)：用户信息、服务地址、策略、菜单和授权，以及自动登录设置
	 */
	public static void saveUserInfo(LoginRsp loginRsp, String account, Activity activity) {
		JSONObject data = loginRsp.getData();
		GlobalSet.USERNAME = data.optString("username");
		GlobalSet.USER_SPY = data.optString("userspy");
		GlobalSet.FACE_IMG_URL = data.optString("faceimgurl");
		GlobalSet.BINDPHONE = data.optString("bindphone");
		GlobalSet.isAllowModifyBindPhone = data.optString("isallowmodifybindphone", "0");
		GlobalSet.HAVE_MODIFYPWD_PERMISSION = "1".equals(data.optString("havemodifypwdpermission"));
		GlobalSet.INTERVAL_PWD = data.optInt("intervalpwd");
		GlobalSet.ISPWDFORCED = "1".equals(data.optString("ispwdforced"));
		GlobalSet.contactscustomgroup = "1".equals(data.optString("contactscustomgroup"));
		GlobalSet.secrettoken = data.optString("secrettoken");
		GlobalSet.encrypturl = data.optString("encrypturl");
		GlobalSet.BCS_URL = data.optString("bcsurl");
		GlobalSet.BCSSSL_URL = data.optString("bcssslurl");
		GlobalSet.PNS_URL = data.optString("pnsurl");
		GlobalSet.PNSSSL_URL = data.optString("pnssslurl");
		GlobalSet.PNS_URL_VPN = data.optString("pnsurlvpn");
		GlobalSet.PNSSSL_URL_VPN = data.optString("pnssslurlvpn");
		GlobalSet.PNSTCP_URL = data.optString("pnstcpurl");
		GlobalSet.MOSSSL_URL = data.optString("mossslurl");
		GlobalSet.CHANNEL_URL = data.optString("channelurl");
		GlobalSet.policy = Policy.parse(data.optJSONObject("policy"));

		MenuParser.getInstance().saveMenuList(activity, data.optJSONArray("menus"),
				data.optJSONObject("license"));

		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setAccount(account);
		if (loginRsp.passWord != null) {
			person.setPassword(loginRsp.passWord);
		}
		person.setClientAutologinValidtime(String.valueOf(data.optInt("clientautologinvalidtime", -1)));
		person.setAllowRememberPasswd("1".equals(data.optString("allowrememberpasswd")));
		person.setAutoLogin("1".equals(data.optString("autologin")));
		person.setOfflinelogin(GlobalSet.policy.offlinelogin);
		person.setLastLoginTime(String.valueOf(System.currentTimeMillis()));
		Global.getInstance().savePerson(person);
	}

	/** 修改保存的密码(空串为清除) */
	public static void savePasswordInfo(String password) {
		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setPassword(password);
		Global.getInstance().savePerson(person);
	}

	/** 清除会话和登录返回的信息 */
	private static void clearSession() {
		GlobalSet.SESSIONID = "";
		GlobalSet.encrykey = "";
		GlobalSet.secrettoken = "";
		GlobalSet.policy = null;
	}

	/** 清除当前用户的帐号、密码和会话 */
	public static void clearPersonData(Context context) {
		clearSession();
		Global.getInstance().clearAccountInfo();
	}

	/** 取消手势密码(同手势锁界面的取消) */
	public static void deleteGestruePwd(Context context) {
		Global.getInstance().changeGesturesPassword("");
		SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(context);
		sph.putString("password", "");
		sph.putBoolean("isOpenHandLock", false);
	}

	/** 清除服务器设置 */
	public static void deleteSetingData() {
		ServerSet.saveOaSetInfo(new OaSetInfo(), Global.getInstance().getContext());
	}

	/** 服务端要求清除本地数据：用户信息、手势密码和已安装应用 */
	public static void doBombSync(Activity activity) {
		clearPersonData(activity);
		deleteGestruePwd(activity);
		removeAppDataFile();
		removeExmobiAppDbDataFile();
	}

	/** 服务端要求退出：结束会话并清除密码 */
	public static void doLogout(Activity activity) {
		clearSession();
		savePasswordInfo("");
	}

	/** 清除密码，回到登录界面(会话 id 由登录界面显示时清除：调用方先发出的退出请求还要用它) */
	public static void doRelogin(Activity activity) {
		savePasswordInfo("");
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("needAutoLogin", false);
		activity.startActivity(intent);
		ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
	}

	/** 删除已安装应用的目录 */
	public static void removeAppDataFile() {
		FileUtils.deleteFolder(new File(getPackageFilesDir() + "/apps"));
		FileUtils.deleteFolder(new File(AppConstant.getFileRootPath(Global.getInstance().getContext()) + "apps"));
		FileUtils.deleteFolder(new File(getPackageFilesDir() + "/modules"));
	}

	/** 删除一个应用的目录(先改名再删，避免删除中途被再次使用) */
	public static void delAppFolder(String path) {
		FileUtils.deleteFileSafely(new File(path));
	}

	/** 解绑设备后清除本机的客户端数据：已安装应用、服务器设置以外的全局数据 */
	public static void initData(Context context) {
		removeAppDataFile();
		removeExmobiAppDbDataFile();
		AppConstant.initData(context);
	}

	/** 删除 ExMobi 应用的数据目录 */
	public static void removeExmobiAppDbDataFile() {
		Context context = Global.getInstance().getContext();
		FileUtils.deleteFolder(new File(AppConstant.getExmobiStorageRootPath(context) + "data"));
	}

	/** 客户端数据从内置 SD 卡目录搬到工作目录(两者不同时) */
	public static void mobileArkDataRemoval(Context context) {
		moveFolder(AppConstant.getMobileArkStorageRootPath(context), AppConstant.getFileRootPath(context));
	}

	/** ExMobi 应用数据从内置 SD 卡目录搬到外部存储目录(两者不同时) */
	public static void exmobiAppDataRemoval(Context context) {
		moveFolder(AppConstant.getExmobiStorageRootPath(context), AppConstant.getExmobiDestRootPath(context));
	}

	private static void moveFolder(String from, String to) {
		File src = new File(from);
		File dest = new File(to);
		if (!src.exists() || src.getAbsolutePath().equals(dest.getAbsolutePath())) {
			return;
		}
		File[] files = src.listFiles();
		if (files == null) {
			return;
		}
		dest.mkdirs();
		for (File f : files) {
			File target = new File(dest, f.getName());
			if (!target.exists() && !f.renameTo(target)) {
				try {
					FileUtils.copyFolder(f, target, false);
					FileUtils.deleteFolder(f);
				} catch (IOException e) {
					// left where it was
				}
			}
		}
	}

	/* ---------------- 设备信息 ---------------- */

	public static String getImeiString(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/** Wi-Fi 的 MAC 地址 */
	public static String getDeviceMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/** 网卡 wlan0 的 MAC 地址 */
	public static String getDeviceMac() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!"wlan0".equalsIgnoreCase(nif.getName())) {
					continue;
				}
				byte[] bytes = nif.getHardwareAddress();
				if (bytes == null) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : bytes) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					sb.append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** 当前在前台的应用包名(同 getTopActivePackages) */
	public static String getCurrentAppPackage(Context context) {
		return getTopActivePackages();
	}

	/** 当前在前台的应用包名 */
	public static String getTopActivePackages() {
		Context context = Global.getInstance().getContext();
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningAppProcessInfo> processes = am == null ? null
				: am.getRunningAppProcesses();
		if (processes != null) {
			for (android.app.ActivityManager.RunningAppProcessInfo p : processes) {
				if (p.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& p.pkgList != null && p.pkgList.length > 0) {
					return p.pkgList[0];
				}
			}
		}
		return "";
	}

	/* ---------------- 图片和尺寸 ---------------- */

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(float dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/** 裁成圆形 */
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 图片的 EXIF 方向需要旋转时返回 true */
	public static boolean isRotaing(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			return orientation == ExifInterface.ORIENTATION_ROTATE_90
					|| orientation == ExifInterface.ORIENTATION_ROTATE_180
					|| orientation == ExifInterface.ORIENTATION_ROTATE_270;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean copyFile(String from, String to) {
		try {
			FileUtils.copy(new File(from), new File(to));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 水印图：透明底上斜排当前用户的帐号
	 */
	public static Bitmap createWatermark(int width, int height, Context context) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(40, 0, 0, 0));
		paint.setTextSize(dp2px(14, context));
		String text = Global.getInstance().getPersonInfo().getAccount();
		int step = dp2px(50, context);
		canvas.rotate(-20, width / 2f, height / 2f);
		for (int y = 0; y < height + step; y += step) {
			for (int x = -step; x < width + step; x += step * 3) {
				canvas.drawText(text, x, y, paint);
			}
		}
		return bitmap;
	}

	/** 把图片切成 xPiece 列 yPiece 行，按行排列 */
	public static List<ImagePiece> split(Bitmap bitmap, int xPiece, int yPiece) {
		List<ImagePiece> pieces = new ArrayList<ImagePiece>(xPiece * yPiece);
		int pieceWidth = bitmap.getWidth() / xPiece;
		int pieceHeight = bitmap.getHeight() / yPiece;
		for (int i = 0; i < yPiece; i++) {
			for (int j = 0; j < xPiece; j++) {
				ImagePiece piece = new ImagePiece();
				piece.index = j + i * xPiece;
				piece.bitmap = Bitmap.createBitmap(bitmap, j * pieceWidth, i * pieceHeight,
						pieceWidth, pieceHeight);
				pieces.add(piece);
			}
		}
		return pieces;
	}

	/** 卸载应用时注销它登记的脚本模块 */
	public static void processUnloadScript(AppDataInfo app, Context context) {
		ExmobiDB.getInstance().deleteModluesByAppId(app.appid_, app.apptype);
		ExmobiDB.getInstance().deleteAppModlueByAppId(app.appid_, app.apptype);
	}

	/* ---------------- 安装包 ---------------- */

	/** 交给系统安装 apk */
	public static void installApk2(Context activity, File apkFile) {
		installApk(activity, apkFile);
	}

	/** 安装已下载到应用目录中的 application.apk */
	public static void installAndroidApp(String appid, String apptype, Context context) {
		File apk = new File(getAppDirectory(appid.concat("_at").concat(apptype)) + "application.apk");
		installApk(context, apk);
	}

	private static void installApk(Context context, File apkFile) {
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Android 7+ refuses file:// in an intent; the installer gets the file through the app's FileProvider
			Uri uri = Build.VERSION.SDK_INT >= 24
					? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile)
					: Uri.fromFile(apkFile);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.apk_install_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 下载客户端安装包(差分升级时为差分包)，进度显示在对话框(dialog 非空时)或通知栏(notification 非空时)，
	 * 下载完成后由 ApkDownloadCallback 校验(合并)并安装，失败时重试
	 */
	public static void doDownLoadApk(Activity activity, String url, AlertDialog dialog,
			ProgressBar progressBar, TextView progressText, Notification notification,
			NotificationManager notificationManager, boolean isDiffUpgrade, String oldMd5,
			String newMd5) {
		String path = getAppDownLoadFilePath(activity.getPackageName()
				+ (isDiffUpgrade ? ".patch" : ".apk"));
		ApkDownloadCallback callback = new ApkDownloadCallback(activity, dialog, progressBar,
				progressText, notificationManager, notification, url, path, 0, isDiffUpgrade,
				oldMd5, newMd5);
		new DownloadFile().startDownloadFileByUrl(url, path, callback);
	}

}
