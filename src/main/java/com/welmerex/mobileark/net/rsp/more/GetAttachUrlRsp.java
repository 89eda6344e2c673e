/*
 * Parses a reply holding one download URL and a list of preview URLs, filled only when the result
 * code is "0"; type is a tag set by the caller and never read from the reply.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

public class GetAttachUrlRsp extends BaseJsonResponseMsg {

	public String downloadUrl;

	public ArrayList<String> previewUrls;
	private String type;
	
	public GetAttachUrlRsp() {
		setMsgno(1068);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);

		// On any other result code, downloadUrl and previewUrls stay null.
		if (isOK()) {
			downloadUrl = jso.optString("downloadurl");

			previewUrls = new ArrayList<String>();
			JSONArray previewUrlInfos = jso.optJSONArray("previewurl");

			// A missing previewurl array leaves previewUrls empty; an entry that getString rejects
			// is skipped and the rest are kept.
			for (int i = 0; (previewUrlInfos != null) && i < previewUrlInfos.length(); i++) {
				try {
					String previewUrl = previewUrlInfos.getString(i);
					previewUrls.add(previewUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean isOK() {
		return ("0".equals(resultcode));
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
}
