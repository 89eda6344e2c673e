/*
 * Exercises the MDM agent that MAEngineManager holds, against a local backend. Managed state
 * follows whether the device-admin receiver is active. Logging in to the main screen fetches the
 * device configuration and applies its app white list, and a configuration whose digest differs
 * from the policy's is refused and never stored. A wipe ordered by a stored configuration runs
 * once. Each test starts from a fresh process with the agent field cleared, so an agent built for
 * an earlier test's application is not reused.
 */
package com.welmerex.mobileark.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.welmerex.backend.Backend;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.mdm.OutCallbackListener;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The MDM engine: managed state from the device administrator, the device configuration the login policy
 * names, fetched from the backend stand-in by the main screen, a wipe ordered by the configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class MdmAgentTest {

	private Backend backend;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		StartRun.freshProcess();
		ctx = RuntimeEnvironment.getApplication();
		// a new process: the engine's agent is made again on this run's application
		Field agent = MAEngineManager.class.getDeclaredField("mdmAgent");
		agent.setAccessible(true);
		agent.set(MAEngineManager.getInstance(), null);
		backend = StartRun.backend();
	}

	@After
	public void tearDown() {
		// Stops the backend this test's setUp started, so every test gets a backend of its own.
		backend.stop();
	}

	@Test
	public void theDeviceIsManagedWhileTheAdministratorIsActive() {
		MdmAgent agent = MAEngineManager.getInstance().getMdmAgent();
		// Before any administrator is set, the agent reports the device as not managed.
		assertFalse(agent.isDeviceManaged());
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The shadow policy manager marks the app's MDMAdminReceiver as an active admin, and the
		// check after it uses the overload that takes the context.
		shadowOf(dpm).setActiveAdmin(new ComponentName(ctx, MDMAdminReceiver.class));
		assertTrue(agent.isDeviceManaged(ctx));

		// stopMDM switches managed state off again and records status "0" in the saved settings.
		agent.stopMDM();
		assertFalse(agent.isDeviceManaged());
		assertEquals("0", Global.getInstance().getSettinfo().getMdmstatus());
	}

	@Test
	public void theMainScreenFetchesTheLoginPolicysConfigAndAppliesItsWhiteList() throws Exception {
		new StartRun(false).loginToMain(backend, "zhangwei", "zw2024");
		// The configuration is fetched off the test thread, so waitFor polls until the white list
		// holds the package that the login policy's configuration names.
		StartRun.waitFor("the white list", () -> "com.welmerex.meeting".equals(
				MAEngineManager.getInstance().getMdmAgent().getWhiteAppName()));
	}

	@Test
	public void aPolicyWithoutLocationStillHasItsConfigApplied() throws Exception {
		// With the location entry removed from the policy, the configuration must still be fetched
		// and applied.
		backend.data().getAsJsonObject("policy").remove("location");
		new StartRun(false).loginToMain(backend, "zhangwei", "zw2024");
		StartRun.waitFor("the white list", () -> "com.welmerex.meeting".equals(
				MAEngineManager.getInstance().getMdmAgent().getWhiteAppName()));
	}

	@Test
	public void aConfigWithAnotherMd5IsRefused() throws Exception {
		// The policy now names a digest that does not match the configuration the backend serves.
		backend.data().getAsJsonObject("policy").addProperty("mobileconfigmd5", "0123456789abcdef0123456789abcdef");
		new StartRun(false).loginToMain(backend, "zhangwei", "zw2024");
		// the app's fetch of the config ends with its log line on the refused copy
		StartRun.waitFor("the fetched config refused", () -> ShadowLog.getLogsForTag("ArkSysLog").stream()
				.anyMatch(l -> "MDM config MD5 mismatch".equals(l.msg)));
		// Refusal means no file is written under the project's mdm folder and the white list stays
		// at WHITE_LIST_EMPTY.
		assertFalse(new File(MAEngineManager.getInstance().getProjectPath(), "mdm/mobileconfig.json").exists());
		assertEquals(MdmAgent.WHITE_LIST_EMPTY, MAEngineManager.getInstance().getMdmAgent().getWhiteAppName());
	}

	@Test
	public void aWipeInTheHeldConfigRunsOnce() throws Exception {
		File config = new File(MAEngineManager.getInstance().getProjectPath(), "mdm/mobileconfig.json");
		config.getParentFile().mkdirs();
		// The configuration is written straight to disk, so no login or fetch is involved, and the
		// agent reads it from there.
		Files.write(config.toPath(), "{\"wipe\":2}".getBytes(StandardCharsets.UTF_8));
		// wipes[0] counts doSomething calls and wipes[1] counts doclearIncludeSetting calls; an
		// array lets the anonymous listener update them.
		final int[] wipes = new int[2];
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
		MdmAgent agent = MAEngineManager.getInstance().getMdmAgent();
		// The second call must make no callback of either kind, so the counts stay at one clear
		// and no doSomething.
		agent.doBombSync(counter);
		agent.doBombSync(counter);
		assertEquals(1, wipes[1]);
		assertEquals(0, wipes[0]);
	}
}
