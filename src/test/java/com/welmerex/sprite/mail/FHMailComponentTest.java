/*
 * Tests run the Mail script component against GreenMail SMTP and IMAP servers on 127.0.0.1. They
 * also run it against a small HttpServer that stands in for the form-post gateway used by
 * sendMplusMessage. Each test opens the demo app's home script, calls a Mail method whose callback
 * stores its result in a script variable, and idles the main looper until that variable is set.
 * The gateway appends every decoded form post to a shared list in arrival order. Tests can then
 * check that the upload post came before the send post, and decrypt the encrypted fields with
 * FHCodeUtil.base64AesDecode and the salt.
 */
package com.welmerex.sprite.mail;

import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.js;
import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.openHome;
import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.sprite.sdk.utils.FHCodeUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Mail component as a page script calls it, against SMTP and IMAP servers on 127.0.0.1:
 * send a message, then list the receiver's inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class FHMailComponentTest extends SpriteAppCase {

	/**
	 * A new server pair is created before each test and stopped after it, so mailboxes never carry
	 * over between tests.
	 */
	private GreenMail greenMail;

	@Before
	public void startServers() {
		// Port 0 lets the system pick free ports; tests read the real ones back through getSmtp
		// and getImap.
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
		greenMail.start();
		// Each account has an address, a login and a password; the script signs in with the login
		// ('ann', 'bob'), not the address.
		greenMail.setUser("ann@example.test", "ann", "ann-pw");
		greenMail.setUser("bob@example.test", "bob", "bob-pw");
	}

	@After
	public void stop() {
		greenMail.stop();
	}

	@Test
	public void scriptSendsAMessageAndReadsItFromTheInbox() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		int smtp = greenMail.getSmtp().getPort();
		int imap = greenMail.getImap().getPort();
		// bodyText is passed Base64-encoded, so "Hello Bob" travels as its Base64 form.
		String body = Base64.getEncoder().encodeToString("Hello Bob".getBytes(StandardCharsets.UTF_8));
		js(home, "var sent = null; Mail.sendMessage({accountInfo: {user: 'ann', password: 'ann-pw'},"
				+ " serverInfo: {host: '127.0.0.1', port: " + smtp + ", isSsl: false},"
				+ " message: {subject: 'Lunch', from: {name: 'Ann', address: 'ann@example.test'},"
				+ " to: [{name: 'Bob', address: 'bob@example.test'}], bodyText: '" + body + "'}},"
				+ " function (r) { sent = r; });");
		FHSpriteUtilTest.idleUntil(() -> js(home, "sent") != null);
		// Code 0 means the message was accepted for sending.
		assertEquals(0, ((Number) js(home, "sent.code")).intValue());

		js(home, "var inbox = null; Mail.receiveImapBasicMessages({accountInfo: {user: 'bob', password: 'bob-pw'},"
				+ " serverInfo: {host: '127.0.0.1', port: " + imap + ", isSsl: false}, folderInfo: {folderName: 'INBOX'}},"
				+ " function (r) { inbox = r; });");
		FHSpriteUtilTest.idleUntil(() -> js(home, "inbox") != null);
		// Bob's inbox holds exactly one message, with the subject and addresses Ann sent.
		assertEquals("0|1|Lunch|ann@example.test|bob@example.test",
				js(home, "inbox.code + '|' + inbox.messages.length + '|' + inbox.messages[0].subject + '|'"
						+ " + inbox.messages[0].from.address + '|' + inbox.messages[0].to[0].address"));

		// a wrong password is answered with code -1
		js(home, "var denied = null; Mail.receiveImapBasicMessages({accountInfo: {user: 'bob', password: 'nope'},"
				+ " serverInfo: {host: '127.0.0.1', port: " + imap + ", isSsl: false}}, function (r) { denied = r; });");
		FHSpriteUtilTest.idleUntil(() -> js(home, "denied") != null);
		assertEquals(-1, ((Number) js(home, "denied.code")).intValue());
	}

	/** the M+ mail gateway on 127.0.0.1: form posts; the upload answers uploadCode */
	private static HttpServer gateway(List<Map<String, String>> posts, int uploadCode) throws Exception {
		// Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system
		// default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		// The handler runs on the server's own thread, which is why callers pass a
		// CopyOnWriteArrayList for posts.
		server.createContext("/mplus", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			try (InputStream in = exchange.getRequestBody()) {
				// The body is split on '&' and each pair at its first '='; a pair with no '=' or
				// with an empty name (eq <= 0) is skipped.
				for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			posts.add(form);
			// An upload post gets uploadCode and the attachment id A7; any other method gets code
			// 1.
			String answer = form.get("method").endsWith("attachupload") ? "{\"code\":" + uploadCode + ",\"attachid\":\"A7\"}"
					: "{\"code\":1}";
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	private static String mplusMessage(int port, File attachment) {
		// The message carries a Base64 body, one attachment given by absolute path, and the
		// gateway's salt and token.
		return "{accountInfo: {user: 'ann@example.test', password: 'x'},"
				+ " serverInfo: {url: 'http://127.0.0.1:" + port + "/mplus', salt: 'salt-1', token: 'tok-9'},"
				+ " message: {subject: 'Report', from: {name: 'Ann', address: 'ann@example.test'},"
				+ " to: [{name: 'Bob', address: 'bob@example.test'}], bodyText: '" + Base64.getEncoder().encodeToString(
						"see attached".getBytes(StandardCharsets.UTF_8)) + "',"
				+ " attachments: [{fileName: 'memo.txt', filePath: '" + attachment.getAbsolutePath() + "'}]}}";
	}

	/** The script sends the report with memo.txt through a gateway that takes `uploads` attachments; the codes it got. */
	private String sendReport(List<Map<String, String>> posts, int uploads) throws Exception {
		File memo = tmp.newFile("memo.txt");
		Files.write(memo.toPath(), "memo body".getBytes(StandardCharsets.UTF_8));
		HttpServer server = gateway(posts, uploads);
		try {
			FHJScriptInstance home = openHome(tmp);
			js(home, "var codes = []; Mail.sendMplusMessage(" + mplusMessage(server.getAddress().getPort(), memo)
					+ ", function (r) { codes.push(r.code); });");
			// The idle loop stops at the first callback; joining all codes makes any later extra
			// callback show up, for example "0,-1".
			FHSpriteUtilTest.idleUntil(() -> ((Number) js(home, "codes.length")).intValue() > 0);
			return String.valueOf(js(home, "codes.join(',')"));
		} finally {
			// The gateway is stopped even when the script or the idle loop fails.
			server.stop(0);
		}
	}

	@Test
	public void scriptSendsThroughTheMplusGatewayWithAnAttachment() throws Exception {
		List<Map<String, String>> posts = new CopyOnWriteArrayList<Map<String, String>>();
		// With uploads answered as code 1, the whole send reports code 0 to the script.
		assertEquals("0", sendReport(posts, 1));

		// The first post is the attachment upload and the second is the send, which matches the
		// order the gateway saw them.
		Map<String, String> upload = posts.get(0);
		assertEquals("mapps.seg.usermail.attachupload|tok-9|ann@example.test", upload.get("method") + "|"
				+ upload.get("mpsession") + "|" + upload.get("mailaccount"));
		// The attachment name is sent encrypted with the salt and decodes back to memo.txt.
		assertEquals("memo.txt", FHCodeUtil.base64AesDecode("salt-1", upload.get("attachname")));
		Map<String, String> sent = posts.get(1);
		assertEquals("mapps.seg.usermail.sent", sent.get("method"));
		assertEquals("Report", FHCodeUtil.base64AesDecode("salt-1", sent.get("subject")));
		// The send post's attachments field refers to the id A7 that the gateway returned for the
		// upload.
		assertEquals(true, FHCodeUtil.base64AesDecode("salt-1", sent.get("attachments")).contains("\"attachid\":\"A7\""));
	}

	@Test
	public void aRefusedAttachmentUploadIsAnsweredWithCodeMinusOne() throws Exception {
		// An upload answered with code 0 ends the send at once: the only callback code is -1, and
		// no send post follows.
		assertEquals("-1", sendReport(new CopyOnWriteArrayList<Map<String, String>>(), 0));
	}
}
