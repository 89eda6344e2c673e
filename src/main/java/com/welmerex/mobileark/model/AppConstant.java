/*
 * Static helpers for the app's storage paths, device identity, display data and login-time setup.
 * Most path getters build a root directory on the SD card named after the workspace, create it if
 * it is missing and add a .nomedia marker. Fixed subpaths such as logs, media and crash are then
 * appended to that root. Several methods read the shared context from Global instead of taking
 * one, so Global.setContext must have run before they are called.
 */
package com.welmerex.mobileark.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mcm.McmDbUpUtil;
import com.welmerex.mcm.McmDbUtil;
import com.welmerex.mobiark.mdm.util.DoubleCardInfo;
import com.welmerex.mobiark.mdm.util.MultiSimUtil;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppDownloadBiz;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

public class AppConstant {
	private static final String TAG = AppConstant.class.getSimpleName();
	
	/**
	 * When set to a non-null value, getImei returns this value instead of asking the device.
	 */
	public static String ESN = null;
	public final static int WORKSPACE_PHONE_MODULES_SHOWNUMS = 3;
	public final static int WORKSPACE_PHONE_APPS_SHOWNUMS = 4;
	public final static int WORKSPACE_PAD_APPS_SHOWNUMS = 7;
	public final static int WORKSPACE_PHONEHD_APPS_SHOWNUMS = 8;
	public final static int WORKSPACE_PAD_MODULES_SHOWNUMS = 5;
	
	public final static String WORK_SPACE = "MobileArk";
	/**
	 * Overwritten with the running package name each time getProjectPackage is called.
	 */
	public static String packageName = "com.gzgas.mobileark";
	
	public static boolean isNeedUpdateFace = false;
	
	/**
	 * With a null context it falls back to the fixed "MobileArk" name; otherwise it reads the
	 * projectname string resource.
	 */
	public static String getWorkSpace(Context context) {
		StringBuilder sb = new StringBuilder();
		if(context!=null){
			return sb.append(context.getString(R.string.projectname)).toString();
		}
		return WORK_SPACE;
	}
	
	public static String getProjectPackage(Context context){
		 packageName = context.getPackageName();
		return packageName;
	}
	
	/**
	 * 是否为暗藏模块
	 * @param context
	 * @return
	 */
	public static boolean isHide(Context context) {
		if(context!=null){
			// The resource id is looked up by its name, so the flag can be set per build through
			// string resources alone.
			int istwoid=Utils.getResourcesIdentifier(context, "R.string.vpn_ishidden");
			String vpn_ishidden=context.getResources().getString(istwoid);
			// Only the exact lowercase text "true" counts; any other value, or an empty one,
			// returns false.
			if(StringUtils.isNotEmpty(vpn_ishidden)&&vpn_ishidden.equals("true")){//是暗藏模块
				return true;
			}
		}
		return false;
	}

	/** 获取内置SD卡路径 */
	public static String getMobileArkStorageRootPath(Context context) {
		String fileRootPath = null;

		StringBuilder sb = new StringBuilder();
		sb.append(Utils.getSdCardPath(context));
		// The separator and the trailing slash are mixed here, but every backslash is then
		// replaced with "/", so the result always uses forward slashes and ends with one.
		sb.append(System.getProperty("file.separator"));
		sb.append(AppConstant.getWorkSpace(context));
		sb.append("/");
		fileRootPath = sb.toString().replace("\\", "/");

		File file = new File(fileRootPath);
		if (!file.exists()) {
			// A failed mkdirs is only logged; the path is still returned, so callers must handle a
			// missing directory.
			if (!file.mkdirs()) {
				Log.e(TAG, "getfileRootPath(): Can NOT make dirtory.");
			}
		}

		return fileRootPath;
	}
	
	/** 获取内置SD卡路径 */
	public static String getExmobiStorageRootPath(Context context) {
		String fileRootPath = null;

		StringBuilder sb = new StringBuilder();
		sb.append(Utils.getSdCardPath(context));
		sb.append(System.getProperty("file.separator"));
		sb.append(context.getString(R.string.exmobi_projectname));
		sb.append("/");
		fileRootPath = sb.toString().replace("\\", "/");

		File file = new File(fileRootPath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e(TAG, "getfileRootPath(): Can NOT make dirtory.");
			}
		}

