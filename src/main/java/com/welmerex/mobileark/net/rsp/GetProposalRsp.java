/*
 * Parses the reply list for one proposal. On resultcode "0" it reads the "hasmore" flag and
 * appends one PorposalReport per entry of "proposalreports", each filled by parseLog with message,
 * flag, report time and name. The flag and the list are read in separate try blocks, so one
 * failing does not block the other.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.net.obj.PorposalReport;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 获取建议回复列表返回消息类
 */
public class GetProposalRsp extends BaseJsonResponseMsg {
	private boolean hasMore = false;
	/**
	 * Built with the object, so getPorposals returns an empty list rather than null when nothing
	 * was parsed.
	 */
	private ArrayList<PorposalReport> porposals = new ArrayList<PorposalReport>();

	public GetProposalRsp() {
		super();
		this.setMsgno(1044);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetProposalRsp", strResult);
		if (!isOK()) {
		} else {
			try {
				// Numbers are returned as text by getString, so 1 and "1" both count; every other
				// value leaves hasMore false.
				String hasMoreStr = jso.getString("hasmore");
				if (StringUtils.isNotEmpty(hasMoreStr)
						&& "1".equals(hasMoreStr)) {
					hasMore = true;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				JSONArray logs = jso.getJSONArray("proposalreports");
				// With no "proposalreports" key the loop never runs; an entry that is not an
				// object ends it early, and the reports added before it are kept.
				for (int j = 0; j < logs.length(); j++) {
					JSONObject json = (JSONObject) logs.getJSONObject(j);
					PorposalReport app = parseLog(json);
					porposals.add(app);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Four independent try blocks mean one missing key, such as "name", leaves just that field
	 * unset on the report.
	 */
	private PorposalReport parseLog(JSONObject json) {
		PorposalReport result = new PorposalReport();
		try {
			String message = json.getString("message");
			result.setMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String flag = json.getString("flag");
			result.setFlag(flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String reporttime = json.getString("reporttime");
			result.setReporttime(reporttime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String name = json.getString("name");
			result.setName(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 当本条记录返回错误码0表示正常返回，否则不正常。
	 */
	@Override
	public boolean isOK() {
		return "0".equals(this.resultcode);
	}

	/**
	 * 是否还有更多数据。
	 */
	public boolean isHasMore() {
		return this.hasMore;
	}

	/**
	 * @return 建议回复列表
	 */
	public ArrayList<PorposalReport> getPorposals() {
		return porposals;
	}

}
