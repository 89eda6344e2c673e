/*
 * Runs script-issued HTTP requests (ajax, form and download) through OkHttp from one lazily
 * created instance that all callers share, including its cookie jar, request list and dialog
 * handler. excuteRequest registers the request in requestList, builds an OkHttp Request with
 * createRequest, picks a client and enqueues the call from a new thread. OkHttp callbacks find the
 * owning request by matching the Call in getRequestByCall, then hand the raw response to
 * requestCallback or to a per-command processor. Those processors build a JSON result and post it
 * through the Handler to ajaxCom.callBack. Blocking requests drive a modal dialog through Handler
 * messages, and finishCall removes a request only two seconds after its call ends.
 */
package com.welmerex.sprite.sdk.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.sdk.utils.StringUtils;
import com.welmerex.sprite.way.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.MultipartBody.Part;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Request.Builder;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FHConnectManager {

	/**
	 * Read timeout in seconds. excuteRequest compares a plain HTTP request's timeouts against this
	 * and DEFAULT_CONNECTTIMEOUT to decide whether the shared client can be reused.
	 */
	public static final long DEFAULT_TIMEOUT = 45;
	public static final long DEFAULT_CONNECTTIMEOUT = 15;

	/**
	 * Created on the first getInstance call and returned on every later one, so cookies, requests
	 * and the dialog are shared by all callers.
	 */
	private static FHConnectManager connectManager = null;
	/**
	 * The blocking request whose dialog is showing, which the back key in that dialog cancels;
	 * hideProgressBar clears it, and so does excuteRequest for every non-blocking request.
	 */
	private FHHttpRequest currentReq;

	private CustomDialog dialog;

	/**
	 * Requests that are in flight or finished less than two seconds ago. Copy-on-write lets
	 * getRequestByCall and cancelCall iterate while finishCall's delayed thread removes entries.
	 */
	private List<FHHttpRequest> requestList = new CopyOnWriteArrayList<FHHttpRequest>();

	/**
	 * Holds the latest cookie list per host, keyed by the exact host name. It is replaced whole
	 * whenever a response sets cookies.
	 */
	private final HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();
	/**
	 * Every non-empty cookie list received, in arrival order. cleanCookies and deleteCookie never
	 * touch it, so setCookie can bring lists back from it.
	 */
	private final List<List<Cookie>> cookieStoreBackup = new ArrayList<List<Cookie>>();
	/**
	 * The same jar is used by mClient, by the clients derived from it, and by the clients that
	 * checkSsl builds.
	 */
	final CookieJar cookie = new CookieJar() {

		@Override
		public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			String host = url.host();
			String ur = url.toString();
			// Responses that set no cookies leave the host's previous list in place.
			if (cookies.size() > 0) {
				String dom = cookies.get(0).domain();
				// The list is replaced, not merged: if a host first sets "a" and later sets only
				// "b", its next requests send only "b".
				cookieStore.put(host, cookies);
				cookieStoreBackup.add(cookies);
			}
		}

		@Override
		public List<Cookie> loadForRequest(HttpUrl url) {
			// The lookup uses the exact host only, with no domain or path matching. A host with
			// nothing stored gets an empty list.
			List<Cookie> cookies = cookieStore.get(url.host());
			return cookies != null ? cookies : new ArrayList<Cookie>();
		}
	};

	private OkHttpClient mClient;

	/**
	 * Clears only the per-host map; the backup lists survive, so setCookie can still restore them.
	 */
	public void cleanCookies() {
		cookieStore.clear();
	}

	public void deleteCookie(String url) {
		Iterator<Entry<String, List<Cookie>>> iter = cookieStore.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<String, List<Cookie>> entry = (Entry<String, List<Cookie>>) iter
					.next();
			Object key = entry.getKey();
			if (key.toString().contains(url) || url.contains(key.toString())) {
				iter.remove();
			}
		}
	}

	/**
	 * Uses the same two-way substring match as deleteCookie and returns the first matching list in
	 * HashMap order, or null when no key matches.
	 */
	public List<Cookie> getCurrentCookie(String url) {
		Iterator<Entry<String, List<Cookie>>> iter = cookieStore.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<String, List<Cookie>> entry = (Entry<String, List<Cookie>>) iter
					.next();
			Object key = entry.getKey();
			if (key.toString().contains(url) || url.contains(key.toString())) {
				List<Cookie> val = cookieStore.get(key);
				return val;
			}
		}
		return null;
	}

	/**
	 * Finds the first backup list holding a cookie whose name and value both match the JSON "name"
	 * and "value" (ignoring case) and stores that whole list under the url's host. A missing JSON
	 * key throws JSONException, which is only printed.
	 */
	public void setCookie(String url, JSONObject cookie) {
		try {
			if (StringUtil.isEmpty(url) || cookie == null)
				return;
			String name = cookie.getString("name");
			String value = cookie.getString("value");
			for (List<Cookie> cks : cookieStoreBackup) {
				boolean isHasTheCookie = false;
				for (Cookie cokie : cks) {
					if (cokie.name().equalsIgnoreCase(name)
							&& cokie.value().equalsIgnoreCase(value)) {
						isHasTheCookie = true;
						break;
					}
				}
				if (isHasTheCookie) {
					URL tempurl;
					try {
						tempurl = new URL(url);
						String host = tempurl.getHost();
						cookieStore.put(host, cks);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The search stops at the first matching list even when the URL failed to
					// parse, so a malformed url restores nothing.
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private FHConnectManager() {
		super();

		// Base client that the HTTPS and custom-timeout clients are derived from through
		// newBuilder, so they share its connection pool and cookie jar.
		mClient = new OkHttpClient.Builder().cookieJar(cookie)
				.readTimeout((long) DEFAULT_TIMEOUT, TimeUnit.SECONDS)
				.connectTimeout((long) DEFAULT_CONNECTTIMEOUT, TimeUnit.SECONDS)
				.build();
	}

	public static FHConnectManager getInstance() {
		if (connectManager == null) {
			connectManager = new FHConnectManager();
		}
		return connectManager;
	}

	/**
	 * Returns the request's id for use with cancelCall, or "" when the SSL or HTTPS client could
	 * not be built.
	 */
	public String excuteRequest(final FHHttpRequest httpRequest) {
		if (httpRequest.isBlock()) {
			currentReq = httpRequest;
			showProgressBar(httpRequest.scriptInstance.pageInstance.activity);
		} else {
			currentReq = null;
		}
		// Registered before its Call exists; matching in getRequestByCall works only once
		// setRequestCall below has stored the call.
		requestList.add(httpRequest);

		Request request = createRequest(httpRequest);

		Call call = null;
		// Client choice: a certificate check uses a client that trusts only the request's
		// keystore; other https URLs get a derived client with the request's timeouts; plain http
		// reuses mClient unless the timeouts differ.
		if (httpRequest.isCheckCert()) {
			OkHttpClient client = checkSsl(httpRequest);
			// checkSsl returns null when the certificate file is missing or the keystore cannot be
			// loaded; the request is then closed off at once and "" is returned.
			if (client == null) {
				onFailure(call, null);
				hideProgressBar();
				return "";
			}
			call = client.newCall(request);
		} else {
			if (httpRequest.getUrl().startsWith("https")) {
				OkHttpClient client = setupHttpsClient(httpRequest);
				if (client == null) {
					onFailure(call, null);
					hideProgressBar();
					return "";
				}
				call = client.newCall(request);
			} else {
				OkHttpClient client = mClient;
				// For example, timeouts of 45 and 15 reuse mClient, while a read timeout of 60
				// builds a derived client that still shares the pool and cookie jar.
				if (httpRequest.getTimeout() != DEFAULT_TIMEOUT
						|| httpRequest.getConnectTimeout() != DEFAULT_CONNECTTIMEOUT) {
					client = mClient
							.newBuilder()
							.readTimeout(httpRequest.getTimeout(),
									TimeUnit.SECONDS)
							.connectTimeout(httpRequest.getConnectTimeout(),
									TimeUnit.SECONDS).build();
				}
				call = client.newCall(request);
			}
		}

		httpRequest.setRequestCall(call);
		// enqueue already runs the call on OkHttp's threads. Both callbacks therefore run off the
		// main thread, which is why results go through the Handler.
		Thread reqThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Call rcall = httpRequest.getRequestCall();
				rcall.enqueue(new Callback() {

					@Override
					public void onFailure(final Call call, final IOException e) {
						// Goes through the shared instance so the request is looked up by its Call
						// before a result is reported.
						connectManager.onFailure(call, e);
						hideProgressBar();
						// Runs after the result is delivered. Cancelling a finished call does
						// nothing, and the request's removal is delayed.
						finishCall(call);
					}

					@Override
					public void onResponse(Call call, final Response response)
							throws IOException {
						connectManager.onResponse(call, response);
						hideProgressBar();
						finishCall(call);
					}
				});
			}
		});
		reqThread.start();

		return httpRequest.requestId;
	}

	/**
	 * Copies every header, then shapes the body by command: 0 and 2 share addNormalRequestBody and
	 * 1 builds a form. Any other command sets no method, so the builder's default GET is used.
	 */
	Request createRequest(FHHttpRequest httpRequest) {
		Builder builder = new Builder().url(httpRequest.getUrl());
		Iterator<Entry<String, String>> iter;
		HashMap<String, String> reqHeaders = httpRequest.getReqHeaders();
		iter = reqHeaders.entrySet().iterator();
		while (iter.hasNext()) {
			Entry entry = (Entry) iter.next();
			String key = entry.getKey().toString();
			String val = entry.getValue().toString();
			builder.addHeader(key, val);
		}

		RequestBody body = null;
		switch (httpRequest.getCommand()) {
		case 0: // ajax
			addNormalRequestBody(builder, httpRequest);
			break;
		case 1: // form
			// The request charset is appended to the form type, but a non-empty contentType
			// replaces the whole string, charset included.
			String mediaType = "application/x-www-form-urlencoded;charset="
					+ httpRequest.getReqCharset();
			if (!StringUtils.isEmpty(httpRequest.contentType)) {
				mediaType = httpRequest.contentType;
			}

			// attached files make the form a multipart body
			if (httpRequest.getFileFormDatas().size() > 0) {
				MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
						.setType(MultipartBody.FORM);
				HashMap<String, String> normalFormDatas = httpRequest
						.getNormalFormDatas();
				iter = normalFormDatas.entrySet().iterator();
				while (iter.hasNext()) {
					Entry entry = (Entry) iter.next();
					String key = entry.getKey().toString();
					String val = entry.getValue().toString();
					// Each text field becomes its own part carrying the form media type; it has no
					// filename.
					RequestBody formFile = RequestBody.create(
							MediaType.parse(mediaType), val);
					multipartBuilder.addPart(Part.createFormData(key, null,
							formFile));
				}

				HashMap<String, String> fileFormDatas = httpRequest
						.getFileFormDatas();
				iter = fileFormDatas.entrySet().iterator();
				while (iter.hasNext()) {
					Entry entry = (Entry) iter.next();
					String key = entry.getKey().toString();
					String val = entry.getValue().toString();
					// The part's filename comes from the value as the script gave it, before the
					// value is resolved to a real path.
					String value = FHFileUtil.getFileFullName(val);
					val = FHFileUtil
							.getFilePath(
									val,
									httpRequest.scriptInstance.pageInstance
											.getAppID(),
									httpRequest.scriptInstance.getActivity());

					File file = new File(val);
					// Files that do not exist at the resolved path are left out without any error.
					if (file.exists()) {
						RequestBody fileBody = RequestBody.create(
								MediaType.parse("application/octet-stream"
										+ ";charset="
										+ httpRequest.getReqCharset()), file);

						multipartBuilder.addFormDataPart(key, value, fileBody);
					}
				}

				// The body is wrapped for upload progress only when the script supplied a positive
				// progress function id.
				if (httpRequest.getRequestProgressFunction_id() > 0) {
					builder.method(httpRequest.getMethod(),
							createProgressRequestBody(httpRequest,
									multipartBuilder.build()));
				} else {
					builder.method(httpRequest.getMethod(),
							multipartBuilder.build());
				}
			} else {
				HashMap<String, String> normalFormData = httpRequest
						.getNormalFormDatas();
				iter = normalFormData.entrySet().iterator();
				// POST sends a URL-encoded FormBody with trimmed keys and values; mediaType and
				// contentType are not used on this path.
				if ("POST".equalsIgnoreCase(httpRequest.getMethod())) {
					body = this.newFormBody(normalFormData);
				} else if ("GET".equalsIgnoreCase(httpRequest.getMethod())) {
					HttpUrl.Builder urlBuilder = HttpUrl.parse(
							httpRequest.getUrl()).newBuilder();
					for (Entry<String, String> entry : normalFormData.entrySet()) {
						urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
					}
					builder.url(urlBuilder.build());
				} else {
					// Other methods get key=value pairs joined by "&" without encoding, so
					// {a:1,b:2} becomes "a=1&b=2" in HashMap order; the counter keeps a "&" from
					// trailing the last pair.
					StringBuilder sb = new StringBuilder();
					int size = normalFormData.size();
					int i = 0;
					while (iter.hasNext()) {
						i++;
						Entry entry = (Entry) iter.next();
						String key = entry.getKey().toString();
						String val = entry.getValue().toString();
						sb.append(key).append("=").append(val);
						if (i != size) {
							sb.append("&");
						}
					}
					body = RequestBody.create(MediaType.parse(mediaType),
							sb.toString());
				}
				// GET leaves body null, so it is never wrapped for progress.
				if (httpRequest.getRequestProgressFunction_id() > 0 && body != null) {
					body = this.createProgressRequestBody(httpRequest, body);
					builder.method(httpRequest.getMethod(), body);
				} else {
					builder.method(httpRequest.getMethod(), body);
				}
			}
			break;
		case 2: // download
			addNormalRequestBody(builder, httpRequest);
			break;
		default:
			break;
		}

		Request request = builder.build();
		return request;
	}

	/**
	 * A null key or value becomes "", and both are trimmed before FormBody encodes them.
	 */
	private FormBody newFormBody(Map<String, String> map) {
		FormBody.Builder builder = new FormBody.Builder();
		if (map != null && map.size() > 0) {
			for (Entry<String, String> entry : map.entrySet()) {
				String key = "";
				String val = "";
				if (entry.getKey() != null) {
					key = entry.getKey().trim();
				}
				if (entry.getValue() != null) {
					val = entry.getValue().trim();
				}
				builder.add(key, val);
			}
		}
		return builder.build();
	}

	/**
	 * Responses for unknown or already removed calls are dropped. A request with its own
	 * requestCallback gets the raw response whatever the status.
	 */
	void onResponse(Call call, final Response response) {
		final FHHttpRequest request = getRequestByCall(call);
		if (request != null) {
			if (request.requestCallback != null) {
				request.requestCallback.onResponse(response);
			} else {
				// Codes up to 299 are processed, so 204 gives an empty "data". Higher codes go to
				// onFailure, which reports status 404 whatever the real code was.
				if (response.code() <= 299) {
					switch (request.getCommand()) {
					case 0:
						processAjaxRsp(request, response);
						break;
					case 1:
						processFormRsp(request, response);
						break;
					case 2:
						processDownloadRsp(request, response);
						break;
					default:
						break;
					}
				} else {
					onFailure(call, null);
				}
			}
		}

	}

	/**
	 * Cancelled requests get nothing here because cancelCall has already posted status -1 for
	 * them. Otherwise the failure JSON always carries status 404 and the request's message and is
	 * posted to the Handler's thread.
	 */
	void onFailure(Call call, Exception e) {
		final FHHttpRequest request = getRequestByCall(call);
		if (request != null) {
			if (!request.hasCancel) {
				if (request.requestCallback != null) {
					request.requestCallback.onFailure(e);
				} else {
					final JSONObject jsonResult = new JSONObject();
					try {
						jsonResult.put("status", 404);
						jsonResult.put("message", request.getMessage());
					} catch (JSONException e1) {
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							request.ajaxCom.callBack(
									request.getCallFunction_id(), jsonResult);
						}
					});
				}
			}
		}
	}

	/**
	 * Reads the whole body into memory in 1024-byte chunks and reports progress after each chunk.
	 * A charset in Content-Type overrides the request's one: "text/html; charset=UTF-8" gives
	 * "UTF-8", since everything after "charset=" is taken.
	 */
	void processAjaxRsp(final FHHttpRequest request, Response response) {
		try {
			InputStream inputStream = response.body().byteStream();
			Headers httpHeaders = response.headers();
			String contentType = httpHeaders.get("Content-Type");
			String charSet = request.getRspCharset();
			if (contentType != null) {
				if (contentType.indexOf("charset=") > 0) {
					int charIndex = contentType.indexOf("charset=");
					charSet = contentType.substring(charIndex + 8);
				}
			}
			// Is -1 when the server gives no length; the value is passed to the progress callback
			// unchanged.
			long fileSize = response.body().contentLength();
			long fileLoaded = 0;
			try {
				ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fileLoaded += len;
					fileOutputStream.write(buffer, 0, len);
					request.onResponseProgress(fileLoaded, fileSize,
							request.scriptInstance.pageInstance.getAppID(),
							request.scriptInstance.getActivity());
				}

				fileOutputStream.flush();
				fileOutputStream.close();
				inputStream.close();

				// The text is decoded only after the whole body has been read, using the charset
				// chosen above.
				String result = fileOutputStream.toString(charSet);
				final JSONObject jsonResult = new JSONObject();
				jsonResult.put("status", response.code());
				jsonResult.put("data", result);
				jsonResult.put("message", request.getMessage());
				JSONObject jsonHeaders = new JSONObject();
				for (int i = 0; i < httpHeaders.size(); i++) {
					jsonHeaders.put(httpHeaders.name(i),
							httpHeaders.value(i));
				}
				jsonResult.put("headers", jsonHeaders);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						request.ajaxCom.callBack(request.getCallFunction_id(),
								jsonResult);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			// A read error or a bad charset name is reported through onFailure using the request's
			// stored call.
			onFailure(request.getRequestCall(), e);
		}

	}

	/**
	 * Builds the same result as processAjaxRsp, except that a JSONException is also reported
	 * through onFailure.
	 */
	void processFormRsp(final FHHttpRequest request, Response response) {
		try {
			InputStream inputStream = response.body().byteStream();
			Headers httpHeaders = response.headers();
			String contentType = httpHeaders.get("Content-Type");
			String charSet = request.getRspCharset();
			if (contentType != null) {
				if (contentType.indexOf("charset=") > 0) {
					int charIndex = contentType.indexOf("charset=");
					charSet = contentType.substring(charIndex + 8);
				}
			}
			long fileSize = response.body().contentLength();
			long fileLoaded = 0;
			try {
				ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fileLoaded += len;
					fileOutputStream.write(buffer, 0, len);
					request.onResponseProgress(fileLoaded, fileSize,
							request.scriptInstance.pageInstance.getAppID(),
							request.scriptInstance.getActivity());
				}

				fileOutputStream.flush();
				fileOutputStream.close();
				inputStream.close();

				String result = fileOutputStream.toString(charSet);
				final JSONObject jsonResult = new JSONObject();
				jsonResult.put("status", response.code());
				jsonResult.put("data", result);
				jsonResult.put("message", request.getMessage());
				JSONObject jsonHeaders = new JSONObject();
				for (int i = 0; i < httpHeaders.size(); i++) {
					jsonHeaders.put(httpHeaders.name(i),
							httpHeaders.value(i));
				}
				jsonResult.put("headers", jsonHeaders);

				String[] resultHolder = { jsonResult.toString() };
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						request.ajaxCom.callBack(request.getCallFunction_id(),
								jsonResult);
					}
				});
			} catch (JSONException e) {
				onFailure(request.getRequestCall(), e);
			}

		} catch (IOException e) {
			onFailure(request.getRequestCall(), e);
		}
	}

	/**
	 * Chooses the file name in this order: the request's downloadFileName, then
	 * Content-Disposition, then the URL's last segment decoded with the request charset.
	 */
	void processDownloadRsp(final FHHttpRequest request, Response response) {

		try {
			InputStream inputStream = response.body().byteStream();
			long fileSize = response.body().contentLength();
			String fileName = null;
			if (!StringUtils.isEmpty(request.downloadFileName)) {
				fileName = request.downloadFileName;
			} else {
				String contentDisposition = response
						.header("Content-Disposition");
				if (!StringUtils.isEmpty(contentDisposition)) {
					// Skips "filename=" (nine characters): 'attachment; filename="a.txt"' gives
					// "\"a.txt\"", then a.txt once the quotes go. getName reduces "../../x.txt" to
					// "x.txt", and a bare ".." is dropped.
					if (contentDisposition.indexOf("filename") > 0) {
						fileName = contentDisposition
								.substring(contentDisposition
										.indexOf("filename") + 9);
						if (fileName.startsWith("\"")
								&& fileName.endsWith("\"")) {
							fileName = fileName.substring(1,
									fileName.length() - 1);
						}
						fileName = new File(fileName).getName();
						if ("..".equals(fileName)) {
							fileName = null;
						}
					}
				}
			}

			if (StringUtils.isEmpty(fileName)) {
				fileName = FHFileUtil.getFileFullName(request.getUrl());
				// For example, "my%20file.pdf" becomes "my file.pdf".
				fileName = URLDecoder.decode(fileName, request.getReqCharset());
			}

			String path = request.getDownloadFilePath();

			path = FHFileUtil.getFilePath(path,
					request.scriptInstance.pageInstance.getAppID(),
					request.scriptInstance.getActivity());

			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}

			// An existing file with that name is deleted and recreated, so a download always
			// overwrites it.
			file = new File(path + "/" + fileName);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			long fileLoaded = 0;
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				byte[] buffer = new byte[2048];
				int len = 0;
				DecimalFormat df = new DecimalFormat("#.00");
				while ((len = inputStream.read(buffer)) != -1) {
					fileLoaded += len;
					fileOutputStream.write(buffer, 0, len);
					// For blocking requests the dialog shows a two-decimal percent: 1024 of 4096
					// bytes gives 25.0, formatted "25.00", shown as "25.00%".
					if (request.isBlock()) {
						Message msg = new Message();
						msg.what = MESSAGETYPE_PROGRESS;
						msg.obj = df.format((100.0 * fileLoaded) / fileSize);
						handler.sendMessage(msg);
					}
					request.onResponseProgress(fileLoaded, fileSize,
							request.scriptInstance.pageInstance.getAppID(),
							request.scriptInstance.getActivity());
				}

				fileOutputStream.flush();
				fileOutputStream.close();
				inputStream.close();

				final JSONObject jsonResult = new JSONObject();
				jsonResult.put("status", response.code());
				// The reported path uses the directory as the script gave it, not the resolved
				// path, joined to the name with exactly one slash.
				if (request.getDownloadFilePath().endsWith("/")) {
					jsonResult.put("path",
							request.getDownloadFilePath() + fileName);
				} else {
					jsonResult.put("path", request.getDownloadFilePath() + "/"
							+ fileName);
				}
				jsonResult.put("message", request.getMessage());
				Headers httpHeaders = response.headers();
				JSONObject jsonHeaders = new JSONObject();
				for (int i = 0; i < httpHeaders.size(); i++) {
					jsonHeaders.put(httpHeaders.name(i),
							httpHeaders.value(i));
				}
				jsonResult.put("headers", jsonHeaders);

				String[] resultHolder = { jsonResult.toString() };
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						request.ajaxCom.callBack(request.getCallFunction_id(),
								jsonResult);
					}
				});
			} catch (Exception e) {
				onFailure(request.getRequestCall(), e);
			}
		} catch (IOException e) {
			onFailure(request.getRequestCall(), e);
		}
	}

	/**
	 * Cancels the call, hides the dialog for blocking requests and removes the request after two
	 * seconds. The delay keeps the request findable for the Canceled failure that follows
	 * cancelCall, where hasCancel stops a second result.
	 */
	public void finishCall(Call call) {
		call.cancel();
		final FHHttpRequest request = getRequestByCall(call);
		if (request != null) {
			if (request.isBlock()) {
				hideProgressBar();
			}
			Thread reqThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2000l);
					} catch (InterruptedException e) {
					}
					requestList.remove(request);
				}
			});
			reqThread.start();
		}
	}

	/**
	 * A null or empty id is ignored. Every request whose id matches, ignoring case, is marked
	 * cancelled, gets status -1 through the Handler and is finished.
	 */
	public void cancelCall(String id) {
		if (id == null || id.length() <= 0)
			return;
		for (final FHHttpRequest request : requestList) {
			if (request.requestId.equalsIgnoreCase(id)) {
				request.hasCancel = true;
				final JSONObject jsonResult = new JSONObject();
				try {
					jsonResult.put("status", -1);
					jsonResult.put("message", request.getMessage());
				} catch (JSONException e) {
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						request.ajaxCom.callBack(request.getCallFunction_id(),
								jsonResult);
					}
				});
				finishCall(request.getRequestCall());
			}
		}
	}

	/**
	 * Matches by identity of the Call and returns null once finishCall's delayed removal has run.
	 */
	FHHttpRequest getRequestByCall(Call call) {
		for (FHHttpRequest request : requestList) {
			if (request.getRequestCall() == call) {
				return request;
			}
		}
		return null;
	}

	/**
	 * Handler message codes. They are final ints set to constants, which lets them serve as case
	 * labels.
	 */
	public final int MESSAGETYPE_SHOW = 0, MESSAGETYPE_CLOSE = 1,
			MESSAGETYPE_PROGRESS = 2;

	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * dialogs and callbacks run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_SHOW:
				Context context = (Context) msg.obj;
				// Any dialog still showing is cancelled first, so at most one progress dialog
				// exists at a time.
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				dialog = new CustomDialog(context);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean handled = false;
						// the back key cancels the blocking request
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// Marks the blocking request cancelled so onFailure reports nothing
							// more. The key is consumed, so the dialog stays until hideProgressBar
							// closes it.
							if (currentReq != null) {
								currentReq.hasCancel = true;
								currentReq.stop();
							}
							handled = true;
						}
						return handled;
					}
				});
				dialog.show();
				break;
			case MESSAGETYPE_CLOSE:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					// Clearing the field makes later progress messages do nothing.
					dialog = null;
				}
				break;
			case MESSAGETYPE_PROGRESS:
				if (dialog != null && dialog.isShowing()) {
					dialog.setText(msg.obj.toString() + "%");
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Posts the context rather than building the dialog here, so the dialog is always created on
	 * the Handler's thread.
	 */
	public void showProgressBar(Context context) {
		Message msg = new Message();
		msg.what = MESSAGETYPE_SHOW;
		msg.obj = context;
		handler.sendMessage(msg);
	}

	public void hideProgressBar() {
		// Cleared right away on the calling thread, before the queued close message is handled.
		currentReq = null;
		Message msg = new Message();
		msg.what = MESSAGETYPE_CLOSE;
		handler.sendMessage(msg);
	}

	/**
	 * Reports every write of the wrapped body to the request's onRequestProgress; the done flag is
	 * not passed on.
	 */
	ProgressRequestBody createProgressRequestBody(final FHHttpRequest httpRequest,
			RequestBody body) {
		return new ProgressRequestBody(body, new ProgressHttpListener() {

			@Override
			public void onProgress(long bytesWritten, long contentLength,
					boolean done) {
				httpRequest.onRequestProgress(bytesWritten, contentLength,
						httpRequest.scriptInstance.pageInstance.getAppID(),
						httpRequest.scriptInstance.getActivity());
			}
		});
	}

	void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * Loads a BKS keystore from the script-resolved certificate path and uses it only as the trust
	 * store, with no client key managers. Host names are checked by HttpsURLConnection's default
	 * verifier, and timeouts come from the request.
	 */
	OkHttpClient checkSsl(FHHttpRequest httpRequest) {

		try {
			String certPath = httpRequest.getCertPath();
			String pwd = httpRequest.getCertPassword();
			String path = FHFileUtil.getFilePath(certPath,
					httpRequest.scriptInstance.pageInstance.getAppID(),
					httpRequest.scriptInstance.getActivity());

			File file = new File(path);
			if (file.exists()) {
				KeyStore clientKeyStore = KeyStore.getInstance("BKS");
				clientKeyStore.load(new FileInputStream(file),
						pwd.toCharArray());
				SSLContext sslContext = SSLContext.getInstance("TLS");
				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init(clientKeyStore);
				final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory
						.getTrustManagers()[0];
				sslContext.init(null, trustManagerFactory.getTrustManagers(),
						new SecureRandom());
				final SSLSocketFactory factory = sslContext.getSocketFactory();
				return new OkHttpClient.Builder()
						.cookieJar(cookie)
						.readTimeout((long) httpRequest.getTimeout(),
								TimeUnit.SECONDS)
						.connectTimeout((long) httpRequest.getConnectTimeout(),
								TimeUnit.SECONDS)
						.sslSocketFactory(factory, trustManager)
						.hostnameVerifier(new HostnameVerifier() {
							@Override
							public boolean verify(String s,
									SSLSession sslSession) {
								return HttpsURLConnection.getDefaultHostnameVerifier()
										.verify(s, sslSession);
							}
						}).build();
			}
		} catch (Exception e) {
			// Any failure, including a null password or a wrong one, ends in the null return
			// below.
			e.getMessage();
		}

		return null;
	}

	/**
	 * POST and PUT send the request's string data typed with the content type plus the request
	 * charset. GET and DELETE explicitly send no body. Other methods leave the builder's default
	 * GET.
	 */
	void addNormalRequestBody(final Builder builder,final FHHttpRequest httpRequest) {
		if (httpRequest.getMethod().equalsIgnoreCase("POST")
				|| httpRequest.getMethod().equalsIgnoreCase("PUT")) {
			String contentType = "application/x-www-form-urlencoded";
			if (StringUtil.isNotEmpty(httpRequest.contentType)) {
				contentType = httpRequest.contentType;
			}
			RequestBody body = RequestBody.create(MediaType.parse(contentType
					+ ";charset=" + httpRequest.getReqCharset()),
					httpRequest.getData());
			builder.method(httpRequest.getMethod(), body);
		} else if (httpRequest.getMethod().equalsIgnoreCase("GET")
				|| httpRequest.getMethod().equalsIgnoreCase("DELETE")) {
			builder.method(httpRequest.getMethod(), null);
		}
	}

	/**
	 * Derives a client from mClient with the request's timeouts, keeping the default platform
	 * trust and the shared cookie jar. Returns null only if building throws, which is logged.
	 */
	private OkHttpClient setupHttpsClient(FHHttpRequest httpRequest) {
		try {
			OkHttpClient newC = mClient
					.newBuilder()
					.readTimeout(httpRequest.getTimeout(), TimeUnit.SECONDS)
					.connectTimeout(httpRequest.getConnectTimeout(), TimeUnit.SECONDS)
					.build();
			return newC;
		} catch (Exception e) {
			FHLog.e("Fail to init https client.");
		}
		return null;
	}

	/**
	 * Creates an SSL socket factory that validates certificates with the
	 * platform's default trust managers.
	 * 
	 * @return the socket factory, or null if it cannot be created.
	 */
	public static SSLSocketFactory createSSLSocketFactory() {
		SSLSocketFactory ssfFactory = null;

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());

			ssfFactory = sc.getSocketFactory();

		} catch (Exception e) {
		}

		return ssfFactory;
	}

}
