/*
 * Subclasses supply the list pages and react to pick changes. This class keeps the picked people
 * and group chats, enforces one limit across them, draws the picks bar and the confirm count, and
 * decides how a confirm ends. Picks reach GroupSelectPersonActivity and sub-pages through
 * StartGroupChatActivity's static lists, and are read back from them in onActivityResult. A
 * confirm on a sub-page only passes a flag up. On the first page it either forwards the pending
 * content to the picks or returns both lists to the caller.
 */
package com.welmerex.mobileark.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.model.ForwardVideoItem;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.GroupSelectPersonActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.adapter.CommonContactAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.ContactForwardHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the contact pickers: the caller's type (extra "type"), the people and group chats
 * picked so far, the ones fixed by the caller, a search box, a bar of the picks (opens
 * GroupSelectPersonActivity) and a confirm button in the title bar that shows the count and hands
 * the choice back (extras select_list and select_groupchat_list), or forwards what a forward
 * picker was given (extras forward_data_type, forward_data) to the picks.
 */
public abstract class BaseContactActivity extends BaseActivity {
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_MAX_SELECT = "max_select_num";
	public static final String RESULT_SELECT_LIST = "select_list";
	public static final String RESULT_SELECT_GROUPCHAT_LIST = "select_groupchat_list";
	public static final String EXTRA_FORWARD_DATA_TYPE = "forward_data_type";
	public static final String EXTRA_FORWARD_DATA = "forward_data";
	/** a sub-list's result: the user confirmed there */
	public static final String RESULT_CONFIRM = "confirm";
	/**
	 * Request code for the picks screen. onActivityResult rereads the shared lists whatever the
	 * request was.
	 */
	private static final int REQUEST_PICKS = 2;
	/**
	 * Cap passed to every contact search, local or online.
	 */
	private static final int SEARCH_MAX = 50;
	/** picks allowed when the caller sets no limit */
	public static final int DEFAULT_MAX_SELECT = 200;

	/** what is being forwarded to a chat while a forward picker is open */
	public static String forwardDataType = "";
	/**
	 * Static, so it outlives this screen. It is overwritten only when a later intent carries
	 * forward data.
	 */
	public static Object forwardObject;
	/** the notification setting that a member picker edits */
	public static Serializable notificationObject;

	protected String comefromType;
	/**
	 * False unless a subclass sets it. It is read in onCreate and on every confirm, so it must be
	 * set before this class's onCreate reaches its check.
	 */
	protected boolean isFirstPage;
	/**
	 * Replaced from the intent in onCreate; this default stands when the extra is absent.
	 */
	protected int maxSelectNum = DEFAULT_MAX_SELECT;
	/**
	 * Picks made on these pages. The object can be replaced by the shared list after returning
	 * from another screen.
	 */
	protected ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();
	/**
	 * Fixed picks from the caller: they cannot be toggled, and they count against the limit.
	 */
	protected ArrayList<EnterDetailInfo> defaultSelectPersionList = new ArrayList<EnterDetailInfo>();
	protected ArrayList<YuntxGroupInfo> selectGroupChatList = new ArrayList<YuntxGroupInfo>();
	protected ContactFrameworkManager contactFrameworkManager;
	protected PersonInfo personInfo;
	protected OaSetInfo settinfo;
	protected EnterDetailInfo myinfo;
	/** contact id of the signed-in user, who cannot be picked */
	protected String myId;

	/** search scope when the picker searches contacts */
	protected abstract int getSearchType();

	protected abstract int getSearchPersonType();

	/** Marks the list rows again after the picked lists changed elsewhere. */
	public abstract void notifyContentListSelect();

	protected abstract void onPersonSelectChanged(boolean isAdd, EnterDetailInfo clickItem);

