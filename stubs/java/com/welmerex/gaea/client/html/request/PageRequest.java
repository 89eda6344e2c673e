// Stand-in for the gaea engine's page request (a page to open: url, target, app).
package com.welmerex.gaea.client.html.request;

public class PageRequest {

	public String url;
	public String target;
	public String appId;

	public PageRequest(String url, String target, String appId) {
		this.url = url;
		this.target = target;
		this.appId = appId;
	}
}
