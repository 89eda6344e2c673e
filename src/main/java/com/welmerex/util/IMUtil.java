/*
 * IM and contact helpers built around shared global state: the IM account and contact flags in
 * GlobalConfig, the login account in Global, and the local message store reached through
 * YuntxMsgManger. Every save path comes from getSessionDir, which builds
 * im_files/account/session/kind/ and creates it on demand. Group member lookups share
 * groupAccounts, then resolve accounts either from local contacts or asynchronously from the
 * contact server, relaying the answer to the caller's Handler.
 */
package com.welmerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mos.contact.MAContactManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;

/**
 * IM 和通讯录的公共方法。
 */
public class IMUtil {

	/**
	 * Only the contact data mode lives in this file; the PC-online flags go through
	 * SharedPreferencesHelper.
	 */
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
		// The flag's current value is the default, so with nothing saved it keeps what it held.
		GlobalConfig.mdatatypeisonline = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean("contact_type_online", GlobalConfig.mdatatypeisonline);
	}

	/** 保存通讯录登录后确定的数据方式 */
	public static void changeContactTypeOnlne() {
		Context context = Global.getInstance().getContext();
		// Saves whatever GlobalConfig.mdatatypeisonline holds at call time, so it must run after
		// the mode is decided.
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
		// A null account is never self, even when im_account is null too.
		return account != null && account.equals(GlobalConfig.im_account);
	}

	/** 私密消息(isPrivate 为 1)在加密 SDK 可用时加密发送 */
	public static boolean isEncryptMsg(int isPrivate) {
		// Both must hold: isPrivate 1 with the SDK unavailable sends plain, and isPrivate 0 never
		// encrypts.
		return isPrivate == 1 && GlobalConfig.isEncryptSDKAvailable;
	}

	/** 当前用户的 IM 文件目录 im_files/帐号/会话/ 下的子目录(以 / 结尾)，不存在时创建 */
	static String getSessionDir(String sessionId, String sub) {
		// e.g. account u1, session s1 and sub image give a path ending in u1/s1/image/; the
		// trailing slash lets callers append a file name directly.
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
		// e.g. pic.gif in session s1 gives .../s1/image/frame_pic.gif.jpg, beside that session's
		// other images.
		return getImageSavePath(sessionId) + "frame_" + fileName + ".jpg";
	}

	/** 本地群组信息转成通讯录服务的群组信息 */
	public static GetIMGroupResponse.IMGroupInfo getMosGroupByGroupInfo(YuntxGroupInfo info) {
		GetIMGroupResponse.IMGroupInfo group = new GetIMGroupResponse.IMGroupInfo();
		// The one IM group id fills both im_groupid and group_id.
		group.im_groupid = info.getGroupid();
		group.group_id = info.getGroupid();
		group.name = info.getName();
		// Numbers become strings here and below, e.g. count 12 becomes "12".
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
		// Uses the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 按 EXIF 方向把图片转正并写回原文件 */
	public static void rotaingDegreeImage(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are handled; NORMAL, mirrored and unknown orientations
			// give 0 and leave the file as it is.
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
			// e.g. a 4000x3000 image turned 90 degrees comes out 3000x4000; true enables filtering
			// of the rotated pixels.
			Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			FileOutputStream out = new FileOutputStream(path);
			try {
				// The source file is overwritten as JPEG at quality 90, whatever format it had.
				rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Failures are only printed; the caller is not told.
			e.printStackTrace();
		}
	}

	/**
	 * 没有头像时的文字头像：姓名的后两个字，没有姓名时用简拼的前两个字母
	 */
	public static void setIconText(TextView textView, String jianpin, String name) {
		String text;
		if (StringUtil.isNotEmpty(name)) {
			// e.g. a five-character name ABCDE shows DE, and a two-character name is shown whole.
			text = name.length() > 2 ? name.substring(name.length() - 2) : name;
		} else if (StringUtil.isNotEmpty(jianpin)) {
			// e.g. jianpin zsf shows ZS; any non-blank name wins over jianpin, and whitespace-only
			// inputs count as empty.
			text = (jianpin.length() > 2 ? jianpin.substring(0, 2) : jianpin).toUpperCase();
		} else {
			text = "";
		}
		textView.setText(text);
	}

	/** 重新读出各群的免打扰设置(群 id -> "true"/"false")，供会话列表显示 */
	public static void getAllDisturb() {
		Context context = Global.getInstance().getContext();
		for (YuntxGroupInfo group : YuntxMsgManger.getInstance(context).getGroupAndDiscusList()) {
			// isnodisturb 1 maps to "true", any other value to "false"; entries for groups no
			// longer listed stay in the shared map.
			ImMessageListAdapter.noticeDisturbMap.put(group.getGroupid(), group.getIsnodisturb() == 1 ? "true" : "false");
		}
	}

	/**
	 * Fills accounts with the members' IM accounts in store order and also returns them joined,
	 * each followed by a comma, e.g. "a,b," for two members.
	 */
	private static String groupAccounts(Context context, String groupId, List<String> accounts) {
		StringBuilder sb = new StringBuilder();
		for (YuntxGroupPersionInfo member : YuntxMsgManger.getInstance(context).getGroupPersionList(groupId)) {
			accounts.add(member.getImaccount());
			sb.append(member.getImaccount()).append(',');
		}
		return sb.toString();
	}

	private static IMGroupMemberInfo member(EnterDetailInfo info) {
		IMGroupMemberInfo member = new IMGroupMemberInfo();
		member.info = info;
		return member;
	}

	/** 群成员(本地通讯录中有的) */
	public static ArrayList<IMGroupMemberInfo> getAllIMGroupMemberByGroupId(Context context, String groupId) {
		ArrayList<String> accounts = new ArrayList<String>();
		// Only the filled list is needed here; the joined string is dropped.
		groupAccounts(context, groupId, accounts);
		ArrayList<IMGroupMemberInfo> list = new ArrayList<IMGroupMemberInfo>();
		for (EnterDetailInfo info : MAContactManager.getContactInstance(context).getMembersByIMAccountsUNControl(accounts)) {
			list.add(member(info));
		}
		return list;
	}

	/** 群成员，从通讯录服务器查：handler 收到 what 1(obj 为 ArrayList<IMGroupMemberInfo>)或 2(失败) */
	public static void getAllIMGroupMemberByGroupIdOnlinetype(Context context, String groupId, final Handler handler) {
		ArrayList<String> accounts = new ArrayList<String>();
		String imAccounts = groupAccounts(context, groupId, accounts);
		// This Handler is made without a Looper argument, so it binds to the calling thread's
		// Looper and needs one there.
		MAContactManager.getContactInstance(context).getOnlineImMember(new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				Message out = new Message();
				// Reply 1111 carries the member entries and becomes what 1 with wrapped members;
				// any other reply becomes what 2 with its obj passed on unchanged.
				if (msg.what == 1111) {
					ArrayList<IMGroupMemberInfo> list = new ArrayList<IMGroupMemberInfo>();
					for (EnterDetailInfo info : (List<EnterDetailInfo>) msg.obj) {
						list.add(member(info));
					}
					out.what = 1;
					out.obj = list;
				} else {
					out.what = 2;
					out.obj = msg.obj;
				}
				handler.sendMessage(out);
			}
		}, Global.getInstance().getPersonInfo().getAccount(), imAccounts);
	}
	/**
	 * Alerts the user to a new message: the default notification sound, unless the ringer is
	 * silent (vibrate mode vibrates instead).
	 */
	public static void notifyType(android.app.Activity activity) {
		// A null activity falls back to the context from Global.
		Context context = activity != null ? activity : Global.getInstance().getContext();
		android.media.AudioManager audio = (android.media.AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Without an audio service the ringer is taken as normal, so the sound is tried; silent
		// mode matches neither branch and stays quiet.
		int mode = audio == null ? android.media.AudioManager.RINGER_MODE_NORMAL : audio.getRingerMode();
		if (mode == android.media.AudioManager.RINGER_MODE_NORMAL) {
			android.media.Ringtone ringtone = android.media.RingtoneManager.getRingtone(context,
					android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		} else if (mode == android.media.AudioManager.RINGER_MODE_VIBRATE) {
			android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// vibrate(long) takes milliseconds, so this buzzes for 300 ms.
				vibrator.vibrate(300);
			}
		}
	}

	/** 本地保存的 IM 群(无则 null) */
	public static GetIMGroupResponse.IMGroupInfo getIMGroupByIMGroupId(Context context, String groupId) {
		YuntxGroupInfo group = YuntxMsgManger.getInstance(context).getGroupByGroupId(groupId);
		// Goes through getMosGroupByGroupInfo, so it carries the same field mapping.
		return group == null ? null : getMosGroupByGroupInfo(group);
	}

	/** 消息的文件所在的会话目录名(会话 id) */
	public static String getImFileChatId(com.welmerex.im.iminfo.YuntxBaseMsg msg) {
		// The session id is also the directory name getSessionDir uses under the account.
		return msg.getSessionid();
	}
}
