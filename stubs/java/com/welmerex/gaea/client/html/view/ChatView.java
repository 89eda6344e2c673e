// Stand-in for the IM chat view element (one-to-one or group chat), which the IM SDK draws. It
// keeps the attributes set on it and the calls made to it: "setConfig" keeps receiver id and
// name, "clear" answers "true" (nothing is kept to clear); other calls answer "".
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.ViewContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatView extends ControlView {

	public final Map<String, String> values = new HashMap<String, String>();
	public final List<String[]> calls = new ArrayList<String[]>();

	public ChatView(ViewContext context) {
		super(context);
	}

	public String call(String[] args) {
		calls.add(args);
		if (args.length > 0 && "setConfig".equals(args[0])) {
			values.put("receiverId", args.length > 1 ? args[1] : "");
			values.put("receiverName", args.length > 2 ? args[2] : "");
		} else if (args.length > 0 && "clear".equals(args[0])) {
			return "true";
		}
		return "";
	}

	public String get(String key) {
		String v = values.get(key);
		return v == null ? "" : v;
	}

	public void set(String key, String value) {
		values.put(key, value);
	}

	public String getValue() {
		return get("value");
	}
}
