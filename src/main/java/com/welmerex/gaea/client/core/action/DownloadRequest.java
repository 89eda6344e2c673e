/*
 * Carries the parameters and the results of a file download. ActionManager.send routes this type
 * to its own GET, so getAction and getBody are not used on that path.
 */
package com.welmerex.gaea.client.core.action;

import java.util.HashMap;
import java.util.Map;

/**
 * A file download: params.url is the address ("directurl:" + a full URL is fetched as is),
 * fileName the name it is saved under in the download folder.
 */
public class DownloadRequest extends ServerRequest {
	public String[] cookies;
	public String fileName;
	public Map<String, String> params = new HashMap<String, String>();
	public boolean directDownload;
	public int downloadMode;
	/** where the file was saved, once downloaded */
	public String savedPath;

	public DownloadRequest(String appId, int type) {
		super(type);
		// appId is set after super because the base constructor takes only the type.
		this.appId = appId;
	}

	@Override
	protected String getAction() {
		return "download";
	}

	@Override
	protected String getBody() {
		return new com.google.gson.Gson().toJson(params);
	}
}
