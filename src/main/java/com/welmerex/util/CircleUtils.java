/*
 * Shared helpers for the work-circle and video screens. Video paths are derived from the URL, so
 * getVideoTargetSavePath and checkFileIsExist together act as a download cache. The two nickname
 * checks chain: isNowNickName goes through isCanNicknameComment to getCircleMyPersonInfo, which
 * reads the login account from Global.
 */
package com.welmerex.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.utils.MD5Utils;

import java.io.File;

/**
 * 工作圈和视频界面的公共方法。
 */
public class CircleUtils {

	/** 白色状态栏、深色状态栏图标 */
	public static void StatusBarLightModeWhiteBg(Activity activity) {
		Window window = activity.getWindow();
		// setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set; the
		// light-status-bar flag needs API 23.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.WHITE);
		View decor = window.getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	/** 网络视频在本地的缓存路径：MediaCenter/video/地址的 md5.mp4 */
	public static String getVideoTargetSavePath(String videoUrl) {
		String dir = AppConstant.getMediaCenterRootPath(Global.getInstance().getContext()) + "video/";
		new File(dir).mkdirs();
		// Hashing the URL gives each video one fixed file name, so the same URL always maps to the
		// same cache file.
		return dir + MD5Utils.GetMD5Code(videoUrl) + ".mp4";
	}

	/** 文件存在且非空 */
	public static boolean checkFileIsExist(String path) {
		File file = new File(path);
		// A zero-length file counts as missing, so an empty leftover is treated as not cached.
		return file.exists() && file.length() > 0;
	}

	/** 数字文本加上 delta(不小于 0)，不是数字时按 0 算 */
	public static String changeStringCount(String count, int delta) {
		// e.g. count "3" with delta -5 gives -2, clamped to "0"; count "abc" with delta 1 gives
		// "1".
		return String.valueOf(Math.max(0, Utils.parseToInt(count, 0) + delta));
	}

	/** 视图不受限制时测量出的高度 */
	public static int getViewMeasureHeight(View view) {
		// UNSPECIFIED with size 0 lets the view take whatever height its content needs.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}
	/** Me as a person of the work circle (the stored entry, or account and name of the login). */
	public static com.welmerex.mos.workgroup.model.WorkGroupPersoninfo getCircleMyPersonInfo() {
		String account = Global.getInstance().getPersonInfo().getAccount();
		com.welmerex.mos.workgroup.model.WorkGroupPersoninfo me = com.welmerex.mos.workgroup.MAWorkGroupManager
				.getInstance().getPersoninfoMap().get(account);
		// Without a stored entry a new person is built from the login account and
		// GlobalSet.USERNAME, so the result is never null.
		if (me == null) {
			me = new com.welmerex.mos.workgroup.model.WorkGroupPersoninfo();
			me.userid = account;
			me.name = com.welmerex.mobileark.model.GlobalSet.USERNAME;
		}
		return me;
	}

	/** Comments may be made under the circle nickname: the policy allows it and I have one. */
	public static boolean isCanNicknameComment(com.welmerex.mos.workgroup.model.WorkGroupArticleinfo article) {
		com.welmerex.mobileark.net.obj.Policy policy = com.welmerex.mobileark.model.GlobalSet.policy;
		String nick = getCircleMyPersonInfo().nickName;
		return article != null && policy != null && policy.isCanCircleNickName() && nick != null && nick.length() > 0;
	}

	/** A comment starts under the nickname when the article was posted under one ("1"). */
	public static boolean isNowNickName(com.welmerex.mos.workgroup.model.WorkGroupArticleinfo article) {
		return isCanNicknameComment(article) && "1".equals(article.articlePrivacyOptions);
	}

	/** "latitude,longitude" as two numbers; null when it is not. */
	public static double[] getCoordinate(String mars) {
		if (mars == null) {
			return null;
		}
		String[] parts = mars.split(",");
		// e.g. "31.2, 121.5" gives {31.2, 121.5} after trimming; "31.2" or "1,2,3" gives null, as
		// does a part that is not a number.
		if (parts.length != 2) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
