/*
 * Turns the "channels" array of a successful response into a list of CMSChannelInfo, each with an
 * optional list of menus. When resultcode is not "1" the list is never created and getChannelList
 * returns null. On success a missing "channels" array gives an empty list. Every string field is
 * read with optString, so a missing key becomes an empty string instead of an error.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ChannelMenuInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryChannelRsp extends BaseJsonResponseMsg {
	ArrayList<CMSChannelInfo> list;
	@Override
	public boolean isOK() {
		return "1".equals(resultcode);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("QueryChannelRsp", strResult);
		if(isOK()){
	    	JSONArray ChannelInfos = jso.optJSONArray("channels");
	    	list = new ArrayList<CMSChannelInfo>();
	    	for (int i = 0; (ChannelInfos!=null)&&(i < ChannelInfos.length()); i++) {
	    		JSONObject ChannelInfoJson = new JSONObject();
	    		try {
	    			ChannelInfoJson = ChannelInfos.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// getJSONObject throws instead of returning null. A non-object entry therefore
				// keeps the empty placeholder and still adds a channel whose fields are all empty.
				if (ChannelInfoJson == null) {
					continue;
				}
				CMSChannelInfo channelInfo = new CMSChannelInfo();

				channelInfo.channelName = ChannelInfoJson.optString("channel_name");
				channelInfo.channelCode = ChannelInfoJson.optString("channel_code");
				channelInfo.channelType = ChannelInfoJson.optString("channel_type");
				channelInfo.isAttention = ChannelInfoJson.optString("is_attention");
				// logoUrl gets the raw logo_id value, not a built URL.
				channelInfo.logoUrl = ChannelInfoJson.optString("logo_id");
				channelInfo.description = ChannelInfoJson.optString("description");
				channelInfo.showType = ChannelInfoJson.optString("showtype");
				channelInfo.summary = ChannelInfoJson.optString("summary");
				// The menu list is assigned only when "menus" is present and is an array.
				// Otherwise the channel keeps whatever default the class gives it.
				if (ChannelInfoJson.has("menus")) {
					JSONArray jmenus = ChannelInfoJson.optJSONArray("menus");
					if(jmenus != null)
					{
					ArrayList<ChannelMenuInfo> mChannelMenuInfos = new ArrayList<ChannelMenuInfo>();
					for(int jm = 0;jm < jmenus.length(); jm++)
					{
						ChannelMenuInfo channelMenuInfo=new ChannelMenuInfo();
						// Each menu records the channel code of its owner as channelid.
						channelMenuInfo.channelid = channelInfo.channelCode;
						// Menu entries that are not JSON objects are skipped, so the menu list can
						// be shorter than the array.
						if(jmenus.optJSONObject(jm)!=null)
						{
						channelMenuInfo.menuid = jmenus.optJSONObject(jm).optString("menuid");
						channelMenuInfo.parentid = jmenus.optJSONObject(jm).optString("parentid");
						channelMenuInfo.contentype = jmenus.optJSONObject(jm).optString("contentype");
						channelMenuInfo.menuinfo = jmenus.optJSONObject(jm).optString("menuinfo");
						channelMenuInfo.sequ = jmenus.optJSONObject(jm).optString("sequ");
						channelMenuInfo.menuname = jmenus.optJSONObject(jm).optString("menuname");
						channelMenuInfo.originalurl = jmenus.optJSONObject(jm).optString("originalurl");
						mChannelMenuInfos.add(channelMenuInfo);
						}
					}
					channelInfo.mChannelMenuInfos = mChannelMenuInfos;
					}
					
				}
				list.add(channelInfo);

			}
		}
	}
	public ArrayList<CMSChannelInfo> getChannelList(){
		return list;
	}
}
