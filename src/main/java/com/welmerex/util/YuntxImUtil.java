package com.welmerex.util;

import android.content.Context;

import com.welmerex.mobileark.model.Global;

import java.util.HashMap;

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
}
