/*
 * Parses a reply by logging its raw text, keeping its serviceport value, and reporting result code
 * "12" through isEcidError.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class CheckOrgRsp extends BaseJsonResponseMsg {
	String serviceport = "";
	
	public CheckOrgRsp(){
		setMsgno(1000);
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("CheckOrgRsp", strResult);
		
		try {
			// If serviceport is missing, get throws and the field keeps its empty-string default.
			serviceport = (String) jso.get("serviceport");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isEcidError() {
		return "12".equals(resultcode);
	}
	
	public String getServiceport() {
		return serviceport;
	}
}
