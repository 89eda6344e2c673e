/*
 * Shared helpers for IM messages and groups. They decide a message's kind from its session id or
 * from the JSON in its userdata, and add fields to that JSON before sending. They also copy and
 * shrink images and video thumbnails into per-session folders whose paths come from IMUtil. All
 * userdata parsing goes through one private parser that turns null or non-object text into an
 * empty object, so readers answer false or "" and never throw. The static group-name map is the
 * only state read here.
 */
package com.welmerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.welmerex.mobileark.model.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 消息和群组的公共数据。
 */
public class YuntxImUtil {

	/** 应用上下文，用于发送 IM 广播(应用启动后第一次用到本类时取 Global 中的上下文) */
	public static Context mContext = Global.getInstance().getContext();

	/** 群组 id -> 群名称 */
	public static HashMap<String, String> groupNameHashmap = new HashMap<String, String>();

	/** 群聊会话的本地 id 以 "g" 开头(见 FhimUtils.getLocStringGroupId) */
	public static boolean isGroupMessage(String sessionId) {
		// A null session id is not a group, and only the leading letter is checked, so "g123" is a
		// group and "u1" is not.
		return sessionId != null && sessionId.startsWith("g");
	}

	/** 会话中小视频的保存路径 */
	public static String getSmallVideoPath(String sessionId, String fileName) {
		return IMUtil.getSessionDir(sessionId, "video") + fileName;
	}

	/** 会话中小视频的缩略图路径(视频路径加 .jpg，同 Utils.getThumbnailVideoPath) */
	public static String getThumbnailPath(String sessionId, String fileName) {
		return Utils.getThumbnailVideoPath(getSmallVideoPath(sessionId, fileName));
	}

	/** 消息扩充字段(userdata)是 JSON 对象；不是时按空对象处理 */
	private static JSONObject userdata(String userdata) {
		// Only text starting with "{" after trimming is parsed. An array, plain text or null skips
		// parsing, and text that fails to parse also falls through; all of these yield a new empty
		// object.
		if (userdata != null && userdata.trim().startsWith("{")) {
			try {
				return new JSONObject(userdata);
			} catch (JSONException e) {
				// 不是 JSON
			}
		}
		return new JSONObject();
	}

	/** 位置消息：userdata 中有 location */
	public static boolean isLocationMessage(String userdata) {
		return userdata(userdata).has("location");
	}

	/** 好友申请：userdata 中有 friend */
	public static boolean jsonisfriend(String userdata) {
		return userdata(userdata).has("friend");
	}

	/** 群公告：userdata 中有 gonggao */
	public static boolean jsonisGonggao(String userdata) {
		return userdata(userdata).has("gonggao");
	}

	/** 文件下载状态数据：userdata 中有 filedownload */
	public static boolean isFileDownloadData(String userdata) {
		return userdata(userdata).has("filedownload");
	}

	/** 标记文件从手机端发出 */
	public static String setFileFromUserData(String userdata) {
		// Because unparseable userdata becomes an empty object, plain text such as "hi" comes back
		// as {"filefrom":"mobile"}, while {"a":1} comes back with both keys.
		JSONObject json = userdata(userdata);
		try {
			json.put("filefrom", "mobile");
		} catch (JSONException e) {
			// 键值固定，不会发生
		}
		return json.toString();
	}

	/** 群消息的 userdata 带上群名称 */
	public static String setGroupUserData(String userdata, String sessionId) {
		// Non-group sessions get their userdata back untouched, even when it is not JSON.
		if (!isGroupMessage(sessionId)) {
			return userdata;
		}
		JSONObject json = userdata(userdata);
		try {
			String name = groupNameHashmap.get(sessionId);
			// A group missing from the map still gets the key, with an empty name, so readers can
			// rely on the key being present.
			json.put("groupname", name == null ? "" : name);
		} catch (JSONException e) {
			// 键值固定，不会发生
		}
		return json.toString();
	}

	/** 把图片复制到会话的图片目录，返回新路径(已在其中时原样返回) */
	public static String saveImageLocal(String sessionId, String path) {
		return saveImageLocal(sessionId, path, false);
	}

	/** 同上；rotate 时按照片的 EXIF 方向转正 */
	public static String saveImageLocal(String sessionId, String path, boolean rotate) {
		File src = new File(path);
		String dest = IMUtil.getImageSavePath(sessionId) + src.getName();
		// When the file already sits in the session image folder under the same name, copying onto
		// itself is skipped. Rotation still works on dest, so the returned path is always the file
		// that was turned.
		if (!path.equals(dest)) {
			Utils.copyFile(path, dest);
		}
		if (rotate) {
			IMUtil.rotaingDegreeImage(dest);
		}
		return dest;
	}

	/** 聊天列表中显示的缩略图(small_ + 文件名，最长边 200) */
	public static String createSmallImage(String imagePath, String sessionId) {
		return scaleImage(imagePath, IMUtil.getImageSavePath(sessionId) + "small_" + new File(imagePath).getName(), 200);
	}

	/** 随消息上传的小图(upload_ + 文件名，最长边 100) */
	public static String createUploadSmallImage(String imagePath, String sessionId) {
		return scaleImage(imagePath, IMUtil.getImageSavePath(sessionId) + "upload_" + new File(imagePath).getName(), 100);
	}

	/** 小视频首帧的缩略图 */
	public static String createSmallVideoImage(String path, String sessionId) {
		return scaleImage(path, IMUtil.getImageSavePath(sessionId) + "small_" + new File(path).getName(), 200);
	}

	private static String scaleImage(String src, String dest, int max) {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		// An unreadable or non-image source gives no bitmap, so the original path is returned
		// instead of a thumbnail.
		if (bitmap == null) {
			return src;
		}
		// The longest side is brought down to max and never enlarged. An 800x600 image at max 200
		// gets scale 0.25 and becomes 200x150, while a 150x100 image keeps scale 1 and its size.
		float scale = Math.min(1f, (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Each side is kept at least 1 pixel, since createScaledBitmap rejects zero. For example,
		// a 1000x2 image at max 100 would otherwise get a height of 0.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		try {
			FileOutputStream out = new FileOutputStream(dest);
			try {
				small.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			return dest;
		} catch (IOException e) {
			// A write failure also hands back the source path, the same as an undecodable source.
			return src;
		}
	}

	/** 图片转为 Base64 文本(JPEG) */
	public static String bitmaptoString(Bitmap bitmap) {
		// A null bitmap encodes to an empty string instead of failing, and vedioBitmaptoString
		// passes that on as the thumbnail.
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		// NO_WRAP keeps the Base64 on one line, so it sits in a single JSON string value.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** 视频消息的 userdata：首帧图(Base64)和时长 */
	public static String vedioBitmaptoString(Bitmap bitmap, String duration) {
		JSONObject json = new JSONObject();
		try {
			json.put("thumbnail", bitmaptoString(bitmap));
			json.put("duration", duration == null ? "" : duration);
		} catch (JSONException e) {
			// 键值固定，不会发生
		}
		return json.toString();
	}

	/** 云视频消息：userdata 中的首帧图(Base64)，不是时为 "" */
	public static String getBigVideoString(String userdata) {
		// A missing thumbnail key and unparseable userdata both give "".
		return userdata(userdata).optString("thumbnail", "");
	}

	/** 转发云视频时的首帧缩略图(small_ + 文件名) */
	public static String createVideolImage(String imagePath, String sessionId) {
		return createSmallVideoImage(imagePath, sessionId);
	}
}
