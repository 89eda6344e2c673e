/*
 * Parses a page of notices when the result code is "0", maps each notice and its attachments to
 * model objects, and writes the attachments, the notices and the reply's timestamp into the
 * NotifyDb singleton. hasMore reports the server's paging flag. The timestamp is saved even when
 * the page holds no notices.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.net.obj.AttachmentInfo;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeListRsp extends  BaseJsonResponseMsg{
	private ArrayList<NotifyEventInfo> list;
	private boolean hasMore = false;
	/**
	 * Starts as "0", but init replaces it with optString, which gives an empty string when the key
	 * is missing.
	 */
	private String timestamp = "0";
	public GetNoticeListRsp() {
		setMsgno(262165);
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if(isOK()) {
			try {
				
				timestamp = jso.optString("timestamp");
				hasMore = jso.optBoolean("hasmore");
				
				list = new ArrayList<NotifyEventInfo>();
				JSONArray noticeInfos = jso.optJSONArray("noticelist");
				for(int i = 0; (noticeInfos != null) && i < noticeInfos.length(); i ++) {
					JSONObject eventInfoJson = noticeInfos.getJSONObject(i);
					if (eventInfoJson == null) continue;
					
					NotifyEventInfo notifyInfo = new NotifyEventInfo();
					notifyInfo.noticeuuid = eventInfoJson.optString("noticeuuid");
					notifyInfo.title = eventInfoJson.optString("title");
					notifyInfo.summary = eventInfoJson.optString("summary");
					notifyInfo.source = eventInfoJson.optString("source");
					notifyInfo.noticeTime = eventInfoJson.optString("noticetime");
					notifyInfo.content = eventInfoJson.optString("content");
					// Status "0" marks a notice unread, so isUnRead becomes "1"; any other status,
					// or none, gives "0".
					notifyInfo.isUnRead = eventInfoJson.optString("status").equals("0")?"1":"0";
					ArrayList<AttachmentInfo> attachments = new ArrayList<AttachmentInfo>();
					JSONArray attachmentInfos = eventInfoJson.optJSONArray("attachments");
					for(int j = 0; (attachmentInfos != null) && j < attachmentInfos.length(); j ++) {
						// getJSONObject throws on an entry that is not an object, which ends the
						// whole loop: later notices and the notice insert are skipped, while
						// attachments already inserted for earlier notices remain.
						JSONObject attachInfoJson = attachmentInfos.getJSONObject(j);
						AttachmentInfo attachInfo = new AttachmentInfo();
						// Each attachment takes its noticeuuid from the parent notice, which links
						// the two rows in the database.
						attachInfo.noticeuuid = eventInfoJson.optString("noticeuuid");
						attachInfo.attachmentUuid = attachInfoJson.optString("attachmentuuid");
						attachInfo.attachmentName = attachInfoJson.optString("attachmentname");
						attachInfo.attachmentSize = attachInfoJson.optString("attachmentsize");
						attachInfo.isPreview = attachInfoJson.optString("ispreview");
						attachments.add(attachInfo);
					}
					// Attachments are inserted per notice as it is parsed, before the notices
					// themselves are inserted.
					if (attachments != null && attachments.size() > 0) {
						NotifyDb db = NotifyDb.getInstance();
						db.insertAttachment(attachments);
						notifyInfo.hasAttach = "1";
					} else {
						notifyInfo.hasAttach = "0";
					}
					list.add(notifyInfo);
				}
				if (list != null && list.size() > 0) {
					NotifyDb.getInstance().insertNotify(list);
				}
				
				// The timestamp is stored after the notices, and only when no JSONException
				// occurred.
				NotifyDb.getInstance().setTimeStamp(timestamp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}
	
	public ArrayList<NotifyEventInfo> getList() {
		return list;
	}
	
	public boolean hasMore() {
		return hasMore;
	}
}
