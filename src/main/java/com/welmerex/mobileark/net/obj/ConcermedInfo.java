/*
 * Holds a push type, a display name and a flag as strings, set and read through plain accessors,
 * and writes them into a JSON object whose keys match the field names.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

import org.json.JSONObject;

public class ConcermedInfo implements Serializable {

	private String pushtype;
	private String Displayname;
	private String Flag;

	public String getPushtype() {
		return pushtype;
	}

	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}

	public String getDisplayname() {
		return Displayname;
	}

	public void setDisplayname(String displayname) {
		Displayname = displayname;
	}

	public String getFlag() {
		return Flag;
	}

	public void setFlag(String flag) {
		Flag = flag;
	}

	public JSONObject toJsonObject() {
		// A field that is still null leaves its key out, since org.json removes a mapping when put
		// is given a null value.
		JSONObject jso = new JSONObject();
		try {
			jso.put("pushtype", pushtype);
            jso.put("Displayname", Displayname);
            jso.put("Flag",Flag);

		} catch (Exception e) {

		}
		return jso;
	}
}
