/*
 * Drives the shared ConnectionManager against a loopback HTTP server that echoes the request as
 * "METHOD:body". One test checks a task's status, response and finished flag after it runs on the
 * manager's looper thread. It also checks that release ends that thread and drops the shared
 * instance. The other test checks that a finished task added again is not run a second time.
 */
package com.welmerex.gaea.client.core.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.core.task.ConnectionTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP transaction queue: a task runs on the looper thread against a loopback server, then the queue quits. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The echo lets each test tell from the response which method the task chose and what body
		// it sent.
		server.createContext("/echo", exchange -> {
			InputStream in = exchange.getRequestBody();
			byte[] body = in.readAllBytes();
			byte[] answer = (exchange.getRequestMethod() + ":" + new String(body, "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void processesATransactionAndQuits() throws Exception {
		ConnectionManager manager = ConnectionManager.getInstance();
		final CountDownLatch done = new CountDownLatch(1);
		// A task with a body is sent as POST, so the echo is POST:name=gaea. The callback counts
		// the latch down when the task finishes.
		ConnectionTask task = new ConnectionTask(base + "/echo", "name=gaea", t -> done.countDown());
		manager.add(task);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(200, task.status);
		assertEquals("POST:name=gaea", task.response);
		assertTrue(task.finished);

		LooperThread thread = manager.looperThread;
		manager.release();
		thread.join(10000);
		assertFalse(thread.isAlive());
		// the next caller gets a new queue
		assertFalse(ConnectionManager.getInstance() == manager);
		// The new instance is released too, so its looper thread does not outlive the test.
		ConnectionManager.getInstance().release();
	}

	@Test
	public void aFinishedTransactionIsNotRunAgain() throws Exception {
		ConnectionManager manager = ConnectionManager.getInstance();
		final CountDownLatch done = new CountDownLatch(2);
		ConnectionTask task = new ConnectionTask(base + "/echo", null, t -> done.countDown());
		manager.add(task);
		manager.add(task);
		// The latch needs two callbacks, so still seeing it open after two seconds shows the
		// second add did not rerun the task.
		assertFalse(done.await(2, TimeUnit.SECONDS));
		// A null body makes the task a GET with an empty body, echoed as GET:.
		assertEquals("GET:", task.response);
		manager.release();
	}
}
