/*
 * Shows the people and group chats already picked for a new group chat and lets the user drop
 * entries before going back. onCreate takes both lists straight from StartGroupChatActivity's
 * static fields, so removals here change the same list objects. finish writes them back and sets
 * RESULT_OK, and initData sorts the people and hands both lists to a ContactForwardAdapter in
 * "delete" mode.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.ui.adapter.ContactForwardAdapter;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.gzgas.mobileark.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupSelectPersonActivity extends BaseActivity {

    private RecyclerView contentLV;
    private ArrayList<EnterDetailInfo> selectPersonList = new ArrayList<>();
    private ArrayList<YuntxGroupInfo> selectGroupChatList = new ArrayList<>();
    private ContactForwardAdapter contentAdapter;

    @Override
    public void initHandler(Message message) {

    }

    @Override
    public void initLayout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobark_activity_groupchat_select_person);
        
        findAllButton();
        initId();
        setHeader();
        // The lists come from the statics whenever an intent is present; otherwise the empty lists
        // from the field initialisers stay in use.
        if (getIntent() != null) {
            selectPersonList = StartGroupChatActivity.groupChatSelectPerson;
            selectGroupChatList = StartGroupChatActivity.groupChatSelect;
            setTitle(R.string.contact_select_title);

        }
        initData();
    }

    /**
     * 初始化数据
     *
     */
    private void initData() {
        // The sort is in place and ascending by mShortNamePY, e.g. "li", "wang", "zhang", so
        // StartGroupChatActivity's list ends up sorted too.
        Collections.sort(selectPersonList, new Comparator<EnterDetailInfo>() {
            @Override
            public int compare(EnterDetailInfo lhs, EnterDetailInfo rhs) {
                return lhs.mShortNamePY.compareTo(rhs.mShortNamePY);
            }
        });
        contentAdapter = new ContactForwardAdapter(this, -1, -1);
        contentAdapter.setPersonData(selectPersonList);
        contentAdapter.setGroupChatData(selectGroupChatList);
        contentAdapter.setCheckType("delete");
        contentLV.setLayoutManager(new LinearLayoutManager(this));
        contentLV.setAdapter(contentAdapter);
        contentAdapter.setOnRightButtonCLickListener(new ContactForwardAdapter.OnRightButtonCLickListener() {
            @Override
            public void onPersonRightClick(View v, int position) {
                // position indexes the sorted person list; after removal the adapter is given the
                // list again and redrawn, so removing position 1 from li, wang, zhang leaves li,
                // zhang.
                selectPersonList.remove(position);
                contentAdapter.setPersonData(selectPersonList);
                contentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGroupChatRightClick(View v, int position) {
                selectGroupChatList.remove(position);
                contentAdapter.setGroupChatData(selectGroupChatList);
                contentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化标题
     *
     */
    private void setHeader() {
        // The right title is hidden and the third header image serves as the confirm button, which
        // just calls finish.
        mobark_righttitle.setVisibility(View.GONE);
        mobark_img_third.setVisibility(View.VISIBLE);

        mobark_img_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * 初始化id
     */
    private void initId() {
        contentLV = (RecyclerView) findViewById(R.id.group_chat_select_list);
    }

    @Override
    public void finish() {
        // Writing the lists back here covers the header button and any other path that calls
        // finish. The result intent has no extras, so the selection travels only through the
        // static fields.
        Intent intent = new Intent();
        StartGroupChatActivity.groupChatSelectPerson = selectPersonList;
        StartGroupChatActivity.groupChatSelect = selectGroupChatList;
        setResult(RESULT_OK, intent);
        super.finish();

    }
}
