/*
 * Builds one ContentInfo from the "content" object of a response, tagged with the channel code
 * given to the constructor and with type "3". The publish time is not read from the response. It
 * is the local time at parse, formatted with the pattern below and suffixed "_0". If the response
 * fails or "content" is missing, getJSONObject throws before the object is created, so contentInfo
 * stays null and the exception is only printed.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class GetSingleContentByIdRsp extends BaseJsonResponseMsg {
	public ContentInfo contentInfo;
	private String channelCode;
	public GetSingleContentByIdRsp(String channelCode){
		super();
		this.channelCode = channelCode;
		setMsgno(262181);
	}
	@Override
	public boolean isOK() {
		return "1".equals(resultcode);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetContentByIdRsp", strResult);
		if(isOK()){
			Date date = new Date();
			// The pattern goes down to milliseconds, so items parsed a moment apart get different,
			// orderable times.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒SSS", Locale.getDefault() );
			try{
				JSONObject content = jso.getJSONObject("content");
				contentInfo = new ContentInfo();
				
				contentInfo.channelCode = channelCode;
				contentInfo.mPublishTime = dateFormat.format(date) + "_0";
				contentInfo.mThumbImageId = content.optString("thumb_imageid");
				contentInfo.mTitle = content.optString("content_title");
				contentInfo.mAuthor = content.optString("content_author");
				contentInfo.mSummary = content.optString("summary");
				contentInfo.mId = content.optString("content_id");
				// A relative content_url becomes absolute under the configured channel address.
				contentInfo.mUrl = GlobalSet.CHANNEL_URL + content.optString("content_url");
				contentInfo.mCommCount = content.optString("commcount");
				contentInfo.mCommentFlg = content.optString("commentflg");
				contentInfo.type="3";
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
