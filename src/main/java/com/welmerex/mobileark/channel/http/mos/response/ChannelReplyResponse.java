/*
 * Reads a channel reply through a Reader. It always reads "code". If the code is "1" it loads the
 * "replylist" entries as CMSChannelInfo objects; otherwise it reads "message", falling back to
 * "error_message". Any exception is logged, and parseReader still returns this so that calls can
 * be chained. getMessage falls back to a localized not-found text when no message was read.
 */
package com.welmerex.mobileark.channel.http.mos.response;

import android.annotation.SuppressLint;

import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;
import com.gzgas.mobileark.R;

import java.util.ArrayList;

public class ChannelReplyResponse extends FhContactResponse {
	
	private ArrayList<CMSChannelInfo> list;

	private String message;

	@SuppressLint("NewApi")
	public ChannelReplyResponse parseReader(Reader reader) {
		try {
			if (reader != null) {
				code = (String) reader.getPrimitiveObject("code");

				if (isOk()) {
					try {
						// A failed list read is swallowed, so getContentList returns null even
						// though isOk is true.
						list = (ArrayList<CMSChannelInfo>) reader.getListObjects(
								"replylist", null, CMSChannelInfo.class);
					} catch (Exception e) {
					}

				} else {
					message = (String) reader.getPrimitiveObject("message");
					if (message == null)
						message = (String) reader
								.getPrimitiveObject("error_message");
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName() + ".parseReader(): " + e.getMessage());
		}
		return this;
	}

	public boolean isOk() {
		// The compare ignores case, so a null code is simply not ok.
		return "1".equalsIgnoreCase(code);
	}

	public String getMessage() {
		// The fallback is written into message, so later calls return it without looking it up
		// again.
		if (StringUtil.isEmpty(message))
			message = Global.getInstance()
					.getContext()
					.getResources()
					.getString(R.string.mobark_contact_servernotfound_text);
		return message;
	}

	public ArrayList<CMSChannelInfo> getContentList(){
		return list;
		
	}

    /**
     * Overwrites the channel code on every loaded entry. It does nothing when the list was never
     * loaded.
     */
    public void setChannelCode(String channelCode){
    	if(list != null){
    		for (CMSChannelInfo channelInfo : list) {
    			channelInfo.setChannelCode(channelCode);
			}
    	}
    }
}
