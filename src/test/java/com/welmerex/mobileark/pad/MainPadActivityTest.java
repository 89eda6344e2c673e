package com.welmerex.mobileark.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.huawei.hms.support.api.push.PushReceiver;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.http.GetChannelListEvent;
import com.welmerex.mobileark.channel.http.GetChannelListRsp;
import com.welmerex.mobileark.channel.http.GetContentEvent;
import com.welmerex.mobileark.channel.http.GetContentListRsp;
import com.welmerex.mobileark.pad.fragment.message.ContentPadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pad's main screen (large landscape screen): pages open in its right-hand frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class MainPadActivityTest {

	@Test
	public void aChannelPushTapShowsTheChannelsContentsInTheRightFrame() throws Exception {
		StartRun.freshProcess();
		Backend backend = StartRun.backend();
		try {
			StartRun run = new StartRun(false);
			MainPadActivity pad = (MainPadActivity) run.loginToMain(backend, "zhangwei", "zw2024");
			// the licence grants no channels ("mrs"): the refresh behind that check
			GetChannelListRsp channels = new GetChannelListRsp();
			GetContentListRsp contents = new GetContentListRsp();
			StartRun.fetch(new GetChannelListEvent(), channels);
			StartRun.fetch(new GetContentEvent(), contents);
			ChannelDB.getInstance().updateChannel(channels.getList());
			ChannelDB.getInstance().updateContent(contents.getList());

			Intent tap = new Intent(PushReceiver.ACTION_CLICK).setPackage(pad.getPackageName());
			tap.putExtra("pushMsg", "[{\"type\":\"ark_cms\"},{\"channelid\":\"c1\"}]");
			RuntimeEnvironment.getApplication().sendBroadcast(tap);
			StartRun.waitFor("the channel's pane",
					() -> pad.getSupportFragmentManager().findFragmentById(R.id.pad_right_frame) != null);
			Fragment pane = pad.getSupportFragmentManager().findFragmentById(R.id.pad_right_frame);
			assertTrue(pane instanceof ContentPadFragment);
			assertEquals("c1", ContentPadFragment.channelCode);
			// one tap, one pane
			assertEquals(1, pad.getSupportFragmentManager().getBackStackEntryCount());
			ListView items = (ListView) pane.getView().findViewById(R.id.simple_list);
			assertEquals(2, items.getAdapter().getCount());
			assertEquals("Gas prices for 2027",
					StartRun.texts(items.getAdapter().getView(0, null, items)).get(0));
		} finally {
			backend.stop();
		}
	}
}
