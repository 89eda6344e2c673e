/*
 * Base class for every client request. A subclass fixes its type number through the constructor
 * and may override putParams to add body fields. The session id is captured when the object is
 * built. getUrl and getPort read the current Global settings on each call. Headers and body are
 * rebuilt on every call.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发往服务端的请求的基类。
 * <p>
 * 报文格式：
 * <ul>
 * <li>地址：Global.getEmpServerUrl(eventtype)，一般为 POST https://&lt;ip&gt;:&lt;port&gt;/client；
 * 36867 为 /clientupload；GetHttpRequest 为 GET getGetHttpUrl()。</li>
 * <li>请求头：eventtype(请求类型号)，sessionid(登录返回的会话 id，未登录为空)，
 * Content-Type: application/json; charset=UTF-8；上传文件时另有 $filename(base64 的文件名)。</li>
 * <li>请求体：一个 JSON 对象，字段为各请求类 putParams 放入的参数(小写字段名)；上传类请求的请求体为文件内容。</li>
 * <li>响应：JSON 对象，resultcode("0" 成功；"-100"/"1021" 会话过期，客户端回到登录界面)，resultmessage，
 * 以及各响应类解析的字段。</li>
 * <li>请求类型号：免会话的请求为 12310 登录(Global 中另有 12322、36872、36873、36881)；
 * 需会话的请求用其响应的 msgno：1013 退出，1017 检查新版本，1019 意见反馈，1021 解绑设备，1022 修改密码，
 * 1027 应用列表，1028/1035 应用下载地址，1031 系统消息，1034 数据授权，1036 文档目录，1050 位置上报，1060 修改头像，1071 启动图，
 * 1076/1077 免打扰设置，262162 应用权限检查，262164 待办，262165 公告。</li>
 * </ul>
 */
public abstract class BaseRequest {

	/** 请求类型号，决定地址和服务端的处理 */
	protected final int eventType;
	/** 发出请求时的会话 id */
	public String mSessionId;

	protected BaseRequest(int eventType) {
		this.eventType = eventType;
		// Captured once at construction; if the session changes later, this object keeps sending
		// the old id unless mSessionId is reassigned.
		this.mSessionId = GlobalSet.getSESSIONID();
	}

	public int getEventType() {
		return eventType;
	}

	/**
	 * 请求地址；需要会话而没有会话时抛出 CusHttpException(800)
	 */
	public String getUrl() throws CusHttpException {
		// Global chooses the path from the type number; for example, 36867 maps to the upload
		// path.
		return Global.getInstance().getEmpServerUrl(eventType);
	}

	public int getPort() {
		return Global.getInstance().getSettinfo().getPort();
	}

	public ArrayList<Header> getHttpReqHead() {
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("eventtype", String.valueOf(eventType)));
		// A null session is sent as an empty header value, so requests made before login still
		// carry the header.
		headers.add(new BasicHeader("sessionid", mSessionId == null ? "" : mSessionId));
		headers.add(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
		return headers;
	}

	/**
	 * A JSONException from putParams is printed and swallowed. The body then holds only the fields
	 * put before the failure, at worst "{}".
	 */
	public String getHttpReqBody() {
		JSONObject body = new JSONObject();
		try {
			putParams(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body.toString();
	}

	/**
	 * 子类放入本请求的参数
	 */
	protected void putParams(JSONObject body) throws JSONException {
	}
}
