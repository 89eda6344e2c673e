package com.welmerex.mobileark.uaa;

import android.content.Context;

import com.welmerex.mobiark.uaa._UAAAgent;
import com.welmerex.mobiark.utils.UAALogUtil;

/**
 * Category:UAA 数据采集分析SDK<br>
 * Content:UAA对外提供的接口类<br>
 */
public class MobileArkUAAAgent {
	/** HTTTP或HTTPS类型定义 **/
	public enum HttpType {
		/**
		 * Each constant holds its scheme prefix including "://", ready to be joined with the host.
		 */
		HTTP("http://"), HTTPS("https://");
		private final String value;

		private HttpType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * It is not volatile, so double-checked locking here relies on the constructor publishing
	 * safely.
	 */
	private static MobileArkUAAAgent mInstance;

	private _UAAAgent agent;

	private MobileArkUAAAgent(Context context) {
		agent = _UAAAgent.getInstance(context);
	}
	/**
	 * 初始化日志类
	 * 
	 * @param tag
	 *            日志文件名
	 * @param logRootPath
	 *            日志路径
	 * @param fileEnable
	 *            是否写入文件日志的开关
	 * @param consoleEnable
	 *            是否输出控制台日志的开关
	 */
	public void initLog(String tag, String logRootPath, boolean fileEnable,
			boolean consoleEnable) {
		// Logging setup is global and not tied to this instance, so calling it again reconfigures
		// every user.
		UAALogUtil.init(tag, logRootPath, fileEnable, consoleEnable);
	}

	/**
	 * 加载静态对像单例的方法
	 * 
	 * @param context
	 * @return
	 */
	public static MobileArkUAAAgent getInstance(Context context) {
		// The context is only used on the first call; later calls return the instance built from
		// the earlier context, whatever context they pass.
		if (mInstance == null) {
			synchronized (MobileArkUAAAgent.class) {
				if (mInstance == null) {
					mInstance = new MobileArkUAAAgent(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 获取UAA SDK的当前版本号
	 * 
	 * @return UAA SDK的当前版本号
	 */
	public final static String getVersion() {
		// The version is fixed in code and does not come from the wrapped agent.
		return "1.0.4";
	}

	/**
	 * 初始化
	 * 
	 * @param httpType
	 *            http类型，HTTP 或HTTPS
	 * @param ip
	 *            服务器的IP地址
	 * @param port
	 *            服务器的端口
	 * @param ecid
	 *            用户的企业id
	 * @param appId
	 *            当前应用的id
	 * @param appVersion
	 *            当前应用的版本号
	 * @param sessionTime
	 *            session间隔时间
	 * @param appType
	 *            应用类型
	 */
	public void init(final HttpType httpType, final String ip,
			final String port, final String ecid, final String appId,
			final String appVersion, final int sessionTime,
			final String appType) {

		// All arguments are forwarded unchanged; init should run before onResume, onPause or
		// onEvent, since the agent receives its server and app settings here.
		agent.init(httpType, ip, port, ecid, appId, appVersion, sessionTime,
				appType);
	}

	/**
	 * 当退出或中断一个activity时，需要调用此方法。
	 * 
	 * @param activityId
	 *            需要退出或中断的activity的id
	 * @param activityName
	 *            activity名称
	 */
	public void onPause(String activityId, String activityName) {
		// Each pause should follow a matching onResume with the same activityId so the agent can
		// pair them.
		agent.onPause(activityId, activityName);
	}

	/**
	 * 当进入或启动一个activity时，需要通知UAA SDK。
	 * 
	 * @param activityId
	 */
	public void onResume(String activityId) {
		agent.onResume(activityId);
	}

	/**
	 * 用户数据统计的方法，一般都在activity中被调用
	 * 
	 * @param eventId
	 *            事件id
	 * @param eventLable
	 *            事件的标签属性值
	 * @param activityId
	 *            activity的id
	 */
	public void onEvent(String eventId, String eventLable, String activityId) {
		agent.onEvent(eventId, eventLable, activityId);
	}

	/**
	 * 设置session间隔时间
	 * 
	 * @param sessionTime
	 *            间隔时间值
	 */
	public void setSessionTime(int sessionTime) {
		agent.setSessionTime(sessionTime);
	}

}
