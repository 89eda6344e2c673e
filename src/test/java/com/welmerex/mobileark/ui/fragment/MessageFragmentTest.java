/*
 * Checks the message tab of MainActivity. After login and a run of the background services, its
 * list shows one row per message kind, read as name, time, last text and unread count, and a row
 * loses its count once opened. rows finds the tab's list by fragment tag, row binds a single row
 * and reads its texts, and rowNamed searches the rows by name. Further tests push new items
 * through the backend's push channel and follow the notification they raise, and load channel
 * contents through a refresh task handed to MainService.
 */
package com.welmerex.mobileark.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gzgas.mobileark.R;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mobileark.service.SpecifyRefreshUtil;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message tab's rows of system messages, to-dos and notices, refreshed from the server after login. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	/**
	 * The backend is reached as stand.backend for logins, server data edits and pushes.
	 */
	@Rule
	public final StartRun.Stand stand = new StartRun.Stand();
	private final StartRun run = new StartRun(false);

	/**
	 * Found by fragment tag, so the message fragment must already be added when this is called.
	 */
	private static ListView rows(MainActivity main) {
		return (ListView) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MESSAGE).getView()
				.findViewById(R.id.wc_message_list);
	}

	/**
	 * Binds a fresh view for position i rather than reading a laid-out child, so rows can be read
	 * without a layout pass. The text list has four entries while a count shows and three once it
	 * is gone.
	 */
	private static List<String> row(MainActivity main, int i) {
		ListView list = rows(main);
		return StartRun.texts(list.getAdapter().getView(i, null, list));
	}

	@Test
	public void afterLoginTheServersMessagesShowAsRows() throws Exception {
		MainActivity main = run.loginToMain(stand.backend, "zhangwei", "zw2024");
		run.runServices(5);
		// a row each for the notices (one of three read already), the system messages and the to-dos,
		// newest first: name, time, last text, unread count
		StartRun.waitFor("three rows", () -> rows(main).getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Announcements", "12-03 10:00", "Year-end meeting", "2"), row(main, 0));
		assertEquals(Arrays.asList("System messages", "12-03 09:00", "New client version", "3"), row(main, 1));
		assertEquals(Arrays.asList("To-do", "12-02 08:00", "Sign the contract", "2"), row(main, 2));
	}

	@Test
	public void eachRowOpensItsScreenAndItsCountDropsToZero() throws Exception {
		MainActivity main = run.loginToMain(stand.backend, "zhangwei", "zw2024");
		run.runServices(5);
		StartRun.waitFor("three rows", () -> rows(main).getAdapter().getCount() == 3);
		Class<?>[] screens = { NoticeActivity.class, SysMsgActivity.class, RemindUndoActivity.class };
		String[][] items = { { "Year-end meeting", "Fire drill", "Office closed on Friday" },
				{ "New client version", "Server maintenance on Saturday", "Password expires in 7 days" },
				{ "Sign the contract", "Approve leave request" } };
		Activity[] opened = new Activity[screens.length];
		// Each row in turn: open it, check that the screen lists that kind's items, run the
		// services once, then wait for the row to drop its unread count.
		for (int i = 0; i < screens.length; i++) {
			ListView list = rows(main);
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			// asSubclass turns the Class<?> into a Class of Activity, so next can return the
			// started screen.
			Activity screen = opened[i] = run.next(screens[i].asSubclass(Activity.class));
			assertTrue(StartRun.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList(items[i])));
			run.runServices(0);
			// A final copy of i for the lambda, which cannot capture the changing loop variable.
			final int at = i;
			// name, time and text; no unread count
			StartRun.waitFor("row " + i + " read", () -> row(main, at).size() == 3);
		}
		// a notice opens its content
		ListView notices = (ListView) opened[0].findViewById(R.id.simple_list);
		// Position 1 of the notice list is the second notice. Clicking it must open a preview
		// whose URL carries that notice's content, encoded with Uri.encode.
		assertEquals("Fire drill", StartRun.texts(notices.getAdapter().getView(1, null, notices)).get(0));
		notices.performItemClick(null, 1, 1);
		assertTrue(run.next(AppHtmlPreviewActivity.class).getIntent().getStringExtra(AppHtmlPreviewActivity.EXTRA_URL)
				.contains(Uri.encode("Fire drill at 15:00")));
	}

	/** The message tab's row of this name, or null */
	private static List<String> rowNamed(MainActivity main, String name) {
		// Binds every row by position and returns the first whose first text equals the name.
		for (int i = 0; i < rows(main).getAdapter().getCount(); i++) {
			if (row(main, i).get(0).equals(name)) {
				return row(main, i);
			}
		}
		return null;
	}

	@Test
	public void aPushFetchesTheNewItemIntoItsRowAndItsTapOpensItsScreen() throws Exception {
		MainActivity main = run.loginToMain(stand.backend, "zhangwei", "zw2024");
		run.runServices(5);
		StartRun.waitFor("three rows", () -> rows(main).getAdapter().getCount() == 3);
		// Pushes are sent only once the device is connected to the push channel.
		StartRun.waitFor("the device on the push channel", () -> stand.backend.pushChannel().isConnected(""));
		// push type, list on the server, new item; its row after the refresh the push asks for (only
		// what is newer than the app has), the screen its notification opens
		String[][] pushes = {
				{ "ark_affiche", "notices",
						"{'noticeuuid':'n4','title':'Heating on Monday','noticetime':'2026-12-04 10:00:00','status':'0'}",
						"Announcements", "12-04 10:00", "3" },
				{ "ark_notify", "sysmessages", "{'title':'Disk quota reached','messagetime':'2026-12-04 09:00:00'}",
						"System messages", "12-04 09:00", "4" },
				{ "ark_event", "events", "{'eventid':'e3','title':'Review the budget','timestamp':'2026-12-04 08:00:00'}",
						"To-do", "12-04 08:00", "3" } };
		Class<?>[] screens = { NoticeActivity.class, SysMsgActivity.class, RemindUndoActivity.class };
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each round adds an item to the account's list on the server and then sends a push that
		// carries only the title. The row's new time and count can therefore only come from the
		// refresh that fetches the list.
		for (int i = 0; i < pushes.length; i++) {
			final String[] p = pushes[i];
			JsonObject item = JsonParser.parseString(p[2]).getAsJsonObject();
			final String title = item.get("title").getAsString();
			stand.backend.data().getAsJsonObject("messages").getAsJsonObject("zhangwei").getAsJsonArray(p[1]).add(item);
			stand.backend.push("zhangwei", "{\"title\":\"" + title + "\"}", p[0]);
			// The services run inside the poll, so each check follows a refresh. The row must show
			// the new time, the new title and a count one higher than before: 2 to 3 for notices,
			// 3 to 4 for system messages, 2 to 3 for to-dos.
			StartRun.waitFor("the row of " + p[0], () -> {
				run.runServices(0);
				return Arrays.asList(p[3], p[4], title, p[5]).equals(rowNamed(main, p[3]));
			});

			// Every notification whose title and text, joined, contain the item's title has its
			// content intent fired. The screen this starts must show the title.
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if ((n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(
						Notification.EXTRA_TEXT)).contains(title)) {
					n.contentIntent.send();
				}
			}
			Activity screen = run.next(screens[i].asSubclass(Activity.class));
			assertTrue(StartRun.texts(screen.getWindow().getDecorView()).contains(title));
		}
	}

	/** the licence grants no channels ("mrs"): the refresh behind that check, as MessageRefreshManager does it */
	private void refreshChannels(MainActivity main) throws Exception {
		// Stores the channels first, then hands a TYPE_REFRESH_CHANNEL_LOCAL refresh task to
		// MainService and runs the services so the task is carried out.
		StartRun.storeChannels();
		Bundle b = new Bundle();
		b.putInt("type", SpecifyRefreshUtil.TYPE_REFRESH_CHANNEL_LOCAL);
		MainService.doTask(main, MainService.TASK_SPECIFY_REFRESH, b);
		run.runServices(0);
	}

	@Test
	public void channelContentsShowAsRowsAndTheirRowOpensThem() throws Exception {
		MainActivity main = run.loginToMain(stand.backend, "zhangwei", "zw2024");
		refreshChannels(main);

		// the channel of its own (its name, its newest content's title), and the joined ones together
		StartRun.waitFor("two rows", () -> rows(main).getAdapter().getCount() == 2);
		// The own channel's row counts its two contents; all the joined channels share the single
		// Subscriptions row.
		assertEquals(Arrays.asList("Company news", "12-02 11:00", "Gas prices for 2027", "2"), row(main, 0));
		assertEquals(Arrays.asList("Subscriptions", "12-01 12:00", "Check the gas valve", "1"), row(main, 1));

		ListView list = rows(main);
		list.performItemClick(null, 0, 0);
		ContentListActivity screen = run.next(ContentListActivity.class);
		// The first row opens channel c1's content list, where the first item is the newest
		// content.
		assertEquals("c1", screen.channelCode);
		ListView items = (ListView) screen.findViewById(R.id.simple_list);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("Gas prices for 2027", StartRun.texts(items.getAdapter().getView(0, null, items)).get(0));
		run.runServices(0);
		// Opening the channel must clear the count on its row, leaving three texts.
		StartRun.waitFor("the channel row read", () -> row(main, 0).size() == 3);

		// The item opens a preview at the backend's clientdownload path, built from the content id
		// c1-2.
		items.performItemClick(null, 0, 0);
		assertEquals(stand.backend.baseUrl() + "/clientdownload?files/channel/c1-2.html",
				run.next(AppHtmlPreviewActivity.class).getIntent().getStringExtra(AppHtmlPreviewActivity.EXTRA_URL));
	}

	@Test
	public void aNewContentBecomesItsChannelRowsText() throws Exception {
		MainActivity main = run.loginToMain(stand.backend, "zhangwei", "zw2024");
		refreshChannels(main);
		StartRun.waitFor("two rows", () -> rows(main).getAdapter().getCount() == 2);

		// Adds a third content to the first channel on the server. Its publish time and stamp are
		// separate strings, which the row must combine into its time.
		stand.backend.data().getAsJsonObject("messages").getAsJsonObject("zhangwei").getAsJsonArray("channels").get(0)
				.getAsJsonObject().getAsJsonArray("contents").add(JsonParser.parseString("{'content_id':'c1-3',"
						+ "'content_title':'Winter opening hours','publish_time':'2026年12月05日','publish_stamp':'09时00分'}"));
		refreshChannels(main);
		// After the refresh, the row's count grows from 2 to 3 and its text becomes the new
		// content's title.
		StartRun.waitFor("the channel row's new text", () -> Arrays.asList("Company news", "12-05 09:00",
				"Winter opening hours", "3").equals(row(main, 0)));
	}
}
