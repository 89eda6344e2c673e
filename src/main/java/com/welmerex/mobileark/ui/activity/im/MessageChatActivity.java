/*
 * Shows one conversation as a plain text list rebuilt from the local IM store by load(). load()
 * runs on resume, on every store-change broadcast and after a delete, and it also opens a file
 * that was waiting to download. Sending text, pictures, files or emoji only hands the message to
 * ImCoreHelperManger; nothing is added to the list here, and the list changes only through load().
 * Read state goes through markRead, which is fed by onResume for everything unread, by row taps
 * and by the EventBus read event. The receiver and the EventBus registration made in onCreate are
 * both undone in onDestroy.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mediaselector.ui.SelfEmojiActivity;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.ReadReplyMessageEvent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.mcm.fileexplorer.FolderSelectorActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The IM chat with one person or group (extras chatid, chatname, isgroup): its messages from the
 * IM store, a text to send, a picture (MediaSelector) or a file (FolderSelectorActivity) to send;
 * what is shown counts as read (read receipts to the sender in a one-to-one chat, files and voice
 * arriving while open when tapped). A tapped IM notification leaves it open (the chat already shows
 * the new message) instead of going back to the main screen's message tab. A tapped file opens
 * (fetched first when it is not here); a long-pressed message can be recalled (one's own),
 * deleted, forwarded or copied (a text). The emoji button manages the user's own emojis
 * (SelfEmojiActivity); they show under the bar and a tap sends one.
 */
public class MessageChatActivity extends BaseActivity {

	/**
	 * Request codes for the file picker and the emoji screen, told apart in onActivityResult.
	 */
	private static final int REQUEST_FILE = 101;
	private static final int REQUEST_EMOJI = 102;

