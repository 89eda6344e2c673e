/*
 * Sends the network locator's requests through a loopback HTTP server set as the engine's proxy.
 * The server records each request as method, URI and body, and always answers 503. This lets the
 * tests read the full outgoing URL and JSON body and check the status each lookup reports to a
 * main-looper handler. `setUp` must set the proxy before the locator runs, and `tearDown` turns it
 * off because `AppConfig` is a shared singleton.
 */
package com.welmerex.gaea.client.util.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.config.AppConfig;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The locator's requests to the hosts it fixes, caught by a loopback server set as the engine's
 * proxy (nothing leaves the machine): the request as sent and the failure path of its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLocatorTest {
	private HttpServer proxy;
	/**
	 * Each entry reads "METHOD URI BODY", so a test can match the URL by prefix and parse the body
	 * from its first '{'.
	 */
	private final List<String> requests = new ArrayList<String>();
	private final List<Message> results = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		AppContext.context = RuntimeEnvironment.getApplication();
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request gets a 503 with a plain-text body, so every lookup in this class ends on
		// its failure path.
		proxy.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] answer = "service closed".getBytes();
			exchange.sendResponseHeaders(503, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		proxy.start();
		AppConfig config = AppConfig.getInstance();
		config.useProxy = true;
		config.proxyHost = "127.0.0.1";
		config.proxyPort = proxy.getAddress().getPort();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message after dispatch, so a copy is kept for the
				// assertions.
				results.add(Message.obtain(msg));
			}
		};
	}

	@After
	public void tearDown() {
		AppConfig.getInstance().useProxy = false;
		proxy.stop(0);
	}

	@Test
	public void cellLocationRequestAndItsUnreadableAnswer() throws Exception {
		CellInfo cell = new CellInfo();
		cell.mcc = "460";
		cell.mnc = "0";
		cell.lac = 4301;
		cell.cellId = 20431;
		cell.radioType = "gsm";
		ArrayList<CellInfo> cells = new ArrayList<CellInfo>();
		cells.add(cell);
		new NetworkLocator().locate(new ArrayList<WifiInfo>(), cells, handler);
		// The result message is posted to the main looper and is in `results` only after this
		// idle.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, requests.size());
		assertTrue(requests.get(0).startsWith("POST http://www.google.com/loc/json "));
		JSONObject sent = new JSONObject(requests.get(0).substring(requests.get(0).indexOf('{')));
		assertEquals("zh_CN", sent.getString("address_language"));
		assertEquals(20431, sent.getJSONArray("cell_towers").getJSONObject(0).getInt("cell_id"));
		// status 1: the answer could not be read
		assertEquals(1, results.get(0).arg1);
	}

	@Test
	public void noCellAnswersStatusFourWithoutARequest() {
		new NetworkLocator().locate(new ArrayList<WifiInfo>(), new ArrayList<CellInfo>(), handler);
		shadowOf(Looper.getMainLooper()).idle();
		// With neither cells nor Wi-Fi, the locator reports status 4 and sends nothing.
		assertEquals(4, results.get(0).arg1);
		assertTrue(requests.isEmpty());
	}

	@Test
	public void addressLookupRequestAndItsUnreadableAnswer() {
		// The first two strings become "location=30.5,114.3" in that order, and the last argument
		// becomes `coordtype`.
		new NetworkLocator().requestBaiduLocation("30.5", "114.3", handler, "key1", "wgs84ll");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).startsWith("GET http://api.map.baidu.com/geocoder/v2/?ak=key1&location=30.5,114.3"));
		assertTrue(requests.get(0).contains("coordtype=wgs84ll"));
		assertEquals(1, results.get(0).arg1);
	}
}
