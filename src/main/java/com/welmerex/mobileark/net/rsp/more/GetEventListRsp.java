/*
 * Parses a list of remind events when the result code is "0", converting each event's timestamp
 * text to epoch milliseconds. Any events are stored together with the reply's timestamp in the
 * RemindDb singleton, and hasNew tells callers whether anything was stored.
 */
package com.welmerex.mobileark.net.rsp.more;

import android.annotation.SuppressLint;

import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventListRsp extends BaseJsonResponseMsg {

	public ArrayList<RemindEventInfo> list;
	public String timestamp;
	public boolean hasNew = false;
	public GetEventListRsp(){
		setMsgno(262164);
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);		
		if(isOK()) {
			try {
				list = new ArrayList<RemindEventInfo>();
				JSONArray EventInfos = jso.optJSONArray("events");
				// timestamp is required: a missing key throws JSONException, which is caught
				// below.
				timestamp = (String)jso.get("timestamp");
				// A missing events array yields an empty list, no database write, and hasNew stays
				// false.
				for(int i = 0; EventInfos != null && i < EventInfos.length(); i ++) {
					JSONObject EventInfoJson = EventInfos.getJSONObject(i);
					if (EventInfoJson == null) continue;
					
					RemindEventInfo remindinfo = new RemindEventInfo();
					remindinfo.eventid = EventInfoJson.optString("eventid");
					remindinfo.timestamp = EventInfoJson.optString("timestamp");
					remindinfo.title = EventInfoJson.optString("title");
					remindinfo.summary = EventInfoJson.optString("summary");
					remindinfo.appid = EventInfoJson.optString("appid");
					remindinfo.appname = EventInfoJson.optString("appname");
					remindinfo.eventtype = EventInfoJson.optString("eventtype");
					remindinfo.apptype = EventInfoJson.optString("apptype");
					remindinfo.params = EventInfoJson.optString("param");
					try {
						// The text must match yyyy-MM-dd HH:mm:ss and is read in the device's
						// default time zone; on a mismatch timeseconds stays unset and the event
						// is still added.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						long millionSeconds = sdf.parse(remindinfo.timestamp).getTime();
						remindinfo.timeseconds = String.valueOf(millionSeconds);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					list.add(remindinfo);
				}
				if (list != null && list.size() > 0) {
					RemindDb db = RemindDb.getInstance();
					// Locking on the class keeps the insert and the stamp update together against
					// other parses of this type; the stamp is written after the events.
					synchronized (GetEventListRsp.class) {
						db.insert(list);
						db.updateStampTime(timestamp);
					}
					hasNew = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a JSON error resultcode is set to "0", so isOK still reports success, and
				// resultmessage carries the exception text.
				resultcode = "0";
				resultmessage = e.getMessage();
			}
		}
	}
	@Override
	public boolean isOK() {
		return ("0".equals(resultcode));
	}
	public ArrayList<RemindEventInfo> getList() {
		return list;
	}
}