		return fileRootPath;
	}
	
	/** 获取外置SD卡路径 */
	public static String getExmobiDestRootPath(Context context) {
		String fileRootPath = null;

		StringBuilder sb = new StringBuilder();
		// Unlike getExmobiStorageRootPath, this uses the no-argument getSdCardPath and also drops
		// a .nomedia file into the root.
		sb.append(Utils.getSdCardPath());
		sb.append(System.getProperty("file.separator"));
		sb.append(context.getString(R.string.exmobi_projectname));
		sb.append("/");
		fileRootPath = sb.toString().replace("\\", "/");

		File file = new File(fileRootPath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e(TAG, "getExmobiFileRootPath(): Can NOT make dirtory.");
			}
		}
		File nomediaFile = new File(fileRootPath + NOMEDIA_FILENAME);

		if (!nomediaFile.exists()) {
			try {
				nomediaFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return fileRootPath;
	}

	/**
	 * An empty file with this name tells the Android media scanner to skip the folder, so cached
	 * pictures stay out of the gallery.
	 */
	private static final String NOMEDIA_FILENAME = ".nomedia";

	/**
	 * Most other path getters in this class build on this root, so any change here moves all of
	 * their folders too.
	 */
	public static String getFileRootPath(Context context) {
		String fileRootPath = null;

		StringBuilder sb = new StringBuilder();
		sb.append(Utils.getSdCardPath());
		sb.append(System.getProperty("file.separator"));
		sb.append(getWorkSpace(context));
		sb.append(System.getProperty("file.separator"));
		fileRootPath = sb.toString().replace("\\", "/");

		File file = new File(fileRootPath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e(TAG, "getfileRootPath(): Can NOT make dirtory.");
			}
		}
		File nomediaFile = new File(fileRootPath + NOMEDIA_FILENAME);

		if (!nomediaFile.exists()) {
			try {
				// A failure to create the marker is only printed; the directory path is still
				// returned.
				nomediaFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return fileRootPath;
	}

	public static String getFileRootPath(Context context,boolean isfordb) {
		String fileRootPath = null;

		StringBuilder sb = new StringBuilder();
		if(isfordb)
		{
			//对于db文件来说路径直接写到context.getFilesDir()下
			sb.append(Utils.getSdCardPath());
			sb.append(System.getProperty("file.separator"));
			sb.append(getWorkSpace(context));
			sb.append("/");
			// The SD card path built here is only kept when Global holds no context; otherwise the
			// next assignment replaces it with a folder under the app's private files directory.
			fileRootPath = sb.toString().replace("\\", "/");
			
			if(Global.getInstance().getContext()!=null)
			{
				fileRootPath = Global.getInstance().getContext().getFilesDir().getAbsolutePath()+System.getProperty("file.separator")+getWorkSpace(context)+"/";
			}
		}
		else
		{
			sb.append(Utils.getSdCardPath());
			sb.append(System.getProperty("file.separator"));
			sb.append(getWorkSpace(context));
			sb.append("/");
			fileRootPath = sb.toString().replace("\\", "/");
		}
		
		File file = new File(fileRootPath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e(TAG, "getfileRootPath(): Can NOT make dirtory.");
			}
		}
		File nomediaFile = new File(fileRootPath + NOMEDIA_FILENAME);

		if (!nomediaFile.exists()) {
			try {
				nomediaFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return fileRootPath;
	}
	
	private final static String MEDIA_CENTER_SPACE = "MediaCenter";

	/** 自定义表情路径 */
	public static String getMediaCenterSelfEmogjiPath(Context context) {
		// Example: with a root of "<sd>/MobileArk/", this gives
		// "<sd>/MobileArk/MediaCenter/selfEmoji/".
		return AppConstant.getMediaCenterRootPath(context) + "selfEmoji/";
	}

	public static String getMediaCenterPicThumbPath(Context context) {
		return AppConstant.getMediaCenterRootPath(context) + "picThumb/";
	}

	public static String getMediaCenterVideoThumbPath(Context context) {
		return AppConstant.getMediaCenterRootPath(context) + "thumb/";
	}

	public static String getMediaCenterRootPath(Context context) {
		StringBuilder sb = new StringBuilder();
		// The root ends with a separator, so the segment can be appended directly; only the root
		// is created on disk, not this subfolder.
		sb.append(AppConstant.getFileRootPath(context));
		sb.append(MEDIA_CENTER_SPACE);
		sb.append(System.getProperty("file.separator"));
		return sb.toString();
	}

	public static String getChannelPicTempRootPath(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(AppConstant.getFileRootPath(context));
		sb.append("channel/pic/");
		return sb.toString();
	}
	public static String getSysDataRootPath(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(AppConstant.getFileRootPath(context));
		sb.append("data/sys/");
		return sb.toString();
	}
	
	/**
	 * android手机传android
	 */
	public static String getPlatformOS() {
		return "android";
	}

	/** SDK 版本号 */
	public static String getSdkVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Collects every distinct IMEI it can find, in this order: dual-SIM info, a reflective
	 * getDeviceId(2), getImei, then CTelephoneInfo's SIM1 and SIM2. Empty values are skipped, and
	 * contains() drops duplicates, so the first source to report an ID decides where it appears in
	 * the list.
	 */
	public static List<String> getAllEsn(Context context) {
		List<String> esns = new ArrayList<String>();
		String esn = "";
		MultiSimUtil mulutil = new MultiSimUtil();
		DoubleCardInfo info = mulutil.checkDoubleSIM(context);
		// 先把双卡支持的放进去
		if (StringUtil.isNotEmpty(info.getImei1())) {
			esns.add(info.getImei1());
		}

		if (StringUtil.isNotEmpty(info.getImei2())
				&& !esns.contains(info.getImei2())) {
			esns.add(info.getImei2());
		}

		// 对于其他的--这个获取的不一定有值
		try {
			//通过反射机制获取另一张卡的imei
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// The int overload is reached by reflection; if it is absent or the call throws, the
			// exception is swallowed and esn stays empty, so this source is skipped.
			Method method = manager.getClass().getMethod("getDeviceId", int.class);
			esn = (String) method.invoke(manager, 2);
		} catch (Exception e) {
		}
		
		if (StringUtil.isNotEmpty(esn) && !esns.contains(esn)) {
			esns.add(esn);
		}

		// 如果上面没有获取到,这里还会判断一次获取一次--结果可能会重复
		esn = AppConstant.getImei(context);
		if (StringUtil.isNotEmpty(esn) && !esns.contains(esn)) {
			esns.add(esn);
		}

		// 再通过CTelephoneInfo获取双卡imei
		CTelephoneInfo cTelephoneInfo = CTelephoneInfo.getInstance(context);
		// Must run before the getImeiSIM getters so that they return fresh values.
		cTelephoneInfo.setCTelephoneInfo();

		if (StringUtil.isNotEmpty(cTelephoneInfo.getImeiSIM1())
				&& !esns.contains(cTelephoneInfo.getImeiSIM1())) {
			esns.add(cTelephoneInfo.getImeiSIM1());
		}

		if (StringUtil.isNotEmpty(cTelephoneInfo.getImeiSIM2())
				&& !esns.contains(cTelephoneInfo.getImeiSIM2())) {
			esns.add(cTelephoneInfo.getImeiSIM2());
		}

		return esns;
	}

	public static String getImei(Context context) {
		if(ESN != null) {
			return ESN;
		} else {
			return Utils.getImeiString(context);
		}
	}

	/** IMSI（读取不到时返回空串） */
	public static String getImsi(Context context) {
		String imsi = "";
		TelephonyManager tmManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId can return null, for example without a SIM, so null is turned into "" to
		// match the documented contract.
		imsi = tmManager.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * 获取手机型号
	 */
	public static String getPhoneModel() {
		return android.os.Build.MODEL.toLowerCase();
	}

	/**
	 * 获取当前程序的版本号
	 */
	public static String getVersionName(Context context) {
		// Kept as the result if the package lookup throws.
		String versionName = "0.0.0";
		try {
			PackageInfo pkinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = pkinfo.versionName;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return versionName;
	}
	
	/*
	 * 获取Display相关信息
	 */
	public static DisplayMetrics getDisplayInfo(Context context) {
		DisplayMetrics displayMetric = context.getResources()
				.getDisplayMetrics(); 
		return displayMetric;
	}

	public static String getDeviceDPI() {
		// Reads metrics through Global's stored context, so it needs Global.setContext to have run
		// first.
		DisplayMetrics displayMetric = getDisplayInfo(Global.getInstance().getContext());
		String deviceDPI = "hdpi";
		float dpi = displayMetric.density;
		// Density buckets: up to 0.75 is ldpi, over 0.75 up to 1.0 is mdpi, over 1.0 up to 1.5 is
		// hdpi, and over 1.5 up to 2.0 is xhdpi. Anything else is xxhdpi. For example, a density
		// of 3.0 gives xxhdpi.
		if(dpi <= 0.75) {
			deviceDPI = "ldpi";
		} else if(dpi <= 1.0 && dpi >0.75) {
			deviceDPI = "mdpi";
		} else if(dpi <= 1.5 && dpi > 1.0) {
			deviceDPI = "hdpi";
		} else if(dpi <= 2.0 && dpi > 1.5){
			deviceDPI = "xhdpi";
		} else {
			deviceDPI = "xxhdpi";
		}
		return deviceDPI;
	}

	public static String getDeviceMac(Context context) {
		String macsn = Utils.getDeviceMac(context);
		// These two fixed addresses, like an empty result, are treated as no usable MAC, and the
		// no-argument Utils lookup is tried instead. If that also yields one of them, "" is
		// returned.
		if("".equals(macsn)||"02:00:00:00:00:00".equals(macsn)||"00:90:4C:11:22:33".equals(macsn)){
			macsn = Utils.getDeviceMac();
			if("02:00:00:00:00:00".equals(macsn)||"00:90:4C:11:22:33".equals(macsn)){
				macsn="";
			}
		}
		return macsn;
	}
	
	public static String getClientID(Context context) {
		String result = "";
		result = context.getPackageName();
		return result;
	}
	/*
	 * 是否显示登录界面的服务器设置按钮
	 */
	public static boolean isServerSettingDispaly(Context context) {
		boolean result = false;
		try {
			// 从配置文件中获取是否显示服务器设置按钮:
			String tmpstr = context.getString(R.string.serversetting_show);
			// Only the exact text "true" shows the button; any other value or a lookup failure
			// leaves it hidden.
			result = tmpstr.equals("true") ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取登录界面文本颜色
	 * @return
	 */
	public static int getSplashLoginstateTextColor(Context context) {
		// Opaque black is the fallback when the resource is missing or empty.
		String tmpstr = "#ff000000";
		try {
			int istwoid=Utils.getResourcesIdentifier(context, "R.string.mobark_loginstate_textcolor");
			tmpstr = context.getResources().getString(istwoid); 
			if(StringUtils.isEmpty(tmpstr)){
				tmpstr = "#ff000000";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The parse sits outside the try, so a non-empty value that is not a valid color string
		// makes Color.parseColor throw.
		int result = Color.parseColor(tmpstr);
		return result;
	}

	/* 最大可以选择的模块个数 */
	public static int getModuleMaxNum(Context context) {
		// Stays 0 when context is null; otherwise each device class starts from its default (14
		// for pad, 16 for phone HD, 8 for phone).
		int MODULESELECT_MAXNUM = 0;
		if(context!=null){
			if(ActivityUtil.isPad(context)){
				MODULESELECT_MAXNUM=14;
				String padMobarkNum=context.getResources().getString(R.string.mobark_pad_exmobi_module_maxnumber);
				if(StringUtils.isNotEmpty(padMobarkNum)){
					try {
						// A resource value that does not parse as an integer is printed and the
						// default stays in place.
						MODULESELECT_MAXNUM=Integer.valueOf(padMobarkNum);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if (ActivityUtil.isPhoneHD(context)){
				MODULESELECT_MAXNUM=16;
				String padMobarkNum=context.getResources().getString(R.string.mobark_phonehd_exmobi_module_maxnumber);
				if(StringUtils.isNotEmpty(padMobarkNum)){
					try {
						MODULESELECT_MAXNUM=Integer.valueOf(padMobarkNum);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else {//默认为手机
				MODULESELECT_MAXNUM=8;
				String padMobarkNum=context.getResources().getString(R.string.mobark_exmobi_module_maxnumber);
				if(StringUtils.isNotEmpty(padMobarkNum)){
					try {
						MODULESELECT_MAXNUM=Integer.valueOf(padMobarkNum);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return MODULESELECT_MAXNUM;
	}
	
	
	
	//登录之后用到的初始化数据，避免重复进入也做同样的事
	public static  void initData(Context context){
		
		// The earlier calls run outside the try, so an exception from them reaches the caller,
		// while failures in the widget and downloaded-app scans below are only printed.
		AppManager.getInstance().clear(2);
		AppBiz.initAppDownDb(context);
		AppDownloadBiz.initAppDownloadStatus(context);
		McmDbUtil.getInstance(context).resetDocDownloadQueen(5);
		McmDbUpUtil.getInstance(context).resetDocUploadQueen(4);
		try {
			AppManager.getInstance().searchInstalledWidget(true);
			AppDownloadManager.getInstance().searchDownloadedApp(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 获取用户头像存储路径
	 * 
	 * @return
	 */
	public static String getLocalFaceImagePath(Context context) {
		// Every call sets the update flag to true, so once any caller has asked for this path, the
		// rounded getLocalFace overload starts decoding the file.
		isNeedUpdateFace = true;
		return getFileRootPath(context)+"/faceimage.jpg";
	}
	/**
	 * 判断是不是要更新头像
	 * @return
	 */
	public static boolean isNeedUpdateFace(){
		return isNeedUpdateFace;
	}
	
	public static Bitmap getLocalFace(Context context,boolean isRound){
		Bitmap b = null;
		// While the flag is still false this returns null without touching the file.
		if(isNeedUpdateFace()){
		try {
			// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
			b = BitmapFactory.decodeFile(getLocalFaceImagePath(context));
			if(isRound){
				b = Utils.getRoundBitmap(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}

		return b;
	}
	
	public static Bitmap getLocalFace(Context context){
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeFile(getLocalFaceImagePath(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * 获取当前登录用户的EIM账号
	 * @return
	 */
	public static String getCurrentContactLoginName(){
		PersonInfo person = Global.getInstance().getPersonInfo();
		OaSetInfo settingInfo = Global.getInstance().getSettinfo();
		// Builds account@ecid; for example, account "u1" with ecid "e1" gives "u1@e1".
		return person.getAccount() + "@" + settingInfo.getEcid();
	}
	
	public static String getUploadLogZipPath(Context context){
		File file = new File(AppConstant.getFileRootPath(context) + "/log/upload");
		if(file.exists()){}else{
			file.mkdirs();
		};
		return file.getAbsolutePath();
	}
	
	/**
	 * 返回zip的文件全路径
	 * @param context
	 * @return
	 */
	public static String getUploadLogZipFile(Context context){
		String uploadLogZipPath = getUploadLogZipPath(context);
		// The timestamp in the name keeps successive uploads apart, down to the second.
		String fileName = "ArkLog_" + DateUtil.formatDate(new Date(),"yyyyMMddhhmmss");
		File file = new File(uploadLogZipPath + "/" + fileName + ".zip");
		if(file.exists()){
		}else{
			try {
				// Creates an empty placeholder file if none exists; an IOException is only printed
				// and the path is still returned.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}

	public static String getCrashPath(Context context) {
		String path = getFileRootPath(context) + "/crash/";
		return path;
	}
	
	public static String getUploadPicturePath(Context context, String picName) {
		String path = getFileRootPath(context) + "/" +picName;
		return path;
	}


	public static String getUploadPicZipPath(Context context) {
		String path = getFileRootPath(context) + "/picture";
		return path;
	}

	public static String getLogRootPath() {
		
		
		// Uses Global's stored context, so getWorkSpace falls back to "MobileArk" when none is
		// set; only the root is created, not the log subfolder.
		return getFileRootPath(Global.getInstance().getContext()) + "log";
	}
	
	public static String getIMLogPath() {
		
		
		return getFileRootPath(Global.getInstance().getContext()) + "/log/Im";
	}
	
	public static String getLocationLogRootPath() {
		return getFileRootPath(Global.getInstance().getContext()) + "log/Location";
	}
	
	public static String getChannelLogRootPath() {
		return getFileRootPath(Global.getInstance().getContext()) + "log/Channel";
	}
	
	public static String getArkSysLogRootPath() {
		return getFileRootPath(Global.getInstance().getContext()) + "log/System";

	}

	public static String getArkPushLogRootPath() {
		return getFileRootPath(Global.getInstance().getContext()) + "log/ArkPush";
	}
	
	public static String getUAALogRootPath() {
		return getFileRootPath(Global.getInstance().getContext()) + "log/UAA";
	}
	
	/**
	 * 获取屏幕尺寸大小，单位为英寸
	 * @param context
	 * @return
	 */
	public static double getScreenInches(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// widthPixels is an int divided by a float dpi, so the division is done in floating point
		// and gives width in inches.
		double x = Math.pow(dm.widthPixels / dm.xdpi,2);
		double y = Math.pow(dm.heightPixels / dm.ydpi,2);
		// Diagonal by Pythagoras: 1080x1920 pixels at 480 dpi gives 2.25 and 4 inches, and
		// sqrt(5.0625 + 16) is about 4.59.
		double screenInches = Math.sqrt(x + y);//屏幕尺寸
		return screenInches;
	}
	
	/**
	 * 文档管理-临时下载文档的目录路径
	 * @return
	 */
	public static String getDocDirectory(){
		String directoryPath = Utils.getSysDirectory("doc");
		File file = new File(directoryPath);
		if(!file.exists()){
			file.mkdirs();
		}
		
		return directoryPath;
	}
	
	/**
	 * 文档管理-在线预览临时下载文档的目录路径
	 * @return
	 */
	public static String getDocPreviewDirectory(){
		String docDirectory = getDocDirectory();
		String directoryPath = docDirectory+"/localpreview/";
		File file = new File(directoryPath);
		if(!file.exists()){
			file.mkdirs();
		}
		
		return directoryPath;
	}
	

	/** 文档管理-在线预览临时下载文档的目录路径 以url的md5做为目录名*/
	public static String getDocPreviewDirectory(String url){
		String docDirectory = getDocPreviewDirectory();
		String directoryPath = "";
		if(url != null) {
			if(url.contains("?")){
				// Only the part before the first "?" is hashed, so URLs that differ only in their
				// query share one preview directory.
				String[] urlsp = url.split("\\?");
				directoryPath = docDirectory+DigestUtils.md5Hex(urlsp[0]);
			}else{
				directoryPath = docDirectory+DigestUtils.md5Hex(url);
			}
		}
		// With a null url, directoryPath stays "" and "" is returned.
		File file = new File(directoryPath);
		if(!file.exists()){
			file.mkdirs();
		}
		
		return directoryPath;
	}
	
	//tabbar背影
	public static StateListDrawable getTabbarDrawable(Context context,int drawable,int drawable_sel){
		
		// A StateListDrawable uses the first state set that matches, so the order of these entries
		// matters. Here the normal drawable shows only when the view is not focused, selected or
		// pressed; each other mix of those three states shows drawable_sel.
		StateListDrawable draw = new StateListDrawable() ;  
		draw.addState(new int[] { -android.R.attr.state_focused,// 没有焦点  
                -android.R.attr.state_selected,// 没有选中  
                -android.R.attr.state_pressed // 没有点击  
        }, context.getResources().getDrawable(drawable));  

        draw.addState(new int[] { -android.R.attr.state_focused,// 没有焦点  
                android.R.attr.state_selected,// 选中  
                -android.R.attr.state_pressed, // 没有点击  
        }, context.getResources().getDrawable(drawable_sel));//selected  
        
        draw.addState(new int[] {android.R.attr.state_focused,// 获得焦点  
                 -android.R.attr.state_selected,// 没有选中  
                -android.R.attr.state_pressed //没有点击  
        }, context.getResources().getDrawable(drawable_sel));  
        
        draw.addState(new int[] {android.R.attr.state_focused,// 获得焦点  
                android.R.attr.state_selected,// 选中  
                -android.R.attr.state_pressed, // 没有点击  
        }, context.getResources().getDrawable(drawable_sel));  
        
        draw.addState(new int[] {android.R.attr.state_selected,//选中  
                 android.R.attr.state_pressed// 点击  
        }, context.getResources().getDrawable(drawable_sel));  
        
        draw.addState(new int[] {android.R.attr.state_pressed//点击  
        }, context.getResources().getDrawable(drawable_sel));  
        return draw;
	}
}
