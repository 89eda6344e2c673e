/*
 * Type 1077 request that sends the full do-not-disturb state at once: the flag, the time window
 * and two lists. Each list element turns itself into JSON through its own toJsonObject.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.ConcermedInfo;
import com.welmerex.mobileark.net.obj.ConcermedUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存消息免打扰设置(1077)。参数：disturbflag, starttime, endtime(HHmm)，
 * concermedlists(各类消息的提醒开关)，concermedusers(特别关注的人)。
 */
public class SetDisturbDetailsReq extends BaseRequest {

	private String disturbflag;
	private String starttime;
	private String endtime;
	private ArrayList<ConcermedInfo> concermedlists;
	private ArrayList<ConcermedUser> concermedusers;

	public SetDisturbDetailsReq(String disturbflag, String starttime, String endtime,
			ArrayList<ConcermedInfo> concermedlists, ArrayList<ConcermedUser> concermedusers) {
		super(1077);
		this.disturbflag = disturbflag;
		this.starttime = starttime;
		this.endtime = endtime;
		this.concermedlists = concermedlists;
		this.concermedusers = concermedusers;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// Null scalars become empty strings, so disturbflag, starttime and endtime are always
		// present.
		body.put("disturbflag", disturbflag == null ? "" : disturbflag);
		body.put("starttime", starttime == null ? "" : starttime);
		body.put("endtime", endtime == null ? "" : endtime);
		// A null list still sends "concermedlists" as an empty array. Elements keep their list
		// order.
		JSONArray lists = new JSONArray();
		if (concermedlists != null) {
			for (ConcermedInfo info : concermedlists) {
				lists.put(info.toJsonObject());
			}
		}
		body.put("concermedlists", lists);
		// The same applies to users: a null list is sent as an empty "concermedusers" array, and
		// each user keeps its position in the list.
		JSONArray users = new JSONArray();
		if (concermedusers != null) {
			for (ConcermedUser user : concermedusers) {
				users.put(user.toJsonObject());
			}
		}
		body.put("concermedusers", users);
	}
}
