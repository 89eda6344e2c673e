package com.welmerex.mobileark.net.rsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.rsp.more.GetLatestClientRsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Replies parsed as HttpHandler hands them over (on its worker thread): result codes, gzip, the
 * client-update reply copied onto the login reply, the startup image lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseParsingTest {

	@Before
	public void setUp() {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	private static HttpResponse reply(String json, boolean gzip) throws Exception {
		BasicHttpResponse rsp = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		byte[] body = json.getBytes("UTF-8");
		if (gzip) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(out);
			gz.write(body);
			gz.close();
			body = out.toByteArray();
			rsp.setHeader("Content-Encoding", "gzip");
		}
		rsp.setEntity(new ByteArrayEntity(body));
		return rsp;
	}

	/** Parses on a worker thread, as the HTTP thread does. */
	private static void parse(final ResponseMsg msg, final HttpResponse rsp) throws Exception {
		Thread t = new Thread() {
			@Override
			public void run() {
				msg.init(rsp);
			}
		};
		t.start();
		t.join();
	}

	@Test
	public void resultCodeAndMessage() throws Exception {
		BaseJsonResponseMsg both = new BaseJsonResponseMsg();
		parse(both, reply("{\"resultcode\":\"0\",\"code\":\"9\",\"message\":\"m\"}", false));
		assertTrue(both.isOK());
		assertEquals("m", both.getResultmessage());

		BaseJsonResponseMsg codeOnly = new BaseJsonResponseMsg();
		parse(codeOnly, reply("{\"code\":1021,\"resultmessage\":\"expired\"}", true));
		assertFalse(codeOnly.isOK());
		assertTrue(codeOnly.isSessionTimeOut());
		assertEquals("expired", codeOnly.getResultmessage());

		LoginRsp wiped = new LoginRsp();
		parse(wiped, reply("{\"resultcode\":\"7\",\"bombsync\":\"1\"}", false));
		assertFalse(wiped.isOK());
		assertTrue(wiped.isBombSync());
		assertFalse(wiped.isLogout());
	}

	@Test
	public void aSlowReplyParsedOnTheMainThreadIsReadBeforeInitReturns() throws Exception {
		BasicHttpResponse slow = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		slow.setEntity(new InputStreamEntity(new ByteArrayInputStream("{\"resultcode\":\"0\"}".getBytes("UTF-8")) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return super.read(b, off, len);
			}
		}));
		BaseJsonResponseMsg msg = new BaseJsonResponseMsg();
		msg.init(slow);
		assertTrue(msg.isOK());
	}

	@Test
	public void latestClientReplyGoesOntoLoginReply() throws Exception {
		LoginRsp login = new LoginRsp();
		parse(login, reply("{\"resultcode\":\"0\",\"sessionid\":\"S\",\"isupdateclient\":\"1\"}", false));
		assertTrue(login.isForceUpdate());

		GetLatestClientRsp full = new GetLatestClientRsp(login);
		parse(full, reply("{\"resultcode\":\"0\",\"isupdateclient\":\"1\",\"isdiffupgrade\":2,"
				+ "\"updateurl\":\"u/full.apk\",\"packageurl\":\"u/p.patch\",\"packagemd5\":\"m\"}", false));
		assertEquals(1, full.getIsupdateclient());
		assertFalse(login.isDiffUpgrade());
		assertEquals("u/full.apk", login.getUpdateurl());
		assertEquals("m", login.getPackagemd5());

		GetLatestClientRsp diff = new GetLatestClientRsp();
		parse(diff, reply("{\"resultcode\":\"0\",\"isupdateclient\":\"\",\"updateurl\":\"u/full.apk\","
				+ "\"packageurl\":\"u/p.patch\"}", false));
		assertEquals(2, diff.getIsupdateclient());
		assertTrue(diff.isDiffUpgrade());
		assertEquals("u/p.patch", diff.getUpdateurl());
	}

	@Test
	public void startupImageLists() throws Exception {
		GetStartupImageRsp rsp = new GetStartupImageRsp();
		parse(rsp, reply("{\"resultcode\":\"0\",\"imageLists\":["
				+ "{\"idstr\":\"f1\",\"startTime\":\"20260101\",\"endTime\":\"20260102\",\"imageUrl\":\"i1\",\"flat\":\"1\"},"
				+ "{\"idstr\":\"f2\"},"
				+ "{\"idstr\":\"f3\",\"startTime\":\"s\",\"endTime\":\"e\",\"imageUrl\":\"i3\",\"flat\":\"1\"}],"
				+ "\"defaultImageLists\":[{\"idstr\":\"d1\",\"startTime\":\"08:00:00\",\"endTime\":\"20:00:00\","
				+ "\"imageUrl\":\"i2\",\"flat\":\"0\"}]}", false));
		assertTrue(rsp.isOK());
		assertEquals(1, rsp.getImageList().size());
		assertEquals("f1", rsp.getImageList().get(0).getImageId());
		assertEquals(1, rsp.getImageList().get(0).getType());
		assertEquals(1, rsp.getDefaultImageLists().size());
		assertEquals(0, rsp.getDefaultImageLists().get(0).getType());
		assertEquals("08:00:00", rsp.getDefaultImageLists().get(0).getStartTime());
	}
}
