/*
 * Runs as a Transaction whose process method does all its work on the calling thread, using the
 * HttpClient held by the BaseConnection it is given. Results are published through public mutable
 * fields rather than returned. finished is raised before the listener runs, so code that polls
 * finished and code that waits for the callback both see the final status and response.
 */
package com.welmerex.gaea.client.core.task;

import com.welmerex.gaea.client.core.conn.BaseConnection;
import com.welmerex.gaea.client.net.Transaction;
import com.welmerex.gaea.client.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * An HTTP request run by a connection: GET url, or POST body to it when there is one. Status and
 * body of the answer are kept (status 0 when it failed) and handed to the listener.
 */
public class ConnectionTask extends Transaction {

	public interface Listener {
		void onFinished(ConnectionTask task);
	}

	public final String url;
	public final String body;
	public int status;
	public String response;
	private final Listener listener;

	public ConnectionTask(String url, String body, Listener listener) {
		this.url = url;
		this.body = body;
		this.listener = listener;
	}

	@Override
	public void process(BaseConnection connection) {
		try {
			HttpUriRequest request;
			// Only a null body selects GET. Any other body, even an empty string, is sent as a
			// UTF-8 POST entity.
			if (body == null)
				request = new HttpGet(url);
			else {
				HttpPost post = new HttpPost(url);
				post.setEntity(new StringEntity(body, "UTF-8"));
				request = post;
			}
			HttpResponse answer = connection.httpClient.execute(request);
			status = answer.getStatusLine().getStatusCode();
			// An answer without an entity leaves response null even when status was set.
			response = answer.getEntity() == null ? null : EntityUtils.toString(answer.getEntity(), "UTF-8");
		} catch (Exception e) {
			// A read failure after status was assigned also lands here and resets status. response
			// keeps whatever it held before.
			status = 0;
			Logger.error("ConnectionTask", url, e.getMessage());
		}
		// Set on both paths, so the listener is always called after the fields are final.
		finished = true;
		if (listener != null)
			listener.onFinished(this);
	}
}
