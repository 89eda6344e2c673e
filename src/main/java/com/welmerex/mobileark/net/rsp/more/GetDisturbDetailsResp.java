/*
 * Parses a reply holding a disturb flag, start and end times, and two lists, concerned push types
 * and concerned users, when isOK reports success. Fields default to empty strings and empty lists,
 * so the getters never return null. A user's avatar path is turned into an absolute HTTPS download
 * URL built from the host and port in the shared settings held by Global. A JSONException stops
 * parsing where it occurs, and whatever was already read is kept.
 */
package com.welmerex.mobileark.net.rsp.more;

import android.text.TextUtils;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.obj.ConcermedInfo;
import com.welmerex.mobileark.net.obj.ConcermedUser;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDisturbDetailsResp extends BaseJsonResponseMsg{
	/**
	 * This private resultcode hides the inherited field of the same name; getResultCode returns
	 * this copy, read from the body, while isOK comes from the base class.
	 */
	private String resultcode = "";
	private String resultmsg = "";
	private String disturbflag = "";
	private String starttime = "";
	private String endtime = "";
	
	private ArrayList<ConcermedInfo> concermedlists = new ArrayList<ConcermedInfo>();
	private ArrayList<ConcermedUser> concermedusers = new ArrayList<ConcermedUser>();

	public GetDisturbDetailsResp(){
		setMsgno(1076);
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		
		if(isOK()){
			
			try {
				// The isNull guards keep the empty-string default when a key is missing or null.
				if(!jso.isNull("resultcode")){
					resultcode = jso.getString("resultcode");
				}
				if(!jso.isNull("resultmsg")){
					resultmsg = jso.getString("resultmsg");
				}
				if(!jso.isNull("disturbflag")){
					disturbflag = jso.getString("disturbflag");
				}
				if(!jso.isNull("starttime")){
					starttime = jso.getString("starttime");
				}
				if(!jso.isNull("endtime")){
					endtime = jso.getString("endtime");
				}
				
				//获取同事接收列表
				JSONArray category = jso.getJSONArray("concermedlists") ;
				
				// concermedlists is required: if it is missing, getJSONArray throws before either
				// loop runs, and an entry lacking pushtype, displayname or flag ends parsing
				// there.
				for(int i=0;i<category.length();i++){
					JSONObject jsonObject = category.getJSONObject(i) ;
					String pushtype = jsonObject.getString("pushtype") ;
					String displayname = jsonObject.getString("displayname") ;
					String flag = jsonObject.getString("flag") ;
					
					ConcermedInfo concermedInfo =  new ConcermedInfo();
					concermedInfo.setPushtype(pushtype);
					concermedInfo.setDisplayname(displayname);
					concermedInfo.setFlag(flag); 
					concermedlists.add(concermedInfo);
				}
				
				//获取同事接收人员列表
				JSONArray category2 = jso.getJSONArray("concermedusers") ;
				
				for(int i=0;i<category2.length();i++){
					JSONObject jsonObject = category2.getJSONObject(i) ;
					String loginid = jsonObject.getString("loginid") ;
					String username = jsonObject.getString("username") ;
					String depname = jsonObject.getString("depname") ;
					String useravatarurl = jsonObject.getString("useravatarurl") ;
					

					if(!TextUtils.isEmpty(useravatarurl)){
						OaSetInfo oaSet = Global.getInstance().getSettinfo();
						String ipDomain = oaSet.getIp();
						int port = oaSet.getPort();
						useravatarurl = "https://" + ipDomain+":"+port+"/clientdownload?" + useravatarurl ;
					}
					
					
					// A user entry lacking any of the six keys throws and drops that user and all
					// later ones.
					String usernamejianpin = jsonObject.getString("usernamejianpin") ;
					String useruuid = jsonObject.getString("useruuid") ;
					
					ConcermedUser concermedUser =  new ConcermedUser();
					concermedUser.setLoginid(loginid);
					concermedUser.setUsername(username);
					concermedUser.setDepname(depname);
					concermedUser.setUseravatarurl(useravatarurl);
					concermedUser.setUsernamejianpin(usernamejianpin);
					concermedUser.setUseruuid(useruuid);
					concermedusers.add(concermedUser);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public String getResultCode(){
		return resultcode;
	}
	
	public String getResultMsg(){
		return resultmsg;
	}
	
	public String getDisturbFlage(){
		return disturbflag;
	}
	public String getStartTime(){
		return starttime;
	}
	public String getEndTime(){
		return endtime;
	}
	

	/**
	 * Both list getters return the live lists held by this object, not copies.
	 */
	public ArrayList<ConcermedInfo> getConcermedInfo(){
		return concermedlists;
	}
	public ArrayList<ConcermedUser> getConcermedUser(){
		return concermedusers;
	}
	
	
}
