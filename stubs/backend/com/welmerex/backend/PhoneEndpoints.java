package com.welmerex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone screen's requests (session-free): send an SMS code (36872), check it (36873), reset a
 * forgotten password with it (36881). No SMS leaves the stand-in: the code sent to a phone is kept
 * and read by {@link #codeSentTo}. A checked code binds the phone (phone_bind, phone_modify: the
 * session's account), passes the login's phone check (double_validate), or answers an SMS sign-in
 * with a one-time password that the login accepts once (msg_login).
 */
public class PhoneEndpoints {

	public static final int SEND_CODE = 36872;
	public static final int CHECK_CODE = 36873;
	public static final int RESET_PASSWORD = 36881;

	private final Backend backend;
	private final SecureRandom random = new SecureRandom();
	/** the last code sent to each phone, until it is checked */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** one-time passwords of SMS sign-ins, per account */
	private final Map<String, String> oneTimePasswords = new ConcurrentHashMap<String, String>();

	PhoneEndpoints(Backend backend) {
		this.backend = backend;
	}

	void install() {
		backend.on(SEND_CODE, false, this::sendCode);
		backend.on(CHECK_CODE, false, this::checkCode);
		backend.on(RESET_PASSWORD, false, this::resetPassword);
	}

	/** The code last sent to this phone and not yet used, or null */
	public String codeSentTo(String phone) {
		return codes.get(phone);
	}

	/** Whether this password is the account's one-time password of an SMS sign-in; it is used up */
	boolean useOneTimePassword(String account, String password) {
		return !password.isEmpty() && oneTimePasswords.remove(account, password);
	}

	/** The phone the code is sent to: the session's bound phone for double_validate */
	private String phoneOf(JsonObject body, Backend.Session s) {
		if ("double_validate".equals(Backend.str(body, "type")) && s != null) {
			return Backend.str(s.user, "phone");
		}
		return Backend.str(body, "phone");
	}

	private JsonObject userWithPhone(String phone) {
		for (JsonElement u : backend.users) {
			if (!phone.isEmpty() && phone.equals(Backend.str(u.getAsJsonObject(), "phone"))) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject sendCode(JsonObject body, Backend.Session s) {
		String type = Backend.str(body, "type");
		String phone = phoneOf(body, s);
		if (phone.isEmpty()) {
			return Backend.result("1", "no phone number");
		}
		boolean signedOut = "msg_login".equals(type) || "forget_pwd".equals(type);
		if (signedOut ? userWithPhone(phone) == null : s == null) {
			return Backend.result(signedOut ? "2" : "1021", signedOut ? "no account has this phone" : "session expired");
		}
		codes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return Backend.ok();
	}

	/** Uses the code sent to the phone; false when it is not the one sent */
	private boolean useCode(String phone, String code) {
		return !code.isEmpty() && codes.remove(phone, code);
	}

	private JsonObject checkCode(JsonObject body, Backend.Session s) {
		String type = Backend.str(body, "type");
		String phone = phoneOf(body, s);
		if (!useCode(phone, Backend.str(body, "code"))) {
			return Backend.result("3", "wrong code");
		}
		JsonObject r = Backend.ok();
		if ("msg_login".equals(type)) {
			JsonObject user = userWithPhone(phone);
			String password = Long.toHexString(random.nextLong());
			oneTimePasswords.put(Backend.str(user, "account"), password);
			r.addProperty("loginname", Backend.str(user, "account"));
			r.addProperty("password", password);
		} else if (s == null) {
			return Backend.result("1021", "session expired");
		} else if ("phone_bind".equals(type) || "phone_modify".equals(type)) {
			s.user.addProperty("phone", phone);
			s.user.addProperty("needbindphone", "2");
		}
		return r;
	}

	private JsonObject resetPassword(JsonObject body, Backend.Session s) {
		String phone = Backend.str(body, "phone");
		JsonObject user = userWithPhone(phone);
		String password = Backend.str(body, "newpassword");
		if (user == null || password.isEmpty() || !useCode(phone, Backend.str(body, "code"))) {
			return Backend.result("3", "wrong code");
		}
		user.addProperty("password", password);
		return Backend.ok();
	}
}
