/*
 * Process-wide singleton that holds the app context and caches the server settings and the current
 * user, loading each from storage whenever the cached copy is missing or incomplete. It also
 * builds the HTTPS server URLs, choosing a path for each event type and requiring a session for
 * event types that need one.
 */
package com.welmerex.mobileark.model;

import android.content.Context;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.setting.PushSetInfo;
import com.welmerex.mobileark.ui.activity.app.WsActivity;

import org.apache.commons.lang.StringUtils;

/**
 * 公共的Util管理类
 *
 */
public class Global {

	private static final String HTTPS = "https://";
	private static Global instance;
	/**
	 * Static, so the cache is shared by every caller and lasts until clearSettingInfo or process
	 * death.
	 */
	private static OaSetInfo settingInfo;
	private static PersonInfo person;
	
	private Context context_;
	/**OA的服务器端的版本*/
	public String empVersion = "1.0.0";

	private Global(){}

	/**
	 * 单例返回Global对象
	 * @return
	 */
	public static Global getInstance(){
		// Lazily created; the second check inside the lock stops two threads that both saw null
		// from making two instances.
		if(instance==null){
			synchronized (Global.class) {
				if(instance==null){
					instance = new Global();
				}
			}	
			
		}
		return instance;
	}

	/**
	 * 设置context
	 * @param context
	 */
	public void setContext(Context context){
		this.context_ = context;
	}
	

	public Context getContext(){
		return context_;
	}
	/**
	 * 获取OA的服务器的相关信息
	 * @return OA服务器的相关信息
	 */
	public synchronized OaSetInfo getSettinfo(){		
		// A cached object without an ip or an ecid counts as unloaded and is read again from
		// ServerSet.
		if(settingInfo == null  || StringUtils.isEmpty(settingInfo.getIp())
				|| StringUtils.isEmpty(settingInfo.getEcid())){
			settingInfo = ServerSet.getSettingInfo(context_);			
		}		
		return settingInfo;
	}
	
	/**
	 * 清空内存中公司设置信息
	 */
	public void clearSettingInfo() {
		settingInfo = null;
	}
	/**
	 * 获取当前用户信息，包括帐号，密码
	 * @return
	 */
	public synchronized PersonInfo getPersonInfo() {			
		if(person == null 
				|| StringUtils.isEmpty(person.getAccount())){
			person = PersonSet.loadPerson(context_);			
		}		
		return person;
	}
	/**
	 * 保存当前用户信息
	 * @param person 当前登录用户信息
	 */
	public void savePerson(PersonInfo person){		
		PersonSet.savePerson(person, context_);
	}
	/**
	 * 更改用户手势密码，包括取消
	 * @param pwd 手势密码 
	 */
	public void changeGesturesPassword(String pwd){
		PersonSet.changeGesturesPassword(context_, pwd);
	}
	
	

	/**
	 * 保存OA服务器的相关信息
	 * @param settinfo OA服务器的相关信息
	 */
	public void saveSettinfo(OaSetInfo settinfo){
		
		ServerSet.saveOaSetInfo(settinfo, context_);
		
	}
	/**
	 * 获取推送服务相关信息
	 * @return 推送服务相关信息
	 */
	public PushSetInfo getPushSet(Context c) {
		return PushSet.getPushSetting(c);
	}
	/**
	 * 设置推送服务相关信息
	 * @param info 推送服务设置信息
	 */
	public void setPushSet(Context c,PushSetInfo info) {
		PushSet.setPushSetting(c,info);
	}

	/**
	 * 重置帐号信息，清空帐号和密码
	 */
	public void clearAccountInfo(){
		PersonInfo personInfo = getPersonInfo();
		// Blanks the credentials on the cached object itself and then writes it back through
		// PersonSet.
		personInfo.setAccount("");
		personInfo.setPassword("");		
		savePerson(personInfo);
	}
	
	public String getEmpServerUrl(int eventType) throws CusHttpException {

		// Reads settings straight from ServerSet rather than from the cached settingInfo.
		final OaSetInfo oaSetInfo = ServerSet.getSettingInfo(context_);

		final String ip = oaSetInfo.getIp();
		final int port = oaSetInfo.getPort();
		

		StringBuffer url = new StringBuffer();
		url.append(HTTPS).append(ip).append(":").append(port);
		
		if (eventType == 12322
				|| eventType == 12310
				|| eventType == 36872
				|| eventType == 36873
				|| eventType == 36881) {
			// 不需要会话的请求
			url.append("/client");
		} else if (eventType == 36865) {
			// 附件下载
			url.append("/clientdownload");
		} else if (eventType == 36867) {
			// 上传文件路径
			url.append("/clientupload");
		} else {
			// Any event type not listed above needs a session, unless the app is offline;
			// otherwise error 800 is thrown.
			if (!WsActivity.offLine && StringUtils.isEmpty(GlobalSet.getSESSIONID())) {
				throw new CusHttpException(800);
			}
			if (eventType == 36868) {
				// 在线预览
				url.append("/").append("filepreview");
			} else {
				url.append("/client");
			}
		}
		
		return url.toString();
	}

	public String getImageUrl(String logoImage) {
		String url = "";
		try {
			url = getEmpServerUrl(36869).replace("/client", "/clientdownload") + "?" + logoImage;
		} catch (CusHttpException e) {
			e.printStackTrace();
		}
		return url;
	}

	public String getFilePreviewUrl(String webviewurl) {
		String url = null;
		try {
			url = getEmpServerUrl(36868) + "/"
					+ webviewurl;
		} catch (CusHttpException e) {
			e.printStackTrace();
		}
		return url;
	}

	public String getFileDownloadUrl(String sessionid) {
		String url = null;
		try {
			url = getEmpServerUrl(36865) + "?" + sessionid;
		} catch (CusHttpException e) {
			e.printStackTrace();
		}
		return url;
	}

	public String getEmpDownloadUrl(String path) {
		StringBuffer sb = new StringBuffer();
		try {
			String prefix = Global.getInstance().getEmpServerUrl(36865);
			sb.append(prefix);
		} catch (CusHttpException e) {
			e.printStackTrace();
		}
		// The separator and path are appended even if building the prefix failed, leaving just
		// "?path".
		sb.append("?").append(path);
		
		return sb.toString();
	}


}
