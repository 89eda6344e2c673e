/*
 * Turns a device report into three display objects, NetworkInfo, DeviceInfo and SecurityInfo, but
 * only when the result code is "0". Each block runs only when its key is present and not JSON
 * null, and coded flags such as "0" and "1" are replaced by localized strings from app resources.
 * A JSONException inside a block ends that block, leaving its object partly filled or null, while
 * the later blocks still run. The security block also writes the top-level mdm_status into the
 * shared settings object held by Global.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.obj.DeviceInfo;
import com.welmerex.mobileark.net.obj.NetworkInfo;
import com.welmerex.mobileark.net.obj.RuleInfo;
import com.welmerex.mobileark.net.obj.SecurityInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceInfoRsp extends BaseJsonResponseMsg {

	/**
	 * Each of these stays null when its block is absent, or when the result code is not "0".
	 */
	private DeviceInfo deviceInfo;
	private NetworkInfo networkInfo;
	private SecurityInfo securityInfo;
	private static final String TAG = GetDeviceInfoRsp.class.getSimpleName();

	public GetDeviceInfoRsp() {
		setMsgno(262176);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);

		if (isOK()) {
			// Tests the networkinfo key; isNull is true both for a missing key and for a JSON null
			// value.
			boolean isDeviceInfoNull = jso.isNull("networkinfo");
			if (!isDeviceInfoNull) {
				JSONObject dInfos;
				// networkInfo is created before any field is read, so a missing field leaves a
				// partly filled object rather than null.
				networkInfo = new NetworkInfo();
				try {
					dInfos = jso.getJSONObject("networkinfo");
					networkInfo.setMobileoperator(dInfos.getString("mobileoperator"));
					networkInfo.setCellulartechnology(dInfos.getString("cellulartechnology"));
					networkInfo.setImsi(dInfos.getString("imsi"));
					// Only "1" maps to the open text; "0" or any other value maps to closed, and
					// the same holds for soundroaming.
					if ("1".equals(dInfos.getString("dataroaming"))) {
						networkInfo.setDataroaming(Utils.getString(R.string.mdm_is_open));
					} else {
						networkInfo.setDataroaming(Utils.getString(R.string.mdm_is_close));
					}
					if ("1".equals(dInfos.getString("soundroaming"))) {
						networkInfo.setSoundroaming(Utils.getString(R.string.mdm_is_open));
					} else {
						networkInfo.setSoundroaming(Utils.getString(R.string.mdm_is_close));
					}
					networkInfo.setWifimac(dInfos.getString("wifimac"));
					networkInfo.setBluetoothmac(dInfos.getString("bluetoothmac"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Tests the deviceinfo key.
			boolean isNetworkNull = jso.isNull("deviceinfo");
			if (!isNetworkNull) {
				JSONObject dInfos;
				try {
					dInfos = jso.getJSONObject("deviceinfo");
					// Unlike networkInfo, deviceInfo is created only after getJSONObject succeeds,
					// so a deviceinfo value that is not an object leaves it null.
					deviceInfo = new DeviceInfo();
					// collecttime is read from the top level of the reply, not from the deviceinfo
					// object.
					deviceInfo.setCollecttime(jso.optString("collecttime"));
					deviceInfo.setHandset_model(dInfos.getString("handset_model"));
					deviceInfo.setOs_type(dInfos.getString("os_type"));
					deviceInfo.setSerialnumber(dInfos.getString("serialnumber"));
					deviceInfo.setUdid(dInfos.getString("udid"));
					deviceInfo.setEsn_imei(dInfos.getString("esn_imei"));
					// Owner "1" shows as enterprise; any other value shows as personal.
					if ("1".equals(dInfos.getString("owner"))) {
						deviceInfo.setOwner(Utils.getString(R.string.mdm_is_enterprise));
					} else {
						deviceInfo.setOwner(Utils.getString(R.string.mdm_is_personal));
					}
					deviceInfo.setAvailablememory(dInfos.getString("availablememory"));
					deviceInfo.setAvailablecapacity(dInfos.getString("availablecapacity"));
					deviceInfo.setAvailablesd(dInfos.getString("availablesd"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			boolean isSecurtyNull = jso.isNull("securityinfo");
			if (!isSecurtyNull) {
				JSONObject dInfos;
				try {
					dInfos = jso.getJSONObject("securityinfo");
					securityInfo = new SecurityInfo();
					// conformrule has three outcomes: "1" ruled, "2" not ruled, any other value
					// unknown.
					if ("1".equals(dInfos.getString("conformrule"))) {
						securityInfo.setConformrule(Utils.getString(R.string.mdm_is_ruled));
					} else if ("2".equals(dInfos.getString("conformrule"))) {
						securityInfo.setConformrule(Utils.getString(R.string.mdm_is_not_ruled));
					} else {
						securityInfo.setConformrule(Utils.getString(R.string.mdm_is_unknown));
					}
					if ("0".equals(dInfos.getString("dataprotect"))) {
						securityInfo.setDataprotect(Utils.getString(R.string.mdm_is_not_enabled));
					} else {
						securityInfo.setDataprotect(Utils.getString(R.string.mdm_is_enabled));
					}
					if ("0".equals(dInfos.getString("isroot"))) {
						securityInfo.setIsroot(Utils.getString(R.string.mdm_not_root));
					} else {
						securityInfo.setIsroot(Utils.getString(R.string.mdm_is_root));
					}
					// An mdm_status other than "0", "1" or "2" leaves the status text unset.
					if ("0".equals(dInfos.getString("mdm_status"))) {
						securityInfo.setMdm_status(Utils.getString(R.string.mdm_is_not_controlled));
					} else if ("1".equals(dInfos.getString("mdm_status"))) {
						securityInfo.setMdm_status(Utils.getString(R.string.mdm_is_controlled));
					} else if ("2".equals(dInfos.getString("mdm_status"))) {
						securityInfo.setMdm_status(Utils.getString(R.string.mdm_is_to_be_controlled));
					}
					
					// This mdm_status comes from the top level of the reply, not from
					// securityinfo, and the settings get the raw code rather than the display
					// text.
					String mdmstatus = jso.optString("mdm_status");
					// store the MDM status in the settings when the server sent one
					if (StringUtils.isNotEmpty(mdmstatus)) {
						OaSetInfo settinfo = Global.getInstance().getSettinfo();
						settinfo.setMdmstatus(mdmstatus);
					}
					if ("0".equals(dInfos.getString("screenpasswd"))) {
						securityInfo.setScreenpasswd(Utils.getString(R.string.mdm_is_not_set));
					} else {
						securityInfo.setScreenpasswd(Utils.getString(R.string.mdm_is_already_set));
					}

					// rule infos
					if (!dInfos.isNull("ruleinfos")) {
						ArrayList<RuleInfo> rules = new ArrayList<RuleInfo>();
						JSONArray jsonArray = dInfos.getJSONArray("ruleinfos");
						if (jsonArray != null) {
							// An entry lacking createtime, describe or rulename throws, so
							// ruleinfos is never set and devicepolicys is never read.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								RuleInfo ri = new RuleInfo();
								ri.setCreatetime(object.getString("createtime"));
								ri.setDescribe(object.getString("describe"));
								ri.setRulename(object.getString("rulename"));
								rules.add(ri);
							}
						}
						if (securityInfo != null) {
							securityInfo.setRuleinfos(rules);
						}
					}
					// devicepolicys is used only when its value is a JSON array; any other value
					// is ignored.
					if (dInfos.has("devicepolicys")) {
						Object object = dInfos.get("devicepolicys");
						if (object instanceof JSONArray) {
							JSONArray policys = (JSONArray) object;
							for (int i = 0; i < policys.length(); i++) {
								String str = (String) policys.get(i);
								securityInfo.addDevicepolicy(str);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Success means result code "0"; every block in init depends on it.
	 */
	@Override
	public boolean isOK() {
		return ("0".equals(resultcode));
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public SecurityInfo getSecurityInfo() {
		return securityInfo;
	}

	public NetworkInfo getNetworkInfo() {
		return networkInfo;
	}
}
