/*
 * Sends contact API requests to one server URL as form POSTs and turns the text reply into a typed
 * response object. execute uses a JSON parser unless format is "xml" or parsing is switched off.
 * _execute then optionally checks the request, calls doPost, parses or wraps the raw body, and
 * attaches the parameters that were sent. Check failures and network failures come back as a new
 * response instance that carries the error code and message. They are thrown only when that
 * instance cannot be created. doPost adds the global session id and chooses an upload, path-based
 * or plain post.
 */
package com.welmerex.mos.connect;

import android.text.TextUtils;

import com.welmerex.Logger.HttpLogUtil;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.parser.json.ObjectJsonParser;
import com.welmerex.mos.connect.util.ContHashMap;
import com.welmerex.mos.connect.util.ContactLogger;
import com.welmerex.mos.connect.util.ToolUtils;
import com.welmerex.mos.connect.util.WebUtils;
import com.welmerex.mos.contact.request.GetMemberPhotoRequest;
import com.welmerex.mos.contact.request.GetorganizationlogoRequest;
import com.welmerex.mos.contact.request.RequestParametersHolder;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.ConfigUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DefaultFhClient implements FhHttpClient {

	private String serverUrl;
	private String appKey;
	private String appSecret;
	/**
	 * With "xml" execute builds no parser, so when parsing is enabled the parsed response stays
	 * null and null is returned.
	 */
	private String format = "json";
	private String signMethod = "hmac";
	private int connectTimeout = 20000;
	/**
	 * doPost doubles this value for uploads and for the logo and photo requests, so the default
	 * 30000 becomes 60000.
	 */
	private int readTimeout = 30000;

	//是否需要校验请求参数，默认为true
	private boolean needCheckRequest = true;
	//是否需要使用parser解析为统一对象，默认为true
	private boolean needEnableParser = true;

	public DefaultFhClient(String serverUrl, String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.serverUrl = serverUrl;
	}

	public DefaultFhClient(String serverUrl, String appKey, String appSecret, String format, boolean needCheckRequest) {
		this(serverUrl, appKey, appSecret);
		this.format = format;
		this.needCheckRequest = needCheckRequest;
	}

	public DefaultFhClient(String serverUrl, String appKey, String appSecret, String format, int connectTimeout,
			int readTimeout, boolean needCheckRequest) {
		this(serverUrl, appKey, appSecret, format, needCheckRequest);
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public DefaultFhClient(String serverUrl, String appKey, String appSecret, String format, int connectTimeout,
			int readTimeout, String signMethod, boolean needCheckRequest) {
		this(serverUrl, appKey, appSecret, format, connectTimeout, readTimeout, needCheckRequest);
		this.signMethod = signMethod;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends FhContactResponse> T execute(FhContactRequest<T> request) throws ApiException {
		return execute(request, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends FhContactResponse> T execute(FhContactRequest<T> request, String session) throws ApiException {
		// The parser is chosen on each call, so changing needEnableParser or format affects the
		// next execute.
		FhContactParser<T> parser = null;
		if (needEnableParser) {
			if (!"xml".equals(this.format)) {
				parser = new ObjectJsonParser<T>(request.getResponseClass());
			}
		}
		return _execute(request, parser, session);
	}

	private <T extends FhContactResponse> T _execute(FhContactRequest<T> request, FhContactParser<T> parser,
			String session) throws ApiException {
		// The finally block compares the elapsed time against this start to log slow calls.
		long startTime = new Date().getTime();
		T tRsp = null;
		// A request that fails its check is never sent; the caller gets an empty response that
		// holds the rule error's code and message. newInstance needs a public no-argument
		// constructor on the response class.
		if (needCheckRequest) {
			try {
				request.check();
			} catch (ApiRuleException e) {
				// 记录日志
				HttpLogUtil.getInstance().getLogger()
						.d("MOS REQ: " + request.getClass().getSimpleName() + " Check Failed");
				try {
					tRsp = (T) request.getResponseClass().newInstance();
					tRsp.setErrorCode(e.getErrCode());
					tRsp.setMsg(e.getErrMsg());
				} catch (InstantiationException e1) {
					e1.printStackTrace();
					throw new ApiException(e);
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
					throw new ApiException(e);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return tRsp;
			}
		}
		try {
			Map<String, Object> rt = doPost(request, session);
			if (rt == null) {
				return null;
			}
			if (needEnableParser) {
				try {
					if (parser != null) {
						// Each literal backslash-u sequence in the reply is replaced before
						// parsing, and rt is updated too, so the stored body also holds the
						// replaced text.
						if (((String) rt.get("rsp")).indexOf("\\u") > -1) {
							rt.put("rsp", ((String) rt.get("rsp")).replace("\\u", "%m1_p6_u"));
						}

						tRsp = parser.parse((String) rt.get("rsp"));
					}
					if (tRsp != null) {
						tRsp.setBody((String) rt.get("rsp"));
					}
				} catch (RuntimeException re) {
					// 记录日志
					ContactLogger.logBizError((String) rt.get("rsp"));
					// Runtime parse errors are logged with the raw reply and rethrown to the
					// caller. Other exceptions fall to the next catch and leave tRsp null.
					throw re;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Without parsing, the result is a blank response instance that carries only
					// the raw body.
					tRsp = (T) request.getResponseClass().newInstance();
					if (tRsp != null) {
						tRsp.setBody((String) rt.get("rsp"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != tRsp) {
				Log.d(DefaultFhClient.class.getSimpleName() + " " + request.getClass().getName() + "\n" + tRsp.getBody());
				// Attaches the parameters that were sent, including mpsession. Failed responses
				// are then logged together with the full request map.
				tRsp.setParams((ContHashMap) rt.get("textParams"));
				if (!tRsp.isSuccess()) {
					// log
					ContactLogger.logErrorScene(rt, tRsp, appSecret);
				}
			}
		} catch (ApiException e) {
			// Every failure that doPost wraps arrives here with code "-1" and the mapped network
			// message. For example, a socket timeout becomes a response whose msg is the timeout
			// text.
			HttpLogUtil.getInstance().getLogger().e(e);// 记录日志
			T rsp = null;
			try {
				rsp = (T) request.getResponseClass().newInstance();
			} catch (InstantiationException e1) {
				throw new ApiException(e);
			} catch (IllegalAccessException e1) {
				throw new ApiException(e);
			}
			if (null != rsp) {
				rsp.setErrorCode(e.getErrCode());
				rsp.setMsg(e.getErrMsg());
			}
			return rsp;
		} finally {
			// Runs on every exit, including the early returns, so slow calls are logged whether
			// they succeed or fail.
			long endTime = new Date().getTime();
			long timeUsed = endTime - startTime;
			if (timeUsed > ConfigUtil.getInstance().RESPONSE_TOO_LONG_TIME) {
				HttpLogUtil
						.getInstance()
						.getLogger()
						.d("NetWork took too long: " + request.getClass().getSimpleName() + " used:" + timeUsed
								+ " ms");
			}
		}
		return tRsp;
	}

	/**
	 * @param request
	 * @return key:rsp 返回值
	 * key:textParams 参数 key:url 接口url
	 * @throws ApiException
	 */
	private <T extends FhContactResponse> Map<String, Object> doPost(FhContactRequest<T> request, String session)
			throws ApiException {
		Map<String, Object> result = new HashMap<String, Object>();
		RequestParametersHolder requestHolder = new RequestParametersHolder();
		ContHashMap appParams = new ContHashMap(request.getTextParams());
		// The current global session id is added as "mpsession" only when it is non-empty.
		if (!TextUtils.isEmpty(GlobalSet.getSESSIONID())) {
			appParams.put("mpsession", GlobalSet.getSESSIONID());
		}
		requestHolder.setApplicationParams(appParams);
		Log.d(DefaultFhClient.class.getSimpleName() + ".doPost(): " + request.getTextParams().toString());
		String rsp = null;
		try {
			// UploadRequest is tested first and posted as multipart with its cleaned file map.
			// Logo and photo requests pass their own path, and every other request passes a null
			// path.
			if (request instanceof UploadRequest) {
				//默认采用multipart/form-data形式上传，其他形式可以自行扩展
				UploadRequest<T> uRequest = (UploadRequest<T>) request;
				Map<String, FileItem> fileParams = ToolUtils.cleanupMap(uRequest.getFileParams());
				rsp = WebUtils.doPost(serverUrl, appParams, fileParams, connectTimeout, readTimeout * 2);//图片需要添加超时时间
			} else if (request instanceof GetorganizationlogoRequest) {
				rsp = WebUtils.doPost(serverUrl, appParams, connectTimeout, readTimeout * 2,
						((GetorganizationlogoRequest) request).getPath());
			} else if (request instanceof GetMemberPhotoRequest) {
				rsp = WebUtils.doPost(serverUrl, appParams, connectTimeout, readTimeout * 2,
						((GetMemberPhotoRequest) request).getPath());
			} else {
				rsp = WebUtils.doPost(serverUrl, appParams, connectTimeout, readTimeout, null);
			}
		} catch (Exception e) {
			Log.e(DefaultFhClient.class.getSimpleName() + ".doPost(): " + e.getMessage());
			// Any exception, runtime ones included, is wrapped through ApiException(Throwable),
			// which gives code "-1" and a localized message for known network types.
			throw new ApiException(e);
		}
		// _execute reads "rsp" and "textParams"; the whole map also goes to the error-scene
		// logger.
		result.put("rsp", rsp);
		result.put("textParams", appParams);
		result.put("url", serverUrl);
		return result;
	}

	public void setNeedCheckRequest(boolean needCheckRequest) {
		this.needCheckRequest = needCheckRequest;
	}

	public void setNeedEnableParser(boolean needEnableParser) {
		this.needEnableParser = needEnableParser;
	}

	public void setNeedEnableLogger(boolean needEnableLogger) {
		// The call is static on ContactLogger, so the setting is not tied to this client instance.
		ContactLogger.setNeedEnableLogger(needEnableLogger);
	}

}
