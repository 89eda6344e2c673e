/*
 * Parses the location reporting policy into public fields with defaults, and exposes its two
 * on/off switches.
 */
package com.welmerex.mobileark.net.obj;

import org.json.JSONObject;

/**
 * 定位上报策略(登录响应 policy.location)：
 * {"islocation":"1","immediately":"1","interval":30,"starttime":"08:00","endtime":"18:00"}
 */
public class LocationPolicy {

	public boolean mLocation;
	/** 启动后立即定位一次 */
	public boolean mImmediatelyLocation;
	/** 定位间隔(分钟) */
	public int mInterval;
	/** 每天定位的起止时间 HH:mm */
	public String mStartTime = "";
	public String mEndTime = "";

	/**
	 * A null object gives a policy that is off, with interval 0 and empty times. Within an object,
	 * a switch is on only for the exact text "1", and a missing or non-numeric interval reads as
	 * 0.
	 */
	public static LocationPolicy parse(JSONObject json) {
		LocationPolicy p = new LocationPolicy();
		if (json != null) {
			p.mLocation = "1".equals(json.optString("islocation"));
			p.mImmediatelyLocation = "1".equals(json.optString("immediately"));
			p.mInterval = json.optInt("interval");
			p.mStartTime = json.optString("starttime");
			p.mEndTime = json.optString("endtime");
		}
		return p;
	}

	public boolean isLocation() {
		return mLocation;
	}

	public boolean isImmediatelyLocation() {
		return mImmediatelyLocation;
	}
}
