package com.welmerex.sprite.mail;

import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.js;
import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.openHome;
import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Mail component as a page script calls it, against SMTP and IMAP servers on 127.0.0.1:
 * send a message, then list the receiver's inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class FHMailComponentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GreenMail greenMail;

	@Before
	public void startServers() {
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
		greenMail.start();
		greenMail.setUser("ann@example.test", "ann", "ann-pw");
		greenMail.setUser("bob@example.test", "bob", "bob-pw");
	}

	@After
	public void stop() {
		greenMail.stop();
		FHApplicationInfoManager.getInstance().clearApp();
	}

	@Test
	public void scriptSendsAMessageAndReadsItFromTheInbox() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		int smtp = greenMail.getSmtp().getPort();
		int imap = greenMail.getImap().getPort();
		String body = Base64.getEncoder().encodeToString("Hello Bob".getBytes(StandardCharsets.UTF_8));
		js(home, "var sent = null; Mail.sendMessage({accountInfo: {user: 'ann', password: 'ann-pw'},"
				+ " serverInfo: {host: '127.0.0.1', port: " + smtp + ", isSsl: false},"
				+ " message: {subject: 'Lunch', from: {name: 'Ann', address: 'ann@example.test'},"
				+ " to: [{name: 'Bob', address: 'bob@example.test'}], bodyText: '" + body + "'}},"
				+ " function (r) { sent = r; });");
		FHSpriteUtilTest.idleUntil(() -> js(home, "sent") != null);
		assertEquals(0, ((Number) js(home, "sent.code")).intValue());

		js(home, "var inbox = null; Mail.receiveImapBasicMessages({accountInfo: {user: 'bob', password: 'bob-pw'},"
				+ " serverInfo: {host: '127.0.0.1', port: " + imap + ", isSsl: false}, folderInfo: {folderName: 'INBOX'}},"
				+ " function (r) { inbox = r; });");
		FHSpriteUtilTest.idleUntil(() -> js(home, "inbox") != null);
		assertEquals("0|1|Lunch|ann@example.test|bob@example.test",
				js(home, "inbox.code + '|' + inbox.messages.length + '|' + inbox.messages[0].subject + '|'"
						+ " + inbox.messages[0].from.address + '|' + inbox.messages[0].to[0].address"));

		// a wrong password is answered with code -1
		js(home, "var denied = null; Mail.receiveImapBasicMessages({accountInfo: {user: 'bob', password: 'nope'},"
				+ " serverInfo: {host: '127.0.0.1', port: " + imap + ", isSsl: false}}, function (r) { denied = r; });");
		FHSpriteUtilTest.idleUntil(() -> js(home, "denied") != null);
		assertEquals(-1, ((Number) js(home, "denied.code")).intValue());
	}
}
