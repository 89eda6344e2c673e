/*
 * Posts a text/json body to the IM server's API base URL plus a path, and folds the outcome into
 * an ApiResponse. Failures map to fixed codes: 501 for an empty base URL or an exception while
 * sending or reading, 404 for any non-2xx status, and 502 when the body is not a JSON object.
 * Otherwise result and msg come from the body's "result" and "msg" fields.
 */
package com.welmerex.imsdk.network.impl;

import com.welmerex.sprite.sdk.utils.Log;
import okhttp3.MediaType;
import com.welmerex.common.components.httpclient.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.welmerex.imsdk.network.IMCommService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class HttpClientImpl {
	//发送返回json的请求
	public ApiResponse sendApiRequest(String uri, String body) {
		ApiResponse rsp = new ApiResponse();
		// An empty base URL returns 501 before any request is built.
		if("".equals(IMCommService.instance.getIMServerApiUrl())) {
			rsp.result = 501;
			rsp.msg = "IP为空，连接服务器失败";
			return rsp;
		}
		String url = IMCommService.instance.getIMServerApiUrl()+uri;
		MediaType TEXT = MediaType.parse("text/json;charset=utf-8");
		RequestBody formBody = RequestBody.create(TEXT, body);
		Request request = new Request.Builder().url(url).post(formBody).build();

		Response response;
		String rspText;
		try {
			// okhttp3 takes the timeouts per client, not per request
			response = OkHttpClient.getInstance().newBuilder().connectTimeout(20, java.util.concurrent.TimeUnit.SECONDS)
					.readTimeout(20, java.util.concurrent.TimeUnit.SECONDS).build().newCall(request).execute();
			// The body is read inside the try, so a failure while reading it is also reported as
			// 501.
			rspText = response.body().string();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("IMCommService", "request fail, "+url);
			rsp.result = 501;
			rsp.msg = "连接服务器失败";
			return rsp;
		}

		// isSuccessful covers 200–299. A 500 reply, for example, becomes result 404, with 500
		// shown in msg.
		if(response.isSuccessful() == false) {
			rsp.result = 404;
			rsp.msg = "服务器返回错误代码 " + response.code();
			return rsp;
		}
		rsp.rspBody = rspText;
		System.out.println("response:"+rspText);
		// An empty body skips parsing, so result and msg keep the values ApiResponse starts with.
		if (rsp.rspBody.length() > 0) {
			try {
				JsonObject jobject;
				JsonElement jelement = new JsonParser().parse(rspText);
				jobject = jelement.getAsJsonObject();
				rsp.rspJson = jobject;
				// Missing fields leave the earlier values unchanged. A body that is not an object,
				// such as a JSON array, throws in getAsJsonObject and ends as 502.
				if(jobject.has("result"))
					rsp.result = jobject.get("result").getAsInt();
				if(jobject.has("msg"))
					rsp.msg = jobject.get("msg").getAsString();
			} catch (Exception e) {
				Log.e("IMCommService", "parse result fail", e);
				rsp.result = 502;
				rsp.msg = "解析服务器返回的应答失败";
			}
		}
		return rsp;
	}
		
}
