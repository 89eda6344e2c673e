/*
 * Covers one-to-one chat through the IM server between accounts 1001 and 1002, with 1003 as a
 * forward target. Each test logs one account in through the ImStand rule and acts through
 * MessageChatActivity or ContactForwardHelper. It then checks the server's message list, counted
 * by mime, and the local store, read by session. Logging the other account in shows the receiving
 * side: fetched copies, unread counts, read receipts and downloaded files. Server replies arrive
 * off the main thread, so every cross-account check is a StartRun.waitFor poll.
 */
package com.welmerex.mobileark.ui.activity.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gzgas.mobileark.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imbase.ImStand;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.ui.SelfEmojiActivity;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.mcm.fileexplorer.FolderSelectorActivity;
import com.welmerex.push.util.NotificationMessageClickManager;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ContactForwardHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chat between zhangwei (IM 1001) and lina (1002) through the stand-in's IM server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageChatActivityTest {

	/**
	 * Each test gets its own stand and logs accounts in and out through it.
	 */
	@Rule
	public final ImStand stand = new ImStand();

	/** As ExmobiBridgeAbilities.openChat and the message tab's row open it */
	private MessageChatActivity openChat(String chatId, String name) {
		// With isgroup false, chatid is the other party's IM id, which is also the session key
		// stored() reads.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MessageChatActivity.class);
		it.putExtra("chatid", chatId);
		it.putExtra("chatname", name);
		it.putExtra("isgroup", false);
		return Robolectric.buildActivity(MessageChatActivity.class, it).setup().get();
	}

	private List<YuntxBaseMsg> stored(String session) {
		// Sessions are keyed by the other party, so 1001's copy of the chat is under "1002" and
		// 1002's copy is under "1001". The store read is that of whichever account is logged in.
		return YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).getMessages(session, false, 0);
	}

	/**
	 * Counts server messages whose mime field equals the given string, across all senders and
	 * sessions.
	 */
	private int count(String mime) {
		int n = 0;
		for (JsonObject m : stand.backend.im().messages()) {
			n += mime.equals(m.get("mime").getAsString()) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Writes the bytes to a file of that name in the cache dir, replacing any earlier one. An
	 * empty array gives an empty file.
	 */
	private static File file(String name, byte[] bytes) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}

	/**
	 * The text is set before the click, as a user would type then send. The send reaches the
	 * server asynchronously.
	 */
	private void send(MessageChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.im_chat_input)).setText(text);
		chat.findViewById(R.id.im_chat_send).performClick();
	}

	@Test
	public void textsPictureAndFileReachTheOtherSideAndComeBackRead() throws Exception {
		stand.login("zhangwei");
		MessageChatActivity chat = openChat("1002", "Li Na");
		send(chat, "hello");
		send(chat, "see the plan");

		// An 8 by 8 PNG is all the picture send needs.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		chat.findViewById(R.id.im_chat_image).performClick();
		// The image button leaves a pending MediaSelector in a static field. Its callback is
		// fetched by reflection and called with the picture, as the picker would on finishing.
		Field pending = MediaSelector.class.getDeclaredField("pending");
		pending.setAccessible(true);
		Field callBack = MediaSelector.class.getDeclaredField("callBack");
		callBack.setAccessible(true);
		MediaItem item = new MediaItem();
		item.mediaPath = picture.getPath();
		((MediaSelector.MediaSelectCallback) callBack.get(pending.get(null))).onFinish(false, Arrays.asList(item));

		chat.findViewById(R.id.im_chat_file).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(FolderSelectorActivity.class.getName(), pick.getComponent().getClassName());
		// Two files go back through the folder picker's data_callback extra: an empty one and one
		// holding the 7 bytes of "minutes".
		ArrayList<String> files = new ArrayList<String>();
		files.add(file("empty.txt", new byte[0]).getPath());
		files.add(file("notes.txt", "minutes".getBytes("UTF-8")).getPath());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data_callback", files));

		// Two texts, a picture and two files were sent, yet the server total is exactly four. So
		// one of the two picked files adds no message.
		StartRun.waitFor("four messages on the server", () -> count("1") == 2 && count("2") == 1 && count("3") == 1);
		assertEquals(4, stand.backend.im().messages().size());
		// Every local copy must carry an id the server issued. Removing each server id from the
		// local id list must leave it empty.
		StartRun.waitFor("zhangwei's copies under the server's ids", () -> {
			List<String> ids = new ArrayList<String>();
			for (YuntxBaseMsg m : stored("1002")) {
				ids.add(m.getMessageid());
			}
			for (JsonObject m : stand.backend.im().messages()) {
				ids.remove(m.get("msgid").getAsString());
			}
			return stored("1002").size() == 4 && ids.isEmpty();
		});
		chat.finish();

		// lina's app: the main screen, then the IM login; her message tab's row of the conversation
		// shows 4 unread and opens the chat
		ImCoreHelperManger.getInstance().imLogout();
		stand.signIn("lina");
		// A session id is set while MainActivity runs and cleared to "" at the end, so later tests
		// don't inherit it.
		GlobalSet.SESSIONID = "s1";
		ActivityController<MainActivity> mainRun = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainRun.get();
		YuntxConstant.isLogSuc = false;
		ImCoreHelperManger.getInstance().imLogin();
		StartRun.waitFor("lina's four unread", () -> stored("1001").size() == 4);
		for (YuntxBaseMsg m : stored("1001")) {
			// Fetched copies start unread, with getIsread 0.
			assertEquals(0, m.getIsread());
		}
		// The message tab's row is awaited only after MainActivity has been paused and resumed.
		mainRun.pause().resume();
		final ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MESSAGE)
				.getView().findViewById(R.id.wc_message_list);
		StartRun.waitFor("the conversation's row", () -> rows.getAdapter().getCount() == 1);
		List<String> row = StartRun.texts(rows.getAdapter().getView(0, null, rows));
		// The row's last text is the unread count: 4, one per fetched message.
		assertEquals(row.toString(), "4", row.get(row.size() - 1));
		rows.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("1001", open.getStringExtra("chatid"));
		MessageChatActivity linaChat = Robolectric.buildActivity(MessageChatActivity.class, open).setup().get();
		ListView list = (ListView) linaChat.findViewById(R.id.im_chat_list);
		assertEquals(4, list.getAdapter().getCount());
		// Row 0 is the earliest message, so its text ends with the first one sent.
		TextView first = (TextView) list.getAdapter().getView(0, null, list);
		assertTrue(first.getText().toString(), first.getText().toString().endsWith("hello"));
		// Opening the chat sends one read receipt per unread message, and the local copies flip to
		// read, 1.
		StartRun.waitFor("four read receipts", () -> count("9") == 4);
		for (YuntxBaseMsg m : stored("1001")) {
			assertEquals(1, m.getIsread());
		}
		linaChat.finish();
		// Both screens are popped from ActivityManager's stack so they don't remain there while
		// 1001 logs back in.
		ActivityManager.getScreenManager().popActivityOut(linaChat);
		ActivityManager.getScreenManager().popActivityOut(main);
		GlobalSet.SESSIONID = "";

		stand.login("zhangwei");
		// Back as 1001, the receipts arrive and all four sent messages are marked read by the
		// other side.
		StartRun.waitFor("zhangwei's messages read", () -> {
			int read = 0;
			for (YuntxBaseMsg m : stored("1002")) {
				read += m.getOtherIsRead() == YuntxBaseMsg.MSGOTHER_READ ? 1 : 0;
			}
			return read == 4;
		});
	}

	@Test
	public void tappedImNotificationLeavesTheOpenChatShown() throws Exception {
		// NotificationMessageClickManager's singleton is nulled by reflection so this test builds
		// it afresh.
		Field clicks = NotificationMessageClickManager.class.getDeclaredField("mInstance");
		clicks.setAccessible(true);
		clicks.set(null, null);
		GlobalSet.SESSIONID = "s1";
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		stand.signIn("zhangwei");
		MessageChatActivity chat = openChat("1002", "Li Na");

		// The action is the package name plus a fixed suffix, and setPackage limits delivery to
		// this app. The content is three ##-separated parts, beginning with a JSON title.
		Intent push = new Intent(app.getPackageName() + ".com.welmerex.sdk.push.message");
		push.setPackage(app.getPackageName());
		push.putExtra("messagecontent", "{\"title\":\"Li Na: lunch?\"}##7##im_message");
		app.sendBroadcast(push);
		// Idling the main looper delivers the broadcast, so the notification is posted before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// The latest notification's content intent is sent, as a tap on it would.
		shown.get(shown.size() - 1).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		// With the chat already open, the tap must neither finish it nor put another screen on
		// top.
		assertFalse(chat.isFinishing());
		assertSame(chat, ActivityManager.getScreenManager().currentActivity());
		ActivityManager.getScreenManager().popActivityOut(chat);
		ActivityManager.getScreenManager().popActivityOut(main);
		GlobalSet.SESSIONID = "";
	}

	/** Long-presses the row: the actions offered; the dialog stays for a click */
	private static List<String> longPress(ListView list, int row) {
		// Calls the long-click listener directly with a null view, passing row as both position
		// and id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		List<String> names = new ArrayList<String>();
		// Labels come back in dialog order, which is also the index clickOnItem takes.
		for (CharSequence c : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
			names.add(c.toString());
		}
		return names;
	}

	private static Intent nextStarted(final Activity a) throws Exception {
		final Intent[] next = { null };
		// Each getNextStartedActivity call consumes an intent, so the assignment keeps the one
		// that ended the wait.
		StartRun.waitFor("a screen started", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** zhangwei sends notes.txt to lina, signed in once her copy is fetched */
	private void fileReceivedByLina() throws Exception {
		stand.login("zhangwei");
		// The file is sent through ImCoreHelperManger directly, not through the chat screen.
		ImCoreHelperManger.getInstance().sendMessage_File("1001", "1002", file("notes.txt", "minutes".getBytes("UTF-8")).getPath());
		StartRun.waitFor("the file on the server", () -> count("3") == 1);
		stand.login("lina");
		// Done once 1002 has one message in session 1001 whose local path is filled, that is,
		// after the download.
		StartRun.waitFor("lina's copy fetched", () -> stored("1001").size() == 1 && stored("1001").get(0).getLocalpath().length() > 0);
	}

	@Test
	public void receivedFileOpensFromItsRowAndIsFetchedAgainWhenGone() throws Exception {
		fileReceivedByLina();
		MessageChatActivity chat = openChat("1001", "Zhang Wei");
		ListView list = (ListView) chat.findViewById(R.id.im_chat_list);

		// Tapping a file row starts a viewer on the local file, which lies under the sender's
		// folder: .../1001/file/notes.txt.
		list.performItemClick(null, 0, 0);
		File opened = new File(nextStarted(chat).getData().getPath());
		assertTrue(opened.getPath(), opened.getPath().endsWith("/1001/file/notes.txt"));
		assertEquals("minutes", new String(Files.readAllBytes(opened.toPath()), "UTF-8"));
		// After the delete, the second tap must fetch the file again before starting the
		// text/plain view, so the same path again holds "minutes".
		assertTrue(opened.delete());
		list.performItemClick(null, 0, 0);
		Intent view = nextStarted(chat);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals("minutes", new String(Files.readAllBytes(opened.toPath()), "UTF-8"));
	}

	@Test
	public void receivedFileForwardedToAnotherChatArrives() throws Exception {
		fileReceivedByLina();
		// Forwarding the received copy to 1003 must send a second file message whose content names
		// the file.
		ContactForwardHelper.getInstance(RuntimeEnvironment.getApplication()).sendMessageToIM(stored("1001").get(0), "1003");
		StartRun.waitFor("the forwarded file on the server", () -> count("3") == 2);
		// The forward is message 1, after the original at 0. Its content is a JSON string parsed
		// here.
		JsonObject forwarded = JsonParser.parseString(stand.backend.im().messages().get(1).get("content").getAsString()).getAsJsonObject();
		assertEquals("notes.txt", forwarded.get("name").getAsString());
		stand.login("chenjie");
		// 1003 stores the forward under session 1002, the forwarder, and the downloaded bytes must
		// match the original.
		StartRun.waitFor("chenjie's copy fetched", () -> stored("1002").size() == 1 && stored("1002").get(0).getLocalpath().length() > 0);
		assertEquals("minutes", new String(Files.readAllBytes(new File(stored("1002").get(0).getLocalpath()).toPath()), "UTF-8"));
	}

	@Test
	public void rowRecallsDeletesForwardsAndCopiesAMessage() throws Exception {
		stand.login("zhangwei");
		MessageChatActivity chat = openChat("1002", "Li Na");
		ListView list = (ListView) chat.findViewById(R.id.im_chat_list);
		send(chat, "hello");
		send(chat, "bye");
		// Waits until both texts are on the server and the local copy of the second carries the
		// server's id.
		StartRun.waitFor("both sent under the server's ids", () -> count("1") == 2
				&& stored("1002").get(1).getMessageid().equals(stand.backend.im().messages().get(1).get("msgid").getAsString()));

		// A sent message offers four actions. Each label's position here is the index passed to
		// clickOnItem.
		assertEquals("[Recall, Delete, Forward, Copy]", longPress(list, 0).toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		StartRun.waitFor("the recall sent and shown", () -> count("10") == 1
				&& stored("1002").get(0).getMessagebodytype() == YuntxBaseMsg.MessageBodyType_TipMessaged);
		assertEquals("[Delete]", longPress(list, 0).toString());
		longPress(list, 1);
		// Index 2 is Forward. It starts StartGroupChatActivity with type forward_to_im and the
		// message in forward_data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals(StartGroupChatActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("forward_to_im", forward.getStringExtra("type"));
		assertEquals("bye", ((YuntxBaseMsg) forward.getSerializableExtra("forward_data")).getText());
		longPress(list, 1);
		// Index 3 is Copy, which puts the message text on the clipboard.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("bye", clip.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(list, 1);
		// Index 1 is Delete. With no wait, the message must already be gone from both the store
		// and the adapter.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, stored("1002").size());
		assertEquals(1, list.getAdapter().getCount());
		chat.finish();

		// lina gets the text recalled; her own copy of a message offers no recall
		stand.login("lina");
		// On 1002's side the recalled first message arrives as a tip, and the second as a text.
		StartRun.waitFor("lina's copies", () -> stored("1001").size() == 2
				&& stored("1001").get(0).getMessagebodytype() == YuntxBaseMsg.MessageBodyType_TipMessaged);
		MessageChatActivity linaChat = openChat("1001", "Zhang Wei");
		// A received message's menu lacks Recall and keeps the other three actions.
		assertEquals("[Delete, Forward, Copy]", longPress((ListView) linaChat.findViewById(R.id.im_chat_list), 1).toString());
	}

	@Test
	public void ownEmojiIsSentFromTheChatAndReceived() throws Exception {
		File smile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smile.png");
		FileOutputStream out = new FileOutputStream(smile);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// a new process: the emoji store reads this run's preferences
		Field kept = SelfEmojiManager.class.getDeclaredField("instance");
		kept.setAccessible(true);
		kept.set(null, null);
		// onError throws, so a failed add fails the test. onFinish needs nothing.
		SelfEmojiManager.getSelfEmojiManager(RuntimeEnvironment.getApplication()).addSelfEmoji(smile.getPath(), null, null,
				new SelfEmojiManager.SelfEmojiListener() {
					public void onFinish(ArrayList<MediaItem> selfEmojis) {
					}

					public void onError(int errCode, String errMsg) {
						throw new AssertionError(errMsg);
					}
				});
		stand.login("zhangwei");
		MessageChatActivity chat = openChat("1002", "Li Na");

		chat.findViewById(R.id.im_chat_emoji).performClick();
		// The emoji button starts SelfEmojiActivity for a result. An OK result with no data is
		// then delivered back to the chat.
		Intent manage = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(SelfEmojiActivity.class.getName(), manage.getComponent().getClassName());
		shadowOf(chat).receiveResult(manage, Activity.RESULT_OK, null);
		LinearLayout emojis = (LinearLayout) chat.findViewById(R.id.im_chat_emojis);
		// One child for the one emoji added above. Clicking it sends the emoji.
		assertEquals(1, emojis.getChildCount());
		emojis.getChildAt(0).performClick();
		StartRun.waitFor("the emoji on the server", () -> count("5") == 1);
		// the conversation's row in the message tab
		assertEquals("[emoji]", YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).getSessionNoticeById("1002", 0).getText());

		stand.login("lina");
		// 1002 waits for the emoji file's download, then its bytes must equal the original PNG's.
		StartRun.waitFor("lina's emoji fetched", () -> stored("1001").size() == 1 && stored("1001").get(0).getLocalpath().length() > 0);
		YuntxBaseMsg got = stored("1001").get(0);
		assertEquals(YuntxBaseMsg.MessageBodyType_Emoji_Self, got.getMessagebodytype());
		assertArrayEquals(Files.readAllBytes(smile.toPath()), Files.readAllBytes(new File(got.getLocalpath()).toPath()));
	}

	@Test
	public void forwardedBuiltInEmojiIsReceivedAsAnEmojiAndForwardedAgainAsOne() throws Exception {
		stand.login("zhangwei");
		// A built-in emoji message is built by hand: its remote path holds JSON with the
		// emojicode. It is sent through the forward helper.
		YuntxBaseMsg emoji = new YuntxBaseMsg();
		emoji.setMessagebodytype(YuntxBaseMsg.MessageBodyType_Emoji_FH);
		emoji.setRemotepath("{\"emojicode\":\"smile\"}");
		ContactForwardHelper.getInstance(RuntimeEnvironment.getApplication()).sendMessageToIM(emoji, "1002");
		StartRun.waitFor("the emoji on the server", () -> count("11") == 1);

		stand.login("lina");
		StartRun.waitFor("lina's copy", () -> stored("1001").size() == 1);
		YuntxBaseMsg got = stored("1001").get(0);
		assertEquals(YuntxBaseMsg.MessageBodyType_Emoji_FH, got.getMessagebodytype());
		// The receiving side keeps only the code, smile, as the message text.
		assertEquals("smile", got.getText());
		ListView list = (ListView) openChat("1001", "Zhang Wei").findViewById(R.id.im_chat_list);
		String row = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
		// The chat row shows a placeholder ending in ": [emoji]", not the code.
		assertTrue(row, row.endsWith(": [emoji]"));
		ContactForwardHelper.getInstance(RuntimeEnvironment.getApplication()).sendMessageToIM(got, "1001");
		StartRun.waitFor("the emoji forwarded again", () -> count("11") == 2);
		for (JsonObject m : stand.backend.im().messages()) {
			// Forwarding the received copy back must again send the code: every message with mime
			// 11 must contain smile.
			assertTrue(m.toString(), !"11".equals(m.get("mime").getAsString()) || m.get("content").getAsString().contains("smile"));
		}
	}
}
