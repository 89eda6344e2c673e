package com.welmerex.im.fhim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imbase.ImStand;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.mobileark.net.TrustAllSSLSocketFactory;
import com.welmerex.util.InitUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * A text message goes from zhangwei (IM 1001) through the stand-in's IM server to lina (1002), who gets it at login
 * (offline messages) and stores it; the sender's copy is marked sent under the server's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FhimMessageSendTest {

	@Rule
	public final ImStand stand = new ImStand();

	private List<YuntxBaseMsg> waitForMessages(String session, int state) throws InterruptedException {
		List<YuntxBaseMsg> found = new ArrayList<YuntxBaseMsg>();
		for (int i = 0; i < 500 && found.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			for (YuntxBaseMsg m : YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).getMessages(session, false, 0)) {
				if (m.getMessagestate() == state) {
					found.add(m);
				}
			}
		}
		return found;
	}

	@Test
	public void textMessageReachesTheOtherUser() throws Exception {
		stand.login("zhangwei");
		ImCoreHelperManger.getInstance().sendMessage_Txt("1001", "1002", "hello bob", "", 0);

		List<YuntxBaseMsg> sent = waitForMessages("1002", YuntxBaseMsg.ECMESSAGESTATE_SENDSUCCESS);
		assertEquals(1, sent.size());
		assertEquals("hello bob", sent.get(0).getText());
		List<JsonObject> stored = stand.backend.im().messages();
		assertEquals(1, stored.size());
		assertEquals(stored.get(0).get("msgid").getAsString(), sent.get(0).getMessageid());
		assertEquals("1", stored.get(0).get("mime").getAsString());

		ImCoreHelperManger.getInstance().imLogout();
		stand.login("lina");
		List<YuntxBaseMsg> received = waitForMessages("1001", YuntxBaseMsg.ECMESSAGESTATE_RECEIVESUCCESS);
		assertEquals(1, received.size());
		assertEquals("hello bob", received.get(0).getText());
		assertEquals("1001", received.get(0).getFrom());
		assertEquals(0, received.get(0).getIsread());

		// her answer marks his message read, on the server too
		ImCoreHelperManger.getInstance().sendMessage_Txt("1002", "1001", "hi zhang", "", 0);
		for (int i = 0; i < 500 && !"[1]".equals(readOnServer()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("[1]", readOnServer());
	}

	/** whether each of lina's (1002) messages is read, as the IM server tells her */
	private String readOnServer() throws Exception {
		JsonObject req = new JsonObject();
		req.addProperty("userId", 1002);
		req.addProperty("sec", IMCommService.instance.getUserSec());
		req.addProperty("max_msgid", 0);
		HttpsURLConnection c = (HttpsURLConnection) new URL(stand.backend.im().url() + "/msg/GetOfflineMsgs").openConnection();
		TrustAllSSLSocketFactory.trust(c);
		c.setDoOutput(true);
		c.getOutputStream().write(req.toString().getBytes(StandardCharsets.UTF_8));
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return JsonParser.parseString(reply).getAsJsonObject().get("readed").toString();
	}

	@Test
	public void messageWrittenWhileLoggedOutIsKeptAsFailed() throws Exception {
		stand.signIn("zhangwei");
		InitUtil.initIm();
		ImCoreHelperManger.getInstance().sendMessage_Txt("1001", "1002", "offline text", "", 0);

		List<YuntxBaseMsg> failed = waitForMessages("1002", YuntxBaseMsg.ECMESSAGESTATE_SENDFAIL);
		assertEquals(1, failed.size());
		assertTrue(stand.backend.im().messages().isEmpty());
		assertFalse(YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).getUnsentTextMessages("1001").isEmpty());
	}

	@Test
	public void pageSendHearsTheServersAnswer() throws Exception {
		stand.login("zhangwei");
		final String[] heard = { null };
		ImCoreHelperManger.getInstance().sendMessage_Text_html("1002", "from a page", new SendMessageListener() {
			public void onSuccess() {
				heard[0] = "ok";
			}

			public void onFailed(String error) {
				heard[0] = error;
			}
		});
		for (int i = 0; i < 300 && heard[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("ok", heard[0]);
		assertEquals("sendbyhtml5", stand.backend.im().messages().get(0).get("userdata").getAsString());
	}

	@Test
	public void sessionEndedByTheServerIsReportedAsLoginElsewhere() throws Exception {
		stand.login("zhangwei");
		stand.backend.im().endSession(1001);
		for (int i = 0; i < 800 && !com.welmerex.im.yuntx.YuntxConstant.isLogedOutByOther; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(com.welmerex.im.yuntx.YuntxConstant.isLogedOutByOther);
		assertFalse(com.welmerex.im.yuntx.YuntxConstant.isLogSuc);
	}
}
