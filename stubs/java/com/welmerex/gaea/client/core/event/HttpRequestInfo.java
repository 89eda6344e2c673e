// Stand-in for the gaea engine's page request: a page url asked for with its page parameter, to be
// answered into the engine window windowId of app appId. The engine that sends it and renders the
// answer is not available.
package com.welmerex.gaea.client.core.event;

public class HttpRequestInfo {

	public String url;
	public String tag;
	public int windowId;
	public String appId;
	public String pageParam;
	public String requestType;
	public boolean showLoading = true;
	public String charset;
}
