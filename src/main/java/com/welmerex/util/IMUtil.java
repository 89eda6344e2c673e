package com.welmerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.TextView;

import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * IM 和通讯录的公共方法。
 */
public class IMUtil {

	private static final String PREFS_NAME = "im_settings";

	/** 偏好设置键：用户的 PC 端在线；PC 端在线时手机免打扰 */
	public static final String PCONLINE_ECISONLINE = "pconline_ecisonline";
	public static final String PCONLINE_MOBILEDISTURB = "pconline_mobiledisturb";

	/** 当前用户的 IM 帐号 */
	public static String getMineLoginName() {
		return GlobalConfig.im_account;
	}

	/** 读上次保存的通讯录数据方式(在线/本地) */
	public static void initContactTypeOnline() {
		Context context = Global.getInstance().getContext();
		GlobalConfig.mdatatypeisonline = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean("contact_type_online", GlobalConfig.mdatatypeisonline);
	}

	/** 保存通讯录登录后确定的数据方式 */
	public static void changeContactTypeOnlne() {
		Context context = Global.getInstance().getContext();
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("contact_type_online", GlobalConfig.mdatatypeisonline).commit();
	}

	/** IM 初始化时 PC 端视为不在线(之后由 IM 的在线通知更新) */
	public static void initPcisOnline() {
		SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(Global.getInstance().getContext());
		sph.putBoolean(PCONLINE_ECISONLINE, false);
		sph.putBoolean(PCONLINE_MOBILEDISTURB, false);
	}

	/** 是自己的 IM 帐号 */
	public static boolean isSelfimAcount(String account) {
		return account != null && account.equals(GlobalConfig.im_account);
	}

	/** 私密消息(isPrivate 为 1)在加密 SDK 可用时加密发送 */
	public static boolean isEncryptMsg(int isPrivate) {
		return isPrivate == 1 && GlobalConfig.isEncryptSDKAvailable;
	}

	/** 当前用户的 IM 文件目录 im_files/帐号/会话/ 下的子目录(以 / 结尾)，不存在时创建 */
	static String getSessionDir(String sessionId, String sub) {
		String path = Utils.getSysDirectory("im_files") + "/"
				+ Global.getInstance().getPersonInfo().getAccount() + "/" + sessionId + "/" + sub + "/";
		java.io.File dir = new java.io.File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	public static String getImFileSavePath(String sessionId) {
		return getSessionDir(sessionId, "file");
	}

	public static String getImageSavePath(String sessionId) {
		return getSessionDir(sessionId, "image");
	}

	public static String getAudioSavePath(String sessionId) {
		return getSessionDir(sessionId, "audio");
	}

	/** 动图的第一帧图片路径 */
	public static String getGifFirstFrameSavePath(String sessionId, String fileName) {
		return getImageSavePath(sessionId) + "frame_" + fileName + ".jpg";
	}

	/** 本地群组信息转成通讯录服务的群组信息 */
	public static GetIMGroupResponse.IMGroupInfo getMosGroupByGroupInfo(YuntxGroupInfo info) {
		GetIMGroupResponse.IMGroupInfo group = new GetIMGroupResponse.IMGroupInfo();
		group.im_groupid = info.getGroupid();
		group.name = info.getName();
		group.count = String.valueOf(info.getCount());
		group.declared = info.getDeclared();
		group.disturb = String.valueOf(info.getIsnodisturb());
		group.owner = info.getOwner();
		group.permission = String.valueOf(info.getPermission());
		group.create_time = info.getCreatetime();
		group.isdiscuss = info.getIsdiscuss();
		group.reName = info.getRename();
		return group;
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getnowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 按 EXIF 方向把图片转正并写回原文件 */
	public static void rotaingDegreeImage(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
							: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degree == 0) {
				return;
			}
			Bitmap src = BitmapFactory.decodeFile(path);
			if (src == null) {
				return;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			FileOutputStream out = new FileOutputStream(path);
			try {
				rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 没有头像时的文字头像：姓名的后两个字，没有姓名时用简拼的前两个字母
	 */
	public static void setIconText(TextView textView, String jianpin, String name) {
		String text;
		if (StringUtil.isNotEmpty(name)) {
			text = name.length() > 2 ? name.substring(name.length() - 2) : name;
		} else if (StringUtil.isNotEmpty(jianpin)) {
			text = (jianpin.length() > 2 ? jianpin.substring(0, 2) : jianpin).toUpperCase();
		} else {
			text = "";
		}
		textView.setText(text);
	}
}