	protected abstract void onGroupChatSelectChanged(boolean isAdd, YuntxGroupInfo clickItem);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so they are already set for any code that runs during it.
		comefromType = getIntent().getStringExtra(EXTRA_TYPE);
		maxSelectNum = getIntent().getIntExtra(EXTRA_MAX_SELECT, DEFAULT_MAX_SELECT);
		super.onCreate(savedInstanceState);
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		// Without an IM account, or without a member for it, myId stays null.
		if (!TextUtils.isEmpty(GlobalConfig.im_account)) {
			EnterDetailInfo me = contactFrameworkManager.getMemberByIMAccount(GlobalConfig.im_account);
			if (me != null) {
				myId = me.mID;
			}
		}
		// The title bar's right text serves as the confirm button.
		if (mobark_righttitle != null) {
			mobark_righttitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmSelect();
				}
			});
		}
		if (isFirstPage) {
			// the group chats picked here and on the screens this page opens are one list
			StartGroupChatActivity.groupChatSelect = selectGroupChatList;
		}
		// Forward data is read before the bars are set up. An intent without forward data leaves
		// the static values as they were.
		readForwardData();
		initSearchBar();
		initSelectBar();
	}

	/** What a forward picker forwards: extras forward_data_type and forward_data. */
	private void readForwardData() {
		if (getIntent().hasExtra(EXTRA_FORWARD_DATA)) {
			forwardDataType = getIntent().getStringExtra(EXTRA_FORWARD_DATA_TYPE);
			forwardObject = getIntent().getSerializableExtra(EXTRA_FORWARD_DATA);
		}
	}

	/**
	 * The search box: members whose name, letters or login name contain the text (on the contact
	 * server when the contacts are kept online: the organisation only for search type 1); a tap picks
	 * (on the contacts page, without a type, opens the member's info).
	 */
	private void initSearchBar() {
		final EditText input = (EditText) findViewById(R.id.contact_search_input);
		final ListView list = (ListView) findViewById(R.id.contact_search_list);
		// Pages without a search box skip it entirely.
		if (input == null || list == null) {
			return;
		}
		final CommonContactAdapter found = new CommonContactAdapter(this);
		list.setAdapter(found);
		// Online search answers come through this handler. Any message other than 1109 clears the
		// results.
		final Handler online = new Handler() {
			public void handleMessage(Message msg) {
				showFound(list, found, msg.what == 1109 ? (ArrayList<EnterDetailInfo>) msg.obj : new ArrayList<EnterDetailInfo>());
			}
		};
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				// The online user is the account in lower case joined to getEcid() by @; for
				// example, account Ab with 12 gives ab@12.
				String user = Global.getInstance().getPersonInfo().getAccount().toLowerCase() + "@"
						+ Global.getInstance().getSettinfo().getEcid();
				if (key.length() == 0) {
					showFound(list, found, new ArrayList<EnterDetailInfo>());
				} else if (!GlobalConfig.mdatatypeisonline) {
					showFound(list, found, contactFrameworkManager.getSomeMemberByKeyWord(key, SEARCH_MAX, 0, SEARCH_MAX));
				} else if (getSearchType() == 1) {
					contactFrameworkManager.getOnlineSearchOlnyOrg(online, user, SEARCH_MAX, 0, key);
				} else {
					contactFrameworkManager.getOnlineSearch(online, user, SEARCH_MAX, 0, key);
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (comefromType == null) {
					showInfo(found.getPosition(position));
				} else {
					togglePerson(found.getPosition(position));
				}
			}
		});
	}

	private void showFound(ListView list, CommonContactAdapter found, ArrayList<EnterDetailInfo> members) {
		found.setContactData(members);
		found.notifyDataSetChanged();
		// The results list is hidden when empty, so an empty search shows the page beneath.
		list.setVisibility(members.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/** Opens the member's info (PersonalInfoActivity). */
	protected void showInfo(EnterDetailInfo member) {
		Intent info = new Intent(this, PersonalInfoActivity.class);
		info.putExtra("personDetailInfo", member);
		// Both the member and its id are sent, and PersonalInfoActivity uses the id only when the
		// member is missing.
		info.putExtra("memberId", member.mID);
		// The photo URL goes only for online contacts; offline, the info screen falls back to the
		// member's own photo.
		if (GlobalConfig.mdatatypeisonline) {
			info.putExtra("photoUrl", member.mPhoto);
		}
		startActivity(info);
	}

	/**
	 * Picks the member or takes the pick back; a default (fixed by the caller) stays as it is and is
	 * not picked. Defaults, people and group chats share one budget of maxSelectNum: a pick beyond it
	 * is refused. Returns whether the member is picked now.
	 */
	protected boolean togglePerson(EnterDetailInfo member) {
		// Defaults are checked first, so a default never enters the picked list.
		for (EnterDetailInfo item : defaultSelectPersionList) {
			if (member.mID.equals(item.mID)) {
				return false;
			}
		}
		for (EnterDetailInfo item : selectPersionList) {
			// Matching is by id, so the same member reached from search or from a list is one
			// pick. Returning right after the remove keeps the loop from continuing over the
			// changed list.
			if (item.mID.equals(member.mID)) {
				selectPersionList.remove(item);
				onPersonSelectChanged(false, member);
				setSelectNum();
				return false;
			}
		}
		// The room left for people is maxSelectNum minus the defaults and the group chats. For
		// example, a limit of 200 with 3 defaults and 2 chats leaves 195, so the 196th person is
		// refused.
		if (selectPersionList.size() >= maxSelectNum - defaultSelectPersionList.size() - selectGroupChatList.size()) {
			showToast(R.string.contact_common_add_fail);
			return false;
		}
		selectPersionList.add(member);
		onPersonSelectChanged(true, member);
		setSelectNum();
		return true;
	}

	/** As togglePerson, for a group chat. */
	protected boolean toggleGroupChat(YuntxGroupInfo chat) {
		for (YuntxGroupInfo item : selectGroupChatList) {
			if (item.getGroupid().equals(chat.getGroupid())) {
				selectGroupChatList.remove(item);
				onGroupChatSelectChanged(false, chat);
				setSelectNum();
				return false;
			}
		}
		// The same budget seen from the chat side: a limit of 10 with 1 default and 4 people
		// allows 5 chats.
		if (selectGroupChatList.size() >= maxSelectNum - defaultSelectPersionList.size() - selectPersionList.size()) {
			showToast(R.string.contact_common_add_fail);
			return false;
		}
		selectGroupChatList.add(chat);
		onGroupChatSelectChanged(true, chat);
		setSelectNum();
		return true;
	}

	/** The bar of what is picked: opens GroupSelectPersonActivity to see and remove picks. */
	private void initSelectBar() {
		View bar = findViewById(R.id.contact_select_bar);
		if (bar == null) {
			return;
		}
		bar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Assigned by reference, so the picks screen edits these very lists.
				StartGroupChatActivity.groupChatSelectPerson = selectPersionList;
				StartGroupChatActivity.groupChatSelect = selectGroupChatList;
				startActivityForResult(new Intent(BaseContactActivity.this, GroupSelectPersonActivity.class), REQUEST_PICKS);
			}
		});
	}

	/**
	 * Back from the picks or a sub-list: the picks as changed there (shared through
	 * StartGroupChatActivity's lists); a sub-list confirmed (extra "confirm") confirms here too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Taken back after any result, even a cancelled one, because the other screen works on the
		// shared lists.
		selectPersionList = StartGroupChatActivity.groupChatSelectPerson;
		selectGroupChatList = StartGroupChatActivity.groupChatSelect;
		// A sub-page's confirm flag chains upward: each page confirms in turn until the first page
		// returns or forwards the picks.
		if (resultCode == RESULT_OK && data != null && data.getBooleanExtra(RESULT_CONFIRM, false)) {
			confirmSelect();
			return;
		}
		// Otherwise the subclass marks its rows again from the lists just read.
		notifyContentListSelect();
	}

	/** Shows how many people and group chats are picked on the confirm button. */
	protected void setSelectNum() {
		// Defaults are not counted, only picks made on these pages.
		int num = selectPersionList.size() + selectGroupChatList.size();
		showSelectBar(num);
		if (num > 0) {
			showRightTxt("OK(" + num + ")");
		} else if (mobark_righttitle != null) {
			// Hiding is skipped when the layout has no right text.
			hideRightTxt();
		}
	}

	/** The picks bar: the names picked, shown while any is picked. */
	private void showSelectBar(int num) {
		TextView bar = (TextView) findViewById(R.id.contact_select_bar);
		if (bar == null) {
			return;
		}
		StringBuilder names = new StringBuilder();
		for (EnterDetailInfo item : selectPersionList) {
			// The names are comma separated, people first and then group chats, for example Ann,
			// Bob, Team.
			names.append(names.length() == 0 ? "" : ", ").append(item.mName);
		}
		for (YuntxGroupInfo item : selectGroupChatList) {
			names.append(names.length() == 0 ? "" : ", ").append(item.getName());
		}
		bar.setText(getString(R.string.contact_picked, names.toString()));
		bar.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	/** A sub-list (not the first page) hands the confirm on to the page that opened it. */
	private boolean confirmInSubPage() {
		if (isFirstPage) {
			return false;
		}
		// The flag makes the opener's onActivityResult confirm there too.
		setResult(RESULT_OK, new Intent().putExtra(RESULT_CONFIRM, true));
		finish();
		return true;
	}

	/**
	 * A forward picker sends what it forwards (forwardObject, by forwardDataType) to the people and
	 * group chats picked, through ContactForwardHelper, and closes.
	 */
	private boolean confirmForward() {
		// Only a forward picker with something to forward takes this route; any other picker
		// returns its picks.
		if (!StartGroupChatActivity.FORWARD_TO_IM.equals(comefromType) || forwardObject == null) {
			return false;
		}
		ContactForwardHelper helper = ContactForwardHelper.getInstance(getApplicationContext());
		int result;
		// Dispatches on the forwarded object's class first, then on forwardDataType. Anything else
		// is sent as its text.
		if (forwardObject instanceof YuntxBaseMsg) {
			result = helper.sendIMMessageToIM((YuntxBaseMsg) forwardObject, selectPersionList, selectGroupChatList);
		} else if (forwardObject instanceof List) {
			result = ContactForwardHelper.RESULT_OK;
			// Every message in the list is sent. A single failure marks the whole forward as
			// failed, but the remaining messages are still sent.
			for (Object msg : (List<?>) forwardObject) {
				if (helper.sendIMMessageToIM((YuntxBaseMsg) msg, selectPersionList, selectGroupChatList) == ContactForwardHelper.RESULT_FAIL) {
					result = ContactForwardHelper.RESULT_FAIL;
				}
			}
		} else if (forwardObject instanceof ForwardVideoItem) {
			result = helper.sendVideoMessageToIM((ForwardVideoItem) forwardObject, selectPersionList, selectGroupChatList);
		} else if ("forward_data_circle_article_message".equals(forwardDataType)) {
			result = helper.sendCircleMessageToIM(getString(R.string.work_circle_im_share_type), forwardObject.toString(),
					selectPersionList, selectGroupChatList);
		} else {
			result = helper.sendTextMessageToIM(forwardObject.toString(), selectPersionList, selectGroupChatList);
		}
		// Success shows a toast. A failure closes without one, and the outcome is left in the
		// result extra.
		if (result == ContactForwardHelper.RESULT_OK) {
			showToast(R.string.contact_forward_sent);
		}
		// The result code is RESULT_OK either way; the outcome travels only in the extra.
		setResult(RESULT_OK, new Intent().putExtra(ContactForwardHelper.RESULT, result));
		finish();
		return true;
	}

	/** Returns the picked people and group chats to the caller. */
	protected void confirmSelect() {
		// A sub-page passes the confirm up, and a forward picker forwards. Only the first page of
		// a plain picker returns the lists along with the caller's type.
		if (confirmInSubPage() || confirmForward()) {
			return;
		}
		Intent data = new Intent();
		data.putExtra(RESULT_SELECT_LIST, selectPersionList);
		data.putExtra(RESULT_SELECT_GROUPCHAT_LIST, selectGroupChatList);
		data.putExtra(EXTRA_TYPE, comefromType);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void initHandler(Message msg) {
	}
}
