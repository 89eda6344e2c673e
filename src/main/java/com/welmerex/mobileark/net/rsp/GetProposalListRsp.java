/*
 * Parses a proposal-list reply. On resultcode "0" it sets hasMore from the "hasmore" field and
 * appends one Porposal per entry of the "proposallist" array, each built by parseLog from its id,
 * title and report time. The two reads sit in separate try blocks, so a missing "hasmore" does not
 * stop the list from being read.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.net.obj.Porposal;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 获取建议列表返回消息类
 */
public class GetProposalListRsp extends BaseJsonResponseMsg {
	private boolean hasMore = false;
	/**
	 * Created with the object, so getPorposals never returns null, even after a failed reply.
	 */
	private ArrayList<Porposal> porposals = new ArrayList<Porposal>();

	public GetProposalListRsp() {
		super();
		this.setMsgno(1043);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetProposalListRsp", strResult);
		if (!isOK()) {
		} else {
			try {
				// getString also turns a number into text, so both 1 and "1" set hasMore; any
				// other value, such as "true", leaves it false.
				String hasMoreStr = jso.getString("hasmore");
				if (StringUtils.isNotEmpty(hasMoreStr)
						&& "1".equals(hasMoreStr)) {
					hasMore = true;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				JSONArray logs = jso.getJSONArray("proposallist");
				// A missing array skips the loop; an entry that is not an object stops it, keeping
				// the proposals already added.
				for (int j = 0; j < logs.length(); j++) {
					JSONObject json = (JSONObject) logs.getJSONObject(j);
					Porposal app = parseLog(json);
					porposals.add(app);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each field has its own try, so a missing key leaves only that field unset while the others
	 * are still filled.
	 */
	private Porposal parseLog(JSONObject json) {
		Porposal result = new Porposal();
		try {
			String porposalid = json.getString("porposalid");
			result.setPorposalid(porposalid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String title = json.getString("title");
			result.setTitle(title);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String reporttime = json.getString("reporttime");
			result.setReporttime(reporttime);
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
	 * @return 建议列表
	 */
	public ArrayList<Porposal> getPorposals() {
		return porposals;
	}

}
