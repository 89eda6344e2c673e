package com.welmerex.mobileark.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of the contact pickers: the caller's type (extra "type"), the people and group chats
 * picked so far, the ones fixed by the caller, and a confirm button in the title bar that shows
 * the count and hands the choice back (extras select_list and select_groupchat_list).
 */
public abstract class BaseContactActivity extends BaseActivity {
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_MAX_SELECT = "max_select_num";
	public static final String RESULT_SELECT_LIST = "select_list";
	public static final String RESULT_SELECT_GROUPCHAT_LIST = "select_groupchat_list";
	/** picks allowed when the caller sets no limit */
	public static final int DEFAULT_MAX_SELECT = 200;

	/** what is being forwarded to a chat while a forward picker is open */
	public static String forwardDataType = "";
	public static Object forwardObject;
	/** the notification setting that a member picker edits */
	public static Serializable notificationObject;

	protected String comefromType;
	protected boolean isFirstPage;
	protected int maxSelectNum = DEFAULT_MAX_SELECT;
	protected ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();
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
		comefromType = getIntent().getStringExtra(EXTRA_TYPE);
		maxSelectNum = getIntent().getIntExtra(EXTRA_MAX_SELECT, DEFAULT_MAX_SELECT);
		super.onCreate(savedInstanceState);
		contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		if (!TextUtils.isEmpty(GlobalConfig.im_account)) {
			EnterDetailInfo me = contactFrameworkManager.getMemberByIMAccount(GlobalConfig.im_account);
			if (me != null) {
				myId = me.mID;
			}
		}
		if (mobark_righttitle != null) {
			mobark_righttitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmSelect();
				}
			});
		}
	}

	/** Shows how many people and group chats are picked on the confirm button. */
	protected void setSelectNum() {
		int num = selectPersionList.size() + selectGroupChatList.size();
		if (num > 0) {
			showRightTxt("OK(" + num + ")");
		} else if (mobark_righttitle != null) {
			hideRightTxt();
		}
	}

	/** Returns the picked people and group chats to the caller. */
	protected void confirmSelect() {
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
