package com.welmerex.mobileark.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.mdm.OutCallbackListener;
import com.welmerex.mobileark.model.Global;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The MDM engine: managed state from the device administrator, a wipe ordered by the config file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MdmAgentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private volatile String config;
	private Context ctx;

	@Before
	public void setUp() throws IOException {
		ctx = RuntimeEnvironment.getApplication();
		Global.getInstance().setContext(ctx);
		MAEngineManager.getInstance().initContext(ctx);
		MAEngineManager.getInstance().setMdmProjectName(ctx, tmp.getRoot().getPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mdm/mobileconfig", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] out = config.getBytes("UTF-8");
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void theDeviceIsManagedWhileTheAdministratorIsActive() {
		MdmAgent agent = MAEngineManager.getInstance().getMdmAgent();
		assertFalse(agent.isDeviceManaged());
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(ctx, MDMAdminReceiver.class));
		assertTrue(agent.isDeviceManaged(ctx));

		agent.stopMDM();
		assertFalse(agent.isDeviceManaged());
		assertEquals("0", Global.getInstance().getSettinfo().getMdmstatus());
	}

	@Test
	public void aWipeInTheConfigRunsOnceAndAWrongMd5IsRefused() throws Exception {
		final int[] wipes = new int[2];
		MdmAgent agent = MAEngineManager.getInstance().getMdmAgent();
		OutCallbackListener counter = new OutCallbackListener() {
			@Override
			public void doSomething() {
				wipes[0]++;
			}

			@Override
			public void doclearIncludeSetting() {
				wipes[1]++;
			}
		};
		agent.doBombSync(counter);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mdm/mobileconfig";

		config = "{\"wipe\":2,\"whiteapps\":[\"com.a\",\"com.b\"]}";
		MAEngineManager.getInstance().setLoginResultInfo(new LoginResultInfo(url, "0000", false));
		waitMain(40);
		assertEquals(0, wipes[1]);
		assertEquals(MdmAgent.WHITE_LIST_EMPTY, agent.getWhiteAppName());

		MAEngineManager.getInstance().setLoginResultInfo(
				new LoginResultInfo(url, DigestUtils.md5Hex(config), false));
		for (int i = 0; i < 200 && wipes[1] == 0; i++) {
			waitMain(1);
		}
		assertEquals(1, wipes[1]);
		assertEquals(0, wipes[0]);
		assertEquals("com.a,com.b", agent.getWhiteAppName());

		// the same configuration again orders no second wipe
		agent.doBombSync(counter);
		assertEquals(1, wipes[1]);
	}

	private static void waitMain(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
