/*
 * Checks DefaultFhClient against the backend's contact server with member photo requests. setUp
 * starts a backend, points MemberHelper at its contact URL and logs in as zhangwei, keeping the
 * session id in GlobalConfig. It then builds the client for the same URL. The tests cover three
 * cases: a photo reply written to the path the request names, a 1404 error reply that comes back
 * unsuccessful and writes no file, and a request with an empty member id that comes back with
 * error code 40. tearDown stops the backend and clears the static session id.
 */
package com.welmerex.mos.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.enterprise.MemberHelper;
import com.welmerex.mos.contact.request.GetMemberPhotoRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The contact server client against the backend stand-in's contact server: a picture reply is saved
 * where the request says, an error reply comes back as an unsuccessful response, and a request failing
 * its check comes back with the check's error code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultFhClientTest {

	private Backend backend;
	private DefaultFhClient client;

	@Before
	public void setUp() throws Exception {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		backend = StartRun.backend();
		// Points the static contact helper at this backend before the login request uses it.
		MemberHelper.setServerUrl(backend.contacts.url());
		Map<String, String> login = new LinkedHashMap<String, String>();
		login.put("loginid", "zhangwei@welmerex");
		login.put("password", "zw2024");
		// The login goes through MemberHelper, and the session id it returns is stored in static
		// GlobalConfig.mSessionId before the client is built.
		GlobalConfig.mSessionId = MemberHelper.request("login", login).getString("sessionid");
		// The client is built for the same contact URL, with two empty string arguments.
		client = new DefaultFhClient(backend.contacts.url(), "", "");
	}

	@After
	public void tearDown() {
		backend.stop();
		// The session id is static, so it is cleared to keep it from reaching later tests.
		GlobalConfig.mSessionId = null;
	}

	private File photo(String name) {
		// Each member's photo goes under photos/ in the app's cache directory.
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos/" + name);
	}

	@Test
	public void memberPhotoIsSavedAtTheRequestsPath() throws Exception {
		// Member index 1 in the welmerex organisation (m2) is given a photo file from the
		// backend's data.
		backend.contacts.orgs().getAsJsonObject("welmerex").getAsJsonArray("members").get(1).getAsJsonObject()
				.addProperty("photo", "files/splash-day.png");
		FhContactResponse rsp = client.execute(new GetMemberPhotoRequest("m2", photo("m2.png").getPath()));

		assertTrue(rsp.isSuccess());
		// The saved file must match the backend's source file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(Backend.defaultDataDir(), "files/splash-day.png").toPath()),
				Files.readAllBytes(photo("m2.png").toPath()));
	}

	@Test
	public void errorReplyIsAnUnsuccessfulResponse() throws Exception {
		// Member m1 has no photo, so the server answers with error 1404 and the message "no
		// photo".
		FhContactResponse rsp = client.execute(new GetMemberPhotoRequest("m1", photo("m1.png").getPath()));

		assertFalse(rsp.isSuccess());
		assertEquals("1404", rsp.getErrorCode());
		assertEquals("no photo", rsp.getMsg());
		// An error reply must not leave a file at the requested path.
		assertFalse(photo("m1.png").exists());
	}

	@Test
	public void requestFailingItsCheckComesBackWithTheChecksErrorCode() throws Exception {
		// An empty member id fails the request's own check, which reports code 40.
		FhContactResponse rsp = client.execute(new GetMemberPhotoRequest("", photo("x.png").getPath()));

		assertEquals("40", rsp.getErrorCode());
	}
}
