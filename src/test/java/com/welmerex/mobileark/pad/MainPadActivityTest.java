/*
 * Runs the pad main screen under a large landscape configuration and drives it as a user would. A
 * tapped channel push is broadcast, and the screen opens that channel's contents in its right-hand
 * frame as a back-stack entry. The tests check the pane's list, that back returns to the earlier
 * channel, and that an incoming channel notice is added to the open pane and counted as read.
 * ContentPadFragment's static channelCode is read to tell which channel the pane shows.
 */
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
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imout.FhimMessageToOut;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.pad.fragment.message.ContentPadFragment;
import com.welmerex.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The pad's main screen (large landscape screen): pages open in its right-hand frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class MainPadActivityTest {

	@Rule
	public final StartRun.Stand stand = new StartRun.Stand();

	/** Signed in on a pad, the stand-in's channels and contents stored */
	private static MainPadActivity pad(Backend backend) throws Exception {
		// Under the large-land qualifier, login ends on MainPadActivity, which is what lets this
		// cast succeed.
		MainPadActivity pad = (MainPadActivity) new StartRun(false).loginToMain(backend, "zhangwei", "zw2024");
		// the licence grants no channels ("mrs"): the refresh behind that check
		StartRun.storeChannels();
		return pad;
	}

	/** Taps a push of the channel, until its pane shows */
	private static void tap(MainPadActivity pad, String channel) throws Exception {
		// The back-stack count before the tap is the baseline; once it grows, the new pane has
		// been committed.
		int panes = pad.getSupportFragmentManager().getBackStackEntryCount();
		Intent tap = new Intent(PushReceiver.ACTION_CLICK).setPackage(pad.getPackageName());
		// The push payload is a JSON array holding a type entry followed by the channel id.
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
		// Channel c1 has two stored contents, and the first row's first text is the expected
		// title.
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("Gas prices for 2027",
				StartRun.texts(items.getAdapter().getView(0, null, items)).get(0));
	}

	@Test
	public void backFromASecondChannelShowsTheFirstChannelsPane() throws Exception {
		MainPadActivity pad = pad(stand.backend);
		tap(pad, "c1");
		tap(pad, "c2");
		// Back pops the second pane, and idling the main looper lets the pop and the first pane's
		// restore run before the checks.
		pad.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("c1", ContentPadFragment.channelCode);
		ListView items = (ListView) pad.findViewById(R.id.pad_right_frame).findViewById(R.id.simple_list);
		assertEquals("Gas prices for 2027", StartRun.texts(items.getAdapter().getView(0, null, items)).get(0));
	}

	@Test
	public void aNewMessageOfTheOpenChannelIsListedInItsPaneAndRead() throws Exception {
		MainPadActivity pad = pad(stand.backend);
		tap(pad, "c1");
		// a channel's system notice, as the IM listener hands it on
		IMCommNormalMessage notice = new IMCommNormalMessage();
		// The content and the channel descriptor in userdata both go in base64-encoded, and the
		// descriptor names c1, the channel whose pane is open.
		notice.mime = "1";
		notice.time = System.currentTimeMillis();
		notice.content = Utils.base64Encode("Meter readings due");
		notice.userdata = "{\"sysnotice\":{\"channel\":\"" + Utils.base64Encode("channelCode:c1,msgtype:1") + "\"}}";
		// IMCommToBaseMsg converts the notice and sendToChannel passes the list on, reaching the
		// open pane.
		FhimMessageToOut.sendToChannel(Collections.singletonList(FhimUtils.IMCommToBaseMsg(notice, 1)));
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) pad.findViewById(R.id.pad_right_frame).findViewById(R.id.simple_list);
		// The pane grows from two items to three, with the notice first, and the stored unread
		// count for c1 stays 0 because the channel is open.
		assertEquals(3, items.getAdapter().getCount());
		String newest = StartRun.texts(items.getAdapter().getView(0, null, items)).toString();
		assertTrue(newest, newest.contains("Meter readings due"));
		assertEquals(0, ChannelDB.getInstance().queryLatestContent("c1").num);
	}
}
