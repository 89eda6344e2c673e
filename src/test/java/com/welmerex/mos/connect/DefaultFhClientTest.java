package com.welmerex.mos.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.contact.request.GetMemberPhotoRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The contact server client: the session goes with every request, a picture reply is saved
 * where the request says, an error reply (with \\u escapes) comes back as an unsuccessful
 * response, and a request failing its check never reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultFhClientTest {

	private static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	private HttpServer server;
	private final List<String> forms = new ArrayList<String>();
	private DefaultFhClient client;

	@Before
	public void setUp() throws IOException {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		GlobalSet.SESSIONID = "mp-9";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mos", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String form = URLDecoder.decode(read(ex.getRequestBody()), "UTF-8");
				synchronized (forms) {
					forms.add(form);
				}
				byte[] out;
				if (form.contains("memberid=m1") && form.contains("mpsession=mp-9")) {
					ex.getResponseHeaders().set("Content-Type", "image/png");
					out = PICTURE;
				} else {
					ex.getResponseHeaders().set("Content-Type", "application/json");
					out = "{\"errcode\":\"12\",\"errmsg\":\"\\u65e0\\u6b64\\u4eba\"}".getBytes("UTF-8");
				}
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		client = new DefaultFhClient("http://127.0.0.1:" + server.getAddress().getPort() + "/mos", "", "");
	}

	@After
	public void tearDown() {
		server.stop(0);
		GlobalSet.SESSIONID = "";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		return body.toString("UTF-8");
	}

	@Test
	public void memberPhotoIsSavedAtTheRequestsPath() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos/m1.png");
		FhContactResponse rsp = client.execute(new GetMemberPhotoRequest("m1", photo.getPath()));

		assertTrue(rsp.isSuccess());
		assertArrayEquals(PICTURE, Files.readAllBytes(photo.toPath()));
		assertTrue(forms.get(0).contains("method=getmemberphoto"));
	}

	@Test
	public void errorReplyKeepsItsEscapedText() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos/m7.png");
		FhContactResponse rsp = client.execute(new GetMemberPhotoRequest("m7", photo.getPath()));

		assertFalse(rsp.isSuccess());
		assertEquals("12", rsp.getErrorCode());
		assertEquals("无此人", rsp.getMsg());
		assertFalse(photo.exists());
	}

	@Test
	public void requestFailingItsCheckIsNotSent() throws Exception {
		FhContactResponse rsp = client.execute(new GetMemberPhotoRequest("", RuntimeEnvironment.getApplication().getCacheDir() + "/x.png"));

		assertEquals("40", rsp.getErrorCode());
		assertTrue(forms.isEmpty());
	}
}
