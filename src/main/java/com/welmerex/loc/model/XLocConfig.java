package com.welmerex.loc.model;

import android.content.Context;

import com.welmerex.mobileark.net.obj.LocationPolicy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The location service's settings, kept in a file (loc/xloc_config.json under the app's files) so
 * the service can read them whenever it is started: the server and the report policy.
 */
public class XLocConfig {

	public String ip = "";
	public String port = "";
	public boolean location;
	/** Minutes between two reports. */
	public int interval;
	/** Daily window "HH:mm"; empty means all day. */
	public String startTime = "";
	public String endTime = "";

	private static File file(Context context) {
		File dir = new File(context.getFilesDir(), "loc");
		dir.mkdirs();
		return new File(dir, "xloc_config.json");
	}

	public static boolean genConfigFile(LocationPolicy policy, String ip, String port,
			Context context) {
		try {
			JSONObject o = new JSONObject();
			o.put("ip", ip);
			o.put("port", port);
			o.put("location", policy.isLocation());
			o.put("interval", policy.mInterval);
			o.put("starttime", policy.mStartTime == null ? "" : policy.mStartTime);
			o.put("endtime", policy.mEndTime == null ? "" : policy.mEndTime);
			OutputStream out = new FileOutputStream(file(context));
			try {
				out.write(o.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (JSONException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/** The saved settings, or null when none were saved. */
	public static XLocConfig read(Context context) {
		File f = file(context);
		if (!f.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(f);
			byte[] data = new byte[(int) f.length()];
			int off = 0;
			int n;
			try {
				while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
					off += n;
				}
			} finally {
				in.close();
			}
			JSONObject o = new JSONObject(new String(data, 0, off, "UTF-8"));
			XLocConfig c = new XLocConfig();
			c.ip = o.optString("ip");
			c.port = o.optString("port");
			c.location = o.optBoolean("location");
			c.interval = o.optInt("interval");
			c.startTime = o.optString("starttime");
			c.endTime = o.optString("endtime");
			return c;
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** Whether "HH:mm" now lies in the daily window (a window may run past midnight). */
	public boolean inWindow(int hour, int minute) {
		int s = minutes(startTime), e = minutes(endTime), now = hour * 60 + minute;
		if (s < 0 || e < 0) {
			return true;
		}
		return s <= e ? now >= s && now <= e : now >= s || now <= e;
	}

	private static int minutes(String hhmm) {
		if (hhmm == null) {
			return -1;
		}
		String[] p = hhmm.trim().split(":");
		if (p.length != 2) {
			return -1;
		}
		try {
			return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
		} catch (NumberFormatException ex) {
			return -1;
		}
	}
}
