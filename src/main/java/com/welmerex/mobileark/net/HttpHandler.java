/*
 * Sends one request through an Apache DefaultHttpClient and records the outcome on the given
 * ResponseMsg rather than returning it. sendMessage picks the URL, body and method from the
 * request type. requestURL builds the HttpPost or HttpGet with rewritten headers. doResponse
 * executes it, lets the response parse a 200 reply, and turns other statuses and network
 * exceptions into internal error numbers with toast messages. Only a session timeout escapes, as
 * CusHttpException(900); every other failure is reported through the response object, and each
 * handler owns the client created in its constructor.
 */
package com.welmerex.mobileark.net;

import android.content.Context;

import com.welmerex.Logger.HttpLogUtil;
import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.event.GetHttpRequest;
import com.welmerex.mobileark.net.event.more.LogFileUploadEvent;
import com.welmerex.mobileark.net.event.more.ModifyFaviconEvent;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.net.rsp.more.ModifyFaviconRsp;
import com.welmerex.mobileark.utils.MD5Utils;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.NetworkUtil;
import com.welmerex.util.Utils;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.ByteArrayBuffer;

public class HttpHandler {

	private static final String TAG = HttpHandler.class.getSimpleName();
	/**
	 * Never assigned in this class, so doHttps always receives null for it.
	 */
	private static TrustAllSSLSocketFactory socketFactory = null;
	private Context context;
	private DefaultHttpClient httpclient;

	public HttpHandler(Context context) {
		this.context = context;
		httpclient = HttpUtil.createHttpClient(context);
	}

	public void sendMessage(BaseRequest effectiveRequest,
			ResponseMsg baseResponse) throws CusHttpException {

		String requestURL = effectiveRequest.getUrl();
		ArrayList<Header> requestHeaders = effectiveRequest.getHttpReqHead();
		String requestBody = effectiveRequest.getHttpReqBody();
		// The hashed session id is only used in the session-timeout log line in doResponse.
		String tmpSessionId = MD5Utils.GetMD5Code(effectiveRequest.mSessionId);

		// Dispatch is on the response type here, so a ModifyFaviconRsp must come with a
		// ModifyFaviconEvent request or the cast throws ClassCastException.
		if (baseResponse instanceof ModifyFaviconRsp) {
			requestURL(tmpSessionId, requestURL, effectiveRequest.getPort(),
					requestHeaders, ((ModifyFaviconEvent) effectiveRequest)
							.getFileEntity(), baseResponse, true, true);
		} else if (effectiveRequest instanceof GetHttpRequest) {
			GetHttpRequest getHttpRequest = (GetHttpRequest) effectiveRequest;
			// GET requests use their own URL from getGetHttpUrl, not getUrl, and send no body.
			String httpurl = getHttpRequest.getGetHttpUrl();
			requestURL(tmpSessionId, httpurl, effectiveRequest.getPort(),
					requestHeaders, null, baseResponse, false, true);
		} else if (effectiveRequest instanceof LogFileUploadEvent) {
			requestURL(tmpSessionId, requestURL, effectiveRequest.getPort(),
					requestHeaders, ((LogFileUploadEvent) effectiveRequest)
							.getFileEntity(), baseResponse, true, true);
		} else {
			HttpEntity httpbody = null;
			
			// getBytes() encodes the body with the platform default charset; a null body throws
			// NullPointerException here before any request is built.
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(
					requestBody.getBytes());
			httpbody = byteArrayEntity;
				requestURL(tmpSessionId, requestURL, effectiveRequest.getPort(),
						requestHeaders, httpbody, baseResponse, true, true);
		}
	}

