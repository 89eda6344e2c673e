/*
 * Seeds the notice and channel stores directly, then asks SpecifyRefreshUtil to build the message
 * tab's rows from that local data. Each test first starts a fresh process and logs in to the main
 * screen, which opens the stores. Row writes happen on another thread, so rowAppears polls
 * ImMsgModify until a session's row exists.
 */
package com.welmerex.mobileark.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.welmerex.backend.Backend;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.iminfo.ArkMessageItem;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message tab's rows made from the stored notices and channels, after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SpecifyRefreshUtilTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		StartRun.freshProcess();
		backend = StartRun.backend();
		// the main screen starts the message store and the thread that carries its writes
		new StartRun(false).loginToMain(backend, "zhangwei", "zw2024");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Polls up to 100 times, 20 ms apart, which is about two seconds; false means the row never
	 * showed.
	 */
	private static boolean rowAppears(String sessionId) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (ImMsgModify.isExistNoticeBySessionId(sessionId)) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void anUnreadNoticeGivesTheNoticeRow() throws Exception {
		NotifyEventInfo n = new NotifyEventInfo();
		n.noticeuuid = "n1";
		n.title = "Fire drill";
		n.noticeTime = "2026-12-01 10:00:00";
		n.isUnRead = "1";
		NotifyDb.getInstance().insertNotify(Arrays.asList(n));

		Bundle b = new Bundle();
		b.putInt("type", SpecifyRefreshUtil.TYPE_REFRESH_NOTICE_LOCAL);
		// The bundle's "type" selects the local notice refresh, which writes the notice session's
		// row.
		SpecifyRefreshUtil.SpecifyRefresh(b);

		assertTrue(rowAppears(ArkMessageItem.SESSION_NOTICE));
	}

	@Test
	public void aChannelOfItsOwnGetsItsRowAndJoinedOnesShareOne() throws Exception {
		CMSChannelInfo own = new CMSChannelInfo();
		own.channelCode = "c1";
		own.channelName = "News";
		// showType "1" gives a channel a row of its own, while the showType "0" channel is folded
		// into the shared subscribe row.
		own.showType = "1";
		CMSChannelInfo joined = new CMSChannelInfo();
		joined.channelCode = "c2";
		joined.channelName = "Sports";
		joined.showType = "0";
		ChannelDB.getInstance().updateChannel(Arrays.asList(own, joined));
		List<ContentInfo> contents = new ArrayList<ContentInfo>();
		for (String code : new String[] { "c1", "c2" }) {
			ContentInfo c = new ContentInfo();
			c.mId = "m-" + code;
			c.channelCode = code;
			c.mTitle = "title " + code;
			contents.add(c);
		}
		ChannelDB.getInstance().updateContent(contents);

		// Yields the shared subscribe row first, counting c2's one content, then c1's own row,
		// titled with its channel name.
		List<ArkMessageItem> items = SpecifyRefreshUtil.getChannelMessageWithLocalData(false, new Bundle());

		assertEquals(2, items.size());
		ArkMessageItem subscribed = items.get(0);
		assertTrue(subscribed.join);
		assertEquals(ArkMessageItem.SESSION_SUBSCRIBE, subscribed.getSessionId());
		assertEquals(1, subscribed.num);
		ArkMessageItem news = items.get(1);
		assertFalse(news.join);
		assertEquals("c1", news.getSessionId());
		assertEquals("News", news.title);
		// Storing the rows goes through the write thread, hence the poll for c1.
		ImMsgModify.setAllArkMesage(items);
		assertTrue(rowAppears("c1"));
	}
}
