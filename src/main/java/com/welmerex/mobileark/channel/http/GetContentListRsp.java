/*
 * Parses a content-list JSON response into one flat list of ContentInfo items, one for each entry
 * in each channel's content groups. init lets the base class read the response, which fills
 * strResult, jso and resultcode. Only when resultcode is "1" does it walk channels, then
 * contents_list, then contents, stamping every item with the response timestamp and its channel
 * code. Unless setHistory(true) was called before init, that timestamp is also saved to ChannelDB.
 * hasNew turns true once at least one item was collected.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentListRsp extends BaseJsonResponseMsg {
	private ArrayList<ContentInfo> list;
	private boolean isHistory;
	
	public ArrayList<ContentInfo> getList() {
		return list;
	}
	
	public boolean hasNew = false;
	public GetContentListRsp(){
		super();
		setMsgno(262180);
	}
	@Override
	public boolean isOK() {
		return "1".equals(resultcode);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetChannelListRsp", strResult);
		if(isOK()){
			// The list exists only on success, so getList returns null after a failed response.
			list = new ArrayList<ContentInfo>();
			String timestamp = jso.optString("timestamp");
			// A history request leaves the stored stamp as it is, so a later normal request still
			// asks from the newer stamp.
			if(!isHistory)
				ChannelDB.getInstance().updateStampTime(timestamp);;
			//单个频道信息
	    	JSONArray ChannelInfos = jso.optJSONArray("channels");
	    	for (int i = 0; (ChannelInfos!=null)&&(i < ChannelInfos.length()); i++) {
	    		// If getJSONObject throws, this empty placeholder stays, and it has no
	    		// contents_list, so the entry adds nothing.
	    		JSONObject ChannelInfoJson = new JSONObject();
	    		try {
	    			ChannelInfoJson = ChannelInfos.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (ChannelInfoJson != null) {

					String channelCode = ChannelInfoJson.optString("channel_code");
					//每个频道的内容列表
					JSONArray ContentInfos = ChannelInfoJson.optJSONArray("contents_list");
			    	for (int j = 0; (ContentInfos!=null)&&(j < ContentInfos.length()); j++) {
			    		JSONObject ContentInfoJson = new JSONObject();
			    		try {
			    			ContentInfoJson = ContentInfos.getJSONObject(j);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (ContentInfoJson != null) {

							//每个内容条的内容列表
							JSONArray contentList = new JSONArray();
							try{
								// getJSONArray throws when "contents" is missing, which leaves the
								// empty array and skips the group.
								contentList=ContentInfoJson.getJSONArray("contents");
					    	} catch (JSONException e) {
								e.printStackTrace();
							}
					    	if (contentList != null) {
						    	for (int k = 0; (contentList!=null)&&(k < contentList.length()); k++) {
						    		
			    		    		JSONObject content=new JSONObject();
									try {
										content = (JSONObject)contentList.get(k);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (content != null) {
				    		    		ContentInfo contentInfo = new ContentInfo();
										contentInfo.mT = timestamp;
										contentInfo.channelCode = channelCode;
										// Every item in a group shares the group's time, built as
										// publish_time and publish_stamp joined by a space: "A"
										// and "B" give "A B".
										contentInfo.mPublishTime = ContentInfoJson.optString("publish_time") + " " + ContentInfoJson.optString("publish_stamp");
										contentInfo.mThumbImageId = content.optString("thumb_imageid");
										contentInfo.mTitle = content.optString("content_title");
										contentInfo.mAuthor = content.optString("content_author");
										contentInfo.mSummary = content.optString("summary");
										contentInfo.mId = content.optString("content_id");
										// The server sends a relative path, and the client
										// prefixes its configured channel address.
										contentInfo.mUrl = GlobalSet.CHANNEL_URL + content.optString("content_url");
										contentInfo.mCommCount = content.optString("commcount");
										contentInfo.mCommentFlg = content.optString("commentflg");
										contentInfo.type="5";
					    		    	list.add(contentInfo);
									}
						    	}
					    	}
			    		}
			    	}
				}
			}
	    	// hasNew stays false when no channel yields any item, including when "channels" is
	    	// absent.
	    	if(list!=null&&list.size()>0)
    			hasNew=true;
			
		}
	}
	public void setHistory(boolean isTrue){
		this.isHistory = isTrue;
	}
}