	public void requestURL(String tmpSessionId, String requestURL, int port,
			ArrayList<Header> requestHeaders, HttpEntity httpbody,
			ResponseMsg baseResponse, boolean isPostHttp, boolean first)
			throws CusHttpException {
		HttpHost target = null;
		HttpHost proxy = null;
		HttpResponse response = null;
		HttpUriRequest request = null;

		// target and proxy are passed by value, so doHttps cannot change these locals and target
		// reaches doResponse as null.
		ApnManager apnManager = HttpUtil.doHttps(context, requestURL, port,
				httpclient, socketFactory, target, proxy, baseResponse);

		if (isPostHttp) {
			try {
				// A malformed URL makes HttpPost throw; the error is recorded as 1005 and nothing
				// is sent, with no exception to the caller.
				request = new HttpPost(requestURL);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				baseResponse
						.setInteralErrorNo(1005);
				baseResponse.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1005)));
				return;
			}

		} else {
			request = new HttpGet(requestURL);
		}

		// url and filename headers go out under their $-prefixed names with Base64 values; all
		// other headers are unchanged.
		ArrayList<Header> encodeRequestHeaders = base64EncodeHttpHeader(requestHeaders);
		request.setHeaders(encodeRequestHeaders
				.toArray(new Header[encodeRequestHeaders.size()]));

		// A body passed with a GET is ignored.
		if (isPostHttp && httpbody != null && request instanceof HttpPost) {
			HttpPost post = (HttpPost) request;
			post.setEntity(httpbody);
		}

		// response is null here and is filled in by doResponse.
		doResponse(tmpSessionId, baseResponse, response, apnManager, request,
				target);
	}

	/**
	 * 处理网络请求返回
	 * 
	 * @throws CusHttpException
	 */
	private void doResponse(String tmpSessionId, ResponseMsg baseResponse,
			HttpResponse response, ApnManager apnManager,
			HttpUriRequest request, HttpHost target) throws CusHttpException {
		try {

			httpclient.setCookieStore(null);

			// target is null from requestURL, so the host comes from the request's own URI.
			if (target != null)
				response = httpclient.execute(target, request);
			else
				response = httpclient.execute(request);
			int resCode = response.getStatusLine().getStatusCode();

			if (resCode == HttpStatus.SC_OK) {
				// On 200 the response object parses itself; a BaseJsonResponseMsg is then checked
				// for session timeout.
				baseResponse.init(response);
				if (baseResponse instanceof BaseJsonResponseMsg) {
					BaseJsonResponseMsg tmpResponse = (BaseJsonResponseMsg) baseResponse;
					if (tmpResponse.isSessionTimeOut()) {
						HttpLogUtil
								.getInstance()
								.getLogger()
								.d("Session Time Out : "
										+ baseResponse.getClass()
												.getSimpleName()
										+ tmpResponse.getResultcode()
										+ "session:" + tmpSessionId);
						// isNeedAutoLogin always returns false, so a session timeout always throws
						// CusHttpException(900), which the catch below rethrows; LightHttpClient
						// sends the user to the login screen for it.
						if (isNeedAutoLogin()) {

							doLoginAgain();
						} else {
							throw new CusHttpException(900);
						}
					}
				}
			} else {
				HttpLogUtil.getInstance().getLogger()
						.e("Response Error: "
								+ baseResponse.getClass().getSimpleName()
								+ response.getStatusLine().getReasonPhrase());

				// On the WAP access points listed here, any non-200 status, including 403, is
				// reported as 502 with the net error flag set; the status code is only inspected
				// for other APNs or a null APN.
				if (apnManager.getApn() != null
						&& (apnManager.getApn().equals("3GWAP")
								|| apnManager.getApn().equals(
										"CMWAP")
								|| apnManager.getApn().equals(
										"UNIWAP") || apnManager
									.getApn().equals("CTWAP"))) {
					baseResponse.setNetError(true);
					baseResponse
							.setInteralErrorNo(502);
					baseResponse.setResultmessage(Utils
							.getString(HttpUtil
									.getToastMsg(502)));
				} else if (resCode == HttpStatus.SC_BAD_GATEWAY) {
					baseResponse
							.setInteralErrorNo(502);
					baseResponse.setResultmessage(Utils
							.getString(HttpUtil
									.getToastMsg(502)));
				} else if (resCode == HttpStatus.SC_FORBIDDEN) {
					baseResponse
							.setInteralErrorNo(1008);
					baseResponse
							.setResultmessage(Utils.getString(HttpUtil
									.getToastMsg(1008)));
				} else {
					// For other statuses, such as 500 with no WAP APN, the whole body is read as
					// UTF-8 for the log and the result is 1003.
					HttpEntity responseEntity = response.getEntity();
					InputStream is = responseEntity.getContent();
					byte[] data = new byte[1024];
					int len = 0;
					int receivedlength = 0;
					ByteArrayBuffer buf = new ByteArrayBuffer(1024);
					while ((len = is.read(data)) != -1) {
						buf.append(data, 0, len);
						receivedlength += len;
					}
					byte[] strByte = buf.toByteArray();
					String rsp = new String(strByte, "UTF-8");

					HttpLogUtil
							.getInstance()
							.getLogger()
							.e("Response Error Other: " + request.getURI()
									+ "\n" + rsp);
					baseResponse
							.setInteralErrorNo(1003);
					baseResponse.setResultmessage(Utils
							.getString(HttpUtil
									.getToastMsg(1003)));
				}
			}
		} catch (CusHttpException e) {
			// Only CusHttpException leaves this method; every other exception below is logged and
			// mapped to an error number on baseResponse.
			HttpLogUtil.getInstance().getLogger()
					.d(baseResponse.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(e);
			throw e;
		} catch (IllegalArgumentException e) {
			HttpLogUtil.getInstance().getLogger()
					.d(baseResponse.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(e);
			baseResponse.setInteralErrorNo(1002);
			baseResponse.setResultmessage(Utils
					.getString(HttpUtil
							.getToastMsg(1002)));
		} catch (UnknownHostException e) {
			HttpLogUtil.getInstance().getLogger()
					.d(baseResponse.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(e);
			// Unlike the timeout and socket cases, this branch does not set the net error flag
			// when the network is down.
			if (NetworkUtil.isNetworkAvailable(context)) {
				baseResponse
						.setInteralErrorNo(1001);
				baseResponse.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1001)));
			} else {
				baseResponse
						.setInteralErrorNo(1006);
				baseResponse.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1006)));
			}

		} catch (ConnectTimeoutException e) {
			HttpLogUtil.getInstance().getLogger()
					.d(baseResponse.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(e);
			if (NetworkUtil.isNetworkAvailable(context)) {
				baseResponse
						.setInteralErrorNo(1001);
				baseResponse.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1001)));
			} else {
				baseResponse.setNetError(true);
				baseResponse
						.setInteralErrorNo(1006);
				baseResponse.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1006)));
			}

		} catch (SocketTimeoutException se) {
			HttpLogUtil.getInstance().getLogger()
					.d(baseResponse.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(se);
			// A read timeout with the network up is recorded as 1002, the same number as an
			// IllegalArgumentException.
			if (NetworkUtil.isNetworkAvailable(context)) {
				baseResponse
						.setInteralErrorNo(1002);
				baseResponse.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1002)));
			} else {
				baseResponse.setNetError(true);
				baseResponse
						.setInteralErrorNo(1006);
				baseResponse.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1006)));
			}

		} catch (SocketException e) {
			HttpLogUtil.getInstance().getLogger()
					.d(baseResponse.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(e);
			if (NetworkUtil.isNetworkAvailable(context)) {
				baseResponse
						.setInteralErrorNo(1001);
				baseResponse.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1001)));
			} else {
				baseResponse.setNetError(true);
				baseResponse
						.setInteralErrorNo(1006);
				baseResponse.setResultmessage(Utils
						.getString(HttpUtil
								.getToastMsg(1006)));
			}

		} catch (ClientProtocolException ce) {
			HttpLogUtil.getInstance().getLogger()
					.d(baseResponse.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(ce);
			baseResponse
					.setInteralErrorNo(600);
			baseResponse.setResultmessage(Utils
					.getString(HttpUtil
							.getToastMsg(600)));
		} catch (InterruptedIOException e) {
			// Reached only for interrupted I/O that is not a connect or socket timeout, since
			// those subclasses must be, and are, caught earlier.
			HttpLogUtil.getInstance().getLogger()
					.d(baseResponse.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(e);
			baseResponse
					.setInteralErrorNo(1007);
			baseResponse.setResultmessage(Utils
					.getString(HttpUtil
							.getToastMsg(1007)));
		} catch (Exception e) {
			HttpLogUtil.getInstance().getLogger()
					.d(baseResponse.getClass().getSimpleName());
			HttpLogUtil.getInstance().getLogger().e(e);
			// Anything else, including an IOException while reading the error body, ends as 1003.
			baseResponse.setInteralErrorNo(1003);
			baseResponse.setResultmessage(Utils.getString(HttpUtil
					.getToastMsg(1003)));
		}

		finally {
			// Runs after every outcome, including the rethrown 900, so no default proxy stays on
			// this client's params for its next request.
			httpclient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			Date endDate = new Date();
			// Elapsed time counts from baseResponse.startTime; with a threshold of 5000 ms, a call
			// that finishes 6200 ms after it is logged as too long.
			long timeUsed = endDate.getTime() - baseResponse.startTime;
			if(timeUsed > ConfigUtil.getInstance().RESPONSE_TOO_LONG_TIME){
				HttpLogUtil.getInstance().getLogger()
					.d("NetWork took too long: " + baseResponse.getClass().getSimpleName()
						+ " used:" + timeUsed + " ms");
			}
		}
	}

	/****** Check if there is need auto login *******************/

	private boolean isNeedAutoLogin() {
		return false;

	}

	private void doLoginAgain() {

	}

	private ArrayList<Header> base64EncodeHttpHeader(
			ArrayList<Header> requestHeaders) {
		// A null header list yields an empty list, so request.setHeaders gets an empty array.
		ArrayList<Header> results = new ArrayList<Header>();

		if (requestHeaders != null) {
			for (Header header : requestHeaders) {
				String key = header.getName();
				String val = header.getValue();

				// Only names exactly "url" or "filename" match; such a header is replaced by
				// "$url" or "$filename" with a Base64 value, e.g. url: a becomes $url: base64 of
				// a.
				if ("url".equals(key) || "filename".equals(key)) {
					String tmpkey = "$" + key;
					String tmpval = Utils.base64Encode(val);
					results.add(new BasicHeader(tmpkey, tmpval));
				} else {
					results.add(header);
				}
			}
		}

		return results;
	}
	
	

}
