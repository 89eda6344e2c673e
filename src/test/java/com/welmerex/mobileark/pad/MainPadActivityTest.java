package com.welmerex.mobileark.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.huawei.hms.support.api.push.PushReceiver;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.pad.fragment.message.ContentPadFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pad's main screen (large landscape screen): pages open in its right-hand frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class MainPadActivityTest {

	@Rule
	public final StartRun.Stand stand = new StartRun.Stand();

	/** Signed in on a pad, the stand-in's channels and contents stored */
	private static MainPadActivity pad(Backend backend) throws Exception {
		MainPadActivity pad = (MainPadActivity) new StartRun(false).loginToMain(backend, "zhangwei", "zw2024");
		// the licence grants no channels ("mrs"): the refresh behind that check
		StartRun.storeChannels();
		return pad;
	}

	/** Taps a push of the channel, until its pane shows */
	private static void tap(MainPadActivity pad, String channel) throws Exception {
		int panes = pad.getSupportFragmentManager().getBackStackEntryCount();
		Intent tap = new Intent(PushReceiver.ACTION_CLICK).setPackage(pad.getPackageName());
		tap.putExtra("pushMsg", "[{\"type\":\"ark_cms\"},{\"channelid\":\"" + channel + "\"}]");
		RuntimeEnvironment.getApplication().sendBroadcast(tap);
		StartRun.waitFor("the channel's pane", () -> pad.getSupportFragmentManager().getBackStackEntryCount() > panes);
	}

	@Test
	public void aChannelPushTapShowsTheChannelsContentsInTheRightFrame() throws Exception {
		MainPadActivity pad = pad(stand.backend);
		tap(pad, "c1");
		Fragment pane = pad.getSupportFragmentManager().findFragmentById(R.id.pad_right_frame);
		assertTrue(pane instanceof ContentPadFragment);
		assertEquals("c1", ContentPadFragment.channelCode);
		// one tap, one pane
		assertEquals(1, pad.getSupportFragmentManager().getBackStackEntryCount());
		ListView items = (ListView) pane.getView().findViewById(R.id.simple_list);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("Gas prices for 2027",
				StartRun.texts(items.getAdapter().getView(0, null, items)).get(0));
	}

	@Test
	public void backFromASecondChannelShowsTheFirstChannelsPane() throws Exception {
		MainPadActivity pad = pad(stand.backend);
		tap(pad, "c1");
		tap(pad, "c2");
		pad.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("c1", ContentPadFragment.channelCode);
		ListView items = (ListView) pad.findViewById(R.id.pad_right_frame).findViewById(R.id.simple_list);
		assertEquals("Gas prices for 2027", StartRun.texts(items.getAdapter().getView(0, null, items)).get(0));
	}
}