	private String chatId;
	private boolean isGroup;
	private ListView listView;
	private EditText input;
	/**
	 * Replaced wholesale by load(). A list position indexes this list directly, which the tap and
	 * long-press handlers rely on.
	 */
	private final List<YuntxBaseMsg> messages = new ArrayList<YuntxBaseMsg>();
	private final ChatAdapter adapter = new ChatAdapter();
	/** the file message being fetched, to be opened once here */
	private String pendingFile;
	/** the stored messages changed (MessageManger) */
	private final BroadcastReceiver changed = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any store change reloads the whole chat. This is also how a downloaded file gets
			// opened, through pendingFile in load().
			load();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// chatId and isGroup are read before super.onCreate because findAllButton, which builds
		// the views during the base setup, reads isGroup to add the group-info title button.
		chatId = getIntent().getStringExtra("chatid");
		isGroup = getIntent().getBooleanExtra("isgroup", false);
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("chatname");
		// A missing or empty name falls back to the chat id.
		setTitle(name == null || name.length() == 0 ? chatId : name);
		listView.setAdapter(adapter);
		// Registered here and unregistered in onDestroy, so the list also reloads on store changes
		// while the screen is in the background.
		MessageManger.registerNoticeReceiver(this, changed);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		unregisterReceiver(changed);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads first so the unread check sees the latest store. Every unread message from the
		// other side is then marked read in one batch, because opening the chat counts as reading
		// it.
		load();
		List<YuntxBaseMsg> unread = new ArrayList<YuntxBaseMsg>();
		for (YuntxBaseMsg m : messages) {
			if (isUnreadFromOther(m)) {
				unread.add(m);
			}
		}
		markRead(unread);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.im_activity_chat);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		listView = (ListView) findViewById(R.id.im_chat_list);
		input = (EditText) findViewById(R.id.im_chat_input);
		if (isGroup) {
			showRightTxt(getString(R.string.im_chat_group_info));
		}
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		findViewById(R.id.im_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// Blank text is not sent, but non-blank text is sent untrimmed. The input is
				// cleared at once, without waiting for a send result.
				if (text.trim().length() == 0) {
					return;
				}
				ImCoreHelperManger.getInstance().sendMessage_Txt(GlobalConfig.im_account, chatId, text, "", 0);
				input.setText("");
			}
		});
		findViewById(R.id.im_chat_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImages();
			}
		});
		// the user's own emoji
		findViewById(R.id.im_chat_emoji).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MessageChatActivity.this, SelfEmojiActivity.class), REQUEST_EMOJI);
			}
		});
		findViewById(R.id.im_chat_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MessageChatActivity.this, FolderSelectorActivity.class), REQUEST_FILE);
			}
		});
		// The right title button is shown only for a group (see findAllButton). It opens the
		// group's detail screen with a chat info built from the chat id.
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MessageChatActivity.this, IMGroupInfoActivity.class);
				it.putExtra("chatinfo", new GoMessageChatActivityInfo(chatId));
				startActivity(it);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				YuntxBaseMsg m = messages.get(position);
				// A tap marks that one message read if it is still unread from the other side; a
				// file message is then also opened.
				if (isUnreadFromOther(m)) {
					markRead(Collections.singletonList(m));
				}
				if (m.getMessagebodytype() == YuntxBaseMsg.MessageBodyType_File) {
					openFile(m);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showActions(messages.get(position));
				// Returning true consumes the long press, so the normal tap handler does not fire
				// as well.
				return true;
			}
		});
	}

	/** Opens a file of the chat; a received one not here is fetched first and opened once it is. */
	private void openFile(YuntxBaseMsg m) {
		// A null local path becomes an empty path, which is never a file, so it also takes the
		// download branch.
		File file = new File(m.getLocalpath() == null ? "" : m.getLocalpath());
		if (!file.isFile()) {
			// Only the message id is remembered. load() opens the message once a store change
			// shows its local path as an existing file.
			pendingFile = m.getMessageid();
			ImCoreHelperManger.getInstance().downloadDocument(m);
			return;
		}
		// Cleared so that a later reload does not open this file again.
		pendingFile = null;
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase());
		try {
			// A RuntimeException from starting the viewer, such as no app for the type, shows a
			// toast instead.
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type));
		} catch (RuntimeException e) {
			showToast(R.string.app_startthird_fail);
		}
	}

	/** The actions on a message: recall (one's own), delete, forward, copy (a text); a recall or notice line only deletes */
	private void showActions(final YuntxBaseMsg m) {
		// The actions are string ids, so the dialog position maps back to an action and act()
		// compares against the same ids.
		final List<Integer> actions = new ArrayList<Integer>();
		boolean line = m.getMessagebodytype() == YuntxBaseMsg.MessageBodyType_TipMessaged;
		if (!line && GlobalConfig.im_account.equals(m.getFrom())) {
			actions.add(R.string.im_chat_recall);
		}
		actions.add(R.string.item_delete);
		if (!line) {
			actions.add(R.string.im_chat_forward);
		}
		if (m.getMessagebodytype() == YuntxBaseMsg.MessageBodyType_Text) {
			actions.add(R.string.im_chat_copy);
		}
		String[] names = new String[actions.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = getString(actions.get(i));
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped position in names, so actions.get(which) gives the matching
				// string id.
				act(actions.get(which), m);
			}
		}).show();
	}

	private void act(int action, YuntxBaseMsg m) {
		if (action == R.string.im_chat_recall) {
			// Recall only sends the request; nothing local is changed here.
			ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(chatId, m.getMessageid(), m.getPrivatemsg());
		} else if (action == R.string.item_delete) {
			// Delete is local only: the message is removed from the store and load() redraws the
			// list at once.
			YuntxMsgManger.getInstance(this).deleteMessage(m.getMessageid());
			load();
		} else if (action == R.string.im_chat_forward) {
			Intent it = new Intent(this, StartGroupChatActivity.class);
			it.putExtra("type", StartGroupChatActivity.FORWARD_TO_IM);
			it.putExtra("forward_data_type", "forward_data_im_message");
			it.putExtra("forward_data", m);
			startActivity(it);
		} else {
			((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, m.getText()));
			// The remaining branch is copy, which is offered only for text messages, so
			// m.getText() is what goes to the clipboard.
			showToast(R.string.im_chatmessage_hascopy);
		}
	}

	/** The user's own emojis under the bar; a tap sends one */
	private void showEmojis() {
		LinearLayout panel = (LinearLayout) findViewById(R.id.im_chat_emojis);
		// The panel is rebuilt from scratch each time, so it shows the emoji set as it stands
		// after SelfEmojiActivity returns.
		panel.removeAllViews();
		for (final MediaItem item : SelfEmojiManager.getSelfEmojiManager(this).getSelfEmojis()) {
			ImageView view = new ImageView(this);
			// Each emoji shows its smallest thumbnail, while a tap sends the full media path along
			// with the thumbnail path.
			view.setImageBitmap(BitmapFactory.decodeFile(item.ultraSmallThumbPath));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImCoreHelperManger.getInstance().sendMessage_emoji(GlobalConfig.im_account, chatId, item.mediaPath, "",
							item.thumbnailPath, 0);
				}
			});
			// Each emoji is a 48 dp square, converted to pixels for this screen.
			panel.addView(view, new LinearLayout.LayoutParams(Utils.dp2px(48, this), Utils.dp2px(48, this)));
		}
		((View) panel.getParent()).setVisibility(View.VISIBLE);
	}

	/**
	 * None of this screen's requests is given the base handler, so there is nothing to handle
	 * here.
	 */
	@Override
	public void initHandler(Message msg) {
	}

	private void pickImages() {
		// Allows up to 9 pictures with an original-size option. Each picked picture is sent as its
		// own message, and isOriginal applies to all of them.
		MediaSelector.create(this).setSendingString(getString(R.string.im_chat_send)).setMaxSize(9).showOriginal(true)
				.setCallBack(new MediaSelector.MediaSelectCallback() {
					@Override
					public void onCompressStart() {
					}

					@Override
					public void onFinish(boolean isOriginal, List<MediaItem> mediaItems) {
						for (MediaItem item : mediaItems) {
							ImCoreHelperManger.getInstance().sendMessage_Image(GlobalConfig.im_account, chatId,
									item.mediaPath, isOriginal, 0);
						}
					}

					@Override
					public void onCancel() {
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FILE && resultCode == Activity.RESULT_OK && data != null) {
			@SuppressWarnings("unchecked")
			List<String> paths = (List<String>) data.getSerializableExtra("data_callback");
			// The file picker returns paths under "data_callback". A missing list sends nothing,
			// and each path is sent as a separate file message.
			for (String path : paths == null ? new ArrayList<String>() : paths) {
				ImCoreHelperManger.getInstance().sendMessage_File(GlobalConfig.im_account, chatId, path);
			}
		} else if (requestCode == REQUEST_EMOJI && resultCode == Activity.RESULT_OK) {
			// The emoji panel is redrawn only when the emoji screen returns OK.
			showEmojis();
		}
	}

	/** A one-to-one message from the other side came in while open: read now, or files and voice when tapped. */
	public void onEventMainThread(ReadReplyMessageEvent event) {
		// Acts only in a one-to-one chat with this sender and only for events flagged read-now.
		// Other messages wait for a tap or the next resume.
		if (isGroup || !chatId.equals("" + event.getSender()) || !event.isReadNow()) {
			return;
		}
		// Reloads so the newly stored message is in messages before it is looked up by id.
		load();
		for (YuntxBaseMsg m : messages) {
			// The event's ids are turned into text with "" + so they can be compared with the
			// stored string ids.
			if (m.getMessageid().equals("" + event.getMsgid()) && isUnreadFromOther(m)) {
				markRead(Collections.singletonList(m));
			}
		}
	}

	private void load() {
		messages.clear();
		messages.addAll(YuntxMsgManger.getInstance(this).getMessages(chatId, isGroup, 0));
		adapter.notifyDataSetChanged();
		for (YuntxBaseMsg m : messages) {
			// "" + turns a null path into the text null instead of throwing. A message still
			// downloading is skipped, and it opens on the first reload where its file exists.
			if (m.getMessageid().equals(pendingFile) && new File("" + m.getLocalpath()).isFile()) {
				openFile(m);
			}
		}
	}

	private static boolean isUnreadFromOther(YuntxBaseMsg m) {
		// A message counts as unread from the other side only if isread is 0 and the sender is
		// someone other than the user, so the user's own sends are never marked read.
		return m.getIsread() == 0 && !GlobalConfig.im_account.equals(m.getFrom());
	}

	/** Read here and on the server; in a one-to-one chat the sender hears it (read receipt). */
	private void markRead(List<YuntxBaseMsg> read) {
		if (read.isEmpty()) {
			return;
		}
		List<String> ids = new ArrayList<String>();
		// Stored ids are strings but the server read call takes longs, so each id is parsed. For
		// example, ids "17" and "18" give {17, 18}.
		long[] msgids = new long[read.size()];
		for (int i = 0; i < read.size(); i++) {
			YuntxBaseMsg m = read.get(i);
			ids.add(m.getMessageid());
			msgids[i] = Long.parseLong(m.getMessageid());
			// Also set on the in-memory message, so the rows and later isUnreadFromOther checks
			// see it as read without a reload.
			m.setIsread(YuntxBaseMsg.READED);
			if (!isGroup) {
				// A read receipt is sent per message, only in a one-to-one chat, to the chat's
				// other side.
				ImCoreHelperManger.getInstance().sendMsgOtherReaded(chatId, m.getMessageid(), 0);
			}
		}
		// The store and the server are then each told in a single batch.
		YuntxMsgManger.getInstance(this).markRead(chatId, isGroup, 0, ids);
		ImCoreHelperManger.getInstance().sendMsgselfReaded(chatId, msgids, 0);
		adapter.notifyDataSetChanged();
	}

	/** One line a message: who, what, and for the user's own ones their state; a group notice is its text alone */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only if it is a TextView. The padding is set in raw pixels.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(MessageChatActivity.this);
			row.setPadding(16, 12, 16, 12);
			YuntxBaseMsg m = messages.get(position);
			boolean mine = GlobalConfig.im_account.equals(m.getFrom());
			// The sender's name falls back to their account when it is empty.
			String who = mine ? getString(R.string.im_chat_me)
					: m.getSendername() == null || m.getSendername().length() == 0 ? m.getFrom() : m.getSendername();
			String what = m.getMessagebodytype() == YuntxBaseMsg.MessageBodyType_Image
					? getString(R.string.im_chat_image_item, m.getFilename())
					: m.getMessagebodytype() == YuntxBaseMsg.MessageBodyType_File
							? getString(R.string.im_chat_file_item, m.getFilename())
							: m.getMessagebodytype() == YuntxBaseMsg.MessageBodyType_Emoji_Self
									|| m.getMessagebodytype() == YuntxBaseMsg.MessageBodyType_Emoji_FH
									? getString(R.string.im_chat_emoji_item) : m.getText();
			// Tip lines show their text alone, without a sender prefix.
			String line = m.getMessagebodytype() == YuntxBaseMsg.MessageBodyType_TipMessaged ? what : who + ": " + what;
			if (mine) {
				// A send failure or sending state takes precedence over read state. For example, a
				// sent message the other side has read shows the read mark; a message matching
				// none of the states gets 0 and no suffix.
				int state = m.getMessagestate() == YuntxBaseMsg.ECMESSAGESTATE_SENDFAIL ? R.string.im_chat_state_failed
						: m.getMessagestate() == YuntxBaseMsg.ECMESSAGESTATE_SENDINGORRECEIVE ? R.string.im_chat_state_sending
								: m.getOtherIsRead() == YuntxBaseMsg.MSGOTHER_READ ? R.string.im_chat_state_read
										: m.getOtherIsRead() == YuntxBaseMsg.MSGOTHER_UNREAD ? R.string.im_chat_state_unread : 0;
				line += state == 0 ? "" : "  (" + getString(state) + ")";
			}
			row.setText(line);
			return row;
		}
	}
}
