/*
 * Static abilities the page bridge calls with a callback id, optional JSON parameters and a
 * listener. Each one checks its parameters, builds an Intent on the context Global holds at call
 * time, starts the screen in a new task and answers through the listener with the same id. Every
 * answer comes from result(): success passes true with code 0, and fail() passes false with code
 * -1 and a message. The success answer is sent as soon as startActivity returns, so it only means
 * the screen was launched.
 */
package com.welmerex.mobileark.localability;

import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a gaea page can ask of the client through the bridge: open a chat with a person or a group,
 * pick people for a new group chat or for an existing one, open the document home. Each answers
 * once with {"code":0} or {"code":-1,"message":...}.
 */
public class ExmobiBridgeAbilities {

	/**
	 * Gets one answer per call: callbackId is the id the caller passed in, success mirrors code 0
	 * versus -1, and result is the JSON text.
	 */
	public interface AbilityListener {
		void onCallback(int callbackId, boolean success, String result);
	}

	/** Answers with the parameters it was given. */
	public static void Test(int id, JSONObject param, AbilityListener listener) {
		JSONObject r = result(0, null);
		try {
			// JSONObject.NULL keeps the "param" key present when no parameters came, since putting
			// a Java null would remove the key instead.
			r.put("param", param == null ? JSONObject.NULL : param);
		} catch (JSONException e) {
			// keys are fixed
		}
		listener.onCallback(id, true, r.toString());
	}

	/** param {"userid": the person's IM account, "username": shown name}. */
	public static void openMessageChat(int id, JSONObject param, AbilityListener listener) {
		openChat(id, param, "userid", "username", false, listener);
	}

	/** param {"groupid", "groupname"}. */
	public static void openGroupChat(int id, JSONObject param, AbilityListener listener) {
		openChat(id, param, "groupid", "groupname", true, listener);
	}

	/** Picks people to add to the group param {"groupid"}. */
	public static void inviteJoinGroupChat(int id, JSONObject param, AbilityListener listener) {
		// optString gives an empty string for a missing key, so a null param and an absent groupid
		// end in the same failure.
		String groupId = param == null ? "" : param.optString("groupid");
		if (groupId.length() == 0) {
			fail(id, "groupid is missing", listener);
			return;
		}
		Intent it = intent(StartGroupChatActivity.class);
		if (it == null) {
			fail(id, "the client is not running", listener);
			return;
		}
		// The type extra and the groupid are all that set this intent apart from the one
		// createGroupChat builds with "personal".
		it.putExtra("type", "imgrouppersonal");
		it.putExtra("groupid", groupId);
		start(it);
		listener.onCallback(id, true, result(0, null).toString());
	}

	/** Picks people for a new group chat. */
	public static void createGroupChat(int id, JSONObject param, AbilityListener listener) {
		Intent it = intent(StartGroupChatActivity.class);
		if (it == null) {
			fail(id, "the client is not running", listener);
			return;
		}
		it.putExtra("type", "personal");
		start(it);
		listener.onCallback(id, true, result(0, null).toString());
	}

	/** The document home is a licensed module ("content"). */
	public static void openMCM(int id, AbilityListener listener) {
		// A missing context is answered with the same licence message as an unlicensed module.
		Context context = Global.getInstance().getContext();
		if (context == null || !MenuUtil.isLicenseModule(context, "content")) {
			fail(id, "the document module is not licensed", listener);
			return;
		}
		fail(id, "the document home is not installed", listener);
	}

	private static void openChat(int id, JSONObject param, String idKey, String nameKey, boolean group,
			AbilityListener listener) {
		// Shared by the person and group abilities; idKey and nameKey name the JSON keys, and
		// group becomes the "isgroup" extra.
		String chatId = param == null ? "" : param.optString(idKey);
		if (chatId.length() == 0) {
			fail(id, idKey + " is missing", listener);
			return;
		}
		Intent it = intent(MessageChatActivity.class);
		if (it == null) {
			fail(id, "the client is not running", listener);
			return;
		}
		it.putExtra("chatid", chatId);
		// param cannot be null here because chatId was non-empty; the name falls back to the id,
		// so {"userid":"u1"} opens the chat with chatname "u1".
		it.putExtra("chatname", param.optString(nameKey, chatId));
		it.putExtra("isgroup", group);
		start(it);
		listener.onCallback(id, true, result(0, null).toString());
	}

	/**
	 * Returns null instead of throwing when Global has no context; callers turn that into the
	 * not-running failure.
	 */
	private static Intent intent(Class<?> screen) {
		Context context = Global.getInstance().getContext();
		return context == null ? null : new Intent(context, screen);
	}

	private static void start(Intent it) {
		// The Global context need not be an Activity, and Android needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity from outside one.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Global.getInstance().getContext().startActivity(it);
	}

	private static void fail(int id, String message, AbilityListener listener) {
		listener.onCallback(id, false, result(-1, message).toString());
	}

	/**
	 * The message key is left out when null, so success answers are exactly {"code":0}.
	 */
	private static JSONObject result(int code, String message) {
		JSONObject r = new JSONObject();
		try {
			r.put("code", code);
			if (message != null) {
				r.put("message", message);
			}
		} catch (JSONException e) {
			// keys are fixed
		}
		return r;
	}
}
